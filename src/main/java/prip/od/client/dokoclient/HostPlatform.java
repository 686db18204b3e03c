package prip.od.client.dokoclient;

import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.event.ComponentListener;
import java.net.URL;

/**
 * The window that hosts a {@link DokoConsole}: a browser applet or the standalone frame
 * ({@link OdStandAlone}). The first group are the host's services, the second the container
 * methods the console uses to place its panels.
 */
public interface HostPlatform {

    String getParameter(String name);

    void openInBrowser(URL url, String target);

    String getFileScheme();

    URL getEmptyUrl();

    /** The base the resources (images/, kartenimg/, soundfx/) are found under, ending in "/". */
    URL getFileRootUrl();

    Component getComponent();

    Image loadImageResource(URL url, String name);

    Image loadImage(URL url);

    AudioClip loadAudioClip(URL url);

    Container getContentPane();

    Container getParent();

    void addComponentListener(ComponentListener l);

    void removeComponentListener(ComponentListener l);

    void remove(Component comp);

    void repaint();

    void setName(String name);
}
