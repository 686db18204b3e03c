package prip.common.ui.media;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * A registry of images and sound clips by key. Keys are registered with their URLs first;
 * {@link #beginLoad}, {@link #loadAll} and {@link #start} then load them as a named group on a
 * background thread whose state and progress callers poll.
 */
public class MediaManager
{
    public static final int LOAD_NONE = 0;
    public static final int LOAD_RUNNING = 1;
    public static final int LOAD_READY = 2;
    public static final int LOAD_FAILED = 3;

    private final Map<String, URL> imageUrls = new ConcurrentHashMap<>();
    private final Map<String, URL> clipUrls = new ConcurrentHashMap<>();
    private final Map<String, BufferedImage> images = new ConcurrentHashMap<>();
    private final Map<String, AudioClip> clips = new ConcurrentHashMap<>();
    private final Map<String, Integer> loadStates = new ConcurrentHashMap<>();
    private final Map<String, Integer> loadProgress = new ConcurrentHashMap<>();

    private String group = null;
    private List<String> queue = new ArrayList<>();

    /**
     * @param standalone true outside a browser; images and clips are read from their URLs the
     *            same way in both hosts
     */
    public MediaManager(boolean standalone)
    {
    }

    public void addImage(String key, URL url)
    {
        imageUrls.put(key, url);
    }

    public void addAudioClip(String key, URL url)
    {
        clipUrls.put(key, url);
    }

    /** Opens a load group: the keys queued by {@link #loadAll} load under this name. */
    public void beginLoad(String name)
    {
        group = name;
        queue = new ArrayList<>();
        loadStates.put(name, LOAD_NONE);
        loadProgress.put(name, 0);
    }

    /** Queues every registered image and clip into the open group. */
    public void loadAll()
    {
        queue.addAll(imageUrls.keySet());
        queue.addAll(clipUrls.keySet());
    }

    /** Loads the open group on a background thread. */
    public void start()
    {
        final String name = group;
        final List<String> keys = queue;
        loadStates.put(name, LOAD_RUNNING);
        Thread t = new Thread(() -> load(name, keys), "MediaLoader");
        t.setDaemon(true);
        t.start();
    }

    private void load(String name, List<String> keys)
    {
        boolean ok = true;
        for (int i = 0; i < keys.size(); i++)
        {
            String key = keys.get(i);
            ok &= (imageUrls.containsKey(key) ? loadImage(key) : loadClip(key)) != null;
            loadProgress.put(name, (i + 1) * 100 / keys.size());
        }
        loadStates.put(name, ok ? LOAD_READY : LOAD_FAILED);
    }

    /** LOAD_NONE, LOAD_RUNNING, LOAD_READY, or LOAD_FAILED when a resource could not be read. */
    public int getLoadState(String name)
    {
        return loadStates.getOrDefault(name, LOAD_NONE);
    }

    /** 0..100 */
    public int getLoadProgress(String name)
    {
        return loadProgress.getOrDefault(name, 0);
    }

    /** The image of the key once loaded, else null. */
    public BufferedImage getImage(String key)
    {
        return images.get(key);
    }

    /** The image of the key, read now if it is not loaded yet; null if it cannot be read. */
    public BufferedImage loadImage(String key)
    {
        BufferedImage image = images.get(key);
        URL url = imageUrls.get(key);
        if (image == null && url != null)
        {
            try
            {
                image = ImageIO.read(url);
                images.put(key, image);
            }
            catch (Exception e)
            {
            }
        }
        return image;
    }

    private AudioClip loadClip(String key)
    {
        AudioClip clip = clips.get(key);
        URL url = clipUrls.get(key);
        if (clip == null && url != null)
        {
            // newAudioClip does not tell a missing file; opening it does.
            try (InputStream in = url.openStream())
            {
                clip = Applet.newAudioClip(url);
                clips.put(key, clip);
            }
            catch (Exception e)
            {
            }
        }
        return clip;
    }

    public void playSound(String key)
    {
        AudioClip clip = loadClip(key);
        if (clip != null)
            playClip(clip);
    }

    /** Plays the clip of the key in a loop until {@link #stopSound}. */
    public void startSound(String key)
    {
        AudioClip clip = loadClip(key);
        if (clip != null)
            loopClip(clip);
    }

    public void stopSound(String key)
    {
        stopClip(key);
    }

    public void stopClip(String key)
    {
        AudioClip clip = clips.get(key);
        if (clip != null)
            clip.stop();
    }

    public void playClip(AudioClip clip)
    {
        clip.play();
    }

    public void loopClip(AudioClip clip)
    {
        clip.loop();
    }

    /** Plays the clip again from its start. */
    public void startClip(AudioClip clip)
    {
        clip.stop();
        clip.play();
    }
}
