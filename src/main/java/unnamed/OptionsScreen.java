/*
 * When shown, adds the view of each Label in labels to this screen's view and removes them when
 * hidden, both posted through SystemManager's handler; showMenu opens the activity's options menu.
 */
package unnamed;

import android.view.ViewGroup;

public abstract class OptionsScreen extends PurchaseItem
{
  @Override
  public final boolean showMenu()
  {
    SystemManager.getActivity().openOptionsMenu();
    return true;
  }

  @Override
  public final void onShow()
  {
    super.onShow();
    SystemManager.getHandler().post(new Runnable()
    {
      @Override
      public final void run() {
          for (Label label: labels) {
              ((ViewGroup) getView()).addView(label.getView());
          }
      }
    });
  }

  @Override
  public final void onHide()
  {
    super.onHide();
    SystemManager.getHandler().post(new Runnable()
    {
      @Override
      public final void run()
      {
        for (Label label: labels) {
            ((ViewGroup) getView()).removeView(label.getView());
        }
      }
    });
  }
}
