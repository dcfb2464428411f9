package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EquipTest {

    @Test
    public void aWeaponPutOnRaisesAttackAndTakenOffIsBackInTheInventoryOnce() throws Exception {
        final Activity a = NewGame.onMap();
        final PlayerParty party = NewGame.emptyParty(0);
        party.addGem(0, 1);
        final Hero hero = party.members[0];
        final int attack = hero.attack;
        // the character screen, its weapon slot, the sword
        NewGame.keys(a, "SOFT_RIGHT FIRE DOWN FIRE FIRE #");
        assertTrue(hero.attack > attack);
        assertEquals(0, party.getCountOf(0, 0));
        // the weapon slot again, take it off
        NewGame.keys(a, "FIRE DOWN FIRE #");
        assertEquals(attack, hero.attack);
        assertEquals(1, party.getCountOf(0, 0));
    }

    @Test
    public void anItemTipHasARowForEachStatOfAFullItem() throws Exception {
        // the four stats that take a row each, and three of the paired ones: two rows more
        final CombatStats item = new CombatStats();
        item.title = "";
        item.attackPower = item.defensePower = item.minDamage = item.willValue = 5;
        item.hitValue = item.speedValue = item.resistValue = 5;
        item.layoutStats(92, 155);
        assertEquals(4 + 2, CombatStats.lineCount);
    }
}
