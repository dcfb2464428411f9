/*
 * Creates the current Screen by reflection and calls onCreate; on failure it logs and returns
 * whatever currentDevice then holds, possibly null.
 */
package unnamed;

import android.util.Log;

public final class DeviceManager {
    private static final String LOG_TAG = "DeviceManager";

    public static Screen currentDevice;

    protected static Screen createDevice(String className) {
        try {
            currentDevice = (Screen)Class.forName(className).newInstance();
            currentDevice.onCreate();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to create device. " + e);
            e.printStackTrace();
        }

        return currentDevice;
    }
}
