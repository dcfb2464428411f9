/*
 * Opens the shop on its own thread with 30 gold and buys item (1, 0) twice. The first buy costs 20
 * gold and adds one. The second buy, with only 10 gold left, must change neither the gold nor the
 * count.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidpTestRunner.class)
public class ShopTest {

    @Test
    public void buyingSpendsGoldForTheItemAndIsRefusedWhenGoldIsShort() throws Exception {
        final Activity a = ScreenRun.newGame();
        final PlayerParty party = GameData.party;
        // 30 gold pays for one 20-gold pill but not two: 30 - 20 = 10, and 10 < 20.
        party.setGold(30);
        final int pills = party.getCountOf(1, 0);
        ScreenRun.open(GameMenu::openShop);
        // buy, then one 回春丹 (20 gold), the third of the goods
        ScreenRun.keys(a, "FIRE RIGHT RIGHT FIRE FIRE wait:1500 #");
        assertEquals(10, party.getGold());
        assertEquals(pills + 1, party.getCountOf(1, 0));
        // a second one: 10 gold is short
        ScreenRun.keys(a, "FIRE FIRE wait:1500 #");
        assertEquals(10, party.getGold());
        assertEquals(pills + 1, party.getCountOf(1, 0));
    }
}
