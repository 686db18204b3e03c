/*
 * Plays a queue of animated scenes one after another on a black panel. enqueue adds scenes under a
 * lock on the queue. runLoop then works on the calling thread: it sleeps one frame delay, runs one
 * step of the current scene on the Swing event thread through SceneRunner and invokeAndWait, and
 * takes the next scene once a step returns true. Each scene's first step clears the panel's child
 * components. While a scene is current, paintComponent lets it draw and resize events reach it.
 */
package prip.od.client.dokoclient.standings.ticker;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import prip.game.cards.CardStack;
import prip.common.util.TextUtil;
import prip.base.ui.BodyPanel;
import prip.base.ui.LabelPanel;
import prip.base.util.gui.StyledTextPanel;
import prip.od.client.dokoclient.ResourceLoader;

public class TickerPanel
    extends JPanel
    implements ComponentListener
{
    /**
     * 50 ms per frame gives 20 frames per second, and the scenes turn their millisecond durations
     * into frames with this value.
     */
    public static final int FRAME_DELAY_MS=50;

    // queue of entries
    private Vector queue=new Vector();

    // current scene
    private Scene current=null;

    /**
     * A null layout, because every scene positions its components with explicit sizes and
     * locations.
     */
    public TickerPanel()
    {
        setLayout(null);
        setBackground(Color.BLACK);
        setOpaque(true);
        addComponentListener(this);
    }

    @Override
    public void paintComponent(Graphics g)
    {
        // The background comes first, including FlashScene's color, and the current scene draws
        // over it. Only ImageScene draws anything here.
        super.paintComponent(g);
        if (current!=null)
            current.paint(g);
    }

    /**
     * frame starts at 1 and is reset to 1 when a scene finishes, so every scene sees 1 on its
     * first step. The loop returns only when the current scene is finished and the queue is empty.
     * The last scene then stays current, so paintComponent keeps calling its paint.
     */
    public void runLoop()
    {
        // current frame
        int frame=1;

        // run till both end of dequeuing and running scene is reached
        while (true)
        {
            // sleep
            try
            {
                Thread.sleep(FRAME_DELAY_MS);
            }
            catch(InterruptedException ie)
            {}

            // step the running scene
            if (current!=null && !current.finished)
            {
                // create scene runner
                SceneRunner runner=new SceneRunner();
                runner.step=frame;
                runner.panel=this;
                runner.scene=current;

                // run in AWT thread
                try
                {
                    // Blocks until the step has run on the event thread, so runner.done is valid
                    // afterwards. If the step throws, the exception is printed and done keeps its
                    // initial true, so the scene counts as finished.
                    SwingUtilities.invokeAndWait(runner);
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }

                // forward to next step
                frame++;

                // check state
                if (runner.done)
                {
                    // The next tick then finds no unfinished scene and takes the next one from the
                    // queue.
                    current.finished=true;
                    frame=1;
                }
                // Skips the queue poll so the running scene gets consecutive frames.
                continue;
            }

            // poll queue
            Scene next=dequeue();
            // An empty queue ends runLoop.
            if (next==null)
                return;

            // new current
            current=next;
            // The back-reference must be set before the first step, because setup in each scene
            // reads the panel's size and adds components to it.
            current.panel=this;
        }
    }

    /**
     * Carries one frame number and scene to the event thread and reports the step's result back.
     */
    class SceneRunner
        implements Runnable
    {
        int step;
        TickerPanel panel;
        Scene scene;
        /**
         * Starts true so that a step which throws ends its scene.
         */
        boolean done=true;

        @Override
        public void run()
        {
            // cleanup on first step
            if (step==1)
            {
                // Clears whatever the previous scene added before the new scene sets itself up.
                panel.removeAll();
                panel.invalidate();
                panel.repaint();
            }

            // running
            done=scene.step(step);
        }
    }

    /* queue processing */

    public void enqueue(Scene scene)
    {
        // The queue is guarded by its own lock, which dequeue also takes.
        synchronized (queue)
        {
            queue.addElement(scene);
        }
    }

    private Scene dequeue()
    {
        synchronized (queue)
        {
            // poll queue
            if (queue.size()==0)
                return null;

            // dequeue and go
            Scene scene=(Scene)queue.elementAt(0);
            queue.removeElementAt(0);
            return scene;
        }
    }

    /* ComponentListener */

    @Override
    public void componentResized(ComponentEvent e)
    {
        // Resize events arrive on the event thread, the same thread the steps run on, so a resize
        // and a step are never handled at the same time.
        if (current!=null)
            current.onResize(e);
    }

    @Override
    public void componentMoved(ComponentEvent e)
    {}

    @Override
    public void componentShown(ComponentEvent e)
    {}

    @Override
    public void componentHidden(ComponentEvent e)
    {}

    /* scenes */

    abstract class Scene
    {
        // containing panel
        public TickerPanel panel=null;

        // indicate "finished" animation state
        public boolean finished=false;

        // run one step of animation
        public abstract boolean step(int frame);

        public abstract void onResize(ComponentEvent e);

        /**
         * By default a scene draws nothing beyond its components.
         */
        protected void paint(Graphics g)
        {}
    }

    public class IntroScene
        extends Scene
    {
        /**
         * The default size is 40, and IntroEntry sets 50.
         */
        public Font lineFont=new Font("Arial",Font.BOLD,40);
        public String[] lines=null;
        private LabelPanel pane=null;
        private int lineIndex=0;

        public IntroScene()
        {
            super();
        }

        /**
         * Frame 1 builds the pane, and every 15th frame adds the next line. With three lines, they
         * appear at frames 15, 30 and 45, and frame 60 ends the scene, which is 3 s at 50 ms per
         * frame.
         */
        @Override
        public boolean step(int frame)
        {
            // one-time setup
            if (frame==1)
                setup();

            // add next line periodically
            if (frame%15==0)
            {
                if (lineIndex>=lines.length)
                    return true;

                JLabel label=new JLabel(lines[lineIndex]);
                label.setHorizontalAlignment(JLabel.CENTER);
                label.setForeground(Color.white);
                label.setFont(lineFont);
                pane.addLabel(label,false);
                lineIndex++;
            }

            return false;
        }

        private void setup()
        {
            // pane holding the lines
            pane=new LabelPanel();
            // Sized to the whole panel at setup, and onResize keeps it matched.
            pane.setSize(panel.getSize().width,panel.getSize().height);
            pane.setLocation(0,0);
            pane.setMode(1);
            pane.setDirection(2);
            pane.setDuration(300);
            pane.setSpeed(25);
            panel.add(pane);
        }

        @Override
        public void onResize(ComponentEvent e)
        {
            if (pane!=null)
                pane.setSize(panel.getSize().width,panel.getSize().height);
        }
    }

    public class ImageScene
        extends Scene
    {
        public CardStack images=null;
        /**
         * Starts at 1 so that frame 1 already paints the first card.
         */
        private int shown=1;

        public ImageScene()
        {
            super();
        }

        @Override
        public boolean step(int frame)
        {
            // Frame 1 only repaints, and each later frame shows one more card. shown reaches 12 at
            // frame 12, and frame 13 ends the scene.
            if (frame==1)
            {
                // draw background
                panel.repaint();
            }
            else
            {
                // done once all twelve cards are shown
                if (shown==12 && frame%1==0)
                    return true;

                // show next card
                if (frame%1==0)
                {
                    shown++;
                    panel.repaint();
                }
            }

            return false;
        }

        @Override
        public void onResize(ComponentEvent e)
        {}

        @Override
        protected void paint(Graphics g)
        {
            // Card i is drawn at x = i*(width/12), y = 10. A 600 px wide panel gives 50 px steps.
            for (int i=0;i<shown;i++)
                g.drawImage(ResourceLoader.getCardImage(images.get(i)),i*(panel.getSize().width/12),10,panel);
        }
    }

    public class ScrollScene
        extends Scene
    {
        /**
         * Split on single spaces at setup, and each piece becomes one word of the reveal.
         */
        public String text="";
        public Color textColor=Color.white;
        private StyledTextPanel textArea=null;
        private String[] words=null;
        private int wordIndex=0;

        public ScrollScene()
        {
            super();
        }

        @Override
        public boolean step(int frame)
        {
            // one-time setup
            if (frame==1)
                setup();

            // handle zero text
            String line="";
            // Ends once every word has been shown. An empty split (null words) ends the scene on
            // its first step.
            if (words==null || words.length<=wordIndex)
                return true;

            // build line
            for (int i=0;i<=wordIndex;i++)
            {
                if (i!=0)
                    line+=" ";
                line+=words[i];
            }

            textArea.clear();
            textArea.append(line,12,textColor,Font.BOLD,"Arial");

            // Each prefix stays for two frames. With three words, frames 1 to 2 show one word, 3
            // to 4 show two, 5 to 6 show three, and frame 7 ends the scene.
            if (frame%2==0)
                wordIndex++;

            return false;
        }

        private void setup()
        {
            textArea=new StyledTextPanel();
            textArea.setBounds(0,0,panel.getSize().width,panel.getSize().height);
            // Copies the panel's current background so the text area blends in.
            textArea.setBackgroundColor(panel.getBackground());
            panel.add(textArea);

            words=TextUtil.split(text," ");
            wordIndex=0;
        }

        @Override
        public void onResize(ComponentEvent e)
        {
            if (textArea!=null)
                textArea.setBounds(0,0,panel.getSize().width,panel.getSize().height);
        }
    }

    public class FlashScene
        extends Scene
    {
        public FlashScene()
        {
            super();
        }

        /**
         * Frame 1 sets black. Each later frame switches between white and black, and frame 8
         * forces black again and ends the scene, so the next scene starts on black.
         */
        @Override
        public boolean step(int frame)
        {
            // toggle background, black on the first frame
            if (frame!=1 && panel.getBackground()!=Color.white)
                panel.setBackground(Color.white);
            else
                panel.setBackground(Color.black);
            panel.repaint();

            // next scene
            if (frame>=8)
            {
                panel.setBackground(Color.black);
                return true;
            }

            return false;
        }

        @Override
        public void onResize(ComponentEvent e)
        {}
    }

    public class MessageScene
        extends Scene
    {
        /**
         * The default of 3000 ms gives 3000/50+15 = 75 frames. The frame count uses integer
         * division.
         */
        public int durationMs=3000;
        public String headline="";
        public String subline="";
        public Font headlineFont=new Font("Arial",Font.BOLD,21);
        public Color headlineColor=Color.white;
        public Color sublineColor=Color.white;
        private LabelPanel upperPane=null;
        private LabelPanel lowerPane=null;

        public MessageScene()
        {
            super();
        }

        /**
         * The frame limit adds 15 frames to the duration, so a 3000 ms scene ends at frame 75.
         */
        @Override
        public boolean step(int frame)
        {
            // one-time setup
            if (frame==1)
                setup(panel);

            // till frames finished
            if (frame>=durationMs/FRAME_DELAY_MS+15)
                return true;

            return false;
        }

        /**
         * The headline fills the upper half and the subline the lower half, and each pane gets an
         * empty second label after its text. The duration given to both panes is the scene's
         * durationMs.
         */
        private void setup(TickerPanel panel)
        {
            upperPane=new LabelPanel();
            upperPane.setSize(panel.getSize().width,panel.getSize().height/2);
            upperPane.setLocation(0,0);
            upperPane.setMode(1);
            upperPane.setDirection(2);
            upperPane.setDuration(durationMs);
            panel.add(upperPane);

            JLabel label=new JLabel(headline);
            label.setHorizontalAlignment(JLabel.CENTER);
            label.setFont(headlineFont);
            label.setForeground(headlineColor);
            upperPane.addLabel(label,false);
            label=new JLabel("");
            upperPane.addLabel(label,false);

            lowerPane=new LabelPanel();
            lowerPane.setSize(panel.getSize().width,panel.getSize().height/2);
            // Placed at half the panel height, matching the upper pane's height.
            lowerPane.setLocation(0,panel.getSize().height/2);
            lowerPane.setMode(2);
            lowerPane.setDirection(1);
            lowerPane.setDuration(durationMs);
            panel.add(lowerPane);

            label=new JLabel(subline);
            label.setHorizontalAlignment(JLabel.CENTER);
            label.setFont(headlineFont);
            label.setForeground(sublineColor);
            lowerPane.addLabel(label,false);
            label=new JLabel("");
            lowerPane.addLabel(label,false);
        }

        @Override
        public void onResize(ComponentEvent e)
        {
            // the panes come with the first step
            if (upperPane==null)
                return;
            upperPane.setSize(panel.getSize().width,panel.getSize().height/2);
            lowerPane.setSize(panel.getSize().width,panel.getSize().height/2);
            lowerPane.setLocation(0,panel.getSize().height/2);
        }
    }

    public class HeaderScene
        extends Scene
    {
        public JLabel title=null;
        public StyledTextPanel body=null;
        private LabelPanel upperPane;
        private BodyPanel lowerPane;

        public HeaderScene()
        {
            super();
        }

        /**
         * The title takes the top third and the body the rest, both from integer division. A 100
         * px panel gives a 33 px title and a 66 px body starting at y 33.
         */
        private void layout()
        {
            // title pane
            upperPane=new LabelPanel();
            upperPane.setSize(panel.getSize().width,panel.getSize().height/3);
            upperPane.setLocation(0,0);
            upperPane.setMode(1);
            upperPane.setDirection(0);
            upperPane.setSpeed(2);
            panel.add(upperPane);

            // scrolling body
            lowerPane=new BodyPanel();
            lowerPane.setSize(panel.getSize().width,panel.getSize().height/3*2);
            lowerPane.setLocation(0,panel.getSize().height/3);
            lowerPane.setMode(3);
            lowerPane.setDirection(3);
            lowerPane.setSpeed(2);
            panel.add(lowerPane);
        }

        @Override
        public boolean step(int frame)
        {
            // The title is added on frame 1 and the body on frame 40, and the scene ends on that
            // same frame. Both panes stay on the panel until the next scene's first step clears
            // it.
            if (frame==1)
            {
                layout();
                upperPane.addLabel(title,false);
            }
            else if (frame==40)
            {
                lowerPane.addBody(body,false);
                return true;
            }

            return false;
        }

        @Override
        public void onResize(ComponentEvent e)
        {}
    }
}
