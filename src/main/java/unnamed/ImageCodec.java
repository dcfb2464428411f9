/*
 * Builds Android Bitmaps from pixel arrays, encoded bytes, streams or a fill colour. It also holds
 * one shared frame delay that any caller can read or change. The lifecycle hooks init and
 * onDestroy do nothing, and Listener declares no methods.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Makes the Bitmaps behind Image, and keeps the frame delay that the display paces itself by.
 */
public final class ImageCodec {

    /**
     * Receives the display's events; a virtual device listens through it.
     */
    public static interface Listener {
    }

    /**
     * Static and shared by every caller; it starts at 33 and changes only through setFrameDelay,
     * which accepts any int unchecked.
     */
    private static int frameDelay = 33;

    protected static void init(final Activity activity) {
    }

    protected static void onDestroy() {
    }

    public static void setFrameDelay(final int delay) {
        frameDelay = delay;
    }

    public static int getFrameDelay() {
        return frameDelay;
    }

    /**
     * Uses ARGB_8888, so each int in argb is one pixel read row by row; the array must hold at
     * least width * height values.
     */
    public static Bitmap decodeRgb(final int[] argb, final int width, final int height) {
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Null when the bytes hold no image.
     */
    public static Bitmap decodeBytes(final byte[] data, final int offset, final int length) {
        return BitmapFactory.decodeByteArray(data, offset, length);
    }

    /**
     * A mutable bitmap filled with the given colour, so that a Canvas can draw on it.
     */
    public static Bitmap createBlank(final int width, final int height, final boolean hasAlpha, final int argbFill) {
        // The pixels are filled with eraseColor before setHasAlpha runs. setHasAlpha only marks
        // whether the alpha channel counts, so with hasAlpha false even a translucent fill is
        // treated as opaque.
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(argbFill);
        bitmap.setHasAlpha(hasAlpha);
        return bitmap;
    }

    /**
     * Null for a null stream (a missing asset) or one that holds no image; the stream is closed.
     */
    public static Bitmap decodeStream(final InputStream in) {
        if (in == null) return null;
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            // close runs in finally, so the stream is closed whether decoding returns a bitmap,
            // returns null or throws. A failing close is ignored so that the decoded result is
            // still returned.
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }
}
