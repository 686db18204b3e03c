/*
 * Registers the client's images and sound clips under string keys with the MediaManager base
 * class, reading each one from the applet code base plus a relative path. Card faces are loaded
 * only for the deck style DokoConsole reports when loadResources runs. getCardImage turns a Card's
 * suit and value numbers into the same "i" + style prefix + suit + rank key, so its lookups hit
 * the names registered here. drawCardOutlines draws onto those card images, so it relies on
 * loadResources having run with the same style. A sound flag gates the play, loop and start
 * overrides, and clearing it also stops the aHeartbeat clip.
 */
package prip.od.client.dokoclient;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import prip.game.cards.Card;
import prip.game.cards.CardStack;
import prip.common.ui.media.MediaManager;

/**
 * Loads the images and sounds used by the client.
 */
public class ResourceLoader extends MediaManager
{

    public ResourceLoader()
    {
        // The console's standalone flag is read once, here, and handed to the MediaManager
        // constructor; changing it later does not reach this instance.
        super(DokoConsole.standalone);
    }

    /**
     * Loads needed resources from the base location and registers them as
     * images or AudioClips respectively.
     * @return true on success; false if a resource URL is malformed
     */
    public boolean loadResources()
    {
        // Every resource URL is built by plain string concatenation rather than URL resolution, so
        // the code base string must end with a separator: a code base ending in "app/" plus
        // "images/odicon.gif" gives "app/images/odicon.gif".
        String loc = DokoConsole.getInstance().getCodeBase().toString();
        // One try block covers all registrations, so the first MalformedURLException skips every
        // later addImage and addAudioClip call. Entries added before it stay registered, and the
        // method returns false.
        try
        {
            //Window icon image
            addImage("iWindowIcon", new URL (loc + "images/odicon.gif"));


            addImage("iHeaderSS", new URL (loc + "images/somsaison.jpg"));
            addImage("iHeaderWS", new URL (loc + "images/winsaison.jpg"));
            addImage("iLabelAllgemeinerChat", new URL (loc + "images/allgchat.gif"));
            addImage("iLabelNeuigkeiten", new URL (loc + "images/neuigkeiten.gif"));
            addImage("iLabelOnlineSpieler", new URL (loc + "images/onlinespieler.gif"));
            addImage("iKingBackground", new URL (loc + "images/king.gif"));
            addImage("iDealer", new URL(loc + "images/dealer.gif"));
            addImage("iKSymbolRot", new URL(loc + "images/krot.gif"));
            addImage("iKSymbolGelb", new URL(loc + "images/kgelb.gif"));
            addImage("iTableLogo",  new URL(loc + "images/tablelog.jpg"));
            addImage("iHochzeit", new URL(loc + "images/hochzeit.gif"));
            addImage("iKLIcon", new URL (loc + "images/klsmall.gif"));
            addImage("i1LIcon", new URL (loc + "images/1lsmall.gif"));
            addImage("i2LIcon", new URL (loc + "images/2lsmall.gif"));
            addImage("iQLIcon", new URL (loc + "images/qlsmall.gif"));
            addImage("iRotate", new URL (loc + "images/rotate.jpg"));
            addImage("iBubblePos0", new URL (loc + "images/bubble0.gif"));
            addImage("iBubblePos1", new URL (loc + "images/bubble1.gif"));
            addImage("iBubblePos2", new URL (loc + "images/bubble2.gif"));
            addImage("iBubblePos3", new URL (loc + "images/bubble3.gif"));
            addImage("iUngueltig", new URL (loc + "images/ungueltig.jpg"));
            addImage("iPlayerLeft", new URL (loc + "images/plleft.jpg"));
            addImage("iAuge", new URL (loc + "images/eye.gif"));
            addImage("iLogoQL", new URL (loc + "images/qualiliga.gif"));
            addImage("iLogo2L", new URL (loc + "images/zweiteliga.gif"));
            addImage("iLogo1L", new URL (loc + "images/ersteliga.jpg"));
            addImage("iLogoKL", new URL (loc + "images/koenigsliga.gif"));
            addImage("iDodge", new URL (loc + "images/dodge.gif"));
            addImage("iLigaLiveDaten", new URL (loc + "images/ligalivedaten.gif"));
            addImage("iSeatPanel", new URL (loc + "images/seatpanel.jpg"));
            addImage("iSeatPanelActive", new URL (loc + "images/seatactive.jpg"));
            addImage("iBigArrowUp", new URL (loc + "images/bigarrup.gif"));
            addImage("iBigArrowDown", new URL (loc + "images/bigarrdown.gif"));
            addImage("iBigArrowRight", new URL (loc + "images/bigarrright.gif"));
            addImage("iConLost", new URL (loc + "images/conlost.gif"));
            addImage("iAuswertungBG", new URL (loc + "images/auswertungbg.jpg"));
            addImage("iComment", new URL (loc + "images/pen.gif"));
            addImage("iKarlchen", new URL (loc + "images/karlchen.jpg"));
            addImage("iPlatz1", new URL (loc + "images/platz1.gif") );
            addImage("iPlatz2", new URL (loc + "images/platz2.gif") );
            addImage("iPlatz3", new URL (loc + "images/platz3.gif") );
            addImage("iPlatz4", new URL (loc + "images/platz4.gif") );
            addImage("iPlatz5", new URL (loc + "images/platz5.gif") );
            addImage("iPlatz6", new URL (loc + "images/platz6.gif") );
            // At most one of the three card blocks runs. Each registers 24 keys, four suits times
            // six ranks (9, 10, Bube, Dame, Koenig, Ass), spelled exactly as getCardImage
            // assembles them. A style matching none of the three loads no card faces at all.
            if (DokoConsole.getInstance().getCardStyle() == DokoConsole.CARDS_FRENCH)
            {
                addImage("iFrzKaro9", new URL (loc + "kartenimg/frz/diam9.jpg"));
                addImage("iFrzKaro10", new URL (loc + "kartenimg/frz/diam10.jpg"));
                addImage("iFrzKaroBube", new URL (loc + "kartenimg/frz/diamj.jpg"));
                addImage("iFrzKaroDame", new URL (loc + "kartenimg/frz/diamq.jpg"));
                addImage("iFrzKaroKoenig", new URL (loc + "kartenimg/frz/diamk.jpg"));
                addImage("iFrzKaroAss", new URL (loc + "kartenimg/frz/diama.jpg"));

                addImage("iFrzHerz9", new URL (loc + "kartenimg/frz/heart9.jpg"));
                addImage("iFrzHerz10", new URL (loc + "kartenimg/frz/heart10.jpg"));
                addImage("iFrzHerzBube", new URL (loc + "kartenimg/frz/heartj.jpg"));
                addImage("iFrzHerzDame", new URL (loc + "kartenimg/frz/heartq.jpg"));
                addImage("iFrzHerzKoenig", new URL (loc + "kartenimg/frz/heartk.jpg"));
                addImage("iFrzHerzAss", new URL (loc + "kartenimg/frz/hearta.jpg"));

                addImage("iFrzPik9", new URL (loc + "kartenimg/frz/spade9.jpg"));
                addImage("iFrzPik10", new URL (loc + "kartenimg/frz/spade10.jpg"));
                addImage("iFrzPikBube", new URL (loc + "kartenimg/frz/spadej.jpg"));
                addImage("iFrzPikDame", new URL (loc + "kartenimg/frz/spadeq.jpg"));
                addImage("iFrzPikKoenig", new URL (loc + "kartenimg/frz/spadek.jpg"));
                addImage("iFrzPikAss", new URL (loc + "kartenimg/frz/spadea.jpg"));

                addImage("iFrzKreuz9", new URL (loc + "kartenimg/frz/club9.jpg"));
                addImage("iFrzKreuz10", new URL (loc + "kartenimg/frz/club10.jpg"));
                addImage("iFrzKreuzBube", new URL (loc + "kartenimg/frz/clubj.jpg"));
                addImage("iFrzKreuzDame", new URL (loc + "kartenimg/frz/clubq.jpg"));
                addImage("iFrzKreuzKoenig", new URL (loc + "kartenimg/frz/clubk.jpg"));
                addImage("iFrzKreuzAss", new URL (loc + "kartenimg/frz/cluba.jpg"));
            }
            // The German style reads from kartenimg/dt and registers keys with the "Dt" prefix,
            // matching the prefix getCardImage chooses for CARDS_GERMAN.
            if (DokoConsole.getInstance().getCardStyle() == DokoConsole.CARDS_GERMAN)
            {
                addImage("iDtKaro9", new URL (loc + "kartenimg/dt/diam9.jpg"));
                addImage("iDtKaro10", new URL (loc + "kartenimg/dt/diam10.jpg"));
                addImage("iDtKaroBube", new URL (loc + "kartenimg/dt/diamj.jpg"));
                addImage("iDtKaroDame", new URL (loc + "kartenimg/dt/diamq.jpg"));
                addImage("iDtKaroKoenig", new URL (loc + "kartenimg/dt/diamk.jpg"));
                addImage("iDtKaroAss", new URL (loc + "kartenimg/dt/diama.jpg"));

                addImage("iDtHerz9", new URL (loc + "kartenimg/dt/heart9.jpg"));
                addImage("iDtHerz10", new URL (loc + "kartenimg/dt/heart10.jpg"));
                addImage("iDtHerzBube", new URL (loc + "kartenimg/dt/heartj.jpg"));
                addImage("iDtHerzDame", new URL (loc + "kartenimg/dt/heartq.jpg"));
                addImage("iDtHerzKoenig", new URL (loc + "kartenimg/dt/heartk.jpg"));
                addImage("iDtHerzAss", new URL (loc + "kartenimg/dt/hearta.jpg"));

                addImage("iDtPik9", new URL (loc + "kartenimg/dt/spade9.jpg"));
                addImage("iDtPik10", new URL (loc + "kartenimg/dt/spade10.jpg"));
                addImage("iDtPikBube", new URL (loc + "kartenimg/dt/spadej.jpg"));
                addImage("iDtPikDame", new URL (loc + "kartenimg/dt/spadeq.jpg"));
                addImage("iDtPikKoenig", new URL (loc + "kartenimg/dt/spadek.jpg"));
                addImage("iDtPikAss", new URL (loc + "kartenimg/dt/spadea.jpg"));

                addImage("iDtKreuz9", new URL (loc + "kartenimg/dt/club9.jpg"));
                addImage("iDtKreuz10", new URL (loc + "kartenimg/dt/club10.jpg"));
                addImage("iDtKreuzBube", new URL (loc + "kartenimg/dt/clubj.jpg"));
                addImage("iDtKreuzDame", new URL (loc + "kartenimg/dt/clubq.jpg"));
                addImage("iDtKreuzKoenig", new URL (loc + "kartenimg/dt/clubk.jpg"));
                addImage("iDtKreuzAss", new URL (loc + "kartenimg/dt/cluba.jpg"));
            }
            // Style 0 is tested as a literal and reads .gif files from kartenimg/nostalgie under
            // the "Nst" prefix. getCardImage and drawCardOutlines test the same literal 0, so all
            // three must change together.
            if (DokoConsole.getInstance().getCardStyle() == 0)
            {
                addImage("iNstKaro9", new URL (loc + "kartenimg/nostalgie/diam9.gif"));
                addImage("iNstKaro10", new URL (loc + "kartenimg/nostalgie/diam10.gif"));
                addImage("iNstKaroBube", new URL (loc + "kartenimg/nostalgie/diamj.gif"));
                addImage("iNstKaroDame", new URL (loc + "kartenimg/nostalgie/diamq.gif"));
                addImage("iNstKaroKoenig", new URL (loc + "kartenimg/nostalgie/diamk.gif"));
                addImage("iNstKaroAss", new URL (loc + "kartenimg/nostalgie/diama.gif"));

                addImage("iNstHerz9", new URL (loc + "kartenimg/nostalgie/heart9.gif"));
                addImage("iNstHerz10", new URL (loc + "kartenimg/nostalgie/heart10.gif"));
                addImage("iNstHerzBube", new URL (loc + "kartenimg/nostalgie/heartj.gif"));
                addImage("iNstHerzDame", new URL (loc + "kartenimg/nostalgie/heartq.gif"));
                addImage("iNstHerzKoenig", new URL (loc + "kartenimg/nostalgie/heartk.gif"));
                addImage("iNstHerzAss", new URL (loc + "kartenimg/nostalgie/hearta.gif"));

                addImage("iNstPik9", new URL (loc + "kartenimg/nostalgie/spade9.gif"));
                addImage("iNstPik10", new URL (loc + "kartenimg/nostalgie/spade10.gif"));
                addImage("iNstPikBube", new URL (loc + "kartenimg/nostalgie/spadej.gif"));
                addImage("iNstPikDame", new URL (loc + "kartenimg/nostalgie/spadeq.gif"));
                addImage("iNstPikKoenig", new URL (loc + "kartenimg/nostalgie/spadek.gif"));
                addImage("iNstPikAss", new URL (loc + "kartenimg/nostalgie/spadea.gif"));

                addImage("iNstKreuz9", new URL (loc + "kartenimg/nostalgie/club9.gif"));
                addImage("iNstKreuz10", new URL (loc + "kartenimg/nostalgie/club10.gif"));
                addImage("iNstKreuzBube", new URL (loc + "kartenimg/nostalgie/clubj.gif"));
                addImage("iNstKreuzDame", new URL (loc + "kartenimg/nostalgie/clubq.gif"));
                addImage("iNstKreuzKoenig", new URL (loc + "kartenimg/nostalgie/clubk.gif"));
                addImage("iNstKreuzAss", new URL (loc + "kartenimg/nostalgie/cluba.gif"));
            }

            // Sound clips are registered whatever soundEnabled says; the flag only gates playback
            // in the overrides below, so turning sound on later needs no reload.
            addAudioClip("aMmm", new URL(loc + "soundfx/mmm.wav"));
            addAudioClip("aShuffleCards", new URL(loc + "soundfx/shuffle.au"));
            addAudioClip("aYourTurn", new URL(loc + "soundfx/yourturn.au"));
            addAudioClip("aYourTurn2", new URL(loc + "soundfx/yourturn2.au"));
            addAudioClip("aDealing", new URL(loc + "soundfx/dealing.au"));
            addAudioClip("aDealing2", new URL(loc + "soundfx/dealing2.au"));
            addAudioClip("aDealing3", new URL(loc + "soundfx/dealing3.au"));
            addAudioClip("aDealing4", new URL(loc + "soundfx/dealing4.au"));
            addAudioClip("aTrick", new URL(loc + "soundfx/trick.au"));
            addAudioClip("aTrick2", new URL(loc + "soundfx/trick2.au"));
            addAudioClip("aNewUser", new URL(loc + "soundfx/whizpop.au"));
            addAudioClip("aHeartbeat", new URL(loc + "soundfx/heartbt.au"));
            addAudioClip("aFuchs", new URL(loc + "soundfx/fuchs.au"));
            addAudioClip("aRe", new URL(loc + "soundfx/re.au"));
            addAudioClip("aKontra", new URL(loc + "soundfx/contra.au"));
            addAudioClip("aKeine9", new URL(loc + "soundfx/k9.au"));
            addAudioClip("aKeine6", new URL(loc + "soundfx/k6.au"));
            addAudioClip("aKeine3", new URL(loc + "soundfx/k3.au"));
            addAudioClip("aSchwarz", new URL(loc + "soundfx/schwarz.au"));
            addAudioClip("aGesund", new URL(loc + "soundfx/gesund.au"));
            addAudioClip("aGesund2", new URL(loc + "soundfx/gesund2.au"));
            addAudioClip("aVorbehalt", new URL(loc + "soundfx/vorbeh.au"));
            addAudioClip("aHochzeit", new URL(loc + "soundfx/hochz.au"));
            addAudioClip("aSolo", new URL(loc + "soundfx/solo.au"));
            addAudioClip("aBonus", new URL(loc + "soundfx/bonus.au"));
            addAudioClip("aUserLeave", new URL(loc + "soundfx/ptwang.au"));
            addAudioClip("aBeep", new URL(loc + "soundfx/beep.au"));
            addAudioClip("aBeep2", new URL(loc + "soundfx/beep2.au"));
            addAudioClip("aPlop", new URL(loc + "soundfx/plop.au"));
            addAudioClip("aPlop2", new URL(loc + "soundfx/plop2.au"));
            addAudioClip("aPlip", new URL(loc + "soundfx/plip.au"));
            addAudioClip("aPlip2", new URL(loc + "soundfx/plip2.au"));
            addAudioClip("aGong", new URL(loc + "soundfx/gong.au"));


        } catch (MalformedURLException e) { return false; }

        // True means every URL was built without a MalformedURLException; this method checks
        // nothing beyond that.
        return true;
    }

