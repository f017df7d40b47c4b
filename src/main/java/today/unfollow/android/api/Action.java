/*
 * Performs one follow, unfollow, mute, unmute, block or unblock request for a stored account, or a
 * local whitelist change. It then patches the cached user-id collections so local lists reflect
 * the change without a refetch. performAction loads the account, builds a web client from its
 * cookie, and sends the request. It records an ActionHistory entry whether or not the action
 * succeeded, reports through the callback, and broadcasts a refresh only on success. Being static
 * and synchronized, calls through here run one at a time, so their read, modify and save steps on
 * a collection do not interleave.
 */
package today.unfollow.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.socialhub.http.HttpException;
import net.socialhub.twitter.web.TwitterWebClientImpl;
import net.socialhub.twitter.web.entity.request.friendship.FriendshipRequest;

import today.unfollow.android.MainActivity;
import today.unfollow.android.entity.BaseUser;
import today.unfollow.android.helper.ActionType;
import today.unfollow.android.helper.CollectionType;
import today.unfollow.android.helper.LimitType;
import today.unfollow.android.helper.TwitterHelper;
import today.unfollow.android.sqlite.DBException;
import today.unfollow.android.sqlite.entities.ActionHistory;
import today.unfollow.android.sqlite.entities.TwitterUser;
import today.unfollow.android.sqlite.entities.User;
import today.unfollow.android.sqlite.entities.UserCollection;

public class Action {

    // Notified with the result of an action
    public interface CallBack {
        void onSuccess(TwitterUser twitterUser);
        /**
         * ah is null when the action never started, because the account lookup failed or the type
         * was null or the account had no cookie; those cases report UNKNOWN_ERROR. After a started
         * action that did not complete, ah is the saved entry and the limit is TWITTER_LIMIT.
         */
        void onError(TwitterUser twitterUser, LimitType limit, ActionHistory ah);
    }

    public enum ErrorMessageType {
        SUCCESS,
        ERROR,
        LIMIT
    }

