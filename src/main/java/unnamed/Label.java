/*
 * Stores a label's text, visibility and gravity and turns them into a TextView on the first
 * getView, returning that same view afterwards.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

/**
 * A line of text that a screen lays over its view. The view is made on first request, on the UI
 * thread, so labels can be declared in static fields.
 */
public final class Label {

    private final String text;
    /**
     * View.VISIBLE 0, INVISIBLE 4 or GONE 8.
     */
    private final int visibility;
    /**
     * android.view.Gravity bits; 0 is the default, top left.
     */
    private final int gravity;
    private TextView view;

    public Label(final String text, final int visibility, final int gravity) {
        this.text = text;
        this.visibility = visibility;
        this.gravity = gravity;
    }

    public View getView() {
        // The view needs SystemManager's activity, so it is built here rather than in the
        // constructor. It is made once and cached. Because the fields are final, it always shows
        // the values given to the constructor.
        if (view == null) {
            view = new TextView(SystemManager.getActivity());
            view.setText(text);
            view.setVisibility(visibility);
            view.setGravity(gravity);
        }
        return view;
    }
}
