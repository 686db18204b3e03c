package prip.od.client.dokoclient.standings.ticker;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;

import prip.base.util.gui.StyledTextPanel;
import prip.od.client.dokoclient.DokoConsole;
import prip.od.client.dokoclient.league.ticker.TickerEntry;

/**
 * Ticker entry showing a tip under either a league headline or a general headline.
 */
public class TipEntry
    extends TickerEntry
{
    private boolean league=false;

    public TipEntry(boolean league,String text)
    {
        // Decides which headline display uses: true gives the league headline.
        this.league=league;
        // priority is always raised
        boolean raised=true;
        if (raised)
            setPriority(PRIORITY_HIGH);
        else
            setPriority(PRIORITY_LOW);
        super.setText(text);
    }

    @Override
    protected void display()
    {
        // Blocks the calling thread until the ticker queue is empty, because runLoop only returns
        // then.
        TickerPanel panel=DokoConsole.getInstance().getLobbyPanel().getNewsPanel();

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
        scene.body=new StyledTextPanel();
        scene.body.setOpaque(true);
        scene.body.setBackgroundColor(Color.black);
        // Tips not shown before are drawn in yellow, repeated ones in white.
        if (super.getShownCount()==0)
            scene.body.append(super.getText(),12,Color.yellow,Font.BOLD,"Arial");
        else
            scene.body.append(super.getText(),12,Color.white,Font.BOLD,"Arial");

        // add to panel
        panel.enqueue(scene);

        // run till done
        panel.runLoop();
    }
}
