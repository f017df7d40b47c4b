/*
 * Copies nine precomputed counts into the badges of the navigation drawer's menu items. The counts
 * are fixed when the object is built. run() writes each count as decimal text into the notif_count
 * TextView inside the matching item's action view. Each item is looked up afresh from the
 * activity's navView menu, so the activity's binding must already be set when run() executes.
 * Because it changes views, run() belongs on the UI thread.
 */
package today.unfollow.android;

import android.view.View;
import android.widget.TextView;

import java.util.Objects;

import net.bralelor.unfollowtools.R;

public final class MenuBadgeUpdater implements Runnable {
    public final MainActivity activity;
    /**
     * These counts are captured at construction and run() only reads them, so changed data needs a
     * new instance.
     */
    public final int noFollowBackCount;
    public final int fanCount;
    public final int followCount;
    public final int unfollowCount;
    public final int mutualFriendsCount;
    public final int inactiveCount;
    public final int mutedCount;
    public final int blockedCount;
    public final int whitelistCount;

    public MenuBadgeUpdater(MainActivity activity, int noFollowBackCount, int fanCount, int followCount, int unfollowCount, int mutualFriendsCount, int inactiveCount, int mutedCount, int blockedCount, int whitelistCount) {
        this.activity = activity;
        this.noFollowBackCount = noFollowBackCount;
        this.fanCount = fanCount;
        this.followCount = followCount;
        this.unfollowCount = unfollowCount;
        this.mutualFriendsCount = mutualFriendsCount;
        this.inactiveCount = inactiveCount;
        this.mutedCount = mutedCount;
        this.blockedCount = blockedCount;
        this.whitelistCount = whitelistCount;
    }

    /**
     * Every menu item used here must have an action view that contains a notif_count TextView.
     * requireNonNull throws NullPointerException when the action view is missing, and setText
     * fails the same way when notif_count is absent.
     */
    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        // Example: with noFollowBackCount 12 the no-follow-back badge shows the text "12"; a count
        // of 0 shows "0" rather than hiding the badge.
        View actionView2 = mainActivity.binding.navView.getMenu().findItem(R.id.nav_no_follow_back).getActionView();
        Objects.requireNonNull(actionView2);
        ((TextView) actionView2.findViewById(R.id.notif_count)).setText(String.valueOf(this.noFollowBackCount));

        View actionView3 = mainActivity.binding.navView.getMenu().findItem(R.id.nav_fan).getActionView();
        Objects.requireNonNull(actionView3);
        ((TextView) actionView3.findViewById(R.id.notif_count)).setText(String.valueOf(this.fanCount));

        View actionView4 = mainActivity.binding.navView.getMenu().findItem(R.id.nav_follow).getActionView();
        Objects.requireNonNull(actionView4);
        ((TextView) actionView4.findViewById(R.id.notif_count)).setText(String.valueOf(this.followCount));

        View actionView5 = mainActivity.binding.navView.getMenu().findItem(R.id.nav_unfollow).getActionView();
        Objects.requireNonNull(actionView5);
        ((TextView) actionView5.findViewById(R.id.notif_count)).setText(String.valueOf(this.unfollowCount));

        // The mutual-friends badge is set the same way as the others, only through local
        // variables.
        View actionView6 = mainActivity.binding.navView.getMenu().findItem(R.id.nav_mutual_friends).getActionView();
        Objects.requireNonNull(actionView6);
        TextView textView = (TextView) actionView6.findViewById(R.id.notif_count);
        int mutualFriends = this.mutualFriendsCount;
        textView.setText(String.valueOf(mutualFriends));

        View actionView7 = mainActivity.binding.navView.getMenu().findItem(R.id.nav_inactive).getActionView();
        Objects.requireNonNull(actionView7);
        ((TextView) actionView7.findViewById(R.id.notif_count)).setText(String.valueOf(this.inactiveCount));

        View actionView8 = mainActivity.binding.navView.getMenu().findItem(R.id.nav_muted).getActionView();
        Objects.requireNonNull(actionView8);
        ((TextView) actionView8.findViewById(R.id.notif_count)).setText(String.valueOf(this.mutedCount));

        View actionView9 = mainActivity.binding.navView.getMenu().findItem(R.id.nav_blocked).getActionView();
        Objects.requireNonNull(actionView9);
        ((TextView) actionView9.findViewById(R.id.notif_count)).setText(String.valueOf(this.blockedCount));

        View actionView10 = mainActivity.binding.navView.getMenu().findItem(R.id.nav_whitelist).getActionView();
        Objects.requireNonNull(actionView10);
        ((TextView) actionView10.findViewById(R.id.notif_count)).setText(String.valueOf(this.whitelistCount));
    }
}
