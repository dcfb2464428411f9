/*
 * Adapts a MIDP MIDlet to ApplicationManager's lifecycle callbacks. Each callback records the new
 * state first and only then calls the matching MIDlet method. As a result, getState already shows
 * RUN, PAUSE or EXIT while startApp, pauseApp or destroyApp runs.
 */
package javax.microedition.midlet;

import unnamed.ApplicationManager;
import unnamed.SystemManager;

/**
 * A MIDP MIDlet run as the ApplicationManager's application. ApplicationManager moves it from INIT
 * to RUN (startApp), between RUN and PAUSE (pauseApp, and startApp again on resume) and to EXIT
 * (destroyApp).
 */
public abstract class MIDlet implements ApplicationManager.Application {

    private int state = INIT;

    protected abstract void startApp();

    protected abstract void pauseApp();

    protected abstract void destroyApp(boolean unconditional);

    public void initialize() {
        state = INIT;
    }

    public void onStart() {
        state = RUN;
        startApp();
    }

    public void onPause() {
        state = PAUSE;
        pauseApp();
    }

    public void onResume() {
        // Resuming calls startApp again, so startApp runs once at launch and once more after every
        // pause.
        state = RUN;
        startApp();
    }

    public void onDestroy() {
        state = EXIT;
        // Destruction from the runtime is always unconditional, so the MIDlet cannot refuse it.
        destroyApp(true);
    }

    public int getState() {
        return state;
    }

    /**
     * The MIDlet has ended itself: the whole system shuts down.
     */
    public final void notifyDestroyed() {
        state = EXIT;
        SystemManager.requestExit();
    }

    /**
     * The manifest property, such as "MIDlet-Version" or "Channel-ID", or null if there is none.
     */
    public static String q(final String key) {
        return ApplicationManager.getProperty(key);
    }

    /**
     * platformRequest: hands the URL (http://, market://, tel:) to the system.
     */
    public static boolean r(final String url) {
        return SystemManager.requestUri(url);
    }
}
