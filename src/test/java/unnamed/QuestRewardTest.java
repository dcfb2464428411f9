package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidpTestRunner.class)
public class QuestRewardTest {

    @Test
    public void aFinishedQuestsRewardIsClaimedOnceOnly() throws Exception {
        final Activity a = ScreenRun.newGame();
        final PlayerParty party = GameData.party;
        final int pills = party.getCountOf(1, 0);
        final int robes = party.getCountOf(0, 1);
        // one monster met finishes the first quest: 回春丹 and 布衣
        GameData.progress[0] = 1;
        ScreenRun.open(GameMenu::runQuests);
        ScreenRun.keys(a, "FIRE wait:1500 #");
        assertEquals(pills + 1, party.getCountOf(1, 0));
        assertEquals(robes + 1, party.getCountOf(0, 1));
        ScreenRun.keys(a, "FIRE wait:1500 #");
        assertEquals(pills + 1, party.getCountOf(1, 0));
        assertEquals(robes + 1, party.getCountOf(0, 1));
    }
}
