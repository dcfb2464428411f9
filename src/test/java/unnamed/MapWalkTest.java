package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapWalkTest {

    @Test
    public void aWallStopsTheHeroAndAFreeCellLetsItMove() throws Exception {
        final Activity a = Play.newGame();
        final Actor hero = GameData.scene.heroActor;
        Play.apply(a, "LEFT:3000");
        // column 1 is wall, so the hero's box (8 px left of it) stops at x 32
        assertEquals(40, hero.posX);
        Play.apply(a, "RIGHT");
        assertTrue(hero.posX > 40);
        // back to the wall: a follower that turns on the hero's trail shows a frame of its new walk
        final Actor follower = GameData.scene.actors[1];
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertFalse(Play.until(() -> {
            for (short entry : follower.spriteData.sequences[follower.animIndex]) if ((entry & 1023) == follower.frame) return false;
            return true;
        }, 2000));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
    }
}
