/*
 * Plays to a chest, saves into slot 0 with a preview image, restarts the game and loads the save
 * from the title. It then checks that the scene id, the hero's position, the count of item (1, 0)
 * and the animIndex of actors[4] match their state before the restart.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveGameTest {

    @Test
    public void aSavedGameContinuesAfterARestartWhereItWas() throws Exception {
        Activity activity = Play.newGame();
        Play.apply(activity, Play.TO_CHEST + " FIRE FIRE DOWN:300");
        int x = GameData.scene.heroActor.posX;
        int y = GameData.scene.heroActor.posY;
        int pills = GameData.party.getCountOf(1, 0);
        GameData.saveGame(0, Image.createMutable(GameData.previewWidth, GameData.previewHeight));

        // Kept so the wait below can tell when a different scene object, the loaded one, has
        // replaced it.
        MapScene before = GameData.scene;
        activity = Play.start();
        Play.run(1000);
        Play.apply(activity, "DOWN FIRE wait:1000 FIRE");
        assertTrue(Play.until(() -> GameData.scene != before && GameData.scene.loaded, 20000));
        assertEquals(1, GameData.currentSceneId);
        assertEquals(x, GameData.scene.heroActor.posX);
        assertEquals(y, GameData.scene.heroActor.posY);
        assertEquals(pills, GameData.party.getCountOf(1, 0));
        assertEquals(1, GameData.scene.actors[4].animIndex);
    }
}
