package today.unfollow.x.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

/**
 * Takes two views but stores only the MaterialButton, as button.
 */
public final class AdapterAccountSelectorBinding implements ViewBinding {
  public final MaterialButton button;

  public AdapterAccountSelectorBinding(LinearLayout rootView, MaterialButton button) {
    this.button = button;
  }

  @Override
  public View getRoot() {
    return null;
  }
}
