package prip.od.client.dokoclient;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

public class OdStandAlone extends JFrame implements HostPlatform {

	public static void main(String[] args) {
		DokoConsole.standalone = true;
		// "version" as the only argument prints the version and quits
		if (args.length == 1 && args[0].compareToIgnoreCase("version") == 0) {
			System.out.println(DokoConsole.VERSION);
			System.exit(1);
		}
		new OdStandAlone();
		new UpdateChecker().start();
	}

	public OdStandAlone() {
		// With no layout manager, child components need explicit bounds.
		setLayout(null);
		setTitle("cardroom.example Spielkonsole 1.45");
		setSize(900, 700);
		setLocationRelativeTo(null);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.setVisible(true);

		DokoConsole dc = new DokoConsole(this);
		dc.init();
		setIconImage(DokoConsole.getResources().getImage("iWindowIcon"));
	}

	@Override
	public String getParameter(String name) {
		// Outside a browser page there are no parameters: like a missing applet parameter, every
		// name yields null.
		return null;
	}

	@Override
	public void openInBrowser(URL url, String target) {
		try {
			// Any failure, such as a desktop without browse support or a URL that is not a valid
			// URI, leaves the call without effect; the target is ignored.
			Desktop.getDesktop().browse(url.toURI());
		} catch (Exception e) {
		}
	}

	@Override
	public String getFileScheme() {
		return "file:";
	}

	@Override
	public URL getEmptyUrl() {
		URL url = null;
		try {
			url = new URL("");
		} catch (MalformedURLException e) {
		}
		return url;
	}

	/**
	 * The class path root the resources lie under (images/, kartenimg/, soundfx/).
	 */
	@Override
	public URL getFileRootUrl() {
		URL url = null;
		try {
			url = new URL(ClassLoader.getSystemResource("images/"), "../");
		} catch (MalformedURLException e) {
		}
		return url;
	}

	@Override
	public Component getComponent() {
		return this;
	}

	@Override
	public Image loadImageResource(URL url, String name) {
		BufferedImage image = null;
		try {
			// the url is ignored; images come from the class path
			image = ImageIO.read(ClassLoader.getSystemResource(name));
		} catch (IOException e) {
		}
		return image;
	}

	/**
	 * Returns null when the read fails or no reader handles the format.
	 */
	@Override
	public Image loadImage(URL url) {
		BufferedImage image = null;
		try {
			image = ImageIO.read(url);
		} catch (IOException e) {
		}
		return image;
	}

	@Override
	public AudioClip loadAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}
}
