/*
 * Plays the opening sequence on the lobby's news panel. It queues a three-line title scene, a
 * scene of twelve card images and a startup message, then runs the panel's loop until all three
 * have played. The entry has critical priority, show mode 0 and no expiry time.
 */
package prip.od.client.dokoclient.standings.ticker;

import java.awt.Font;

import prip.game.cards.CardStack;
import prip.game.cards.Card;
import prip.od.client.dokoclient.DokoConsole;
import prip.od.client.dokoclient.league.ticker.TickerEntry;

public class IntroEntry
    extends TickerEntry
{
    public IntroEntry()
    {
        setPriority(PRIORITY_CRITICAL);
        setShowMode(0);
        setExpiresAt(null);
    }

    /**
     * Must not run on the Swing event thread: runLoop sleeps between frames and calls
     * SwingUtilities.invokeAndWait, which cannot be called from that thread.
     */
    @Override
    protected void display()
    {
        // The scenes are inner classes of TickerPanel, so each is created with panel.new, which
        // binds it to the panel whose size and children its steps use.
        TickerPanel panel=DokoConsole.getInstance().getLobbyPanel().getNewsPanel();
        TickerPanel.IntroScene scene;
        TickerPanel.ImageScene cardScene;

        scene=panel.new IntroScene();
        scene.lineFont=new Font("Arial",Font.BOLD,50);
        scene.lines=new String[3];
        scene.lines[0]="ONLINE-DOPPELKOPF";
        scene.lines[1]="BESTES LIGA-DOKO";
        scene.lines[2]="SEIT 2004 !";
        panel.enqueue(scene);

        // Exactly twelve cards are added because ImageScene ends when its shown count reaches
        // twelve and paints each card in one twelfth of the panel width.
        cardScene=panel.new ImageScene();
        cardScene.images=new CardStack();
        cardScene.images.add(new Card(2,8));
        cardScene.images.add(new Card(0,10));
        cardScene.images.add(new Card(1,10));
        cardScene.images.add(new Card(2,10));
        cardScene.images.add(new Card(3,10));
        cardScene.images.add(new Card(0,9));
        cardScene.images.add(new Card(1,9));
        cardScene.images.add(new Card(2,9));
        cardScene.images.add(new Card(3,9));
        cardScene.images.add(new Card(3,12));
        cardScene.images.add(new Card(3,8));
        cardScene.images.add(new Card(3,11));
        panel.enqueue(cardScene);

        TickerPanel.MessageScene messageScene=panel.new MessageScene();
        // 3500 ms gives 3500/50+15 = 85 frames before the message scene reports done.
        messageScene.durationMs=3500;
        messageScene.headline="News-Ticker wird gestartet...";
        messageScene.subline="Aktuelle Meldungen und Ereignisse erfährst Du hier";
        panel.enqueue(messageScene);

        // run till done
        panel.runLoop();
    }
}
