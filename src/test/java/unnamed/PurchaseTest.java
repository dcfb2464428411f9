package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(MidpTestRunner.class)
public class PurchaseTest {

    @Test
    public void aRefusedSendLeavesInstantKillLockedAndReturnsToTheGame() throws Exception {
        final FutureTask<Boolean> gate = askOnGameThread(() -> GameData.checkFeature(6));
        final PurchaseDialog dialog = shownDialog();
        dialog.handleKey(-6);
        awaitMessage(dialog, "条短信失败");
        dialog.handleKey(-7);
        awaitMessage(dialog, "您还未完成付费");
        dialog.handleKey(-7);
        assertFalse(gate.get(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(GameData.uiScreen, ViewManager.getCurrentView());
    }

    @Test
    public void anAcceptedSendOpensFlying() throws Exception {
        SmsChargeService.setAccepting(true);
        try {
            final FutureTask<Boolean> gate = askOnGameThread(MapScene::hasPermission);
            final PurchaseDialog dialog = shownDialog();
            dialog.handleKey(-6);
            awaitMessage(dialog, "感谢您购买");
            dialog.handleKey(-7);
            assertTrue(gate.get(5, TimeUnit.SECONDS));
        } finally {
            SmsChargeService.setAccepting(false);
        }
        assertTrue(MapScene.hasPermission());
    }

    private static FutureTask<Boolean> askOnGameThread(final Callable<Boolean> gate) {
        Play.start();
        final FutureTask<Boolean> task = new FutureTask<Boolean>(gate);
        new Thread(task).start();
        return task;
    }

    private static PurchaseDialog shownDialog() throws InterruptedException {
        final Object before = ViewManager.getCurrentView();
        for (int i = 0; i < 100 && (ViewManager.getCurrentView() == before
                || !(ViewManager.getCurrentView() instanceof PurchaseDialog)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (PurchaseDialog) ViewManager.getCurrentView();
    }

    private static void awaitMessage(final PurchaseDialog dialog, final String text) throws Exception {
        final Field message = PurchaseDialog.class.getDeclaredField("message");
        message.setAccessible(true);
        for (int i = 0; i < 100 && !((String) message.get(dialog)).contains(text); i++) {
            Thread.sleep(50);
        }
        assertTrue((String) message.get(dialog), ((String) message.get(dialog)).contains(text));
    }
}
