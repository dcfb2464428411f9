/*
 * Moves down and back up on the title menu, fires the selected entry and waits up to 20 s for a
 * scene to be set.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidpTestRunner.class)
public class TitleMenuTest {

    @Test
    public void newGameChosenWithTheKeysLoadsTheFirstScene() throws Exception {
        final Activity activity = Play.start();
        Play.run(1000);
        Play.apply(activity, "DOWN");
        Play.apply(activity, "UP");
        Play.apply(activity, "FIRE");
        assertTrue(Play.until(() -> GameData.scene != null, 20000));
    }
}
