package unnamed;

import android.util.Log;

public final class DeviceManager {
    private static final String LOG_TAG = "DeviceManager";

    public static Device currentDevice;

    protected static Device createDevice(String className) {
        try {
            // If onCreate throws, the new device is still kept and returned; if loading fails, the
            // previous device or null is returned.
            currentDevice = (Device)Class.forName(className).newInstance();
            currentDevice.onCreate();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to create device. " + e);
            e.printStackTrace();
        }

        return currentDevice;
    }
}
