/*
 * Copies a delivered BaseUser into MainFragment's header views and stores it as the fragment's
 * currentUser. When built with refreshWorkers true, it then runs the fragment's worker status
 * check and user data refresh for that user.
 */
package today.unfollow.android.ui.main;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import net.bralelor.unfollowtools.R;

import today.unfollow.android.entity.BaseUser;
import today.unfollow.android.helper.Helper;

public final class UserUpdateObserver implements Observer {
    public final MainFragment fragment;
    public final boolean refreshWorkers;

    public UserUpdateObserver(MainFragment fragment, boolean refreshWorkers) {
        this.fragment = fragment;
        this.refreshWorkers = refreshWorkers;
    }

    @Override
    public final void onChanged(Object value) {
        BaseUser currentUser = (BaseUser) value;
        // A null value or a user without an account is ignored, leaving the header and currentUser
        // as they were.
        if (value != null && currentUser.account != null) {
            // Stored before the refresh calls below, so a later broadcast's worker pass finds this
            // user.
            fragment.currentUser = currentUser;
            fragment.binding.userName.setText(currentUser.account.i());
            fragment.binding.name.setText(currentUser.account.f());
            fragment.binding.followersCount.setText(String.valueOf(currentUser.account.c()));
            fragment.binding.followingCount.setText(String.valueOf(currentUser.account.d()));
            fragment.binding.tweetsCount.setText(String.valueOf(currentUser.account.k()));
            FragmentActivity activity = fragment.requireActivity();
            // Glide loads the avatar from account.h() into the avatar view, applying center crop
            // first and then rounded corners with a radius of 16 pixels.
            Glide.with(activity).as(Drawable.class).load(currentUser.account.h()).apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(16))).into(fragment.binding.avatar);
            TextView updateDate = fragment.binding.updateDate;
            String updatedAt = Helper.formatDateTime(currentUser.updatedAt);
            updateDate.setText(fragment.getString(R.string.updated_at, updatedAt));
            // MainFragment passes true from onViewCreated and false from its broadcast receiver,
            // so only the first header load of a view chains these calls.
            if (refreshWorkers) {
                fragment.updateWorkerStatus(currentUser);
                fragment.refreshUserData(currentUser);
            }
        }
    }
}
