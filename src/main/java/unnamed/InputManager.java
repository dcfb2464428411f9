/*
 * Holds the input lifecycle hooks, which are both empty. Listener declares no methods, so nothing
 * here reads keys or touches.
 */
package unnamed;

import android.app.Activity;

/**
 * Input of the runtime. The current screen's View turns Android keys and touches into MIDP key
 * codes itself; a virtual device listens through Listener.
 */
public final class InputManager {

    public static interface Listener {
    }

    protected static void init(final Activity activity) {
    }

    protected static void onDestroy() {
    }
}
