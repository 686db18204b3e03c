/*
 * Draws one player's hand as a strip of twelve card cells, laid out horizontally or vertically,
 * where each card stays hidden until it is revealed and may carry a small trick-points badge.
 * showCard and setTrickPoints each mark the first matching slot not yet marked, and revealAll
 * uncovers every slot. paintComponent reads the two per-slot arrays and draws only the visible
 * slots. None of the mutators repaint, so the caller must call repaint afterwards.
 */
package prip.od.client.dokoclient.evaluation;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import prip.game.cards.Card;
import prip.game.cards.CardStack;
import prip.od.client.dokoclient.ResourceLoader;

public class CardStackPanel extends JPanel
{
	/**
	 * Cell size for horizontal strips. It is public and static because EvaluationFrame sizes and
	 * places its whole layout from these values.
	 */
	public static Dimension horizontalCardSize = new Dimension(42, 45);
    public static Dimension verticalCardSize = new Dimension(50, 40);
    private CardStack cards;
    private boolean horizontal = true;
    private boolean leftSide = true;
    /**
     * Per-slot flags indexed like cards. They stay false until showCard or revealAll sets them.
     */
    private boolean[] visible = new boolean[12];
    /**
     * Points badge for each slot, where -1 means no badge; paintComponent draws a badge only for
     * values of 0 or more.
     */
    private int[] trickPoints = new int[12];
    
    CardStackPanel(CardStack cards, boolean horizontal, boolean leftSide)
    {
    	this.cards = cards;
    	this.horizontal = horizontal;
    	this.leftSide = leftSide;
    	for (int i=0;i<12;i++)
    	{
    		visible[i] = false;
    		trickPoints[i] = -1;
    	}
    	
    	configure();
    }
    
    private void configure()
    {
        // Positioning is absolute, and the size is set here because the frame also uses a null
        // layout and places panels only by location. Horizontal gives 12*42 = 504 by 45, vertical
        // gives 50 by 12*40 = 480.
        setLayout(null);
        setBackground(new Color(100, 149, 237));
        if (horizontal)
            setSize(12*horizontalCardSize.width, horizontalCardSize.height);
        else
            setSize(verticalCardSize.width, 12*verticalCardSize.height);        
    }
    
    void showCard(Card card)
    {
    	for (int i = 0; i < cards.size(); i++)
        {
            // The visibility check lets duplicate cards fill successive slots: a first matching
            // call reveals the earlier copy and a second call reveals the later one. If nothing
            // matches, nothing changes.
            if (cards.get(i).matches(card) && !visible[i])
            {
                visible[i] = true;
                return;
            }
        }
    }
    
    void revealAll()
    {
    	for (int i = 0; i < cards.size(); i++)
    		visible[i] = true;
    }
    
    void setTrickPoints(Card card, int points)
    {
    	for (int i=0;i<cards.size();i++)
        {
            // As in showCard, -1 marks a free slot, so a second badge for an identical card goes
            // to the other copy.
            if (cards.get(i).matches(card) && trickPoints[i] == -1)
            {
            	trickPoints[i] = points;
                return;
            }
        }
    }
    
    
    /* paintComponent() */
    
    @Override
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        
        Graphics2D g2d = (Graphics2D)g;
        g2d.setRenderingHints(new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON));
        // Cards and badges are drawn at 0.85 opacity, so the panel background shows through
        // slightly.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.85f));
        for (int i=0;i<cards.size();i++)
        {
            if (visible[i])
            {
                BufferedImage bi = ResourceLoader.getCardImage(cards.get(i));
                if (horizontal)
                {
                    int cardWidth = horizontalCardSize.width;
                    int cardHeight = horizontalCardSize.height;
                    int x = i*cardWidth;
                    int y = 0;
                    // The source rectangle equals the cell size, so the image is not scaled. Only
                    // the top-left 42 by 45 part of each card is shown; cell i starts at x = i*42.
                    g.drawImage(bi, x, y, x+cardWidth, y+cardHeight, 0, 0, cardWidth, cardHeight, this);
                    if (trickPoints[i] >= 0)
                    {
                    	g.setColor(new Color(135, 206, 250));
                	    // The badge is a 15 by 10 box in the cell's lower-right corner, with the
                	    // text baseline 2 pixels above the cell bottom.
                	    g.fillRect(x+cardWidth-15, y+cardHeight-10, 15, 10);
                	    g.setFont(new Font("Tahoma", Font.BOLD, 10));
                	    g2d.setColor(Color.black);
                	    g2d.drawString(String.valueOf(trickPoints[i]), x+cardWidth-15, y+cardHeight-2);
                    }
                }
                else
                {
                    int cardWidth = verticalCardSize.width;
                    int cardHeight = verticalCardSize.height;
                    int x = 0;
                    int y = i*cardHeight;
                    if (leftSide)
                    {
                        g.drawImage(bi, x, y, x+cardWidth, y+cardHeight, 0, 0, cardWidth, cardHeight, this);
                        if (trickPoints[i] >= 0)
                        {
                        	g.setColor(new Color(135, 206, 250));
                    	    g.fillRect(x+cardWidth-15, y+cardHeight-10, 15, 10);
                    	    g.setFont(new Font("Tahoma", Font.BOLD, 10));
                    	    g2d.setColor(Color.black);
                    	    g2d.drawString(String.valueOf(trickPoints[i]), x+cardWidth-15, y+cardHeight-2);
                        }
                    }
                    else
                    {
                        // The right-side strip crops source x from 100-50 = 50 to 100, showing the
                        // right part of the image instead of the left. Its badge moves to the
                        // lower-left corner so it stays on the inner side.
                        g.drawImage(bi, x, y, x+cardWidth, y+cardHeight, 100-cardWidth, 0, 100, cardHeight, this);
                        if (trickPoints[i] >= 0)
                        {
                        	g.setColor(new Color(135, 206, 250));
                    	    g.fillRect(x, y+cardHeight-10, 15, 10);
                    	    g.setFont(new Font("Tahoma", Font.BOLD, 10));
                    	    g2d.setColor(Color.black);
                    	    g2d.drawString(String.valueOf(trickPoints[i]), x, y+cardHeight-2);
                        }
                    }
                }
            }
        }
    }
}
