/*
 * Lifecycle contract that Manager's players implement. The state values rise along the lifecycle,
 * with CLOSED at 0 below every live state, so AndroidPlayer can test a range such as state <
 * PREFETCHED.
 */
package javax.microedition.media;

/**
 * A MIDP (JSR-135) player. It runs UNREALIZED, REALIZED, PREFETCHED, STARTED; stop goes back to
 * PREFETCHED, deallocate to REALIZED, and close ends it.
 */
public interface Player {

    public static final int UNREALIZED = 100;

    public static final int REALIZED = 200;

    public static final int PREFETCHED = 300;

    public static final int STARTED = 400;

    public static final int CLOSED = 0;

    public void realize() throws MediaException;

    public void prefetch() throws MediaException;

    public void start() throws MediaException;

    public void stop() throws MediaException;

    /**
     * -1 repeats until stopped.
     */
    public void setLoopCount(int count);

    public int getState();

    /**
     * AndroidPlayer returns itself here, as its VolumeControl.
     */
    public Control[] getControls();

    public void deallocate();

    public void close();
}
