package today.unfollow.x.databinding;

import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class FeedUpdateCountGreenBinding implements ViewBinding {
  private final TextView rootView;

  public final TextView notifCount;

  public FeedUpdateCountGreenBinding(TextView rootView, TextView notifCount) {
    this.rootView = rootView;
    this.notifCount = notifCount;
  }

  @Override
  public TextView getRoot() {
    return rootView;
  }
}
