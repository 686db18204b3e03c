package prip.common.util.list;

import java.awt.Color;
import java.awt.Font;

/**
 * One cell of a {@link PlayerList}: a text with colour, font and alignment, and a number the owner
 * may sort by.
 */
public class ListCell {

    /** A number kept with the cell, e.g. the points the text shows. */
    public int value;

    private String text;
    private Color color = Color.white;
    private String fontName = "Arial";
    private int fontSize = 12;
    private int style = Font.PLAIN;
    private int align = 0;

    public ListCell() {
        this("");
    }

    public ListCell(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setSize(int fontSize) {
        setFontSize(fontSize);
    }

    /** The {@link Font} style: plain, bold, italic. */
    public void setStyle(int style) {
        this.style = style;
    }

    /** 0 left, 1 centre, 2 right. */
    public void setAlign(int align) {
        this.align = align;
    }

    public int getAlign() {
        return align;
    }

    public Font getFont() {
        return new Font(fontName, style, fontSize);
    }
}
