package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogChoiceTest {

    @Test
    public void eachAnswerToTheChiefHasItsOwnResult() throws Exception {
        final Activity a = Play.newGame();
        // talk, close his line, take the first answer, close his reply
        Play.apply(a, Play.TO_CHIEF + " FIRE FIRE FIRE FIRE");
        assertEquals(1, GameData.vars[20]);
        Play.apply(a, "FIRE FIRE DOWN FIRE FIRE");
        assertEquals(2, GameData.vars[20]);
    }
}
