import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's text, drawn with a device font. Text is an array of character codes as stored in the
 * text tables; a device font draws each code as that character.
 */
public final class TextRenderer {

    public Font font;
    public int height;

    public TextRenderer(Font font) {
        this.font = font;
        height = font.getHeight();
    }

    private static char[] chars(int[] text) {
        char[] result = new char[text.length];
        for (int i = 0; i < text.length; i++) {
            result[i] = (char) text[i];
        }
        return result;
    }

    public final int width(int[] text) {
        return font.charsWidth(chars(text), 0, text.length);
    }

    /**
     * Style 1 is the highlighted menu row; any other style draws plain text. Like a glyph sheet,
     * the text sets its own clip: the box it fills.
     */
    public final void draw(Graphics g, int x, int y, int style, int[] text) {
        g.setClip(x, y, width(text), height);
        g.setFont(font);
        g.setColor(style == 1 ? 0xffff00 : 0xffffff);
        g.drawChars(chars(text), 0, text.length, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Splits the text into lines at code 10, and at the last space that keeps a line within
     * maxWidth. A word wider than maxWidth gets a line of its own.
     */
    public final int[][] wrap(int[] text, int maxWidth) {
        Vector lines = new Vector();
        char[] c = chars(text);
        int start = 0;
        while (start <= text.length) {
            int end = start;
            int lastSpace = -1;
            while (end < text.length && text[end] != 10) {
                if (text[end] == 32) {
                    lastSpace = end;
                }
                if (lastSpace > start && font.charsWidth(c, start, end + 1 - start) > maxWidth) {
                    end = lastSpace;
                    break;
                }
                end++;
            }
            int[] line = new int[end - start];
            System.arraycopy(text, start, line, 0, line.length);
            lines.addElement(line);
            start = end + 1;
        }
        int[][] result = new int[lines.size()][];
        lines.copyInto(result);
        return result;
    }

    public final int[] encode(int[] text) {
        int[] result = new int[text.length];
        System.arraycopy(text, 0, result, 0, text.length);
        return result;
    }
}
