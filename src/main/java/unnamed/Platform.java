/*
 * Sends vibration requests straight to SystemManager; attach ignores the MIDlet it is given.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The display services of a MIDlet (Display.getDisplay(m).vibrate(ms)).
 */
public final class Platform {

    /**
     * One screen serves the one MIDlet, so there is nothing to pick.
     */
    public static void attach(final MIDlet m) {
    }

    /**
     * The duration is passed on unchanged and unchecked.
     */
    public static void vibrate(final int duration) {
        SystemManager.vibrate(duration);
    }
}
