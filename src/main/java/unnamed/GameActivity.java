/*
 * Starts the runtime from the Android Activity lifecycle and forwards the Activity's events into
 * it. onCreate sets up SystemManager with this Activity, reads the descriptor into
 * ApplicationManager's properties, then launches and starts the named MIDlet. Pause, resume and
 * Back go to SystemManager, and activity results go out as a FeatureRegistry message.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The one Activity: brings the runtime up, then launches the game's MIDlet named in the game's
 * descriptor (assets/game.jad), whose other lines become the MIDlet's properties.
 */
public class GameActivity extends Activity {

    public static final String LOG_TAG = "GameActivity";

    public static final String DESCRIPTOR = "game.jad";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemManager.init(this);
        ApplicationManager.launchApplication(readDescriptor());
        ApplicationManager.start();
    }

    /**
     * Puts every "key: value" line into ApplicationManager's properties and returns the class
     * that MIDlet-1 names ("name, icon, class").
     */
    private String readDescriptor() {
        try {
            final BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open(DESCRIPTOR), "UTF-8"));
            for (String line; (line = reader.readLine()) != null;) {
                final int colon = line.indexOf(':');
                // Splits at the first colon, so a value keeps any colons of its own. Lines with no
                // colon, or a colon at the start, are skipped.
                if (colon > 0) ApplicationManager.setProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
            reader.close();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Can't read " + DESCRIPTOR + ": " + e);
        }
        // Properties read before a failure are kept. For "Game, /i.png, a.Main" the class is
        // "a.Main". A value without a comma is used whole, and a missing MIDlet-1 gives null.
        final String midlet = ApplicationManager.getProperty("MIDlet-1");
        return midlet == null ? null : midlet.substring(midlet.lastIndexOf(',') + 1).trim();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SystemManager.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SystemManager.resume();
    }

    @Override
    public void onBackPressed() {
        SystemManager.showExitDialog();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final android.os.Message message = FeatureRegistry.obtainMessage(SystemManager.MSG_SYSTEM_ACTIVITY_RESULT, data);
        // The request and result codes go in arg1 and arg2, and the Intent goes in obj.
        message.arg1 = requestCode;
        message.arg2 = resultCode;
        FeatureRegistry.sendMessage(message);
    }
}
