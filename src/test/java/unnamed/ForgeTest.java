package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidpTestRunner.class)
public class ForgeTest {

    @Test
    public void aRecipeMakesTheNewEquipmentAndAWrongPairIsRefused() throws Exception {
        final Activity a = ScreenRun.newGame();
        final PlayerParty party = GameData.party;
        party.gemIds = new short[0];
        party.gemCounts = new short[0];
        party.addGem(1, 1);
        party.addGem(0, 1);
        party.addItem(3, 1);
        party.setGold(500);
        ScreenRun.open(GameMenu::runCraftMenu);
        // 布衣 and 玄冰精魄 have no recipe
        ScreenRun.keys(a, "FIRE FIRE DOWN FIRE FIRE DOWN FIRE wait:1500 #");
        assertEquals(0, party.getCountOf(0, 2));
        assertEquals(1, party.getCountOf(1, 3));
        assertEquals(500, party.getGold());
        // 青锋剑 and 玄冰精魄 make 紫电剑 for 100 gold
        ScreenRun.keys(a, "UP UP FIRE RIGHT FIRE DOWN DOWN FIRE wait:1500 #");
        assertEquals(1, party.getCountOf(0, 2));
        assertEquals(0, party.getCountOf(0, 0));
        assertEquals(0, party.getCountOf(1, 3));
        assertEquals(400, party.getGold());
    }
}
