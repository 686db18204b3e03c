/*
 * Checks that the card image loader finds the face images of each supported style when an applet
 * host supplies the document base and image loading. The nested host resolves its document base
 * from a resource on the test classpath and hands image creation to the AWT toolkit. The test
 * needs a display and skips itself when it runs headless.
 */
package prip.game.cards;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;

import org.junit.jupiter.api.Test;

class CardImageLoaderTest {

    /** Plays the applet host: its document base is where the client's resources lie. */
    static class Host extends Applet {
        @Override
        public URL getDocumentBase() {
            try {
                // Resolving "../" against the URL of images/odicon.gif gives the directory that
                // holds the images folder, so the loader's relative paths land on the test
                // resources.
                return new URL(getClass().getResource("/images/odicon.gif"), "../");
            } catch (MalformedURLException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Image getImage(URL url) {
            // The toolkit's createImage returns at once and loads in the background, which is why
            // the test polls the loader instead of checking right after the start.
            return Toolkit.getDefaultToolkit().createImage(url);
        }
    }

    @Test
    void findsEveryStylesCardFacesUnderTheDocumentBase() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "an applet host needs a display");
        Host host = new Host();
        for (int style : new int[] { CardImageLoader.STYLE_NOSTALGIE, CardImageLoader.STYLE_CLASSIC,
                CardImageLoader.STYLE_DT }) {
            // Each style gets a new loader and canvas, so one style's loaded state cannot carry
            // over to the next.
            CardImageLoader loader = new CardImageLoader(new Canvas(), host);
            loader.startLoading(style);
            // Polls at most 100 times with 50 ms sleeps, about 5 seconds, and stops early once the
            // loader reports it is done.
            for (int i = 0; i < 100 && !loader.isLoaded(); i++) Thread.sleep(50);
            assertTrue(loader.isLoaded(), "style " + style);
            assertNotNull(loader.getCardImage(new Card(1, 10)));
        }
    }
}
