/*
 * Central static holder for the Activity, a main-thread Handler and global startup, shutdown and
 * device services. init loads the raw "globe" properties and applies its options. It then starts
 * each subsystem in a fixed order, registers the system message ids and a handler that turns
 * MSG_SYSTEM_EXIT into shutdown, and finally sends a Launch log event. Many helpers read the
 * stored activity or handler, so init must have run first. pause and resume keep a nesting
 * counter, so only the first pause and the matching last resume send a message.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.androidbox.xzgjqydl.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.Timer;

public final class SystemManager {

    public static final String LOG_TAG = "SystemManager";

    /**
     * Message ids registered by name with FeatureRegistry during init and sent through it.
     */
    public static final int MSG_SYSTEM_INIT_COMPLETE = 47872,

    MSG_SYSTEM_ON_PAUSE = 47873,

    MSG_SYSTEM_ON_RESUME = 47874,

    MSG_SYSTEM_EXIT = 47875,

    MSG_SYSTEM_FUNCTION_REQUEST = 47887,

    MSG_SYSTEM_ACTIVITY_RESULT = 47888,

    MSG_SYSTEM_LOG_EVENT = 47904;

    /**
     * Extensions that openAsset lowers to lower case, compared with their leading dot.
     */
    private static final String[] MEDIA_EXTENSIONS = {".png", ".mp3", ".jpg", ".jpeg", ".mpeg", ".bmp"};

    /**
     * When true, openAsset throws IOException for a missing asset instead of returning null; set
     * from the ThrowIOExceptions option.
     */
    public static boolean throwIOExceptions = false;

    private static Activity activity;

    private static Handler handler;

    /**
     * Stops showExitDialog from stacking dialogs; only the No button clears it.
     */
    private static boolean exitDialogShown = false;

    /**
     * Nesting depth of pause calls; resume decrements it and clamps it at zero.
     */
    private static int pauseCount = 0;

    public static final String getString(final int id) {
        return activity.getString(id);
    }

    /**
     * Cancelled and purged in shutdown.
     */
    private static final Timer timer = new Timer();

    public static void init(final Activity activity) {
        SystemManager.activity = activity;

        Properties globe = null;
        try {
            globe = new Properties();
            final InputStream in = activity.getResources().openRawResource(ResourceUtils.getRawId("globe"));
            try {
                globe.load(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // If globe cannot be opened or parsed, init stops here, with handler still null and no
            // subsystem started.
            Log.e(SystemManager.LOG_TAG, "Load globe.properties error." + e);
            return;
        }

        handler = new Handler();

        // Runs before any subsystem starts and relies on the activity stored above.
        killOtherProcesses();

        if (globe.containsKey("ThrowIOExceptions")) {
            throwIOExceptions = Boolean.parseBoolean(globe.getProperty("ThrowIOExceptions"));
        }
        if (globe.containsKey("DontQuit")) {
            ViewManager.dontQuit = Boolean.parseBoolean(globe.getProperty("DontQuit"));
        }

        FeatureRegistry.init();

        ImageCodec.init(SystemManager.activity);
        // The fps option becomes a per-frame delay in milliseconds by integer division, so 30
        // gives 1000/30 = 33; an fps of 0 throws ArithmeticException and non-numeric text throws
        // NumberFormatException, and neither is caught here.
        if (globe.containsKey("fps")) ImageCodec.setFrameDelay(1000 / Integer.parseInt(globe.getProperty("fps")));

        FeatureManager.initialize();
        if (globe.containsKey("feature")) {
            // The feature option is a list of name{settings} entries; splitting on the closing
            // brace and cutting each trimmed part at its first opening brace turns "a{x} b{y}"
            // into name "a" with settings "x" and name "b" with settings "y".
            final String[] features = globe.getProperty("feature").split("\\}");
            for (int i = 0; i < features.length; i++) {
                final int startIndex = features[i].trim().indexOf("{");
                if (startIndex != -1) {
                    String featureName = features[i].trim().substring(0, startIndex);
                    String feature = features[i].trim().substring(startIndex + 1);

                    FeatureManager.createFeature(featureName, feature);
                } else {
                    Log.w(LOG_TAG, "Failed to create feature:" + features[i]);
                }
            }
        }

        ApplicationManager.registerMessages();

        InputManager.init(activity);
        if (globe.containsKey("VolumeMode")) SoundManager.setVolumeMode(Integer.parseInt(globe.getProperty("VolumeMode")));
        SoundManager.init(activity);
        ViewManager.init(activity);

        ServiceManager.init();

        DeviceManager.createDevice(globe.getProperty("device"));

        // A missing device or virtualdevice key passes a null class name on; createVirtualDevice
        // catches the resulting exception and logs it.
        VirtualDeviceManager.createVirtualDevice(globe.getProperty("virtualdevice"));

        // Every option has been read by now, so the table is emptied.
        globe.clear();

        System.gc();

        FeatureRegistry.registerMessage(MSG_SYSTEM_INIT_COMPLETE, "MSG_SYSTEM_INIT_COMPLETE");
        FeatureRegistry.registerMessage(MSG_SYSTEM_ON_PAUSE, "MSG_SYSTEM_ON_PAUSE");
        FeatureRegistry.registerMessage(MSG_SYSTEM_ON_RESUME, "MSG_SYSTEM_ON_RESUME");
        FeatureRegistry.registerMessage(MSG_SYSTEM_FUNCTION_REQUEST, "MSG_SYSTEM_FUNCTION_REQUEST");
        FeatureRegistry.registerMessage(MSG_SYSTEM_EXIT, "MSG_SYSTEM_EXIT");
        FeatureRegistry.registerMessage(MSG_SYSTEM_ACTIVITY_RESULT, "MSG_SYSTEM_ACTIVITY_RESULT");
        FeatureRegistry.registerMessage(MSG_SYSTEM_LOG_EVENT, "MSG_SYSTEM_LOG_EVENT");

        // Returns true only for MSG_SYSTEM_EXIT and false for every other id.
        FeatureRegistry.addHandler(new FeatureRegistry.MessageHandler() {

            public boolean handleMessage(final Message message) {
                if (message.what == SystemManager.MSG_SYSTEM_EXIT) {
                    SystemManager.shutdown();
                    return true;
                } else {
                    return false;
                }
            }
        });

        final String[] logEvents = {"Launch"};
        // Sent last, once every subsystem and handler is in place; the payload is a one-element
        // array naming the event.
        FeatureRegistry.sendMessage(FeatureRegistry.obtainMessage(SystemManager.MSG_SYSTEM_LOG_EVENT, logEvents));
    }

    /**
     * System quit safely 系统安全退出
     */
    protected static void shutdown() {

        // Tears down in a fixed order: services and application first, then codec, input, sound
        // and views, then the devices, and the feature layers last, before finishing the activity
        // and ending the process.
        timer.cancel();
        timer.purge();

        ServiceManager.onDestroy();

        ApplicationManager.onDestroy();

        ImageCodec.onDestroy();

        InputManager.onDestroy();

        SoundManager.onDestroy();

        ViewManager.onDestroy();

        // Each device field is null when its creation never happened or failed before assignment.
        if (DeviceManager.currentDevice != null) DeviceManager.currentDevice.onDestroy();

        if (VirtualDeviceManager.virtualDevice != null) VirtualDeviceManager.virtualDevice.onDestroy();

        FeatureManager.onDestroy();

        FeatureRegistry.onDestroy();

        activity.finish();

        System.gc();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static final void requestExit() {
        // Does not shut down directly; the exit message reaches the handler registered in init,
        // which calls shutdown.
        FeatureRegistry.sendMessage(FeatureRegistry.obtainMessage(SystemManager.MSG_SYSTEM_EXIT, null));
    }

    /**
     * Returns the subscriber ID (IMSI), or null if the permission below is
     * missing. Throws if the SIM card is not ready.
     * <p/>
     * (<code><uses-permission android:name="android.permission.READ_PHONE_STATE"/></code>)
     */
    public static String getCarrierImsi() throws Exception {
        String mImsi = null;

        final TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

        if (activity.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
            if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)
                mImsi = telephonyManager.getSubscriberId();
            else throw new Exception("Sim card is not ready yet.");
        } else {
            Log.e(LOG_TAG, "Get CarrierIMSI failed for permission not properly config.");
        }

        return mImsi;
    }

    public static final String getAppName() {
        return activity.getString(R.string.app_name);
    }

    /**
     * Pauses the system before showing a non-cancelable Yes/No dialog. Yes requests exit; No
     * dismisses the dialog, resumes the system and clears the shown flag so the dialog can appear
     * again.
     */
    public static final void showExitDialog() {
        if (!exitDialogShown) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.alert);
            builder.setMessage(R.string.exit_dialog);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public final void onClick(final DialogInterface dialog, final int which) {
                    SystemManager.requestExit();
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public final void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                    SystemManager.resume();

                    exitDialogShown = false;
                }
            });
            builder.setCancelable(false);

            SystemManager.pause();

            builder.create().show();

            // Set after show, so a second call while the dialog is up does nothing.
            exitDialogShown = true;
        }
    }

    public static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Kills the other processes that are less important than a service,
     * except this one.
     */
    public static final void killOtherProcesses() {
        final ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        final List<RunningAppProcessInfo> appProcessInfo = activityManager.getRunningAppProcesses();
        final int myPid = android.os.Process.myPid();
        for (final RunningAppProcessInfo appInfo : appProcessInfo) {
            // Skips this process; importance values above IMPORTANCE_SERVICE mean less important
            // processes, so only those ranked below a service are targeted.
            if (appInfo.pid != myPid && appInfo.importance > RunningAppProcessInfo.IMPORTANCE_SERVICE) android.os.Process.killProcess(appInfo.pid);
        }
    }

    @SuppressWarnings("deprecation")
    public static final int getScreenWidth() {
        return activity.getWindowManager().getDefaultDisplay().getWidth();
    }

    @SuppressWarnings("deprecation")
    public static final int getScreenHeight() {
        return activity.getWindowManager().getDefaultDisplay().getHeight();
    }

    public static int getSdkVersion() {
        int version;
        try {
            // Build.VERSION.SDK holds the API level as text; if it does not parse, 4 is used.
            version = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            version = 4;
        }
        return version;
    }

    public static final void showToast(final String text, final int duration) {
        // The toast is built on the handler's thread whatever thread calls this; before init the
        // handler is null.
        handler.post(new Runnable() {
            public final void run() {
                Toast.makeText(activity, text, duration).show();
            }
        });
    }

    public static final Activity getActivity() {
        return activity;
    }

    public static final Handler getHandler() {
        return handler;
    }

    public static InputStream openAsset(final String resourceName) throws IOException {
        InputStream is = null;

        if (resourceName == null) throw new IOException("Can't load resource noname.");

        String name = resourceName;

        // Strips every leading separator, so "/img/a.png" and "img/a.png" resolve alike.
        while (name.startsWith(File.separator))
            name = name.substring(1);

        // Splits on every dot: the first part is the base path handed to ResourceUtils, and the
        // remaining parts form the extension.
        final String[] tmp = name.split("\\.");

        final String directory = ResourceUtils.getDirectory(tmp[0]);

        final String newName = ResourceUtils.getFileName(tmp[0]);

        String extension = null;

        // No dot gives the fixed extension "a_b"; several dots join the remaining parts with the
        // dots dropped, so "map.tile.dat" gives "tiledat".
        if (tmp.length == 1) {
            extension = "a_b";
        } else if (tmp.length == 2) {
            extension = tmp[1];
        } else {
            extension = "";
            for (int i = 1; i < tmp.length; i++)
                extension += tmp[i];
        }

        // Names that are empty or start with an underscore get a prefix.
        final String fileName;
        if (newName.length() == 0 || newName.charAt(0) == '_') fileName = "b_a" + newName;
        else fileName = newName;

        // Only the listed media extensions are lowered, so "PNG" becomes "png" while an unlisted
        // "DAT" keeps its case.
        for (int i = 0; i < MEDIA_EXTENSIONS.length; i++) {
            if (("." + extension).equalsIgnoreCase(MEDIA_EXTENSIONS[i])) {
                extension = extension.toLowerCase();
                break;
            }
        }

        // The directory from ResourceUtils is joined to the file name with no separator added
        // here.
        name = directory + fileName + "." + extension;

        try {
            is = activity.getAssets().open(name);
        } catch (Exception e) {
            // By default a missing asset is only logged and null is returned, so callers must
            // check for null.
            Log.w(LOG_TAG, "Can't load resource:" + name + " is not exist.");
            if (throwIOExceptions) throw new IOException();
        }

        return is;
    }

    public static final void vibrate(final int duration) {
        ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(duration);
    }

    /**
     * Adds a new handler on every call and then sends the uri; it returns true whether or not the
     * uri was opened.
     */
    public static boolean requestUri(final String uri) {

        FeatureRegistry.addHandler(new FeatureRegistry.MessageHandler() {

            @Override
            public boolean handleMessage(final Message message) {
                if (message.what == SystemManager.MSG_SYSTEM_FUNCTION_REQUEST) {
                    return SystemManager.openUri((String) message.obj);
                } else {
                    return false;
                }
            }
        });

        FeatureRegistry.sendMessage(FeatureRegistry.obtainMessage(SystemManager.MSG_SYSTEM_FUNCTION_REQUEST, uri));

        return true;
    }

    public static boolean openUri(final String uri) {
        if (uri.startsWith("http://") || uri.startsWith("market://")) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            activity.startActivity(intent);
        } else if (uri.startsWith("tel:")) {
            final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
            activity.startActivity(intent);
        } else {
            Log.w(LOG_TAG, "Not supported " + uri);
            return false;
        }

        return true;
    }

    public static void setOrientation(final int orientation) {
        activity.setRequestedOrientation(orientation);
    }

    /**
     * Nested pauses are counted, so two pause calls need two resume calls before
     * MSG_SYSTEM_ON_RESUME is sent.
     */
    public static void pause() {
        pauseCount++;
        if (pauseCount == 1) {
            FeatureRegistry.sendMessage(FeatureRegistry.obtainMessage(SystemManager.MSG_SYSTEM_ON_PAUSE, null));
        } else {
            Log.w(LOG_TAG, "The system has already paused." + pauseCount);
        }
    }

    public static void resume() {
        pauseCount--;
        if (pauseCount == 0) {
            FeatureRegistry.sendMessage(FeatureRegistry.obtainMessage(SystemManager.MSG_SYSTEM_ON_RESUME, null));
        } else {
            Log.w(LOG_TAG, "The system do not need resumed." + pauseCount);
        }

        // Clamps the counter after an unmatched resume: at 0, resume makes it -1, logs, and resets
        // it to 0 without sending a message.
        if (pauseCount <= 0) pauseCount = 0;
    }

}
