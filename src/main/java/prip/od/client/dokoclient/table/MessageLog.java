/*
 * Keeps the table window's log as an HTML document in a read-only editor pane with a black
 * background, wrapped in this scroll pane. Every entry, whether a styled message from addMessage
 * or a game-number divider from setGameNumber, goes through addHtml. addHtml moves itself onto the
 * Swing event thread, appends the fragment at the end of the body and then scrolls to the end.
 */
package prip.od.client.dokoclient.table;

import java.awt.Color;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * The log of the table window: chat lines, server notices and info boxes, as HTML, with a mark
 * where a new game number begins.
 */
public class MessageLog extends JScrollPane
{
    private final JEditorPane pane = new JEditorPane("text/html", "<html><body></body></html>");
    /**
     * The last number marked; it stays 0 until the first positive number arrives, so a first call
     * with 1 writes a divider.
     */
    private int gameNumber = 0;

    public MessageLog()
    {
      pane.setEditable(false);
      pane.setBackground(Color.black);
      setViewportView(pane);
      setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_ALWAYS);
    }

    /** Marks the log where the game with the number begins. */
    public void setGameNumber(int number)
    {
      // Repeating the current number, or passing 0 or below, adds nothing; the calls 5, 5, 6 give
      // two dividers.
      if (number == gameNumber || number <= 0)
        return;
      gameNumber = number;
      addHtml("<div align=center style='font-family:Arial; font-size:9px; color:#a0a0a0'>--- Spiel #"
        + number + " ---</div>");
    }

    public void addMessage(String text, String fontName, Color color, boolean encode)
    {
      // The alpha byte is masked off and the rest is printed as six hex digits, so Color.red gives
      // #ff0000. With encode false the text goes in as HTML unchanged.
      addHtml("<div style='font-family:" + fontName + "; font-size:11px; color:#"
        + String.format("%06x", color.getRGB() & 0xffffff) + "'>" + (encode ? encode(text) : text) + "</div>");
    }

    public void addHtml(final String html)
    {
      // Calls from other threads are posted again on the event thread, because the document is
      // changed below.
      if (!SwingUtilities.isEventDispatchThread())
      {
        SwingUtilities.invokeLater(() -> addHtml(html));
        return;
      }
      HTMLDocument doc = (HTMLDocument) pane.getDocument();
      // Looked up on each call: the body element, under which every fragment is appended as its
      // last child.
      Element body = doc.getElement(doc.getDefaultRootElement(), javax.swing.text.StyleConstants.NameAttribute, HTML.Tag.BODY);
      try
      {
        doc.insertBeforeEnd(body, html);
      }
      catch (Exception e)
      {
        // If the insertion throws, the fragment is dropped and the caret stays where it was.
        return;
      }
      // Putting the caret at the document's end scrolls the view to the newest entry.
      pane.setCaretPosition(doc.getLength());
    }

    private static String encode(String text)
    {
      // Ampersands are replaced first so the entities made for < and > are not escaped a second
      // time.
      return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
