/*
 * Binds the navigation drawer header: an image, name and user name, follower, following and tweet
 * counts, and one action button, under a LinearLayout root. inflate creates the header with no
 * parent and passes it to bind. bind checks seven ids in order and throws a NullPointerException
 * with the first missing id's resource name. Callers then read and fill the views through the
 * final fields.
 */
package today.unfollow.x.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import net.bralelor.unfollowtools.R;

public final class NavHeaderMainBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final MaterialButton actionButton;

  public final TextView followersCount;

  public final TextView followingCount;

  public final ImageView imageView;

  public final TextView name;

  public final TextView tweetsCount;

  public final TextView userName;

  public NavHeaderMainBinding(LinearLayout rootView, MaterialButton actionButton,
      TextView followersCount, TextView followingCount, ImageView imageView, TextView name,
      TextView tweetsCount, TextView userName) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.followersCount = followersCount;
    this.followingCount = followingCount;
    this.imageView = imageView;
    this.name = name;
    this.tweetsCount = tweetsCount;
    this.userName = userName;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Null parent and attachToRoot false: the root gets no parent layout params and stays unattached
   * until the caller places it.
   */
  public static NavHeaderMainBinding inflate(LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.nav_header_main, null, false));
  }

  public static NavHeaderMainBinding bind(View rootView) {
    int id;
    // Lookups stop at the first null; id then holds the id of the view that was not found.
    missingId: {
      id = R.id.action_button;
      MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) break missingId;
      id = R.id.followers_count;
      TextView followersCount = ViewBindings.findChildViewById(rootView, id);
      if (followersCount == null) break missingId;
      id = R.id.following_count;
      TextView followingCount = ViewBindings.findChildViewById(rootView, id);
      if (followingCount == null) break missingId;
      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) break missingId;
      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) break missingId;
      id = R.id.tweets_count;
      TextView tweetsCount = ViewBindings.findChildViewById(rootView, id);
      if (tweetsCount == null) break missingId;
      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) break missingId;
      // Root cast to LinearLayout; ids such as followers_count, name and user_name also appear in
      // the account row binding, but each lookup is scoped to this root, so they do not collide.
      return new NavHeaderMainBinding((LinearLayout) rootView, actionButton, followersCount,
          followingCount, imageView, name, tweetsCount, userName);
    }
    // Reached only through a break; the failed id's resource name completes the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
