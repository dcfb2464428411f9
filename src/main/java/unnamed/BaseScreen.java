/*
 * Base for MIDP game screens. The game thread asks for frames with repaint or flushGraphics, and
 * the lazily made ScreenView paints them on the UI thread. It calls the subclass's paint with a
 * Canvas already translated, scaled and clipped to the frame. Two counters under paintLock let
 * serviceRepaints block the game thread until a frame begun after its call is finished. Input
 * flows back through ScreenView, which turns Android keys and touches into the onKey and onPointer
 * hooks.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.meteoroid.plugin.device.MIDPDevice;

/**
 * The MIDP Canvas screen. Its Android View scales the device frame to the window, keeping the
 * aspect, and paints it through paint(Canvas). Keys and touches arrive on the UI thread as MIDP key
 * codes (-1 up, -2 down, -3 left, -4 right, -5 fire, -6 left soft key, -7 right soft key, the
 * characters of digits, '*', '#' and letters) and as frame coordinates.
 */
public abstract class BaseScreen extends PurchaseItem {

    /**
     * Longest wait of serviceRepaints, in ms, so a screen that is not drawn can't hold the game
     * thread.
     */
    private static final long PAINT_TIMEOUT = 200;

    /**
     * Set on the UI thread by getView and read by the game thread; volatile so repaint sees it
     * once it is made. Before getView, repaint and serviceRepaints do nothing.
     */
    private volatile ScreenView view;

    /**
     * Frames begun and finished by the View; serviceRepaints waits on this lock for a frame that
     * began after its call.
     */
    private final Object paintLock = new Object();
    /**
     * Both counters only grow and are only touched under paintLock. paintsDone lags paintsStarted
     * by one while onDraw runs.
     */
    private int paintsStarted;
    private int paintsDone;

    public abstract void paint(Canvas g);

    public int getWidth() {
        return MIDPDevice.WIDTH;
    }

    public int getHeight() {
        return MIDPDevice.HEIGHT;
    }

    /**
     * Asks for a frame.
     */
    public final void repaint() {
        final ScreenView v = view;
        if (v != null) v.postInvalidate();
    }

    public final void repaintScreen() {
        repaint();
    }

