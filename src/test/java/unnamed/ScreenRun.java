/*
 * Lets a test drive one screen without the title loop. newGame stops the running game thread and
 * resets the data, then open starts the screen on a new thread with the same name. newGame must
 * run before open, or the title loop would still be running alongside the screen.
 */
package unnamed;

import android.app.Activity;

/**
 * For the tests of single screens: the game is started and left at its title, a new game's state
 * is set up, and the screen then runs on a game thread of its own while keys reach it one after
 * another.
 */
final class ScreenRun {

    private ScreenRun() {
    }

    /**
     * Starts the game, stops its thread at the title menu and sets up a new game (GameData.resetData).
     */
    @SuppressWarnings("removal")
    static Activity newGame() throws Exception {
        final Activity activity = Play.start();
        // Waits up to 20 s for the game thread and its graphics, then runs one more second so the
        // title is up before the thread is stopped.
        Play.until(() -> gameThread() != null && GameData.graphics != null, 20000);
        Play.run(1000);
        // Stopped before resetData, so the title loop can no longer change the new game's state.
        gameThread().stop();
        GameData.resetData();
        return activity;
    }

    /**
     * Returns the first live thread named game, or null while none runs; only the name and
     * liveness are checked.
     */
    private static Thread gameThread() {
        for (final Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("game".equals(thread.getName()) && thread.isAlive()) {
                return thread;
            }
        }
        return null;
    }

    /**
     * Runs the screen as the game thread does.
     */
    static void open(final Runnable screen) throws Exception {
        // Named game like the real loop, so gameThread finds it; the one-second run gives the
        // screen time to draw before any keys arrive.
        new Thread(screen, "game").start();
        Play.run(1000);
    }

    /**
     * The keys, space-separated, as Play takes them. '#' closes a notice and does nothing on these
     * screens, so it ends one that may still be shown.
     */
    static void keys(final Activity activity, final String keys) throws Exception {
        for (final String key : keys.split(" ")) {
            Play.apply(activity, key);
        }
    }
}
