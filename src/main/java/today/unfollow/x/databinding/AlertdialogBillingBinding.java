package today.unfollow.x.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

/**
 * The layout's root is the content view, so both parameters are the same LinearLayout.
 */
public final class AlertdialogBillingBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final LinearLayout content;

  public AlertdialogBillingBinding(LinearLayout rootView, LinearLayout content) {
    this.rootView = rootView;
    this.content = content;
  }

  @Override
  public View getRoot() {
    return rootView;
  }
}