    /**
     * Blocks until a frame asked for before the call has been painted. It returns
     * at once on the UI thread and while the screen is not shown.
     */
    public final void serviceRepaints() {
        final ScreenView v = view;
        // Waiting on the UI thread would block the very thread that runs onDraw, and a hidden View
        // may never draw, so both cases return at once.
        if (v == null || !v.isShown() || Looper.myLooper() == Looper.getMainLooper()) return;
        synchronized (paintLock) {
            // One more than the frames begun so far. When idle with 5 begun and 5 done, it waits
            // for done to reach 6. With a frame in progress (6 begun, 5 done), the target is 7, so
            // the half-painted frame does not count.
            final int target = paintsStarted + 1;
            v.postInvalidate();
            final long end = SystemClock.uptimeMillis() + PAINT_TIMEOUT;
            long left;
            while (paintsDone < target && (left = end - SystemClock.uptimeMillis()) > 0) {
                try {
                    // wait releases paintLock so onDraw can update the counters. The loop rechecks
                    // after every wake-up and gives up once PAINT_TIMEOUT has passed in all, even
                    // if no frame finished; an interrupt ends the wait early.
                    paintLock.wait(left);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * Paints the frame now: repaint, then serviceRepaints.
     */
    public final void flushGraphics() {
        repaint();
        serviceRepaints();
    }

    /**
     * keyPressed; by default the key goes to handleKey.
     */
    protected void onKeyPressed(final int keyCode) {
        handleKey(keyCode);
    }

    protected void onKeyReleased(final int keyCode) {
    }

    /**
     * keyRepeated: the key is held down.
     */
    protected void onKeyEvent(final int keyCode) {
    }

    protected void handleKey(final int keyCode) {
    }

    protected void onPointerPressed(final int x, final int y) {
    }

    protected void onPointerReleased(final int x, final int y) {
    }

    /**
     * The View got a new size.
     */
    protected void sizeChanged() {
    }

    /**
     * Made on the UI thread when the screen is first shown.
     */
    public final View getView() {
        if (view == null) view = new ScreenView(SystemManager.getActivity());
        return view;
    }

    /**
     * The MIDP key code for an Android key, or 0 when the game has none for it.
     */
    private static int toKeyCode(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return -1;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return -2;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return -3;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return -4;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                return -5;
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SOFT_LEFT:
                return -6;
            case KeyEvent.KEYCODE_SOFT_RIGHT:
                return -7;
            default:
                // Digits, '*', '#' and letters are their characters.
                final int ch = event.getUnicodeChar();
                // getUnicodeChar gives 0 for keys with no character and can give negative flag
                // values, so both map to 0 and the key is not treated as a game key.
                return ch > 0 ? ch : 0;
        }
    }

    private final class ScreenView extends View {

        ScreenView(final Context context) {
            super(context);
            setFocusable(true);
            setFocusableInTouchMode(true);
            // Drawn in software, so the frame is finished with the game's offscreen image when
            // onDraw returns.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        private float scale() {
            // The largest uniform scale that fits the frame in the View. A 720x1280 View gives
            // min(2.0, 3.56) = 2.0.
            return Math.min(getWidth() / (float) BaseScreen.this.getWidth(), getHeight() / (float) BaseScreen.this.getHeight());
        }

        /**
         * Centres the scaled frame. With that 720x1280 View, left is 0 and top is (1280 - 720) / 2
         * = 280.
         */
        private float left() {
            return (getWidth() - BaseScreen.this.getWidth() * scale()) / 2;
        }

        private float top() {
            return (getHeight() - BaseScreen.this.getHeight() * scale()) / 2;
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            requestFocus();
        }

        @Override
        protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
            sizeChanged();
        }

        @Override
        protected void onDraw(final android.graphics.Canvas canvas) {
            synchronized (paintLock) {
                paintsStarted++;
            }
            try {
                final float scale = scale();
                final int saved = canvas.save();
                canvas.translate(left(), top());
                canvas.scale(scale, scale);
                // Keeps the game's drawing inside the frame, out of the bars around it.
                canvas.clipRect(0, 0, BaseScreen.this.getWidth(), BaseScreen.this.getHeight());
                paint(new Canvas(canvas, BaseScreen.this.getWidth(), BaseScreen.this.getHeight()));
                canvas.restoreToCount(saved);
            } finally {
                // Counting the frame as done and waking waiters in finally means a paint that
                // throws does not leave serviceRepaints waiting for the whole timeout.
                synchronized (paintLock) {
                    paintsDone++;
                    paintLock.notifyAll();
                }
            }
        }

        @Override
        public boolean onKeyDown(final int keyCode, final KeyEvent event) {
            final int code = toKeyCode(keyCode, event);
            // Keys with code 0, such as Back, which has no character, are left to the default View
            // handling.
            if (code == 0) return super.onKeyDown(keyCode, event);
            // The first down event is a press. Android's auto-repeats of a held key, with repeat
            // count 1 and up, go to onKeyEvent.
            if (event.getRepeatCount() == 0) onKeyPressed(code);
            else onKeyEvent(code);
            return true;
        }

        @Override
        public boolean onKeyUp(final int keyCode, final KeyEvent event) {
            final int code = toKeyCode(keyCode, event);
            if (code == 0) return super.onKeyUp(keyCode, event);
            onKeyReleased(code);
            return true;
        }

        @Override
        public boolean onTouchEvent(final MotionEvent event) {
            final float scale = scale();
            final int x = (int) ((event.getX() - left()) / scale);
            // Maps window pixels to frame pixels. With scale 2 and top 280, a touch at (100, 380)
            // gives (50, 50). Touches in the bars fall outside 0..359.
            final int y = (int) ((event.getY() - top()) / scale);
            switch (event.getActionMasked()) {
                // Only down and up are passed on; moves are dropped, and the event is consumed
                // either way.
                case MotionEvent.ACTION_DOWN:
                    onPointerPressed(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    onPointerReleased(x, y);
                    break;
            }
            return true;
        }
    }
}
