/*
 * Walks the hero through the door from the first map into the cave and back out again. Each map
 * change is checked by mapName, and the hero must come back near the door rather than at the
 * start.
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
public class SceneChangeTest {

    @Test
    public void theDoorLeadsToTheCaveAndBack() throws Exception {
        final Activity a = Play.newGame();
        Play.apply(a, Play.TO_DOOR);
        assertTrue(Play.until(() -> "\u5e7d\u51a5\u6d1e".equals(GameData.scene.mapName) && GameData.scene.loaded, 30000));
        final MapScene cave = GameData.scene;
        // At most 30 presses, and the loop stops as soon as a new scene object is set, so no
        // further LEFT goes to the next map.
        for (int i = 0; i < 30 && GameData.scene == cave; i++) Play.apply(a, "LEFT");
        assertTrue(Play.until(() -> GameData.scene != cave && GameData.scene.loaded, 30000));
        assertEquals("\u9752\u77f3\u6751", GameData.scene.mapName);
        // back by the door (x 472), give or take the step a held key may still take; the start is x 88
        assertTrue(GameData.scene.heroActor.posX > 400);
    }
}