    public static synchronized void performAction(Context context, String user_token, TwitterUser tu, ActionType action_type, Action.CallBack callback) throws DBException {
        BaseUser user = null;
        try {
            // A database error while finding the account ends the call before any request or
            // history entry.
            user = new User(context).findByUserId(user_token);
        } catch (DBException e) {
            e.printStackTrace();
            callback.onError(tu, LimitType.UNKNOWN_ERROR, null);
            return;
        }
        if (action_type == null) {
            callback.onError(tu, LimitType.UNKNOWN_ERROR, null);
            return;
        }
        // Only a stored account that has a cookie can act, since the web client below is built
        // from that cookie.
        if (user == null || user.cookie == null) {
            callback.onError(tu, LimitType.UNKNOWN_ERROR, null);
            return;
        }

        TwitterWebClientImpl web = new TwitterWebClientImpl(user.cookie);
        // The entry starts not done and is set done only after the whole branch below finishes
        // without an HttpException.
        ActionHistory ah = new ActionHistory(action_type);
        ah.setAccount_id(user_token);
        ah.setUser(tu.getUser());
        ah.setAction_done(false);
        try {
            if (action_type == ActionType.FOLLOW_ACTION) {
                // Every remote branch builds the request the same way, passing the target's id
                // through b. Only the method called on web.b() differs: l to follow, o to
                // unfollow, m to mute, p to unmute, k to block and n to unblock.
                FriendshipRequest fr = FriendshipRequest.c()
                        .b(tu.getUser_id())
                        .a();
                // The remote call comes first. If it throws HttpException, none of the cache
                // updates in this branch run.
                web.b().l(fr);
                // Cache following
                UserCollection cache_following = new UserCollection(context, CollectionType.FOLLOWING).findLatestByUser(user);
                // Each cache update works the same way: box the stored id array into a List<Long>
                // for contains, add and remove, then rebuild the array with mapToLong before
                // saving.
                List<Long> cached_following = Arrays.stream(cache_following.getUser_ids()).boxed().collect(Collectors.toList());
                if (!cached_following.contains(Long.parseLong(tu.getUser_id()))) {
                    cached_following.add(Long.parseLong(tu.getUser_id()));
                    cache_following.setUser_ids(cached_following.stream().mapToLong(l -> l).toArray());
                    // The in-memory copy is refreshed only when the acting account is the current
                    // user; the compare ignores case.
                    if (MainActivity.currentUser.userId.compareToIgnoreCase(user_token) == 0) {
                        TwitterHelper.cachedFollowingIds = cache_following.getUser_ids();
                    }
                    new UserCollection(context, CollectionType.FOLLOWING).save(cache_following);
                }

                // Cache Fans
                UserCollection cache_fans = new UserCollection(context, CollectionType.FAN).findLatestByUser(user);
                List<Long> cached_fans = Arrays.stream(cache_fans.getUser_ids()).boxed().collect(Collectors.toList());
                // A followed fan becomes a mutual, any other followed user a nonfan.
                boolean is_fan = cached_fans.contains(Long.parseLong(tu.getUser_id()));
                if (is_fan) {
                    // parseLong returns a primitive long, which cannot narrow to int, so this call
                    // boxes it and resolves to remove(Object). It removes by value, not by index.
                    cached_fans.remove(Long.parseLong(tu.getUser_id()));
                    cache_fans.setUser_ids(cached_fans.stream().mapToLong(l -> l).toArray());
                    new UserCollection(context, CollectionType.FAN).save(cache_fans);
                }

                // Cache Mutuals
                UserCollection cache_mutual = new UserCollection(context, CollectionType.MUTUAL).findLatestByUser(user);
                List<Long> cached_mutual = Arrays.stream(cache_mutual.getUser_ids()).boxed().collect(Collectors.toList());
                // is_fan was taken before the fan list was saved, so it still reflects the fan
                // state from before the follow.
                if (is_fan && !cached_mutual.contains(Long.parseLong(tu.getUser_id()))) {
                    cached_mutual.add(Long.parseLong(tu.getUser_id()));
                    cache_mutual.setUser_ids(cached_mutual.stream().mapToLong(l -> l).toArray());
                    new UserCollection(context, CollectionType.MUTUAL).save(cache_mutual);
                }

                // Cache Nonfans
                UserCollection cache_nonfans = new UserCollection(context, CollectionType.NONFAN).findLatestByUser(user);
                List<Long> cached_nonfans = Arrays.stream(cache_nonfans.getUser_ids()).boxed().collect(Collectors.toList());
                if (!is_fan && !cached_nonfans.contains(Long.parseLong(tu.getUser_id()))) {
                    cached_nonfans.add(Long.parseLong(tu.getUser_id()));
                    cache_nonfans.setUser_ids(cached_nonfans.stream().mapToLong(l -> l).toArray());
                    new UserCollection(context, CollectionType.NONFAN).save(cache_nonfans);
                }
            } else if (action_type == ActionType.UNFOLLOW_ACTION) {
                FriendshipRequest fr = FriendshipRequest.c()
                        .b(tu.getUser_id())
                        .a();
                web.b().o(fr);
                // Cache Following
                UserCollection cache_following = new UserCollection(context, CollectionType.FOLLOWING).findLatestByUser(user);
                List<Long> cached_following = Arrays.stream(cache_following.getUser_ids()).boxed().collect(Collectors.toList());
                // Unfollowing removes the id from following, nonfans and mutuals. For example,
                // with mutuals [7] and fans [5], unfollowing 7 leaves mutuals [] and fans [5, 7].
                if (cached_following.contains(Long.parseLong(tu.getUser_id()))) {
                    cached_following.remove(Long.parseLong(tu.getUser_id()));
                    cache_following.setUser_ids(cached_following.stream().mapToLong(l -> l).toArray());
                    if (MainActivity.currentUser.userId.compareToIgnoreCase(user_token) == 0) {
                        TwitterHelper.cachedFollowingIds = cache_following.getUser_ids();
                    }
                    new UserCollection(context, CollectionType.FOLLOWING).save(cache_following);
                }

                //Cache Nonfans
                UserCollection cache_nonfans = new UserCollection(context, CollectionType.NONFAN).findLatestByUser(user);
                List<Long> cached_nonfans = Arrays.stream(cache_nonfans.getUser_ids()).boxed().collect(Collectors.toList());
                if (cached_nonfans.contains(Long.parseLong(tu.getUser_id()))) {
                    cached_nonfans.remove(Long.parseLong(tu.getUser_id()));
                    cache_nonfans.setUser_ids(cached_nonfans.stream().mapToLong(l -> l).toArray());
                    new UserCollection(context, CollectionType.NONFAN).save(cache_nonfans);
                }

                // Cache mutuals
                UserCollection cache_mutual = new UserCollection(context, CollectionType.MUTUAL).findLatestByUser(user);
                List<Long> cached_mutual = Arrays.stream(cache_mutual.getUser_ids()).boxed().collect(Collectors.toList());
                if (cached_mutual.contains(Long.parseLong(tu.getUser_id()))) {
                    cached_mutual.remove(Long.parseLong(tu.getUser_id()));
                    cache_mutual.setUser_ids(cached_mutual.stream().mapToLong(l -> l).toArray());
                    new UserCollection(context, CollectionType.MUTUAL).save(cache_mutual);

                    // An unfollowed mutual still follows the account: a fan
                    UserCollection cache_fans = new UserCollection(context, CollectionType.FAN).findLatestByUser(user);
                    List<Long> cached_fans = Arrays.stream(cache_fans.getUser_ids()).boxed().collect(Collectors.toList());
                    if (!cached_fans.contains(Long.parseLong(tu.getUser_id()))) {
                        cached_fans.add(Long.parseLong(tu.getUser_id()));
                        cache_fans.setUser_ids(cached_fans.stream().mapToLong(l -> l).toArray());
                        new UserCollection(context, CollectionType.FAN).save(cache_fans);
                    }
                }

            } else if (action_type == ActionType.MUTE_ACTION) {
                FriendshipRequest fr = FriendshipRequest.c()
                        .b(tu.getUser_id())
                        .a();
                web.b().m(fr);
                // Cache muted
                UserCollection cache_muted = new UserCollection(context, CollectionType.MUTED).findLatestByUser(user);
                List<Long> cached_muted = Arrays.stream(cache_muted.getUser_ids()).boxed().collect(Collectors.toList());
                // The duplicate check keeps each id at most once, so muting a user already cached
                // as muted writes nothing.
                if (!cached_muted.contains(Long.parseLong(tu.getUser_id()))) {
                    cached_muted.add(Long.parseLong(tu.getUser_id()));
                    cache_muted.setUser_ids(cached_muted.stream().mapToLong(l -> l).toArray());
                    new UserCollection(context, CollectionType.MUTED).save(cache_muted);
                }

            } else if (action_type == ActionType.UNMUTE_ACTION) {
                FriendshipRequest fr = FriendshipRequest.c()
                        .b(tu.getUser_id())
                        .a();
                web.b().p(fr);

                // Cache muted
                UserCollection cache_muted = new UserCollection(context, CollectionType.MUTED).findLatestByUser(user);
                List<Long> cached_muted = Arrays.stream(cache_muted.getUser_ids()).boxed().collect(Collectors.toList());
                // The collection is saved only when the id was present, so an unmute of an
                // uncached id changes nothing locally.
                if (cached_muted.contains(Long.parseLong(tu.getUser_id()))) {
                    cached_muted.remove(Long.parseLong(tu.getUser_id()));
                    cache_muted.setUser_ids(cached_muted.stream().mapToLong(l -> l).toArray());
                    new UserCollection(context, CollectionType.MUTED).save(cache_muted);
                }

            } else if (action_type == ActionType.BLOCK_ACTION) {
                 FriendshipRequest fr = FriendshipRequest.c()
                        .b(tu.getUser_id())
                        .a();
                web.b().k(fr);
                // Cache blocked
                 UserCollection cache_blocked = new UserCollection(context, CollectionType.BLOCKED).findLatestByUser(user);
                 List<Long> cached_blocked = Arrays.stream(cache_blocked.getUser_ids()).boxed().collect(Collectors.toList());
                 // The same add-if-absent rule as mute, on the blocked collection.
                 if (!cached_blocked.contains(Long.parseLong(tu.getUser_id()))) {
                     cached_blocked.add(Long.parseLong(tu.getUser_id()));
                     cache_blocked.setUser_ids(cached_blocked.stream().mapToLong(l -> l).toArray());
                     new UserCollection(context, CollectionType.BLOCKED).save(cache_blocked);
                 }

            } else if (action_type == ActionType.UNBLOCK_ACTION) {
                FriendshipRequest fr = FriendshipRequest.c()
                        .b(tu.getUser_id())
                        .a();
                web.b().n(fr);

                // Cache blocked
                UserCollection cache_blocked = new UserCollection(context, CollectionType.BLOCKED).findLatestByUser(user);
                List<Long> cached_blocked = Arrays.stream(cache_blocked.getUser_ids()).boxed().collect(Collectors.toList());
                if (cached_blocked.contains(Long.parseLong(tu.getUser_id()))) {
                    cached_blocked.remove(Long.parseLong(tu.getUser_id()));
                    cache_blocked.setUser_ids(cached_blocked.stream().mapToLong(l -> l).toArray());
                    new UserCollection(context, CollectionType.BLOCKED).save(cache_blocked);
                }

            } else if (action_type == ActionType.REMOVE_WHITELIST_ACTION) {
                // Cache whitelist
                UserCollection cache_whitelist = new UserCollection(context, CollectionType.WHITELIST).findLatestByUser(user);
                List<Long> cached_whitelist = Arrays.stream(cache_whitelist.getUser_ids()).boxed().collect(Collectors.toList());
                if (cached_whitelist.contains(Long.parseLong(tu.getUser_id()))) {
                    cached_whitelist.remove(Long.parseLong(tu.getUser_id()));
                    cache_whitelist.setUser_ids(cached_whitelist.stream().mapToLong(l -> l).toArray());
                    if (MainActivity.currentUser.userId.compareToIgnoreCase(user_token) == 0) {
                        TwitterHelper.cachedWhitelistIds = cache_whitelist.getUser_ids();
                    }
                    new UserCollection(context, CollectionType.WHITELIST).save(cache_whitelist);
                }
            } else if (action_type == ActionType.ADD_WHITELIST_ACTION) {
                // Cache whitelist
                UserCollection cache_whitelist = new UserCollection(context, CollectionType.WHITELIST).findLatestByUser(user);
                List<Long> cached_whitelist;
                // Only adding to the whitelist handles the case where no collection is stored yet;
                // it starts one with an empty id array tied to this account id.
                if (cache_whitelist == null) {
                    cached_whitelist = new ArrayList<>();
                    cache_whitelist = new UserCollection(CollectionType.WHITELIST);
                    cache_whitelist.setUser_ids(new long[0]);
                    cache_whitelist.setAccount_id(user_token);
                } else  {
                    cached_whitelist = Arrays.stream(cache_whitelist.getUser_ids()).boxed().collect(Collectors.toList());
                }
                if (!cached_whitelist.contains(Long.parseLong(tu.getUser_id()))) {
                    cached_whitelist.add(Long.parseLong(tu.getUser_id()));
                    cache_whitelist.setUser_ids(cached_whitelist.stream().mapToLong(l -> l).toArray());
                    if (MainActivity.currentUser.userId.compareToIgnoreCase(user_token) == 0) {
                        TwitterHelper.cachedWhitelistIds = cache_whitelist.getUser_ids();
                    }
                    new UserCollection(context, CollectionType.WHITELIST).save(cache_whitelist);
                }
            }
            ah.setAction_done(true);
        }  catch (HttpException e) {
            // Only an HttpException is caught here; a whitelist branch makes no remote call, so it
            // completes as done unless something else is thrown.
            ah.setAction_done(false);
            e.printStackTrace();
        }
        try {
            // History is saved for both done and failed actions. A save failure is only logged and
            // does not change what the callback is told.
            new ActionHistory(context, action_type).saveHistory(ah);
        } catch (DBException e) {
            e.printStackTrace();
        }

        // The outcome follows the done flag alone.
        if (callback != null && ah.isAction_done()) {
            callback.onSuccess(tu);
        } else if (callback != null) {
            callback.onError(tu, LimitType.TWITTER_LIMIT, ah);
        }
        // The app-local broadcast RECEIVE_REFRESH_ACTION, with ARG_REFRESH_MENU set to true, is
        // sent only after a done action, and after the callback has run.
        if (ah.isAction_done()) {
            Bundle args = new Bundle();
            args.putBoolean("ARG_REFRESH_MENU", true);
            Intent nav_intent = new Intent("RECEIVE_REFRESH_ACTION");
            nav_intent.putExtras(args);
            LocalBroadcastManager.getInstance(context).sendBroadcast(nav_intent);
        }
    }

}
