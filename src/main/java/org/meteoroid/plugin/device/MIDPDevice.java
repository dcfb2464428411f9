package org.meteoroid.plugin.device;

import unnamed.Screen;

/**
 * The MIDP device that globe's "device" names: a 360x360 screen.
 */
public final class MIDPDevice implements Screen {

    public static final int WIDTH = 360;
    public static final int HEIGHT = 360;

    public int getWidth() {
        return WIDTH;
    }

    public int getHeight() {
        return HEIGHT;
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    public int getIntProperty(final String propertyName, final int defaultValue) {
        return defaultValue;
    }
}
