package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidpTestRunner.class)
public class BattleTurnOrderTest {

    @Test
    public void eachHeroThePlayerPicksActsOnceAndThenTheEnemy() throws Exception {
        final Activity activity = BattleRun.start();
        BattleRun.fight(() -> GameData.party.addMember(1), () -> new Battle().startQuickBattle(2, 1, 0));
        // the pick of who acts starts on 云天行; RIGHT moves it to 苏青瑶, who attacks the imp
        BattleRun.press(activity, BattleRun.PICK_UNIT, "RIGHT");
        final Hero yun = GameData.units[0];
        final Hero su = GameData.units[1];
        assertTrue(Play.until(() -> BattleRun.marked() == su, 5000));
        Play.apply(activity, "FIRE");
        BattleRun.press(activity, su.name, "FIRE");
        BattleRun.press(activity, BattleRun.PICK_TARGET, "FIRE");
        // only 云天行 is left to pick, and the imp has not acted yet
        BattleRun.press(activity, BattleRun.PICK_UNIT, "RIGHT");
        assertSame(yun, BattleRun.marked());
        assertTrue(su.turnEnded);
        assertEquals(0, Battle.instance.enemyArmy.turn);
        Play.apply(activity, "FIRE");
        BattleRun.press(activity, yun.name, "FIRE");
        BattleRun.press(activity, BattleRun.PICK_TARGET, "FIRE");
        // then the imp acts, and the next round offers both heroes again
        BattleRun.press(activity, BattleRun.PICK_UNIT, "RIGHT");
        assertEquals(1, Battle.instance.enemyArmy.turn);
        assertTrue(Play.until(() -> BattleRun.marked() == su, 5000));
    }
}
