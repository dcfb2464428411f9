/*
 * Creates the single virtual device by class name through reflection and keeps it in a static
 * field.
 */
package unnamed;

import android.util.Log;

public final class VirtualDeviceManager {

    public static final String LOG_TAG = "VDManager";

    public static VirtualDevice virtualDevice;

    protected static final VirtualDevice createVirtualDevice(final String className) {
        try {
            virtualDevice = (VirtualDevice) Class.forName(className).newInstance();
            // onCreate runs right after construction; if loading or casting fails the field keeps
            // its earlier value, and if onCreate fails the new instance stays stored, with the
            // error logged in both cases.
            virtualDevice.onCreate();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to create virtual device. " + e);
            e.printStackTrace();
        }

        return virtualDevice;
    }

}
