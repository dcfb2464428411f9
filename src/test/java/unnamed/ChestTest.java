package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChestTest {

    @Test
    public void theChestGivesItsPillOnceAndStaysOpen() throws Exception {
        final Activity a = Play.newGame();
        final int pills = GameData.party.getCountOf(1, 0);
        // open it and close the notice, then try again
        Play.apply(a, Play.TO_CHEST + " FIRE FIRE");
        assertEquals(pills + 1, GameData.party.getCountOf(1, 0));
        Play.apply(a, "FIRE FIRE");
        assertEquals(pills + 1, GameData.party.getCountOf(1, 0));
        assertEquals(1, GameData.scene.actors[4].animIndex);
    }
}
