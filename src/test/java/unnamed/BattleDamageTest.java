/*
 * Starts a quick battle on a new game's data and steers the battle menus with key presses. It
 * checks the resulting numbers: the damage and rage from one plain attack, and the HP restored by
 * a healing skill.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidpTestRunner.class)
public class BattleDamageTest {

    @Test
    public void aBlowLosesTheTargetsArmorAndAgilityShareAndGivesBothRage() throws Exception {
        final Activity activity = BattleRun.start();
        BattleRun.fight(() -> {
            // a roll of 40 that always hits, without crits
            final Hero hero = GameData.units[0];
            // Attack and defense are set together, so the blow's roll is 40 whichever value the
            // formula reads.
            hero.rawAttack = hero.rawDefense = 40;
            hero.rawCritRate = 0;
            hero.rawDodgeRate = 100;
        }, () -> new Battle().startQuickBattle(2, 1, 0));
        BattleRun.press(activity, BattleRun.PICK_UNIT, "FIRE");
        final Hero yun = GameData.units[0];
        // the imp (90 HP) gets armor 20 and agility 50, which its hit bonus 10 makes 5, and no evasion
        final Monster imp = (Monster) Battle.instance.enemyArmy.units[0];
        // These values are set after the battle has begun but before any command is given, so the
        // blow uses them.
        imp.armor = 20;
        imp.baseAgility = imp.agility = 50;
        imp.moveRange = 0;
        BattleRun.press(activity, yun.name, "FIRE");
        BattleRun.press(activity, BattleRun.PICK_TARGET, "FIRE");
        // The HP drop is awaited for up to 30 seconds before the exact value is checked.
        assertTrue(Play.until(() -> imp.currentHp < 90, 30000));
        // 100 - 20 - 5 = 75, then 75 * 40 / 100 = 30, so the imp falls from 90 to 60.
        assertEquals(90 - (100 - 20 - 5) * 40 / 100, imp.currentHp);
        assertEquals(10, yun.rage);
    }

    @Test
    public void aHealingSkillHealsItsAmountOnce() throws Exception {
        final Activity activity = BattleRun.start();
        BattleRun.fight(() -> GameData.party.addMember(1), () -> new Battle().startQuickBattle(2, 1, 0));
        BattleRun.press(activity, BattleRun.PICK_UNIT, "RIGHT");
        final Hero yun = GameData.units[0];
        final Hero su = GameData.units[1];
        assertTrue(Play.until(() -> BattleRun.marked() == su, 5000));
        // The HP is lowered only once su is marked, so the heal is measured from 10.
        yun.currentHp = 10;
        // 苏青瑶's skill command, her first skill 回春术 (30% and 20), and 云天行, the one ally offered
        Play.apply(activity, "FIRE");
        BattleRun.press(activity, su.name, "DOWN FIRE");
        // Waits until the battle shows the caption of the next menu before confirming twice.
        assertTrue(Play.until(() -> "\u9009\u62e9\u6280\u80fd".equals(Battle.caption), 5000));
        Play.apply(activity, "FIRE FIRE");
        // back to the pick of who acts, the heal has landed
        BattleRun.press(activity, BattleRun.PICK_UNIT, "RIGHT");
        // With integer division, a maxHp of 200 would expect 10 + 60 + 20 = 90; a heal applied
        // twice would overshoot this value.
        assertEquals(10 + yun.maxHp * 30 / 100 + 20, yun.currentHp);
    }
}
