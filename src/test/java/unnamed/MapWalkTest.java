package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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
    }
}
