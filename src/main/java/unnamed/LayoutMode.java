/*
 * Identity-compared set of five layout mode constants; the class is final and its constructor
 * protected, so only same-package code can create further instances.
 */
package unnamed;

public final class LayoutMode {

	public static final LayoutMode MODE_ONE = new LayoutMode();
	public static final LayoutMode MODE_TWO = new LayoutMode();
	public static final LayoutMode MODE_THREE = new LayoutMode();
	public static final LayoutMode MODE_FOUR = new LayoutMode();
	public static final LayoutMode MODE_FIVE = new LayoutMode();

	protected LayoutMode() {
	}

}
