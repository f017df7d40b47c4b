package today.unfollow.x.databinding;

import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class ActivityAboutBinding implements ViewBinding {
  private final ScrollView rootView;

  public final TextView aboutEdittext1;

  public final LinearLayout privacyContainer;

  public final TextView privacyContent;

  public final TextView version;

  public ActivityAboutBinding(ScrollView rootView, TextView aboutEdittext1,
      LinearLayout privacyContainer, TextView privacyContent, TextView version) {
    this.rootView = rootView;
    this.aboutEdittext1 = aboutEdittext1;
    this.privacyContainer = privacyContainer;
    this.privacyContent = privacyContent;
    this.version = version;
  }

  @Override
  public ScrollView getRoot() {
    return rootView;
  }
}