    /**
     * Null until loadFont runs. After loadFont it always holds a font, either the bundled one or
     * the fallback. Font.createFont yields a 1-point font, while the fallback is 12 points, so the
     * size depends on which path was taken.
     */
    public Font font = null;

    /**
     * Get the card image specified by card.
     * @param card card
     * @return The BufferedImage of the card
     */
    public static BufferedImage getCardImage(Card card)
    {
        // Suit numbers map 3 to Karo, 2 to Herz, 1 to Pik and 0 to Kreuz. Any other suit leaves
        // the name part empty, which produces a key that was never registered.
        String cardname = "";
        if (card.getSuit() == 3) cardname += "Karo";
        else if (card.getSuit() == 2) cardname += "Herz";
        else if (card.getSuit() == 1) cardname += "Pik";
        else if (card.getSuit() == 0) cardname += "Kreuz";

        String rankName = "";
        // Values 7 to 12 map to the six ranks loaded in loadResources, from 9 up to Ass. Other
        // values add no rank text. Example: suit 2 with value 10 under the German style gives
        // "iDtHerzDame".
        if (card.getValue() == 7) rankName = "9";
        else if (card.getValue() == 8) rankName = "10";
        else if (card.getValue() == 9) rankName = "Bube";
        else if (card.getValue() == 10) rankName = "Dame";
        else if (card.getValue() == 11) rankName = "Koenig";
        else if (card.getValue() == 12) rankName = "Ass";

        // "Frz" is the default, so any style other than CARDS_GERMAN or 0 uses the French keys.
        // The style is read at call time: if it has changed since loadResources ran, the key names
        // images that were never loaded.
        String prefix = "Frz";
        if (DokoConsole.getInstance().getCardStyle() == DokoConsole.CARDS_GERMAN) prefix = "Dt";
        else if (DokoConsole.getInstance().getCardStyle() == 0) prefix = "Nst";

        cardname += rankName;
        // The method is static, so it looks up images through DokoConsole's shared resources
        // object rather than through any particular ResourceLoader instance.
        return DokoConsole.getResources().getImage("i" + prefix + cardname);
    }

