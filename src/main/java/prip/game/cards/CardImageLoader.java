/*
 * Loads the 24 card images of one of three picture sets on a background thread and maps a Card to
 * its image. startLoading records the style and starts a thread running run. run asks the applet
 * for each file relative to its document base, registers every image with a MediaTracker under its
 * slot number, waits for them all, and sets loaded only if none reported an error. getCardImage
 * returns null until that flag is set, then picks the slot from the card's suit and rank. The
 * slots hold four blocks of six in the file order diam, heart, spade, club, each running from 9 up
 * to a.
 */
package prip.game.cards;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;

public class CardImageLoader implements Runnable
{
  /**
   * Values for startLoading. run has branches only for 0 and 2, so STYLE_CLASSIC, like any other
   * value, falls to the last branch and loads the kartenimg/frz set.
   */
  public static final int STYLE_NOSTALGIE = 0;
  public static final int STYLE_CLASSIC = 1;
  public static final int STYLE_DT = 2;
  private int style;

  /**
   * Supplies the document base and the getImage call used to request every file.
   */
  private Applet applet;
  /**
   * A slot index is a suit block times six plus a rank offset, as computed in getCardImage. The
   * same index serves as the MediaTracker ID of each image.
   */
  private Image[] images;
  private MediaTracker tracker;
  /**
   * Set true only at the end of a run whose images all loaded without error. The loading thread
   * writes it, and callers read it through isLoaded.
   */
  private boolean loaded;

  public CardImageLoader(Component comp, Applet ap)
  {
    applet = ap;
    // One tracker is kept for the object's lifetime, and each run swaps its images on it.
    tracker = new MediaTracker(comp);
    loaded = false;
    // 4 suits × 6 ranks = 24 slots. All start null, which the removal loop in run skips.
    images = new Image[24];
  }

  /**
   * The style is stored before the thread starts because run reads it. Every call starts a new
   * thread that reloads all 24 slots; the runs take turns, so the last style wins.
   */
  public void startLoading(int style)
  {
    this.style = style;
    (new Thread(this)).start();
  }

  public boolean isLoaded()
  {
    return loaded;
  }

