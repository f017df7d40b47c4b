/*
 * Holds the views of a profile summary rooted at a ConstraintLayout: avatar, name and user name,
 * follower, following and tweet counts, an update date, a worker progress bar, two refresh
 * indicators and a history list. Only a constructor and getRoot exist here, so the code creating
 * it must locate and pass each view, and the constructor stores them without checks.
 */
package today.unfollow.x.databinding;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class FragmentMainBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ImageView avatar;

  public final RecyclerView fetchHistory;

  public final TextView followersCount;

  public final TextView followingCount;

  public final TextView name;

  public final ProgressBar progressWorker;

  public final ImageView refresh1Enabled;

  public final ImageView refresh2Enabled;

  public final TextView tweetsCount;

  public final TextView updateDate;

  public final TextView userName;

  /**
   * Twelve arguments: the root first, then the eleven views in the same order as the fields.
   */
  public FragmentMainBinding(ConstraintLayout rootView, ImageView avatar, RecyclerView fetchHistory,
      TextView followersCount, TextView followingCount, TextView name, ProgressBar progressWorker,
      ImageView refresh1Enabled, ImageView refresh2Enabled, TextView tweetsCount,
      TextView updateDate, TextView userName) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.fetchHistory = fetchHistory;
    this.followersCount = followersCount;
    this.followingCount = followingCount;
    this.name = name;
    this.progressWorker = progressWorker;
    this.refresh1Enabled = refresh1Enabled;
    this.refresh2Enabled = refresh2Enabled;
    this.tweetsCount = tweetsCount;
    this.updateDate = updateDate;
    this.userName = userName;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
