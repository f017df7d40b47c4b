/*
 * Binds the views of one account row, rooted at a LinearLayout, for use as a list item. inflate
 * creates the row, adds it to the parent only on request, then passes it to bind, which checks
 * nine child ids in order and builds the binding. The first absent view stops the search and
 * raises a NullPointerException naming its id. Row code then reaches the avatar, the texts, the
 * counts and the two buttons through the final fields.
 */
package today.unfollow.x.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import net.bralelor.unfollowtools.R;

public final class AdapterUserAccountBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final MaterialButton actionButton;

  public final MaterialButton actionWhiteList;

  public final ImageView avatar;

  public final TextView description;

  public final TextView followAgain;

  public final TextView followersCount;

  public final TextView followingCount;

  public final TextView name;

  public final TextView userName;

  public AdapterUserAccountBinding(LinearLayout rootView, MaterialButton actionButton,
      MaterialButton actionWhiteList, ImageView avatar, TextView description, TextView followAgain,
      TextView followersCount, TextView followingCount, TextView name, TextView userName) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.actionWhiteList = actionWhiteList;
    this.avatar = avatar;
    this.description = description;
    this.followAgain = followAgain;
    this.followersCount = followersCount;
    this.followingCount = followingCount;
    this.name = name;
    this.userName = userName;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The parent is passed to the inflater so the root gets layout params from it, but attachToRoot
   * stays false and the row is added by hand only when attachToParent is true; true with a null
   * parent makes addView throw.
   */
  public static AdapterUserAccountBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.adapter_user_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AdapterUserAccountBinding bind(View rootView) {
    int id;
    // The lookups run in a fixed order; the first null jumps past the return to the error path
    // with id still holding the id of that view.
    missingId: {
      id = R.id.action_button;
      MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) break missingId;
      id = R.id.action_white_list;
      MaterialButton actionWhiteList = ViewBindings.findChildViewById(rootView, id);
      if (actionWhiteList == null) break missingId;
      id = R.id.avatar;
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) break missingId;
      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) break missingId;
      id = R.id.follow_again;
      TextView followAgain = ViewBindings.findChildViewById(rootView, id);
      if (followAgain == null) break missingId;
      id = R.id.followers_count;
      TextView followersCount = ViewBindings.findChildViewById(rootView, id);
      if (followersCount == null) break missingId;
      id = R.id.following_count;
      TextView followingCount = ViewBindings.findChildViewById(rootView, id);
      if (followingCount == null) break missingId;
      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) break missingId;
      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) break missingId;
      // A root that is not a LinearLayout fails this cast with ClassCastException instead of
      // reaching the missing-view message.
      return new AdapterUserAccountBinding((LinearLayout) rootView, actionButton, actionWhiteList,
          avatar, description, followAgain, followersCount, followingCount, name, userName);
    }
    // Only after a break: converts the id left in id to its resource name, which becomes the
    // suffix of the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
