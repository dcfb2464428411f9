/*
 * Toggles the music setting from the system menu and reads GameUtil's private player through
 * TrackSwitchTest's reflection helpers. Turning music off must close the player, and turning it on
 * must start track 1 again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundOffTest {

    @Test
    public void theMusicSettingOffStopsTheTrackAndOnStartsItAgain() throws Exception {
        final Activity activity = Play.newGame();
        // Taken before the toggle, so the CLOSED check is made on the same player that was
        // playing.
        final Player player = (Player) TrackSwitchTest.get("player");
        assertTrue(TrackSwitchTest.playing(1));
        // the system tab, its settings, the music setting turned off
        Play.apply(activity, "SOFT_LEFT LEFT FIRE DOWN FIRE FIRE");
        assertEquals(Player.CLOSED, player.getState());
        Play.apply(activity, "FIRE");
        assertTrue(TrackSwitchTest.playing(1));
    }
}
