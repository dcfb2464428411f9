/*
 * Provides MIDP drawing calls over an Android canvas, keeping MIDP's clip, colour and font as its
 * own state. Drawing works in the given canvas's current coordinates, so inside BaseScreen the
 * View's translate and scale apply on top. The clip lives in a canvas save taken just above the
 * state at construction, and setClip restores and re-saves it. drawRegion uses MIDPDevice's
 * transform matrix and the anchor helpers it shares with drawImage and drawString.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import org.meteoroid.plugin.device.MIDPDevice;

/**
 * MIDP Graphics drawn on an android.graphics.Canvas. Anchors are MIDP's: HCENTER 1, VCENTER 2,
 * LEFT 4, RIGHT 8, TOP 16, BOTTOM 32, BASELINE 64, and 0 means TOP|LEFT. Colours are 0xRRGGBB and
 * always opaque. Lines and outlines cover whole pixels, so drawLine includes both end points and
 * drawRect covers w+1 by h+1 pixels.
 */
public class Canvas {
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;

    private final android.graphics.Canvas canvas;
    private final int width;
    private final int height;
    private final Paint fill = new Paint();
    private final Paint stroke = new Paint();
    private final Paint text = new Paint();
    private final Paint bitmapPaint = new Paint();
    private final Matrix matrix = new Matrix();
    private final Rect srcRect = new Rect();
    private final RectF dstRect = new RectF();
    private int color;
    private BitmapFont font;
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    /**
     * The canvas state saved under the clip. setClip goes back to it, so a new clip replaces the
     * old one instead of intersecting it.
     */
    private int saveCount;

    /**
     * Draws on canvas, whose drawable area is width by height.
     */
    public Canvas(final android.graphics.Canvas canvas, final int width, final int height) {
        this.canvas = canvas;
        this.width = width;
        this.height = height;
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(1);
        stroke.setStrokeCap(Paint.Cap.SQUARE);
        // This save sits above the caller's state. The first setClip, run by prepare below,
        // restores to it, so no clip ever builds on one from outside.
        saveCount = canvas.save();
        prepare();
    }

    /**
     * Resets the state before the object is used again: the clip is the whole area, the colour
     * black and the font the default one.
     */
    public void prepare() {
        setClip(0, 0, width, height);
        setColor(0);
        setFont(BitmapFont.getFont(0, 0, 0));
    }

    public void setColor(final int rgb) {
        // Drops any alpha bits: 0x80FF0000 is stored as 0xFF0000 and painted fully opaque.
        color = rgb & 0xFFFFFF;
        fill.setColor(0xFF000000 | color);
        stroke.setColor(0xFF000000 | color);
    }

