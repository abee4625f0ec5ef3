import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The text table and the text drawing. Texts are byte arrays, one byte a character. The table is
 * read from a UTF-8 data file: "= name" starts a language ("=< name" one that puts the two parts
 * of a trophy name the other way round), "pK text" is the language picker's text K (0 to 5),
 * "N text" is text N, and "#" starts a comment line.
 */
final class FontRenderer {
    // The two parts of a trophy name come the other way round in the current language.
    static boolean swapOrder;
    int font;
    int style;
    // Offsets that drawButton sets per button style.
    int textX;
    int textY;
    private static final Font MEDIUM = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private static final Font SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static final int[] COLORS = { 0xFFFFFF, 0xFFE060 };
    private final Vector tables = new Vector();
    private final Vector pickerTexts = new Vector();
    private final Vector swapped = new Vector();
    private byte[][] names;
    private Hashtable table;

    FontRenderer(String path) {
        Vector nameList = new Vector();
        try {
            InputStream in = getClass().getResourceAsStream(path);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1; b = in.read())
                bytes.write(b);
            in.close();
            String data = new String(bytes.toByteArray(), "UTF-8");
            int pos = 0;
            while (pos < data.length()) {
                int end = data.indexOf('\n', pos);
                if (end == -1)
                    end = data.length();
                String line = data.substring(pos, end);
                pos = end + 1;
                int space = line.indexOf(' ');
                if (space == -1 || line.charAt(0) == '#')
                    continue;
                byte[] text = encode(line.substring(space + 1));
                if (line.charAt(0) == '=') {
                    nameList.addElement(text);
                    swapped.addElement(new Boolean(line.charAt(1) == '<'));
                    tables.addElement(new Hashtable());
                    pickerTexts.addElement(new byte[6][]);
                } else if (line.charAt(0) == 'p') {
                    ((byte[][]) pickerTexts.lastElement())[Integer.parseInt(line.substring(1, space))] = text;
                } else {
                    ((Hashtable) tables.lastElement()).put(new Integer(Integer.parseInt(line.substring(0, space))), text);
                }
            }
        } catch (Exception e) {
        }
        names = new byte[nameList.size()][];
        nameList.copyInto(names);
        setLanguage(0);
    }

    /**
     * The language names that the picker shows, each in its own language.
     */
    byte[][] languageNames() {
        return names;
    }

    void setLanguage(int language) {
        table = (Hashtable) tables.elementAt(language);
        swapOrder = ((Boolean) swapped.elementAt(language)).booleanValue();
    }

    /**
     * The language picker's text k of a language: 0 the left label, 1 the right label on the
     * first start, 2 the right label in the options, 3 the title, 4 the prompt, 5 the options row.
     */
    byte[] languageText(int language, int k) {
        return ((byte[][]) pickerTexts.elementAt(language))[k];
    }

    /**
     * A text in the current language; empty for an id with no text.
     */
    byte[] getText(int id) {
        byte[] text = (byte[]) table.get(new Integer(id));
        return text == null ? new byte[0] : text;
    }

    static byte[] encode(String s) {
        byte[] text = new byte[s.length()];
        for (int i = 0; i < text.length; i++)
            text[i] = (byte) s.charAt(i);
        return text;
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] text = new byte[a.length + b.length];
        System.arraycopy(a, 0, text, 0, a.length);
        System.arraycopy(b, 0, text, a.length, b.length);
        return text;
    }

    static byte[] join(byte[] a, byte[] b, byte separator) {
        return concat(concat(a, new byte[] { separator }), b);
    }

    byte[] formatPair(int id1, int id2, byte separator) {
        return join(getText(id1), getText(id2), separator);
    }

    private static Font face(int font) {
        return font == 0 ? MEDIUM : SMALL;
    }

    int fontHeight(int font) {
        return face(font).getHeight();
    }

    int getHeight() {
        return fontHeight(font);
    }

    /**
     * The distance from one line to the next in the current font, before the line spacing.
     */
    int lineHeight() {
        return getHeight();
    }

    int textWidth(byte[] text) {
        return face(font).stringWidth(visible(text, 0, text.length));
    }

    /**
     * The characters of text[from..to) as they are drawn: the checkbox marker and its tick (bytes 1
     * then 2 or 3 at the start of an options row) are left out, and the separator 5 is a space.
     */
    private static String visible(byte[] text, int from, int to) {
        StringBuffer s = new StringBuffer();
        for (int i = from; i < to; i++) {
            if (i < 2 && text[0] == 1)
                continue;
            s.append(text[i] == 5 ? ' ' : (char) (text[i] & 0xFF));
        }
        return s.toString();
    }

    /**
     * Draws a text in the current font and style at x,y, placed by the MIDP anchor bits HCENTER,
     * RIGHT (else LEFT) and VCENTER (else TOP).
     */
    void drawText(Graphics g, byte[] text, int x, int y, int anchor) {
        Font f = face(font);
        String s = visible(text, 0, text.length);
        if ((anchor & Graphics.RIGHT) != 0)
            x -= f.stringWidth(s);
        else if ((anchor & Graphics.HCENTER) != 0)
            x -= f.stringWidth(s) >> 1;
        if ((anchor & Graphics.VCENTER) != 0)
            y -= f.getHeight() >> 1;
        g.setFont(f);
        g.setColor(COLORS[style]);
        g.drawString(s, x + textX, y + textY, Graphics.TOP | Graphics.LEFT);
    }

    void drawString(Graphics g, int textId, int x, int y, int anchor) {
        drawText(g, getText(textId), x, y, anchor);
    }

    /**
     * Draws lines one below the other, lineHeight() + lineSpacing apart. With VCENTER the block
     * as a whole is centered on y.
     */
    void drawLines(Graphics g, byte[][] lines, int x, int y, int anchor, int lineSpacing) {
        int step = lineHeight() + lineSpacing;
        if ((anchor & Graphics.VCENTER) != 0)
            y -= (lines.length - 1) * step >> 1;
        for (int i = 0; i < lines.length; i++) {
            drawText(g, lines[i], x, y, anchor);
            y += step;
        }
    }

    /**
     * Breaks a text into lines no wider than width in the given font, at a space or separator
     * where there is one, else inside the word.
     */
    byte[][] wrap(byte[] text, int width, int font) {
        Font f = face(font);
        Vector lines = new Vector();
        int start = 0;
        int space = -1;
        for (int i = 0; i < text.length; i++) {
            if (text[i] == ' ' || text[i] == 5)
                space = i;
            while (i > start && f.stringWidth(visible(text, start, i + 1)) > width) {
                boolean atSpace = space >= start;
                lines.addElement(slice(text, start, atSpace ? space : i));
                start = atSpace ? space + 1 : i;
            }
        }
        lines.addElement(slice(text, start, text.length));
        byte[][] result = new byte[lines.size()][];
        lines.copyInto(result);
        return result;
    }

    byte[][] wrapString(int textId, int width, int font) {
        return wrap(getText(textId), width, font);
    }

    /**
     * Wraps a text into pages of lines, each page no taller than height when its lines are drawn
     * lineSpacing apart. There is always at least one page.
     */
    byte[][][] paginate(int width, int height, byte[] text, int font, int lineSpacing) {
        byte[][] lines = wrap(text, width, font);
        int lineHeight = fontHeight(font);
        int perPage = Math.max(1, (height - lineHeight) / (lineHeight + lineSpacing) + 1);
        byte[][][] pages = new byte[(lines.length + perPage - 1) / perPage][][];
        for (int p = 0; p < pages.length; p++) {
            pages[p] = new byte[Math.min(perPage, lines.length - p * perPage)][];
            System.arraycopy(lines, p * perPage, pages[p], 0, pages[p].length);
        }
        return pages;
    }

    private static byte[] slice(byte[] text, int from, int to) {
        byte[] part = new byte[to - from];
        System.arraycopy(text, from, part, 0, part.length);
        return part;
    }
}
