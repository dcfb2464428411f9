/*
 * Keeps one FrameLayout as the activity's content and swaps managed views into it, remembering the
 * current and previous views. init must run first: it creates the root layout and a handler that
 * deactivates the current view on system pause and reactivates it on resume. showView,
 * showProgress and hideProgress post their work through SystemManager's handler, so their effects
 * happen later on that thread, not during the call.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class ViewManager {

    public static final String LOG_TAG = "ViewManager";

    public static final int MSG_VIEW_CHANGED = 23041;

    /**
     * Makes isBusy report true whenever a view is current; set from the DontQuit option.
     */
    public static boolean dontQuit = false;

    private static FrameLayout rootLayout;

    private static ManagedView previousView;

    private static ManagedView currentView;

    private static ProgressDialog progressDialog;

    private final static int ROOT_VIEW_ID = 792998026;

    /**
     * Shared layout parameters for each view added to the root.
     */
    private static final ViewGroup.LayoutParams matchParentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

    public static interface ManagedView {

        public void onActivate();

        public void onDeactivate();

        public boolean isBusy();

        public View getView();

    }

    public static final ManagedView getCurrentView() {
        return currentView;
    }

    protected static void init(final Activity activity) {
        FeatureRegistry.registerMessage(MSG_VIEW_CHANGED, "MSG_VIEW_CHANGED");

        rootLayout = new FrameLayout(activity);
        rootLayout.setBackgroundColor(Color.BLACK);
        rootLayout.setId(ROOT_VIEW_ID);

        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        rootLayout.requestFocus();

        FeatureRegistry.addHandler(new FeatureRegistry.MessageHandler() {

            public boolean handleMessage(final Message message) {
                if (message.what == SystemManager.MSG_SYSTEM_ON_PAUSE) {
                    if (currentView != null) currentView.onDeactivate();
                } else if (message.what == SystemManager.MSG_SYSTEM_ON_RESUME) {
                    if (currentView != null) currentView.onActivate();
                }
                // Returns false for every message, including the two it reacts to.
                return false;
            }
        });
    };

    public static final void showView(final ManagedView view) {

        // A null view and the already current view are ignored at call time, before any work is
        // posted.
        if (view == null || view == currentView) return;

        SystemManager.getHandler().post(new Runnable() {
            public final void run() {

                // Attaches the root layout as the content on first use.
                if (rootLayout.getParent() == null) SystemManager.getActivity().setContentView(rootLayout);

                if (currentView != null) {
                    currentView.onDeactivate();
                    // previousView changes only when a view was current, so restorePreviousView
                    // after the first showView passes null and does nothing.
                    previousView = currentView;
                }

                // Replaces the child only when the underlying View differs, so two ManagedViews
                // sharing one View switch without re-adding it.
                if (currentView == null || currentView.getView() != view.getView()) {
                    rootLayout.removeAllViews();
                    rootLayout.addView(view.getView(), matchParentParams);
                    rootLayout.invalidate();
                }

                currentView = view;

                currentView.onActivate();

                // The message carries the new View and is sent after onActivate.
                FeatureRegistry.sendMessage(FeatureRegistry.obtainMessage(MSG_VIEW_CHANGED, currentView.getView()));
            }
        });
    }

    public static final void showProgress(final String title, final String message, final boolean cancelable, final boolean cancelOnTouchOutside) {
        SystemManager.getHandler().post(new Runnable() {

            public final void run() {
                // One dialog is reused; a null title or message keeps the earlier text.
                if (progressDialog == null) progressDialog = new ProgressDialog(SystemManager.getActivity());
                if (title != null) progressDialog.setTitle(title);
                if (message != null) progressDialog.setMessage(message);
                progressDialog.setCancelable(cancelable);
                progressDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
                progressDialog.setIndeterminate(true);
                if (!progressDialog.isShowing()) progressDialog.show();
            }

        });
    }

    public static final boolean isBusy() {
        // With no current view this is false even when dontQuit is set.
        return currentView != null ? currentView.isBusy() || dontQuit : false;
    }

    public static final void hideProgress() {
        SystemManager.getHandler().post(new Runnable() {

            public final void run() {
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
            }

        });
    }

    public final static void restorePreviousView() {
        // The current view becomes the new previous one, so two calls toggle between the last two
        // views.
        showView(previousView);
    }

    protected static void onDestroy() {
        // Only forgets the current view; onDeactivate is not called and the layout keeps its
        // children.
        currentView = null;
    }
}
