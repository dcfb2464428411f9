/*
 * Starts the game once and stops its title thread. It then runs one battle at a time on a
 * FutureTask thread named "game", with a setup step before each battle. Tests wait on the battle's
 * caption and marked unit through press, or keep pressing a key until the task finishes and then
 * read its result.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * For the battle tests: the game started as the start command starts it, its title thread
 * stopped, and a battle run on a thread of its own (named "game", so that the next Play.start
 * stops it too) on a new game's data in the first scene.
 */
final class BattleRun {

    // the captions Battle shows while the player picks who acts, and a target
    static final String PICK_UNIT = "\u9009\u62e9\u51fa\u624b\u4eba\u7269";
    /**
     * Compared against Battle.caption in press.
     */
    static final String PICK_TARGET = "\u9009\u62e9\u88ab\u6253\u7684\u5bf9\u8c61";

    private BattleRun() {
    }

    /**
     * Thread.stop is marked for removal, hence the suppression.
     */
    @SuppressWarnings("removal")
    static Activity start() throws Exception {
        final Activity activity = Play.start();
        // Lets the game run before its thread is stopped.
        Play.run(1000);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Every thread named "game" is stopped, which includes a battle thread left over from
            // an earlier test.
            if ("game".equals(thread.getName())) thread.stop();
        }
        return activity;
    }

    /**
     * Runs the battle after a new game's data and the first scene are loaded; setup runs
     * in between.
     */
    static FutureTask<Integer> fight(final Runnable setup, final Callable<Integer> battle) {
        final FutureTask<Integer> task = new FutureTask<Integer>(() -> {
            // Order matters: the data is reset and the scene loaded before setup, so setup edits
            // the fresh state the battle will use.
            GameData.resetData();
            GameData.scene = MapScene.loadScene(1, -1, -1);
            setup.run();
            return battle.call();
        });
        // Named "game" so that the next start stops it too.
        new Thread(task, "game").start();
        return task;
    }

    /**
     * Waits until the battle shows the caption and its menu marks a unit, then presses the key.
     */
    static void press(final Activity activity, final String caption, final String key) throws Exception {
        // Both conditions must hold, since the caption can appear before a unit is marked. On a
        // timeout of 60000 the assertion message names the caption that was awaited.
        assertTrue(caption, Play.until(() -> caption.equals(Battle.caption) && marked() != null, 60000));
        Play.apply(activity, key);
    }

    /**
     * The unit a battle menu marks (acting), or null.
     */
    static Combatant marked() {
        final Battle battle = Battle.instance;
        // battle and battle.units are checked on every pass, since no battle may exist yet or its
        // units may not be set.
        for (int i = 0; battle != null && battle.units != null && i < battle.units.length; i++) {
            if (battle.units[i].acting) return battle.units[i];
        }
        return null;
    }

    /**
     * Presses the key until the battle is over, and returns its result.
     */
    static int pressUntilOver(final Activity activity, final FutureTask<Integer> battle, final String key) throws Exception {
        // Stops after 100 presses even if the battle is still running.
        for (int i = 0; i < 100 && !battle.isDone(); i++) {
            Play.apply(activity, key);
        }
        // Throws TimeoutException if the battle hasn't finished within one second after the last
        // press.
        return battle.get(1, TimeUnit.SECONDS);
    }
}
