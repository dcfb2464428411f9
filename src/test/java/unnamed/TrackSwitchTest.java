/*
 * Walks the hero onto actors[6] to start a battle and checks the music: track 1 on the map, track
 * 2 in battle, then track 1 again afterwards. The playing and get helpers read GameUtil's private
 * static fields by reflection, and SoundOffTest uses them too.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidpTestRunner.class)
public class TrackSwitchTest {

    @Test
    public void aBattleSwitchesFromTheMapTrackToItsOwnAndBack() throws Exception {
        final Activity activity = Play.newGame();
        assertTrue(playing(1));
        final Actor monster = GameData.scene.actors[6];
        NewGame.standAt(monster.posX, monster.posY);
        assertTrue(Play.until(() -> Battle.instance != null && playing(2), 60000));
        // Presses FIRE until Battle.instance is cleared, giving up after five minutes; the check
        // below then requires the map track within 5 s.
        for (long end = System.currentTimeMillis() + 300000; Battle.instance != null && System.currentTimeMillis() < end;) {
            Play.apply(activity, "FIRE");
        }
        assertTrue(Play.until(() -> playing(1), 5000));
    }

    /**
     * True when GameUtil's current track is id and its player is started.
     */
    static boolean playing(final int id) {
        final Player player = (Player) get("player");
        // soundId is unboxed from Integer. The player must exist and be STARTED, so a paused or
        // closed player counts as not playing.
        return (Integer) get("soundId") == id && player != null && player.getState() == Player.STARTED;
    }

    /**
     * A static field of GameUtil, which keeps its player and track private.
     */
    static Object get(final String name) {
        try {
            final Field field = GameUtil.class.getDeclaredField(name);
            field.setAccessible(true);
            // The target is null because the fields are static; a missing field or a failed access
            // becomes an IllegalStateException.
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
