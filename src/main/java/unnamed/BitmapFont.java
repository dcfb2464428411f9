/*
 * Caches one Paint-based font per face, style and size and answers MIDP metric queries from it.
 * getFont builds a font on its first request and returns the same object afterwards.
 * Canvas.setFont copies the font's Paint, so colour changes made while drawing never touch the
 * shared one.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * MIDP Font over an Android Paint, so text is measured and drawn with the system fonts, Chinese
 * included. It needs no View or Context and works from static initialisers. Faces, styles and
 * sizes are MIDP's: FACE_SYSTEM 0, FACE_MONOSPACE 32, FACE_PROPORTIONAL 64; STYLE_PLAIN 0, BOLD 1,
 * ITALIC 2, UNDERLINED 4; SIZE_MEDIUM 0, SIZE_SMALL 8, SIZE_LARGE 16.
 */
public final class BitmapFont {

    /**
     * Text sizes in frame pixels for SIZE_SMALL, SIZE_MEDIUM and SIZE_LARGE.
     */
    private static final int SMALL_PIXELS = 16;
    private static final int MEDIUM_PIXELS = 18;
    private static final int LARGE_PIXELS = 22;

    /**
     * One font per face, style and size, as MIDP's getFont hands out.
     */
    private static final HashMap<Integer, BitmapFont> fonts = new HashMap<Integer, BitmapFont>();

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Distances from the baseline: ascent is negative (above), descent positive (below).
     */
    final int ascent;
    final int descent;

    private BitmapFont(final int face, final int style, final int size) {
        // style & 3 keeps bold and italic, whose bits equal Typeface's BOLD 1 and ITALIC 2, with 3
        // meaning BOLD_ITALIC. FACE_PROPORTIONAL and FACE_SYSTEM both get the default family.
        paint.setTypeface(Typeface.create(face == 32 ? Typeface.MONOSPACE : Typeface.DEFAULT, style & 3));
        paint.setUnderlineText((style & 4) != 0);
        // Any size other than SMALL or LARGE gets the medium 18 pixels.
        paint.setTextSize(size == 8 ? SMALL_PIXELS : size == 16 ? LARGE_PIXELS : MEDIUM_PIXELS);
        final Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        ascent = metrics.ascent;
        descent = metrics.descent;
    }

    public static synchronized BitmapFont getFont(final int face, final int style, final int size) {
        // Packs the three values into one key: face 32, style 1 and size 16 give 0x200110. Keys
        // stay distinct as long as style and size are below 256.
        final Integer key = (face << 16) | (style << 8) | size;
        BitmapFont font = fonts.get(key);
        if (font == null) {
            font = new BitmapFont(face, style, size);
            fonts.put(key, font);
        }
        return font;
    }

    public static BitmapFont create(final int face, final int style, final int size) {
        return getFont(face, style, size);
    }

    /**
     * Nothing to set up: fonts are built when first asked for.
     */
    public static void init() {
    }

    public int getHeight() {
        // Full line height from the metrics; for example, ascent -17 and descent 5 give 22.
        return descent - ascent;
    }

    public int charWidth(final char ch) {
        // Rounds up, so a glyph measuring 8.4 pixels reports 9.
        return (int) Math.ceil(paint.measureText(String.valueOf(ch)));
    }

    public int getCharWidth(final char ch) {
        return charWidth(ch);
    }

    public int stringWidth(final String s) {
        return (int) Math.ceil(paint.measureText(s));
    }
}
