package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h360dp-mdpi")
public class ContinueEmptySlotTest {

    @Test
    public void continueOnAnEmptySlotIsRefused() throws Exception {
        Activity activity = Play.start();
        Play.run(1000);
        Play.apply(activity, "DOWN");
        Play.apply(activity, "FIRE");
        assertTrue(Play.until(() -> showing("chooseSlot"), 5000));
        Play.apply(activity, "FIRE");
        assertTrue(Play.until(() -> showing("showNotice"), 5000));
        assertNull(GameData.scene);
    }

    // the game thread is in the screen method named
    private static boolean showing(String method) {
        return Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> "game".equals(e.getKey().getName())
                && Arrays.stream(e.getValue()).anyMatch(f -> f.getMethodName().equals(method)));
    }
}
