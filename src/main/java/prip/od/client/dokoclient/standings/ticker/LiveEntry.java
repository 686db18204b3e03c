/*
 * Shows one live message on the main panel's ticker and may also repost it to the current game's
 * chat. Type 0 messages get a flash, a short "NEUE MELDUNG" message scene and a scrolling line
 * with source and text. Other types get a header scene whose title gives the message's age and
 * whose body holds the message. The queued scenes then play on the calling thread until the queue
 * is empty.
 */
package prip.od.client.dokoclient.standings.ticker;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;

import prip.ui.util.widgets.ConsolePanel;
import prip.od.client.dokoclient.Client;
import prip.od.client.dokoclient.standings.StandingsPanel;

class LiveEntry
    extends TickerEntry
{
    LiveEntry(String text)
    {
        super.setMessage(text);
    }

    @Override
    void showOnTicker()
    {
        // Reposting needs a game with a chat, a count of at least 2 and type 0.
        if (Client.getInstance().getGame()!=null &&
            Client.getInstance().getGame().getChat()!=null &&
            super.getCount()>=2 &&
            super.getType()==0)
        {
            Client.getInstance().getGame().getChat().sendMessage("Neu im News-Ticker : "+super.getMessage());
        }

        // Else also reposts type 0 first-season-game messages while the season state is 1.
        else if (Client.getInstance().getGame()!=null &&
            Client.getInstance().getGame().getChat()!=null &&
            Client.getInstance().getGame().getSeasonState()==1 &&
            super.getType()==0 && super.getMessage().indexOf("hat soeben ihr/sein erstes Saisonspiel absolviert!")!=-1)
        {
            Client.getInstance().getGame().getChat().sendMessage("Neu im News-Ticker : "+super.getMessage());
        }

        // This uses the main panel's ticker, not the lobby news panel that IntroEntry uses.
        TickerPanel panel=Client.getInstance().getMainPanel().getTickerPanel();

        if (super.getType()==0)
        {
            // flash scene
            panel.enqueue(panel.new FlashScene());

            // message scene
            TickerPanel.MessageScene scene3=panel.new MessageScene();
            // 1000 ms gives 1000/50+15 = 35 frames.
            scene3.durationMs=1000;
            scene3.headline="NEUE MELDUNG";
            scene3.headlineColor=Color.yellow;
            scene3.subline="Frisch aus dem News-Ticker";
            panel.enqueue(scene3);

            // lower scene
            TickerPanel.ScrollScene scene2=panel.new ScrollScene();
            // Source and message are joined by a space, and ScrollScene then reveals the text word
            // by word.
            scene2.text=super.getSource()+" "+super.getMessage();
            scene2.textColor=StandingsPanel.colorGold;
            panel.enqueue(scene2);
        }
        else
        {
            // header font & color
            Font font=new Font("Arial",Font.BOLD,12);

            // header scene
            TickerPanel.HeaderScene scene=panel.new HeaderScene();

            // add title
            long age=super.getAge();
            // The age picks the title wording: 0, exactly 1, or a count above one.
            if (age==0)
                scene.title=new JLabel("Gerade eben im Live-Ticker:");
            else if (age==1)
                scene.title=new JLabel("Vor einer Minute im Live-Ticker:");
            else if (age>1)
                scene.title=new JLabel("Vor "+age+" Minuten im Live-Ticker:");
            scene.title.setFont(font);
            scene.title.setForeground(Color.orange);

            // add body
            scene.body=new ConsolePanel();
            // A black body background matches the panel's own background.
            scene.body.setBackgroundColor(Color.black);
            scene.body.appendStyledLine(super.getMessage(),12,Color.white,Font.BOLD,"Arial");

            // add to panel
            panel.enqueue(scene);
        }

        // run till done
        panel.runLoop();
    }
}
