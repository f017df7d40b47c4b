/*
 * Background loader for one page of up to 100 users of a collection, run off the main thread. It
 * looks up the stored user, fills the static follower, following and whitelist id caches in
 * TwitterHelper when they are null, and picks the id list either from history rows between two
 * dates or from the latest stored collection. It reverses the ids for descending order, cuts out
 * the page, loads the users and marks each against the follower and following caches. The result
 * is always posted to the main looper as AccountsTask type 4, which sets the view model's
 * LiveData.
 */
package today.unfollow.android.ui.accounts;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import today.unfollow.android.MainActivity;
import today.unfollow.android.entity.BaseUser;
import today.unfollow.android.helper.CollectionType;
import today.unfollow.android.helper.TwitterHelper;
import today.unfollow.android.sqlite.DBException;
import today.unfollow.android.sqlite.entities.TwitterUser;
import today.unfollow.android.sqlite.entities.User;
import today.unfollow.android.sqlite.entities.UserCollection;
import today.unfollow.android.sqlite.entities.UserHistory;

public final class UserListLoadTask implements Runnable {
    public final AccountsViewModel model;
    public final String userId;
    public final CollectionType collectionType;
    public final String order;
    public final int page;
    public final Long startTime;
    public final Long endTime;

    public UserListLoadTask(AccountsViewModel model, String userId, CollectionType collectionType, String order, int page, Long startTime, Long endTime) {
        this.model = model;
        this.userId = userId;
        this.collectionType = collectionType;
        this.order = order;
        this.page = page;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public final void run() {

        // The list starts empty, so a missing user or a database error still posts an empty list,
        // which the observer shows as no accounts.
        List list = new ArrayList<>();
        BaseUser user;

        try {
            // A database error is treated the same as a user that is not found.
            user = new User(this.model.getApplication().getApplicationContext()).findByUserId(this.userId);
        } catch (DBException e) {
            e.printStackTrace();
            user = null;
        }

        if (user != null) {

            // Get cached data to determine selection
            if (TwitterHelper.cachedFollowerIds == null) {
                try {
                    UserCollection userCollection = new UserCollection(this.model.getApplication(), CollectionType.FOLLOW)
                            .findLatestByUser(MainActivity.currentUser);
                    if (userCollection != null) {
                        TwitterHelper.cachedFollowerIds = userCollection.user_ids;
                    }
                } catch (DBException e2) {
                    e2.printStackTrace();
                }
            }
            if (TwitterHelper.cachedFollowingIds == null) {
                try {
                    UserCollection userCollection2 = new UserCollection(this.model.getApplication(), CollectionType.FOLLOWING)
                            .findLatestByUser(MainActivity.currentUser);
                    if (userCollection2 != null) {
                        TwitterHelper.cachedFollowingIds = userCollection2.user_ids;
                    }
                } catch (DBException e3) {
                    e3.printStackTrace();
                }

            }
            if (TwitterHelper.cachedWhitelistIds == null) {
                try {
                    UserCollection userCollection3 = new UserCollection(this.model.getApplication(), CollectionType.WHITELIST)
                            .findLatestByUser(MainActivity.currentUser);
                    if (userCollection3 != null) {
                        TwitterHelper.cachedWhitelistIds = userCollection3.user_ids;
                    }
                } catch (DBException e3) {
                    e3.printStackTrace();
                }

            }
            // The two history collections take their ids from dated history rows; every other
            // collection type uses the latest stored snapshot.
            if (this.collectionType == CollectionType.HISTORY_FOLLOWER || this.collectionType == CollectionType.HISTORY_UNFOLLOWER) {
                try {
                    Date date = new Date();
                    // A missing start or end becomes the current time, so with neither given the
                    // range covers only the present moment.
                    if (this.startTime != null) {
                        date = new Date(this.startTime);
                    }
                    Date date2 = new Date();
                    if (this.endTime != null) {
                        date2 = new Date(this.endTime);
                    }
                    ArrayList histories = new UserHistory(this.model.getApplication(), this.collectionType).findBetweenDatesSorted(user, date, date2, this.order);
                    if(histories!=null) {
                        long[] ids = new long[histories.size()];
                        int i = 0;
                        for (Iterator<UserHistory> it = histories.iterator(); it.hasNext(); i++) {
                            // Each history row's string user_id is parsed to a long here; a
                            // non-numeric id throws NumberFormatException, which the DBException
                            // handler does not catch.
                            ids[i] = Long.parseLong(it.next().user_id);
                        }

                        // In desc, we inverse
                        if (this.order.equalsIgnoreCase("DESC")) {
                            List<Long> reversed = Arrays.stream(ids).boxed().collect(Collectors.toList());
                            Collections.reverse(reversed);
                            ids = reversed.stream().mapToLong(Long::longValue).toArray();
                        }

                        // Start from offset, stop when array is out of size
                        int start = Math.min(ids.length, this.page * 100);
                        int end = Math.min(ids.length, start + 100);

                        // loadUsers is given only this page's ids; if it returns null, null is
                        // posted and the observer treats it as an empty page.
                        list =
                                this.model.loadUsers(user, Arrays.copyOfRange(ids, start, end));
                        if (list != null) {
                            for (TwitterUser twitterUser : (List<TwitterUser>) list) {
                                // selected marks users found in the follower cache and active
                                // marks users found in the following cache; a null cache leaves
                                // the flag as it was.
                                if (TwitterHelper.cachedFollowerIds != null) {
                                    twitterUser.selected = Arrays.stream(TwitterHelper.cachedFollowerIds).anyMatch(new UserIdMatcher(twitterUser, 3));
                                }
                                if (TwitterHelper.cachedFollowingIds != null) {
                                    twitterUser.active = Arrays.stream(TwitterHelper.cachedFollowingIds).anyMatch(new UserIdMatcher(twitterUser, 4));
                                }
                            }
                        }
                    }
                } catch (DBException e5) {
                    e5.printStackTrace();
                }
            } else {
                try {
                    UserCollection userCollection4 = new UserCollection(this.model.getApplication(), this.collectionType).findLatestByUser(user);
                    if (userCollection4 != null) {
                        // Unlike the history branch, here a null order is checked and then keeps
                        // the stored order.
                        if (this.order != null && this.order.equalsIgnoreCase("DESC")) {
                            List<Long> reversed = Arrays.stream(userCollection4.user_ids).boxed().collect(Collectors.toList());
                            Collections.reverse(reversed);
                            userCollection4.user_ids = reversed.stream().mapToLong(Long::longValue).toArray();
                        }
                        // Start from offset, stop when array is out of size
                        int start = Math.min(userCollection4.user_ids.length, this.page * 100);
                        int end = Math.min(userCollection4.user_ids.length, start + 100);
                        list = this.model.loadUsers(user, Arrays.copyOfRange(userCollection4.user_ids, start, end));
                        if (list != null) {
                            for (TwitterUser twitterUser2 : (List<TwitterUser>) list) {
                                if (TwitterHelper.cachedFollowerIds != null) {
                                    twitterUser2.selected = Arrays.stream(TwitterHelper.cachedFollowerIds).anyMatch(new UserIdMatcher(twitterUser2, 1));
                                }
                                if (TwitterHelper.cachedFollowingIds != null) {
                                    twitterUser2.active = Arrays.stream(TwitterHelper.cachedFollowingIds).anyMatch(new UserIdMatcher(twitterUser2, 2));
                                }
                            }
                        }
                    }
                } catch (DBException e5) {
                    e5.printStackTrace();
                }
            }
        }
        // Posting to the main looper is required because AccountsTask type 4 calls
        // LiveData.setValue, which must run on the main thread.
        new Handler(Looper.getMainLooper()).post(new AccountsTask(model, 4, list));
    }
}
