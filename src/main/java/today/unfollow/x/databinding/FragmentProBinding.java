/*
 * Binds a layout rooted at a LinearLayoutCompat: bind finds the lower_layout descendant, casts the
 * passed root to become upperLayout, and getRoot returns that root.
 */
package today.unfollow.x.databinding;

import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.bralelor.unfollowtools.R;

public final class FragmentProBinding implements ViewBinding {
  public final LinearLayoutCompat lowerLayout;

  public final LinearLayoutCompat upperLayout;

  public FragmentProBinding(LinearLayoutCompat lowerLayout, LinearLayoutCompat upperLayout) {
    this.lowerLayout = lowerLayout;
    this.upperLayout = upperLayout;
  }

  @Override
  public View getRoot() {
    return upperLayout;
  }

  /**
   * upper_layout is the layout's root.
   */
  public static FragmentProBinding bind(View rootView) {
    LinearLayoutCompat lowerLayout = ViewBindings.findChildViewById(rootView, R.id.lower_layout);
    if (lowerLayout == null) {
      // Looks up the resource name of the id so the exception says which view the layout lacks.
      String missingId = rootView.getResources().getResourceName(R.id.lower_layout);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast throws ClassCastException when rootView is another view type.
    return new FragmentProBinding(lowerLayout, (LinearLayoutCompat) rootView);
  }
}
