/*
 * A view binding type with no view fields; getRoot yields null.
 */
package today.unfollow.x.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class FeedUpdateCountGreenBinding implements ViewBinding {
  @Override
  public View getRoot() {
    return null;
  }
}
