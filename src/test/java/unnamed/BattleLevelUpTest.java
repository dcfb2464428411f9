/*
 * Runs a battle with 石猛 as the only party member, acting by itself, presses FIRE until the battle
 * ends, and checks the level, exp remainder, HP and skill that the win leaves him with.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.FutureTask;

@RunWith(MidpTestRunner.class)
public class BattleLevelUpTest {

    @Test
    public void theImpsExpRaisesShiMengToLevelTwoWithItsGrowthAndSkill() throws Exception {
        final Activity activity = BattleRun.start();
        // 石猛 alone, the party acting by itself (flag 2)
        final FutureTask<Integer> battle = BattleRun.fight(() -> {
            GameData.party.addMember(2);
            GameData.party.removeMember(0);
        }, () -> new Battle().startBattle(2, 1 | 2, 0, null, 0, 0, null, false));
        // Result 1 is the win that BattleRewardTest also expects.
        assertEquals(1, BattleRun.pressUntilOver(activity, battle, "FIRE"));
        // Index 2 is the hero added with addMember(2).
        final Hero shi = GameData.units[2];
        assertEquals(2, shi.level);
        // Asserts 20 in extraFlags: the 60 that BattleRewardTest checks, less 40.
        assertEquals(60 - 40, shi.extraFlags);
        // 260 + 25 = 285, and the next assertion requires full HP at that maximum.
        assertEquals(260 + 25, shi.maxHp);
        assertEquals(shi.maxHp, shi.currentHp);
        // Skill id 0 must be in the hero's skill list after the level-up.
        assertTrue(GameUtil.containsShort((short) 0, shi.skillIds));
    }
}
