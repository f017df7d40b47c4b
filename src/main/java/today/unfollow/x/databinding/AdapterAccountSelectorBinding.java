/*
 * Holds a LinearLayout root and a MaterialButton, both handed in through the constructor and kept
 * in final fields; getRoot exposes the LinearLayout to code that accepts any ViewBinding.
 */
package today.unfollow.x.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

public final class AdapterAccountSelectorBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final MaterialButton button;

  public AdapterAccountSelectorBinding(LinearLayout rootView, MaterialButton button) {
    this.rootView = rootView;
    this.button = button;
  }

  @Override
  public View getRoot() {
    return rootView;
  }
}
