/*
 * Runs one application object at a time. launchApplication creates it from a class name and calls
 * initialize. start, pause, resume and onDestroy then move it through its states, and each checks
 * getState before acting. After each successful step, a message with the application attached goes
 * out through FeatureRegistry; registerMessages names these messages and installs a handler that
 * calls pause and resume when the system pause and resume messages arrive. A separate static map
 * stores string properties.
 */
package unnamed;

import android.os.Message;
import android.util.Log;

import java.util.HashMap;

public final class ApplicationManager {
    public static final String LOG_TAG = "ApplicationManager";
    /**
     * Consecutive codes, one per lifecycle step; each message sent with them carries currentApp as
     * its object.
     */
    public static final int MSG_APPLICATION_LAUNCH = 47617;
    public static final int MSG_APPLICATION_START = 47618;
    public static final int MSG_APPLICATION_PAUSE = 47619;
    public static final int MSG_APPLICATION_RESUME = 47620;
    public static final int MSG_APPLICATION_QUIT = 47621;

    /**
     * Null until a launch succeeds; launchApplication does not clear it first, so after a failed
     * instantiation the following null check sees the earlier value.
     */
    public static Application currentApp;

    /**
     * Raw map holding only strings put by setProperty; getProperty returns null for an unknown
     * key.
     */
    private static final HashMap properties = new HashMap();

    protected static void registerMessages() {
        FeatureRegistry.registerMessageName(MSG_APPLICATION_LAUNCH, "MSG_APPLICATION_LAUNCH");
        FeatureRegistry.registerMessageName(MSG_APPLICATION_START, "MSG_APPLICATION_START");
        FeatureRegistry.registerMessageName(MSG_APPLICATION_PAUSE, "MSG_APPLICATION_PAUSE");
        FeatureRegistry.registerMessageName(MSG_APPLICATION_RESUME,"MSG_APPLICATION_RESUME");
        FeatureRegistry.registerMessageName(MSG_APPLICATION_QUIT, "MSG_APPLICATION_QUIT");

        // pause and resume the application on the matching system messages
        FeatureRegistry.addHandler(new FeatureRegistry.MessageHandler() {
			@Override
			public final boolean handleMessage(Message msg) {
                if (msg.what == SystemManager.MSG_SYSTEM_ON_PAUSE) {
                    pause();
                } else if (msg.what == SystemManager.MSG_SYSTEM_ON_RESUME) {
                    resume();
                }
                return false;
            }
        });
    }

    public static void setProperty(String key, String val) {
        properties.put(key, val);
    }

    public static String getProperty(String key) {
        return (String)properties.get(key);
    }

    public static void launchApplication(String className) {
        if (className != null) {
            try {
                currentApp = (Application) Class.forName(className).newInstance();
                // Sent before initialize runs, so listeners receive the application before it has
                // been initialized.
                FeatureRegistry.sendMessage(FeatureRegistry.obtainMessage(MSG_APPLICATION_LAUNCH, currentApp));
            } catch (Exception exception) {
                Log.w(LOG_TAG, exception.toString());
            }

            if (currentApp != null) {
                currentApp.initialize();
            } else {
                Log.w(LOG_TAG, "The application failed to launch.");
            }
        } else {
            Log.w(LOG_TAG, "No available application could launch.");
        }
    }

    public static void start() {
        if (currentApp != null) {
            // Each transition is allowed from one state only: start from INIT, pause from RUN,
            // resume from PAUSE; any other state is logged and nothing is sent.
            if (currentApp.getState() == Application.INIT) {
                currentApp.onStart();
                FeatureRegistry.sendMessage(FeatureRegistry.obtainMessage(MSG_APPLICATION_START, currentApp));
            } else {
                Log.w(LOG_TAG, "Incorrect application state." + currentApp.getState());
            }
        }
    }

    public static void pause() {
        if (currentApp != null) {
            if (currentApp.getState() == Application.RUN) {
                currentApp.onPause();
                FeatureRegistry.sendMessage(FeatureRegistry.obtainMessage(MSG_APPLICATION_PAUSE, currentApp));
            } else {
                Log.w(LOG_TAG, "Incorrect application state." + currentApp.getState());
            }
        }
    }

    public static void resume() {
        if (currentApp != null) {
            if (currentApp.getState() == Application.PAUSE) {
                currentApp.onResume();
                FeatureRegistry.sendMessage(FeatureRegistry.obtainMessage(MSG_APPLICATION_RESUME, currentApp));
            } else {
                Log.w(LOG_TAG, "Incorrect application state." + currentApp.getState());
            }
        }
    }

    protected static void onDestroy() {
        // The destroy callback and QUIT message are skipped when the application already reports
        // EXIT.
        if (currentApp != null && currentApp.getState() != Application.EXIT) {
            currentApp.onDestroy();
            FeatureRegistry.sendMessage(FeatureRegistry.obtainMessage(MSG_APPLICATION_QUIT, currentApp));
        }
    }

    public static interface Application {
        final static int INIT = 0;
        final static int RUN = 1;
        final static int PAUSE = 2;
        final static int EXIT = 3;

        public void initialize();
        public void onStart();
        public void onPause();
        public void onResume();
        public void onDestroy();
        public int getState();
    }
}
