package today.unfollow.x.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

/**
 * Both parameters are LinearLayout, so a swapped call still compiles; only the second is stored.
 */
public final class AlertdialogBillingBinding implements ViewBinding {
  public final LinearLayout content;

  public AlertdialogBillingBinding(LinearLayout rootView, LinearLayout content) {
    this.content = content;
  }

  @Override
  public View getRoot() {
    return null;
  }
}
