/*
 * Keeps one shared instance that every lookup returns, whatever MIDlet is passed, and hands screen
 * changes straight to ViewManager.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDP Display: one for the one MIDlet. A screen is made current through
 * ViewManager.showView.
 */
public final class PurchaseRegistry {

    /**
     * Alpha levels of the screen: ARGB images are blended with full alpha.
     */
    private static final int ALPHA_LEVELS = 256;

    /**
     * Created when the class loads, so all three lookups return it without any setup.
     */
    private static final PurchaseRegistry instance = new PurchaseRegistry();

    public static PurchaseRegistry getInstance(final MIDlet midlet) {
        return instance;
    }

    public static PurchaseRegistry find(final MIDlet midlet) {
        return instance;
    }

    public static PurchaseRegistry a(final MIDlet midlet) {
        return instance;
    }

    /**
     * numAlphaLevels.
     */
    public static int ar() {
        // Always 256, the constant above.
        return ALPHA_LEVELS;
    }

    /**
     * setCurrent: the screen replaces the current one.
     */
    public void show(final PurchaseItem item) {
        ViewManager.showView(item);
    }

    public void register(final PurchaseItem item) {
        // Works exactly like show: the item becomes the current view at once.
        show(item);
    }
}
