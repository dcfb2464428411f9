/*
 * Both lifecycle hooks are empty, so calling them in any order has no effect.
 */
package unnamed;

/**
 * Background services of the runtime; the game registers none, so there is nothing to start.
 */
public final class ServiceManager {

    protected static void init() {
    }

    protected static void onDestroy() {
    }
}
