package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidpTestRunner.class)
public class RealmUpgradeTest {

    @Test
    public void theUpgradeSpendsFateAndRaisesTheRealm() throws Exception {
        final Activity a = ScreenRun.newGame();
        GameData.party.addXian(15);
        ScreenRun.open(() -> GameMenu.runUpgradeMenu(GameData.graphics));
        // the first realm costs 10 fate
        ScreenRun.keys(a, "FIRE wait:1500 #");
        assertEquals(1, GameData.party.getRealmLevel());
        assertEquals(5, GameData.party.getXian());
    }
}