    public void drawCardOutlines()
    {
        // The nostalgie style (0) gets no outline; the method returns before building the stack.
        if (DokoConsole.getInstance().getCardStyle() == 0) return;
        
        // Each card in the stack is mapped to its image through getCardImage. This works only for
        // the style whose images loadResources registered.
        CardStack c = CardStack.createDoubleDeckFrom7();
        for (int i = 0; i < c.size(); i++)
        {
            BufferedImage bi = getCardImage(c.get(i));
            Graphics2D g = bi.createGraphics();
            g.setColor(Color.gray);
            // drawRect with width 99 and height 153 strokes pixels 0 to 99 across and 0 to 153
            // down, the border of a 100 by 154 area anchored at the top-left corner. The drawing
            // goes straight into the image object that getImage returned.
            g.drawRect(0, 0, 99, 153);
            // Disposing releases each Graphics2D as soon as its single rectangle is drawn, instead
            // of leaving one context per card open until garbage collection.
            g.dispose();

        }
    }

    public void loadFont()
    {
       // The font is read from the classpath, not from the code base used for images and sounds.
       // try-with-resources closes the stream even when createFont throws.
       try (InputStream in = getClass().getResourceAsStream("/fonts/dali.ttf"))
        {
            font = Font.createFont(Font.TRUETYPE_FONT, in);
        }
        catch (Exception e)
        {
            font = new Font("Arial", Font.BOLD, 12);
        }
    }

