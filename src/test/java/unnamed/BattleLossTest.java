/*
 * Starts a battle with no flight, a heal afterwards and a defeat that goes on. It leaves every
 * prompt with the right soft key, then checks that the party ends up alive, healed and without
 * retreats, exp or gold.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.FutureTask;

@RunWith(MidpTestRunner.class)
public class BattleLossTest {

    @Test
    public void aLostSetBattleRefusesTheReviveAndHealsThePartyAsAsked() throws Exception {
        final Activity activity = BattleRun.start();
        // the demon king's battle as scene 2 starts it (no flight 4, heal afterwards 1024, a defeat
        // goes on 2048), with the party acting by itself (2)
        final FutureTask<Integer> battle = BattleRun.fight(() -> {
        }, () -> new Battle().startBattle(1, 2 | 4 | 1024 | 2048, 0, null, 0, 0, null, false));
        // the right soft key leaves the revive's purchase dialog, which the billing stand-in
        // refuses, and closes the notices
        assertEquals(2, BattleRun.pressUntilOver(activity, battle, "SOFT_RIGHT"));
        final Hero hero = GameData.party.members[0];
        assertEquals(0, GameData.retreatCount);
        // Alive and at full HP only because of the 1024 flag.
        assertTrue(hero.alive);
        assertEquals(hero.maxHp, hero.currentHp);
        assertEquals(0, hero.extraFlags);
        assertEquals(0, GameData.party.getGold());
    }
}
