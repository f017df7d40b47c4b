/*
 * Binds a list of TwitterUser rows into RecyclerView items, each showing avatar, names,
 * description, follower counts, a whitelist flag and one action button whose label and ActionType
 * depend on the adapter's CollectionType. onCreateViewHolder inflates the view binding and stores
 * it on an AccountViewHolder. onBindViewHolder then fills that binding from users and attaches
 * fresh click listeners that capture the user, position and computed flags. Binding also writes
 * status back into the TwitterUser objects and reads the static TwitterHelper.cachedWhitelistIds.
 * Results of API actions arrive through the two callback classes, which re-post them to the main
 * looper as tasks.
 */
package today.unfollow.android.ui.accounts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.bralelor.unfollowtools.R;

import today.unfollow.android.api.Action;
import today.unfollow.android.helper.ActionType;
import today.unfollow.android.helper.CollectionType;
import today.unfollow.android.helper.Helper;
import today.unfollow.android.helper.LimitType;
import today.unfollow.android.helper.TwitterHelper;
import today.unfollow.android.sqlite.entities.ActionHistory;
import today.unfollow.android.sqlite.entities.TwitterUser;
import today.unfollow.x.databinding.AdapterUserAccountBinding;

public class AccountAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list read by position in both onBindViewHolder and getItemCount, so any change to it
     * needs a matching notify call such as refreshItem.
     */
    public final List<TwitterUser> users;
    public final CollectionType collectionType;
    public static int sequence = 0;
    /**
     * Filled lazily from the first bound item view when nothing has set it beforehand.
     */
    public Context context;
    public AccountsFragment fragment;

    public AccountAdapter(ArrayList<TwitterUser> users, CollectionType collectionType) {
        this.users = users;
        this.collectionType = collectionType;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToParent is false because RecyclerView adds the item view to the parent itself.
        AdapterUserAccountBinding binding = AdapterUserAccountBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        AccountViewHolder myViewHolder = new AccountViewHolder(binding.getRoot());
        // Set right after construction; onBindViewHolder dereferences holder.binding with no null
        // check, so every holder must come from this method.
        myViewHolder.binding = binding;

        return myViewHolder;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder returns only AccountViewHolder, whatever
        // viewType is.
        AccountViewHolder holder = (AccountViewHolder) viewHolder;
        TwitterUser user = users.get(i);

        if (context == null) {
            context = holder.itemView.getContext();
        }

        // A request is issued even when user.user is null, so into() replaces the request a
        // recycled ImageView still held instead of leaving the previous row's avatar.
        Glide.with(holder.itemView.getContext()).load(user.user != null ? user.user.avatar : null)
                .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(16)))
                .into(holder.binding.avatar);

        // Listeners are rebuilt on every bind, so a recycled row never keeps the previous user's
        // click target.
        holder.binding.avatar.setOnClickListener(new ClickActionListener(user, 0, holder));

        // Whitelisted users are marked with a filled flag
        boolean isWhiteListUser = TwitterHelper.cachedWhitelistIds != null && TwitterHelper.cachedWhitelistIds.length > 0
                && Arrays.stream(TwitterHelper.cachedWhitelistIds).anyMatch(new UserIdMatcher(user, 0));

        // isWhiteListUser is false for a null or empty id array before any stream runs; the same
        // flag later hides the action button.
        if (isWhiteListUser) {
            holder.binding.actionWhiteList.setIconResource(R.drawable.baseline_flag_24);
        } else {
            holder.binding.actionWhiteList.setIconResource(R.drawable.baseline_outlined_flag_24);
        }
        // The listener keeps the position i and flag value from this bind; a later change needs a
        // rebind to refresh them.
        holder.binding.actionWhiteList.setOnClickListener(new WhitelistClickListener(this, i, user, isWhiteListUser));

        holder.binding.name.setText(user.name);
        holder.binding.userName.setText(String.format(Locale.getDefault(), "@%s", user.user_name));
        holder.binding.description.setText(user.description);
        // Stays null for collection types in no branch below, such as WHITELIST, and that null is
        // passed on to ActionClickListener.
        ActionType actionType = null;
        if (this.collectionType == CollectionType.NONFAN ||
                this.collectionType == CollectionType.MUTUAL ||
                this.collectionType == CollectionType.HISTORY_UNFOLLOWER ||
                this.collectionType == CollectionType.INACTIVE
        ) {
            holder.binding.actionButton.setText(R.string.unfollow);
            actionType = ActionType.UNFOLLOW_ACTION;
            // In unfollow lists, active false marks the row DONE. This writes into the shared
            // TwitterUser, so the status remains after the row scrolls off and back.
            if (!user.active) {
                user.status = TwitterUser.StatusActionType.DONE;
            }
            // Only HISTORY_UNFOLLOWER rows with selected true show followAgain; other collection
            // types never change its visibility here.
            if (user.selected && collectionType == CollectionType.HISTORY_UNFOLLOWER) {
                holder.binding.followAgain.setVisibility(View.VISIBLE);
            } else {
                holder.binding.followAgain.setVisibility(View.GONE);
            }
        } else if (this.collectionType == CollectionType.FAN || this.collectionType == CollectionType.HISTORY_FOLLOWER) {
            // Mirror of the unfollow case: in follow lists an active user is marked DONE, so the
            // follow button is hidden.
            if (user.active) {
                user.status = TwitterUser.StatusActionType.DONE;
            }
            holder.binding.actionButton.setText(R.string.follow);
            actionType = ActionType.FOLLOW_ACTION;
        } else if (this.collectionType == CollectionType.MUTED) {
            holder.binding.actionButton.setText(R.string.unmute);
            actionType = ActionType.UNMUTE_ACTION;
        } else if (this.collectionType == CollectionType.BLOCKED) {
            holder.binding.actionButton.setText(R.string.unblock);
            actionType = ActionType.UNBLOCK_ACTION;
        }


        // INVISIBLE keeps the button's space so rows don't shift. Example: status ERROR shows the
        // button but disabled; any status other than PENDING, DONE or ERROR shows it enabled.
        if (user.status == TwitterUser.StatusActionType.PENDING || user.status == TwitterUser.StatusActionType.DONE) {
            holder.binding.actionButton.setVisibility(View.INVISIBLE);
        } else {
            holder.binding.actionButton.setVisibility(View.VISIBLE);
            holder.binding.actionButton.setEnabled(user.status != TwitterUser.StatusActionType.ERROR);
        }

        if (collectionType == CollectionType.NONFAN
                || collectionType == CollectionType.MUTUAL
                || collectionType == CollectionType.HISTORY_UNFOLLOWER
                || collectionType == CollectionType.WHITELIST
                || collectionType == CollectionType.INACTIVE
        ) {
            holder.binding.actionWhiteList.setVisibility(View.VISIBLE);
            // Must run after the status block because it overrides it: a whitelisted user in
            // NONFAN gets no action button even when status would show one.
            if (isWhiteListUser || collectionType == CollectionType.WHITELIST) {
                holder.binding.actionButton.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.binding.actionWhiteList.setVisibility(View.GONE);
        }

        // Attached even when the button is hidden, since visibility alone decides whether it can
        // be clicked.
        holder.binding.actionButton.setOnClickListener(new ActionClickListener(this, user, i, actionType));

        // Counts come only from the nested user object; without it both count views are removed
        // from the layout with GONE.
        if (user.user != null) {
            holder.binding.followingCount.setText(Helper.formatCount(user.user.following_count));
            holder.binding.followersCount.setText(Helper.formatCount(user.user.followers_count));
            holder.binding.followingCount.setVisibility(View.VISIBLE);
            holder.binding.followersCount.setVisibility(View.VISIBLE);
        } else {
            holder.binding.followingCount.setVisibility(View.GONE);
            holder.binding.followersCount.setVisibility(View.GONE);
        }
        if (user.user != null && user.user.verified) {
            Drawable img = AppCompatResources.getDrawable(holder.itemView.getContext(), R.drawable.verfied_blue);
            holder.binding.userName.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
        } else {
            // Clearing all drawables removes a verified badge that a recycled row may still carry
            // from an earlier bind.
            holder.binding.userName.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Rebinds only this position through onBindViewHolder, which re-reads the user's current
     * status and whitelist state.
     */
    public final void refreshItem(int position) {
        notifyItemChanged(position);
    }

    @Override
    public final int getItemCount() {
        return this.users.size();
    }

    /**
     * binding is assigned by onCreateViewHolder after construction rather than passed to the
     * constructor.
     */
    public static class AccountViewHolder extends RecyclerView.ViewHolder {
        public AdapterUserAccountBinding binding;

        public AccountViewHolder(View view) {
            super(view);
        }
    }

    public interface ActionDone {

    }

    /**
     * Both outcomes are re-posted to the main looper, so the follow-up task runs on the UI thread
     * whichever thread Action calls back on.
     */
    static class WhitelistCallback implements Action.CallBack {
        public final AccountAdapter adapter;

        public WhitelistCallback(AccountAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void onSuccess(TwitterUser twitterUser) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new AccountsTask(this, 0, twitterUser));
        }

        @Override
        public final void onError(TwitterUser twitterUser, LimitType limitType, ActionHistory actionHistory) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new AccountsLoadTask(2, this));
        }
    }

    /**
     * Same pattern for follow, unfollow, mute and block actions: success and error are each
     * wrapped in a task posted to the main looper, and onError forwards the limit type and history
     * entry unchanged.
     */
    static class ActionCallback implements Action.CallBack {
        public final AccountAdapter adapter;

        public ActionCallback(AccountAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void onSuccess(TwitterUser user) {
            new Handler(Looper.getMainLooper()).post(new UnfollowSuccessTask(this, user));
        }

        @Override
        public final void onError(TwitterUser user, LimitType limitType, ActionHistory historyEntry) {
            new Handler(Looper.getMainLooper()).post(new UnfollowErrorTask(this, user, limitType, historyEntry));
        }
    }
}
