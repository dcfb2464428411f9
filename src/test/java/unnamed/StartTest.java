/*
 * Covers start-up and the Android side. Setting up GameActivity must create the handler, the MIDP
 * device, the application properties and asset access. A Panel and a progress dialog must work on
 * the main looper. Back must show the exit dialog, and cancelling it must send pause and then
 * resume. The resume overlay must ignore every key but the right soft key. Most tests build the
 * Activity through Robolectric; the last one starts the full game through Play.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.meteoroid.plugin.device.MIDPDevice;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(MidpTestRunner.class)
public class StartTest {

    @Test
    public void startCompletesInitAndCreatesTheDevice() throws Exception {
        final GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertNotNull(SystemManager.getHandler());
        assertTrue(DeviceManager.currentDevice instanceof MIDPDevice);
        // Read right after setup, so the application properties are already loaded by the time
        // setup returns.
        assertEquals("402", ApplicationManager.getProperty("Channel-ID"));
        assertEquals(activity, SystemManager.getActivity());
        // The asset is found by a name with a leading slash.
        assertNotNull(SystemManager.openAsset("/cg0.PNG"));
    }

    @Test
    public void aPanelShowsItsLabelsAndACancelableProgressGoesOnBack() {
        Robolectric.buildActivity(GameActivity.class).setup();
        final Panel panel = new Panel();
        final Label label = new Label("hi", 0, 0);
        panel.labels.add(label);
        // After onShow, each label's view must have the panel's view as its parent, which the
        // assertSame below checks.
        panel.onShow();
        // Both flags are true: the checks below expect a dialog that is cancelable by a touch
        // outside and is dismissed by back.
        ViewManager.showProgress("t", "m", true, true);
        // Runs the main-thread work that is still queued, so the views and the dialog exist before
        // they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(panel.getView(), label.getView().getParent());
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(progress).isCancelableOnTouchOutside());
        progress.onBackPressed();
        assertFalse(progress.isShowing());
    }

    @Test
    public void backShowsTheExitDialogAndNoResumes() {
        final GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        final List<Integer> seen = new ArrayList<Integer>();
        // Records each message's what code in arrival order; the whole list is compared at the
        // end, so any extra or reordered message fails the test.
        FeatureRegistry.addHandler(new FeatureRegistry.MessageHandler() {
            public boolean handleMessage(final android.os.Message message) {
                seen.add(message.what);
                return false;
            }
        });
        activity.onBackPressed();
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(com.androidbox.xzgjqydl.R.string.exit_dialog), shadowOf(dialog).getMessage().toString());
        // Cancel is the negative button: it must dismiss the dialog and let the game go on.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The expected order is pause for the system and then the application, followed by resume
        // for the same two.
        assertEquals(List.of(SystemManager.MSG_SYSTEM_ON_PAUSE, ApplicationManager.MSG_APPLICATION_PAUSE,
                SystemManager.MSG_SYSTEM_ON_RESUME, ApplicationManager.MSG_APPLICATION_RESUME), seen);
    }

    @Test
    public void theResumeOverlayGoesOnlyByTheRightSoftKey() throws Exception {
        final android.app.Activity activity = Play.start();
        // Waits for the game to create its UI screen, then runs one more second so key handling is
        // in place.
        Play.until(() -> GameData.uiScreen != null, 20000);
        Play.run(1000);
        // shown as on a resume
        UiScreen.active = true;
        Play.apply(activity, "SOFT_LEFT");
        assertTrue(UiScreen.active);
        Play.apply(activity, "SOFT_RIGHT");
        assertFalse(UiScreen.active);
    }
}