    /**
     * Starts true, so clips play until setSoundEnabled(false) is called.
     */
    private boolean soundEnabled = true;

    /**
     * @return -1 if the sound was switched on, 1 if it was switched off
     */
    public int setSoundEnabled(boolean enabled)
    {
        // The return value encodes the new state: -1 when sound was switched on, 1 when it was
        // switched off. Calling with the current value still returns the code and, for false,
        // still stops the clip.
        soundEnabled = enabled;

        if (enabled)
            return -1;
        else
        {
            // The overrides below only block new play, loop and start calls. A clip already
            // sounding keeps going unless it is stopped, so the aHeartbeat clip is halted
            // explicitly here. stopClip is not overridden, so this call reaches the base class.
            if (!enabled) stopClip("aHeartbeat");
            soundEnabled = enabled;
            return 1;
        }
    }

    public boolean isSoundEnabled()
    {
        return soundEnabled;
    }

    @Override
    public void playClip(AudioClip clip)
    {
        // While sound is off the request is dropped, not queued: switching sound back on does not
        // replay clips that were requested in the meantime.
        if (soundEnabled)
            super.playClip(clip);
    }

    @Override
    public void loopClip(AudioClip clip)
    {
        // A loop requested while sound is off never starts, so a looping clip has to be requested
        // again once sound is back on.
        if (soundEnabled)
            super.loopClip(clip);
    }

    @Override
    public void startClip(AudioClip clip)
    {
        // startClip is gated the same way as playClip and loopClip, so none of the three ways to
        // begin a clip produces sound while the flag is false.
        if (soundEnabled)
            super.startClip(clip);
    }

}
