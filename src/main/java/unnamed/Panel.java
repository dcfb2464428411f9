/*
 * Options screen with a fixed priority of 5 whose view is one LinearLayout, built from the
 * activity that SystemManager returns. Static members supply a 2000 default duration, a FOREVER
 * value of -2 and a shared empty label.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public final class Panel extends OptionsScreen {

	public static final int FOREVER = -2;
	public static final Label EMPTY_LABEL = new Label("", 4, 0);

	protected static Context context = null;

	private LinearLayout layout;
	private int panelId;
	private LayoutMode layoutMode;

	public static int getDefaultDuration() {
		return 2000;
	}

	public final LayoutMode getLayoutMode() {
		return layoutMode;
	}

	public final int getPanelId() {
		return panelId;
	}

	@Override
	public final int getPriority() {
		return 5;
	}

	@Override
	public final View getView() {
		// Built on the first call and cached, so every later call returns the same layout
		// instance.
		if (layout == null) layout = new LinearLayout(SystemManager.getActivity());
		return layout;
	}
}
