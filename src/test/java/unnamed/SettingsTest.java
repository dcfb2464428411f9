/*
 * Turns the third setting off through the system menu and checks that a shake afterwards leaves
 * UiRenderer's frame counter at zero.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    @Test
    public void theShakeSettingTurnedOffKeepsTheBattleScreenStill() throws Exception {
        final Activity a = NewGame.onMap();
        // the system tab, its settings, the third setting
        NewGame.keys(a, "SOFT_LEFT LEFT FIRE DOWN FIRE DOWN DOWN FIRE");
        assertEquals(0, GameMenu.getOption(2));
        // With option 2 at 0, this shake must not advance frameCounter.
        GameMenu.setShake(6, 1);
        assertEquals(0, UiRenderer.frameCounter);
    }
}