    public void setColor(final int r, final int g, final int b) {
        setColor(((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF));
    }

    public void setColorRgb(final int r, final int g, final int b) {
        setColor(r, g, b);
    }

    public void setRGB(final int r, final int g, final int b) {
        setColor(r, g, b);
    }

    public int getColor() {
        return color;
    }

    public void setFont(final BitmapFont font) {
        this.font = font;
        // Copies into this object's own Paint, so the colour set in drawString does not change the
        // shared font.
        text.set(font.paint);
    }

    public BitmapFont getFont() {
        return font;
    }

    public void setClip(final int x, final int y, final int w, final int h) {
        // Restoring to saveCount discards the old clip and anything clipRect added; a fresh save
        // then marks the place for the next setClip.
        canvas.restoreToCount(saveCount);
        saveCount = canvas.save();
        canvas.clipRect(x, y, x + w, y + h);
        clipX = x;
        clipY = y;
        clipWidth = w;
        clipHeight = h;
    }

    /**
     * Intersects the clip with the rectangle.
     */
    public void clipRect(final int x, final int y, final int w, final int h) {
        canvas.clipRect(x, y, x + w, y + h);
        // The tracked clip follows the canvas's intersection. A 360x360 clip cut by (100, 50, 400,
        // 20) leaves (100, 50, 260, 20), and disjoint rectangles give a width or height of 0.
        final int right = Math.min(clipX + clipWidth, x + w);
        final int bottom = Math.min(clipY + clipHeight, y + h);
        clipX = Math.max(clipX, x);
        clipY = Math.max(clipY, y);
        clipWidth = Math.max(0, right - clipX);
        clipHeight = Math.max(0, bottom - clipY);
    }

    public int getClipX() {
        return clipX;
    }

    public int getClipY() {
        return clipY;
    }

    public int getClipWidth() {
        return clipWidth;
    }

    public int getClipHeight() {
        return clipHeight;
    }

    public void fillRect(final int x, final int y, final int w, final int h) {
        if (w > 0 && h > 0) canvas.drawRect(x, y, x + w, y + h, fill);
    }

    public void drawLine(final int x1, final int y1, final int x2, final int y2) {
        if (x1 == x2 || y1 == y2) {
            // Axis-aligned lines are filled so both ends are covered exactly: (10, 5) to (3, 5)
            // fills x 3..10, a width of 8.
            fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) + 1, Math.abs(y2 - y1) + 1);
        } else {
            // The half-pixel shift runs the 1-pixel stroke through pixel centres, and the square
            // cap also covers the end points' pixels.
            canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, stroke);
        }
    }

    public void drawRect(final int x, final int y, final int w, final int h) {
        // The top and bottom edges are w+1 wide, and the sides fill the h-1 rows between them.
        // With h = 0, fillRect skips the sides, so w = h = 0 marks a single pixel.
        if (w < 0 || h < 0) return;
        fillRect(x, y, w + 1, 1);
        fillRect(x, y + h, w + 1, 1);
        fillRect(x, y + 1, 1, h - 1);
        fillRect(x + w, y + 1, 1, h - 1);
    }

    /**
     * Angles are in degrees, counter-clockwise from three o'clock as in MIDP.
     */
    public void drawArc(final int x, final int y, final int w, final int h, final int startAngle, final int arcAngle) {
        dstRect.set(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f);
        // Android measures angles clockwise, so both are negated; start 0 with arc 90 sweeps from
        // three o'clock up to twelve.
        canvas.drawArc(dstRect, -startAngle, -arcAngle, false, stroke);
    }

    public void drawImage(final Image img, final int x, final int y, final int anchor) {
        canvas.drawBitmap(img.bitmap, x - anchorX(anchor, img.width), y - anchorY(anchor, img.height), bitmapPaint);
    }

    /**
     * Draws the w by h region at (xs, ys) of src, transformed by a MIDP TRANS_* value; the anchor
     * places the transformed region.
     */
    public void drawRegion(final Image src, final int xs, final int ys, final int w, final int h, final int transform, final int xd, final int yd, final int anchor) {
        matrix.reset();
        MIDPDevice.a(transform, matrix);
        dstRect.set(0, 0, w, h);
        // Maps the region's rectangle to get the transformed bounding box. A 20x10 region with
        // TRANS_ROT90 becomes (-10, 0, 0, 20), 10 wide and 20 high.
        matrix.mapRect(dstRect);
        final int x = xd - anchorX(anchor, Math.round(dstRect.width()));
        final int y = yd - anchorY(anchor, Math.round(dstRect.height()));
        // Moves the box's corner onto the anchored point. For TOP|LEFT at (100, 50) the shift is
        // (110, 50), so the box lands at x 100..110 and y 50..70.
        matrix.postTranslate(x - dstRect.left, y - dstRect.top);
        srcRect.set(xs, ys, xs + w, ys + h);
        dstRect.set(0, 0, w, h);
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(src.bitmap, srcRect, dstRect, bitmapPaint);
        canvas.restore();
    }

    public void drawImageRegion(final Image src, final int xs, final int ys, final int w, final int h, final int transform, final int xd, final int yd, final int anchor) {
        drawRegion(src, xs, ys, w, h, transform, xd, yd, anchor);
    }

    public void drawString(final String s, final int x, final int y, final int anchor) {
        int baseline;
        // BOTTOM takes precedence over BASELINE and VCENTER. With ascent -17, descent 5 and y 100,
        // BOTTOM gives baseline 95, TOP or anchor 0 gives 117, and VCENTER gives 106.
        if ((anchor & BOTTOM) != 0) baseline = y - font.descent;
        else if ((anchor & BASELINE) != 0) baseline = y;
        else if ((anchor & VCENTER) != 0) baseline = y - font.getHeight() / 2 - font.ascent;
        else baseline = y - font.ascent;
        final int left = (anchor & (HCENTER | RIGHT)) != 0 ? x - anchorX(anchor, font.stringWidth(s)) : x;
        // Set on every call because setFont copies the font's Paint, colour included, over the
        // text Paint.
        text.setColor(0xFF000000 | color);
        canvas.drawText(s, left, baseline, text);
    }

    public void drawChar(final char c, final int x, final int y, final int anchor) {
        drawString(String.valueOf(c), x, y, anchor);
    }

    private static int anchorX(final int anchor, final int w) {
        // HCENTER takes precedence over RIGHT, and odd widths round down: 21 gives 10.
        return (anchor & HCENTER) != 0 ? w / 2 : (anchor & RIGHT) != 0 ? w : 0;
    }

    private static int anchorY(final int anchor, final int h) {
        return (anchor & VCENTER) != 0 ? h / 2 : (anchor & BOTTOM) != 0 ? h : 0;
    }
}