  public synchronized void run()
  {
    // Reset so that a reload started by a second startLoading call reports not loaded until it
    // completes. The images of an earlier run leave the tracker, so its errors no longer count.
    loaded = false;
    for (int i = 0; i < images.length; i++)
      if (images[i] != null) tracker.removeImage(images[i], i);

    // Every branch fills all 24 slots in the same order, so an index from getCardImage names the
    // same card in each set.
    if (style == STYLE_NOSTALGIE)
    {
      images[ 0] = applet.getImage(applet.getDocumentBase(), "kartenimg/nostalgie/diam9.gif");
      images[ 1] = applet.getImage(applet.getDocumentBase(), "kartenimg/nostalgie/diam10.gif");
      images[ 2] = applet.getImage(applet.getDocumentBase(), "kartenimg/nostalgie/diamj.gif");
      images[ 3] = applet.getImage(applet.getDocumentBase(), "kartenimg/nostalgie/diamq.gif");
      images[ 4] = applet.getImage(applet.getDocumentBase(), "kartenimg/nostalgie/diamk.gif");
      images[ 5] = applet.getImage(applet.getDocumentBase(), "kartenimg/nostalgie/diama.gif");
      images[ 6] = applet.getImage(applet.getDocumentBase(), "kartenimg/nostalgie/heart9.gif");
      images[ 7] = applet.getImage(applet.getDocumentBase(), "kartenimg/nostalgie/heart10.gif");
      images[ 8] = applet.getImage(applet.getDocumentBase(), "kartenimg/nostalgie/heartj.gif");
      images[ 9] = applet.getImage(applet.getDocumentBase(), "kartenimg/nostalgie/heartq.gif");
      images[10] = applet.getImage(applet.getDocumentBase(), "kartenimg/nostalgie/heartk.gif");
      images[11] = applet.getImage(applet.getDocumentBase(), "kartenimg/nostalgie/hearta.gif");
      images[12] = applet.getImage(applet.getDocumentBase(), "kartenimg/nostalgie/spade9.gif");
      images[13] = applet.getImage(applet.getDocumentBase(), "kartenimg/nostalgie/spade10.gif");
      images[14] = applet.getImage(applet.getDocumentBase(), "kartenimg/nostalgie/spadej.gif");
      images[15] = applet.getImage(applet.getDocumentBase(), "kartenimg/nostalgie/spadeq.gif");
      images[16] = applet.getImage(applet.getDocumentBase(), "kartenimg/nostalgie/spadek.gif");
      images[17] = applet.getImage(applet.getDocumentBase(), "kartenimg/nostalgie/spadea.gif");
      images[18] = applet.getImage(applet.getDocumentBase(), "kartenimg/nostalgie/club9.gif");
      images[19] = applet.getImage(applet.getDocumentBase(), "kartenimg/nostalgie/club10.gif");
      images[20] = applet.getImage(applet.getDocumentBase(), "kartenimg/nostalgie/clubj.gif");
      images[21] = applet.getImage(applet.getDocumentBase(), "kartenimg/nostalgie/clubq.gif");
      images[22] = applet.getImage(applet.getDocumentBase(), "kartenimg/nostalgie/clubk.gif");
      images[23] = applet.getImage(applet.getDocumentBase(), "kartenimg/nostalgie/cluba.gif");
    }
    else if (style == STYLE_DT)
    {
      images[ 0] = applet.getImage(applet.getDocumentBase(), "kartenimg/dt/diam9.jpg");
      images[ 1] = applet.getImage(applet.getDocumentBase(), "kartenimg/dt/diam10.jpg");
      images[ 2] = applet.getImage(applet.getDocumentBase(), "kartenimg/dt/diamj.jpg");
      images[ 3] = applet.getImage(applet.getDocumentBase(), "kartenimg/dt/diamq.jpg");
      images[ 4] = applet.getImage(applet.getDocumentBase(), "kartenimg/dt/diamk.jpg");
      images[ 5] = applet.getImage(applet.getDocumentBase(), "kartenimg/dt/diama.jpg");
      images[ 6] = applet.getImage(applet.getDocumentBase(), "kartenimg/dt/heart9.jpg");
      images[ 7] = applet.getImage(applet.getDocumentBase(), "kartenimg/dt/heart10.jpg");
      images[ 8] = applet.getImage(applet.getDocumentBase(), "kartenimg/dt/heartj.jpg");
      images[ 9] = applet.getImage(applet.getDocumentBase(), "kartenimg/dt/heartq.jpg");
      images[10] = applet.getImage(applet.getDocumentBase(), "kartenimg/dt/heartk.jpg");
      images[11] = applet.getImage(applet.getDocumentBase(), "kartenimg/dt/hearta.jpg");
      images[12] = applet.getImage(applet.getDocumentBase(), "kartenimg/dt/spade9.jpg");
      images[13] = applet.getImage(applet.getDocumentBase(), "kartenimg/dt/spade10.jpg");
      images[14] = applet.getImage(applet.getDocumentBase(), "kartenimg/dt/spadej.jpg");
      images[15] = applet.getImage(applet.getDocumentBase(), "kartenimg/dt/spadeq.jpg");
      images[16] = applet.getImage(applet.getDocumentBase(), "kartenimg/dt/spadek.jpg");
      images[17] = applet.getImage(applet.getDocumentBase(), "kartenimg/dt/spadea.jpg");
      images[18] = applet.getImage(applet.getDocumentBase(), "kartenimg/dt/club9.jpg");
      images[19] = applet.getImage(applet.getDocumentBase(), "kartenimg/dt/club10.jpg");
      images[20] = applet.getImage(applet.getDocumentBase(), "kartenimg/dt/clubj.jpg");
      images[21] = applet.getImage(applet.getDocumentBase(), "kartenimg/dt/clubq.jpg");
      images[22] = applet.getImage(applet.getDocumentBase(), "kartenimg/dt/clubk.jpg");
      images[23] = applet.getImage(applet.getDocumentBase(), "kartenimg/dt/cluba.jpg");
    }
    else
    {
      images[ 0] = applet.getImage(applet.getDocumentBase(), "kartenimg/frz/diam9.jpg");
      images[ 1] = applet.getImage(applet.getDocumentBase(), "kartenimg/frz/diam10.jpg");
      images[ 2] = applet.getImage(applet.getDocumentBase(), "kartenimg/frz/diamj.jpg");
      images[ 3] = applet.getImage(applet.getDocumentBase(), "kartenimg/frz/diamq.jpg");
      images[ 4] = applet.getImage(applet.getDocumentBase(), "kartenimg/frz/diamk.jpg");
      images[ 5] = applet.getImage(applet.getDocumentBase(), "kartenimg/frz/diama.jpg");
      images[ 6] = applet.getImage(applet.getDocumentBase(), "kartenimg/frz/heart9.jpg");
      images[ 7] = applet.getImage(applet.getDocumentBase(), "kartenimg/frz/heart10.jpg");
      images[ 8] = applet.getImage(applet.getDocumentBase(), "kartenimg/frz/heartj.jpg");
      images[ 9] = applet.getImage(applet.getDocumentBase(), "kartenimg/frz/heartq.jpg");
      images[10] = applet.getImage(applet.getDocumentBase(), "kartenimg/frz/heartk.jpg");
      images[11] = applet.getImage(applet.getDocumentBase(), "kartenimg/frz/hearta.jpg");
      images[12] = applet.getImage(applet.getDocumentBase(), "kartenimg/frz/spade9.jpg");
      images[13] = applet.getImage(applet.getDocumentBase(), "kartenimg/frz/spade10.jpg");
      images[14] = applet.getImage(applet.getDocumentBase(), "kartenimg/frz/spadej.jpg");
      images[15] = applet.getImage(applet.getDocumentBase(), "kartenimg/frz/spadeq.jpg");
      images[16] = applet.getImage(applet.getDocumentBase(), "kartenimg/frz/spadek.jpg");
      images[17] = applet.getImage(applet.getDocumentBase(), "kartenimg/frz/spadea.jpg");
      images[18] = applet.getImage(applet.getDocumentBase(), "kartenimg/frz/club9.jpg");
      images[19] = applet.getImage(applet.getDocumentBase(), "kartenimg/frz/club10.jpg");
      images[20] = applet.getImage(applet.getDocumentBase(), "kartenimg/frz/clubj.jpg");
      images[21] = applet.getImage(applet.getDocumentBase(), "kartenimg/frz/clubq.jpg");
      images[22] = applet.getImage(applet.getDocumentBase(), "kartenimg/frz/clubk.jpg");
      images[23] = applet.getImage(applet.getDocumentBase(), "kartenimg/frz/cluba.jpg");
    }

    // Images are added only after all slots are filled. Using the slot as the ID ties each tracker
    // entry to one card.
    for (int i = 0; i < images.length; i++)
      tracker.addImage(images[i], i);

    try
    {
      // Blocks the loading thread, not the caller of startLoading, until every image has finished
      // loading, failed or been aborted.
      tracker.waitForAll();
    }
    catch (InterruptedException ex)
    {
      // An interrupted wait returns with loaded still false, so getCardImage keeps returning null.
      return;
    }

    // A single failed image keeps loaded false for the whole set, and every getCardImage call then
    // returns null.
    if (!tracker.isErrorAny())
    {
      loaded = true;
    }
  }

  /**
   * Returns null while no run has completed without error. Otherwise the slot is the suit offset
   * plus the rank offset; for suit 1 and rank 11 that is 12 + 4 = 16, the spadek file.
   */
  public Image getCardImage(Card card)
  {
    if (!isLoaded())
      return null;

    int nr = 0;

    // Suit 3, and any value other than 0, 1 or 2, adds nothing and so lands in the first block.
    if (card.getSuit() == 2) // heart
      nr += 6;
    else if (card.getSuit() == 1) // spade
      nr += 12;
    else if (card.getSuit() == 0) // club
      nr += 18;

    // Ranks 8 to 12 add 1 to 5. Every other rank, rank 7 included, adds 0 and gets the block's
    // first image, the 9 file.
    if (card.getRank() == 8) // ten
      nr += 1;
    else if (card.getRank() == 9) // jack
      nr += 2;
    else if (card.getRank() == 10) // queen
      nr += 3;
    else if (card.getRank() == 11) // king
      nr += 4;
    else if (card.getRank() == 12) // ace
      nr += 5;

    return images[nr];
  }
}
