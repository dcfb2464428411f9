/*
 * Wins a quick battle against the imp and checks the exp, gold and drop added to the party.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.FutureTask;

@RunWith(MidpTestRunner.class)
public class BattleRewardTest {

    @Test
    public void aWonQuickBattlePaysTheImpsExpGoldAndDrop() throws Exception {
        final Activity activity = BattleRun.start();
        final FutureTask<Integer> battle = BattleRun.fight(() -> {
            // a blow of 100 fells the imp (90 HP) at once
            GameData.units[0].rawAttack = GameData.units[0].rawDefense = 100;
        }, () -> new Battle().startQuickBattle(2, 1, 0));
        // FIRE picks the hero, attack and the imp, then closes the reward popups
        assertEquals(1, BattleRun.pressUntilOver(activity, battle, "FIRE"));
        final Hero hero = GameData.party.members[0];
        // expTable[1] plus the leftover in extraFlags must sum to 60.
        assertEquals(60, GameData.expTable[1] + hero.extraFlags);
        // The gold is 30 after the win.
        assertEquals(30, GameData.party.getGold());
        // The drop adds one to a count of 3 for item (1, 0).
        assertEquals(3 + 1, GameData.party.getCountOf(1, 0));
    }
}
