/*
 * Answers MIDP device queries. Only STAT_VIBRATOR is looked up, by asking Android's Vibrator
 * service through the current Activity.
 */
package unnamed;

import android.content.Context;
import android.os.Vibrator;

public final class DeviceInfo {

    public static final int STAT_VIBRATOR = 1;

    /**
     * For STAT_VIBRATOR, 1 when the device has a vibrator and 0 otherwise. Other stats are 0.
     */
    public static int getStat(final int stat) {
        if (stat != STAT_VIBRATOR) return 0;
        return ((Vibrator) SystemManager.getActivity().getSystemService(Context.VIBRATOR_SERVICE)).hasVibrator() ? 1 : 0;
    }
}
