package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PotionTest {

    @Test
    public void aPotionFromTheSystemMenuHealsTheChosenHeroAndIsUsedUp() throws Exception {
        final Activity a = NewGame.onMap();
        final PlayerParty party = NewGame.emptyParty(0);
        party.addItem(0, 2);
        final Hero hero = party.members[0];
        hero.currentHp = 10;
        // the inventory tab, its medicine tab, the first item, the first hero, then close the bars
        NewGame.keys(a, "SOFT_LEFT RIGHT FIRE DOWN FIRE FIRE FIRE #");
        assertTrue(hero.currentHp > 10);
        assertEquals(1, party.getCountOf(1, 0));
    }

    @Test
    public void aPotionUsedInOneGameIsBackInTheNextNewGame() throws Exception {
        BattleRun.start();
        GameData.resetData();
        GameData.party.consumeItem(0, 1);
        GameData.resetData();
        assertEquals(3, GameData.party.getCountOf(1, 0));
    }

    @Test
    public void aSkillBookBelowAKnownSkillOfItsBandIsRefused() throws Exception {
        BattleRun.start();
        GameData.resetData();
        // 石猛 knows 横扫千军 (1); the book of 剑气斩 (0) is below it in the band 0 to 4
        final Hero shi = GameData.units[2];
        final CombatStats book = new CombatStats();
        book.level = book.rank = 1;
        book.taughtSkill = 0;
        assertFalse(shi.checkResources(book));
        assertEquals("\u4e0d\u53ef\u964d\u7ea7\u5b66\u4e60", shi.failReason);
    }
}
