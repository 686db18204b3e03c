package prip.od.client.dokoclient.standings.ticker;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;

import prip.ui.util.widgets.ConsolePanel;
import prip.od.client.dokoclient.Client;

/**
 * Ticker entry showing a tip under either a league headline or a general headline.
 */
class TipEntry
    extends TickerEntry
{
    private boolean league=false;

    TipEntry(boolean league,String text)
    {
        // Decides which headline showOnTicker uses: true gives the league headline.
        this.league=league;
        // priority is always raised
        boolean raised=true;
        if (raised)
            setPriority(3);
        else
            setPriority(1);
        super.setMessage(text);
    }

    @Override
    void showOnTicker()
    {
        // Blocks the calling thread until the ticker queue is empty, because runLoop only returns
        // then.
        TickerPanel panel=Client.getInstance().getMainPanel().getTickerPanel();

        // header font & color
        Font font=new Font("Arial",Font.BOLD,12);

        // header scene
        TickerPanel.HeaderScene scene=panel.new HeaderScene();

        // add title
        if (league)
            scene.title=new JLabel("Neues aus der Liga:");
        else
            scene.title=new JLabel("Gut zu wissen:");
        scene.title.setFont(font);
        scene.title.setForeground(Color.orange);

        // add body
        scene.body=new ConsolePanel();
        scene.body.setOpaque(true);
        scene.body.setBackgroundColor(Color.black);
        // Type 0 tips are drawn in yellow and every other type in white.
        if (super.getType()==0)
            scene.body.appendStyledLine(super.getMessage(),12,Color.yellow,Font.BOLD,"Arial");
        else
            scene.body.appendStyledLine(super.getMessage(),12,Color.white,Font.BOLD,"Arial");

        // add to panel
        panel.enqueue(scene);

        // run till done
        panel.runLoop();
    }
}
