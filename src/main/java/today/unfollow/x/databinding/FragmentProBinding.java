package today.unfollow.x.databinding;

import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

public final class FragmentProBinding implements ViewBinding {
  public final LinearLayoutCompat lowerLayout;

  public final LinearLayoutCompat upperLayout;

  /**
   * Both layouts share one type, so a swapped call still compiles; pass lower before upper.
   */
  public FragmentProBinding(LinearLayoutCompat lowerLayout, LinearLayoutCompat upperLayout) {
    this.lowerLayout = lowerLayout;
    this.upperLayout = upperLayout;
  }

  @Override
  public View getRoot() {
    return null;
  }
}
