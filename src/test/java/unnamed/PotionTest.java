package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PotionTest {

    @Test
    public void aPotionFromTheSystemMenuHealsTheChosenHeroAndIsUsedUp() throws Exception {
        final Activity a = NewGame.onMap();
        final PlayerParty party = NewGame.emptyParty(0);
        party.addItem(0, 2);
        final Hero hero = party.members[0];
        hero.currentHp = 10;
        // the inventory tab, its medicine tab, the first item, the first hero, then close the bars
        NewGame.keys(a, "SOFT_LEFT RIGHT FIRE DOWN FIRE FIRE FIRE #");
        assertTrue(hero.currentHp > 10);
        assertEquals(1, party.getCountOf(1, 0));
    }
}
