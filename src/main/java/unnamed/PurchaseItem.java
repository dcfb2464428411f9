/*
 * Adapts a screen to ViewManager's ManagedView callbacks. onActivate and onDeactivate become the
 * onShow and onHide hooks that subclasses override, and the other members give defaults: priority
 * 0, never busy, no menu.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A displayable: the screen that PurchaseRegistry makes current through ViewManager.showView.
 * Becoming current again, after another screen or a pause, calls onShow; being replaced or paused
 * calls onHide. The first showing is the game's start, not a return to it, so it calls no onShow.
 */
public abstract class PurchaseItem implements ViewManager.ManagedView {

    /**
     * Labels laid over the screen's view while it is shown.
     */
    protected ArrayList<Label> labels = new ArrayList<Label>();

    /**
     * Opens the screen's menu; true when there is one.
     */
    public boolean showMenu() {
        return false;
    }

    protected void onShow() {
    }

    protected void onHide() {
    }

    public int getPriority() {
        return 0;
    }

    private boolean shown;

    public void onActivate() {
        // shown starts false, so the first onActivate only sets it. From the second activation on,
        // each one calls onShow.
        if (shown) onShow();
        shown = true;
    }

    public void onDeactivate() {
        // Every deactivation calls onHide, including one that follows the first showing.
        onHide();
    }

    public boolean isBusy() {
        return false;
    }
}
