package unnamed;

import android.app.Activity;
import android.media.AudioManager;

/**
 * Sound of the runtime: the volume mode from globe's VolumeMode picks the stream that the volume
 * keys control.
 */
public final class SoundManager {

    private static int volumeMode = AudioManager.STREAM_MUSIC;

    public static void setVolumeMode(final int mode) {
        volumeMode = mode;
    }

    protected static void init(final Activity activity) {
        activity.setVolumeControlStream(volumeMode);
    }

    protected static void onDestroy() {
    }
}
