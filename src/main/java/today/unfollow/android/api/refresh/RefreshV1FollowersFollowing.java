/*
 * Fetches an account's complete follower and following id lists from the Twitter API page by page,
 * then turns them into stored collections, derived fan lists, change history and an unfollow
 * notification. Each page is saved as a UserFetch row linked to a RefreshWorker row, so a run
 * stopped by a rate limit or error resumes later from the saved cursor. Only after both lists are
 * complete are the pages merged into UserCollections and compared with the previous collections.
 * refreshAccount drives the whole flow and calls sendRefreshBroadcast after each page attempt and
 * at the end. It calls showNotification asynchronously once a lost follower's profile image has
 * loaded or failed to load.
 */
package today.unfollow.android.api.refresh;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.bralelor.unfollowtools.R;

import today.unfollow.android.MainActivity;
import today.unfollow.android.helper.CollectionType;
import today.unfollow.android.helper.CollectionTypeWorker;
import today.unfollow.android.helper.TwitterHelper;
import today.unfollow.android.job.RefreshFollowersFollowingWorker;
import today.unfollow.android.sqlite.DBException;
import today.unfollow.android.sqlite.entities.Account;
import today.unfollow.android.sqlite.entities.RateLimitStatusWorker;
import today.unfollow.android.sqlite.entities.RefreshWorker;
import today.unfollow.android.sqlite.entities.TwitterUser;
import today.unfollow.android.sqlite.entities.UserCollection;
import today.unfollow.android.sqlite.entities.UserFetch;
import today.unfollow.android.sqlite.entities.UserHistory;

import twitter4j.IDs;
import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

/**
 * Has only static members. refresh passes a null callback, so the callback branches in
 * refreshAccount are not reached through it.
 */
public class RefreshV1FollowersFollowing {

    /**
     * SUCCESS means both lists were fetched and processed. ERROR covers database errors, failed
     * fetches and incomplete lists. LIMIT means a rate limit scheduled a delayed retry.
     */
    public enum ErrorMessageType {
        SUCCESS,
        ERROR,
        LIMIT
    }

    public static ErrorMessageType refresh(final Context context, @NonNull final Account account) {
        return refreshAccount(context, account, null);
    }

    /**
     * Being synchronized on the class makes refreshes of any accounts run one after another, so
     * two runs never append pages to the same worker at once.
     */
    private synchronized static ErrorMessageType refreshAccount(final Context context, @NonNull final Account account, RefreshCallback callback) {
        Twitter twitterClient = TwitterHelper.getTwitter(account);
        // -1 asks the API for the first page; the API reports 0 as the next cursor once the last
        // page has been returned.
        long nextCursor = -1;
        ResponseList<User> unfollowerUsers = null;
        boolean finish = false;
        boolean hasFollowers = false, hasFollowing = false;
        // The two limit values hold seconds until the rate limit resets for the follower phase and
        // the following phase. retryAttempts counts other API failures within a phase.
        int limitNextDateSec = 0, limitFollowingSec = 0, retryAttempts = 0;
        String errorFollowers = null, errorFollowing = null;
        try {
            // An unfinished worker is reused so its saved pages and cursor carry over. A missing
            // or finished worker is replaced by a fresh row, whose id comes back from save.
            RefreshWorker refreshWorker = new RefreshWorker(context, CollectionTypeWorker.FOLLOW_FOLLOWING_V1).findByAccount(account);
            if (refreshWorker == null || refreshWorker.finished) {
                refreshWorker = new RefreshWorker();
                refreshWorker.accountId = account.id;
                refreshWorker.id = new RefreshWorker(context, CollectionTypeWorker.FOLLOW_FOLLOWING_V1).save(refreshWorker);
            }
            // If the stored fetch for this worker is marked finished, the follower list is already
            // complete and no request is made. Otherwise its nextCursor, if any, resumes paging
            // where the last run stopped.
            UserFetch userFetch = new UserFetch(context, CollectionType.FOLLOW).findByWorker(refreshWorker.id);
            if (userFetch != null && userFetch.finished) { // finish
                hasFollowers = true;
                finish = true;
            } else {
                if (userFetch != null && userFetch.nextCursor != null) {
                    nextCursor = Long.parseLong(userFetch.nextCursor);
                }
                // Each pass requests up to 5000 follower ids at the current cursor and stores them
                // as a new UserFetch row. The loop stops on the last page, on a rate limit, on a
                // non-API exception, or on an API failure after five retries.
                while (!finish) {
                    userFetch = new UserFetch(CollectionType.FOLLOW);
                    userFetch.accountId = account.id;
                    userFetch.workerId = refreshWorker.id;
                    try {
                        IDs ids = twitterClient.getFollowersIDs(Long.parseLong(account.id), nextCursor, 5000);
                        if (ids != null) {
                            userFetch.previousCursor = String.valueOf(ids.getPreviousCursor());
                            userFetch.nextCursor = String.valueOf(ids.getNextCursor());
                            nextCursor = ids.getNextCursor();
                            userFetch.count = ids.getIDs().length;
                            userFetch.ids = ids.getIDs();
                            // A next cursor of 0 marks the last page. Only then is hasFollowers
                            // set, which later decides whether merging may happen.
                            finish = ids.getNextCursor() == 0;
                            userFetch.finished = finish;
                            hasFollowers = finish;
                            new UserFetch(context, CollectionType.FOLLOW).save(userFetch);
                        }
                    } catch (TwitterException e) {
                        new UserFetch(context, CollectionType.FOLLOW).remove(userFetch);
                        // On a rate limit, the status is put at the front of the worker's
                        // rateLimits list, so the newest is first, and the worker is saved. The
                        // reset delay is kept for rescheduling. The last saved page still holds
                        // its nextCursor, which the next run resumes from.
                        if (e.exceededRateLimitation()) {
                            finish = true;
                            RateLimitStatusWorker rateLimitStatusWorker = new RateLimitStatusWorker();
                            rateLimitStatusWorker.rateLimit = new RateLimitStatusWorker.RateLimitInfo();
                            rateLimitStatusWorker.rateLimit.secondsUntilReset = e.getRateLimitStatus().getSecondsUntilReset();
                            rateLimitStatusWorker.rateLimit.resetTimeInSeconds = e.getRateLimitStatus().getResetTimeInSeconds();
                            rateLimitStatusWorker.rateLimit.limit = e.getRateLimitStatus().getLimit();
                            rateLimitStatusWorker.rateLimit.remaining = e.getRateLimitStatus().getRemaining();
                            rateLimitStatusWorker.collectionType = CollectionType.FOLLOW;
                            rateLimitStatusWorker.date = new Date();
                            if (refreshWorker.rateLimits == null)
                                refreshWorker.rateLimits = new ArrayList<>();
                            refreshWorker.rateLimits.add(0, rateLimitStatusWorker);

                            new RefreshWorker(context, CollectionTypeWorker.FOLLOW_FOLLOWING_V1).save(refreshWorker);

                            errorFollowers = e.getMessage();
                            limitNextDateSec = e.getRateLimitStatus().getSecondsUntilReset();
                        } else {
                            // Other API errors sleep five seconds and retry the same cursor.
                            // retryAttempts is not reset after a successful page, so the five
                            // retries are shared by the whole phase.
                            if (retryAttempts < 5) {
                                retryAttempts++;
                                try {
                                    Thread.sleep(5 * 1000);
                                } catch (InterruptedException errorT) {
                                    errorT.printStackTrace();
                                }
                            } else {
                                finish = true;
                                errorFollowers = e.getMessage();
                            }
                        }
                    } catch (Exception e) {
                        // Any other exception ends the phase at once, without retrying.
                        new UserFetch(context, CollectionType.FOLLOW).remove(userFetch);
                        finish = true;
                        errorFollowers = e.getMessage();
                    }
                    // Sent after every pass, failed or not, so a listening screen can refresh its
                    // progress.
                    sendRefreshBroadcast(context, account);
                }
            }
            // The loop state is reset for the following phase. This phase runs even if the
            // follower phase ended with an error or a rate limit.
            finish = false;
            retryAttempts = 0;
            nextCursor = -1;
            // Same resume logic as the follower phase, using FOLLOWING fetch rows of the same
            // worker.
            userFetch = new UserFetch(context, CollectionType.FOLLOWING).findByWorker(refreshWorker.id);
            if (userFetch != null && userFetch.finished) { // finish
                hasFollowing = true;
                finish = true;
            } else {
                if (userFetch != null && userFetch.nextCursor != null) {
                    nextCursor = Long.parseLong(userFetch.nextCursor);
                }
                while (!finish) {
                    userFetch = new UserFetch(CollectionType.FOLLOWING);
                    userFetch.accountId = account.id;
                    userFetch.workerId = refreshWorker.id;
                    try {
                        // Pages through the ids the account follows with the same cursor and retry
                        // rules as the follower loop.
                        IDs ids = twitterClient.getFriendsIDs(Long.parseLong(account.id), nextCursor, 5000);
                        if (ids != null) {
                            userFetch.previousCursor = String.valueOf(ids.getPreviousCursor());
                            userFetch.nextCursor = String.valueOf(ids.getNextCursor());
                            nextCursor = ids.getNextCursor();
                            userFetch.ids = ids.getIDs();
                            userFetch.count = ids.getIDs().length;
                            finish = ids.getNextCursor() == 0;
                            userFetch.finished = finish;
                            hasFollowing = finish;
                            new UserFetch(context, CollectionType.FOLLOWING).save(userFetch);
                        }
                    } catch (TwitterException e) {
                        new UserFetch(context, CollectionType.FOLLOWING).remove(userFetch);
                        if (e.exceededRateLimitation()) {
                            finish = true;
                            RateLimitStatusWorker rateLimitStatusWorker = new RateLimitStatusWorker();
                            rateLimitStatusWorker.rateLimit = new RateLimitStatusWorker.RateLimitInfo();
                            rateLimitStatusWorker.rateLimit.secondsUntilReset = e.getRateLimitStatus().getSecondsUntilReset();
                            rateLimitStatusWorker.rateLimit.resetTimeInSeconds = e.getRateLimitStatus().getResetTimeInSeconds();
                            rateLimitStatusWorker.rateLimit.limit = e.getRateLimitStatus().getLimit();
                            rateLimitStatusWorker.rateLimit.remaining = e.getRateLimitStatus().getRemaining();
                            rateLimitStatusWorker.collectionType = CollectionType.FOLLOWING;
                            rateLimitStatusWorker.date = new Date();
                            if (refreshWorker.rateLimits == null)
                                refreshWorker.rateLimits = new ArrayList<>();
                            refreshWorker.rateLimits.add(0, rateLimitStatusWorker);
                            new RefreshWorker(context, CollectionTypeWorker.FOLLOW_FOLLOWING_V1).save(refreshWorker);

                            errorFollowing = e.getMessage();
                            limitFollowingSec = e.getRateLimitStatus().getSecondsUntilReset();
                        } else {
                            if (retryAttempts < 5) {
                                retryAttempts++;
                                try {
                                    Thread.sleep(5 * 1000);
                                } catch (InterruptedException errorT) {
                                    errorT.printStackTrace();
                                }
                            } else {
                                finish = true;
                                errorFollowing = e.getMessage();
                            }
                        }
                    } catch (Exception e) {
                        new UserFetch(context, CollectionType.FOLLOWING).remove(userFetch);
                        finish = true;
                        errorFollowing = e.getMessage();
                    }
                    sendRefreshBroadcast(context, account);
                }
            }

            // A rate limit in either phase takes precedence over other errors. The worker is
            // rescheduled after the longer wait plus 60 seconds; for example, 120 and 300 seconds
            // give (300 + 60) * 1000 = 360000 ms. The worker stays unfinished, so the next run
            // reuses the saved pages.
            if (limitNextDateSec > 0 || limitFollowingSec > 0) {
                int delay = (Math.max(limitNextDateSec, limitFollowingSec) + 60) * 1000;
                androidx.work.Data data = new androidx.work.Data.Builder().putString("ARG_ACCOUNT_ID", account.id).build();
                // The tag carries the account id, so scheduled retries can be told apart per
                // account.
                androidx.work.OneTimeWorkRequest request = new androidx.work.OneTimeWorkRequest.Builder(RefreshFollowersFollowingWorker.class).setInputData(data).addTag("WORKER_REFRESH_FOLLOW_UNFOLLOW_LIMIT_V1" + account.id).setInitialDelay(delay, TimeUnit.MILLISECONDS).build();
                WorkManager.getInstance(context).enqueue(request);
                return ErrorMessageType.LIMIT;
            } else if ((errorFollowers != null || errorFollowing != null) && callback != null) {
                // the following error, when present, is the latest one
                callback.onError(errorFollowing != null ? errorFollowing : errorFollowers);
                return ErrorMessageType.ERROR;
            } else if (errorFollowers != null || errorFollowing != null) {
                // Without a callback, errors still return ERROR. The worker stays unfinished, so
                // completed pages are reused on the next call.
                return ErrorMessageType.ERROR;
            } else {
                // With no error recorded, both lists must have reached their last page before
                // anything is merged. Otherwise ERROR is returned and the callback reports no
                // change.
                if (!hasFollowers || !hasFollowing) {
                    if (callback != null)
                        callback.onFinished(false);
                    return ErrorMessageType.ERROR;
                }
            }

            // All follower pages of this worker are concatenated in stored order, and the result
            // replaces the stored follower collection. The old collection is read first so changes
            // can be computed below. If no pages exist, fIds stays empty and the stored collection
            // is left untouched.
            List<UserFetch> userFetches = new UserFetch(context, CollectionType.FOLLOW).findAllByWorker(refreshWorker.id);

            UserCollection userCollection = new UserCollection(context, CollectionType.FOLLOW).findByAccount(account);
            new ArrayList<Long>();
            long[] previousFollowers = null;
            if (userCollection != null)
                previousFollowers = userCollection.ids;
            long[] fIds = new long[0];
            if (userFetches != null && userFetches.size() > 0) {
                for (UserFetch userFetchNode : userFetches) {
                    if (userFetchNode.ids != null && userFetchNode.ids.length > 0)
                        fIds = TwitterHelper.concat(fIds, userFetchNode.ids);
                }

                userCollection = new UserCollection(CollectionType.FOLLOW);
                userCollection.ids = fIds;
                userCollection.accountId = account.id;
                new UserCollection(context, CollectionType.FOLLOW).save(userCollection);

                // For the account shown in the main activity, the static list in TwitterHelper is
                // replaced so open screens see the new data without reloading.
                if (account.id.equalsIgnoreCase(MainActivity.currentUserId))
                    TwitterHelper.followers = fIds;
            }
            long[] followIds = fIds;

            // The same merge for the following pages. Its previous collection is likewise kept for
            // the following and unfollowing history.
            userFetches = new UserFetch(context, CollectionType.FOLLOWING).findAllByWorker(refreshWorker.id);
            userCollection = new UserCollection(context, CollectionType.FOLLOWING).findByAccount(account);
            long[] previousFollowing = null;
            if (userCollection != null)
                previousFollowing = userCollection.ids;
            fIds = new long[0];
            if (userFetches != null && userFetches.size() > 0) {
                for (UserFetch userFetchNode : userFetches) {
                    if (userFetchNode.ids != null && userFetchNode.ids.length > 0)
                        fIds = TwitterHelper.concat(fIds, userFetchNode.ids);
                }

                userCollection = new UserCollection(CollectionType.FOLLOWING);
                userCollection.ids = fIds;
                userCollection.accountId = account.id;
                new UserCollection(context, CollectionType.FOLLOWING).save(userCollection);

                if (account.id.equalsIgnoreCase(MainActivity.currentUserId))
                    TwitterHelper.following = fIds;
            }
            long[] followingIds = fIds;

            // nonfan
            long[] fans = TwitterHelper.computeNonFans(followIds, followingIds);
            // Non-fans, fans and mutuals are derived from the two merged lists, each saved as its
            // own collection. For the current account, each is also copied to TwitterHelper. The
            // fans variable is reused for each result.
            userCollection = new UserCollection(CollectionType.NONFAN);
            userCollection.accountId = account.id;
            userCollection.ids = fans;
            new UserCollection(context, CollectionType.NONFAN).save(userCollection);

            if (account.id.equalsIgnoreCase(MainActivity.currentUserId))
                TwitterHelper.nonFans = fans;

            // fan
            fans = TwitterHelper.computeFans(followIds, followingIds);
            userCollection = new UserCollection(CollectionType.FAN);
            userCollection.accountId = account.id;
            userCollection.ids = fans;
            new UserCollection(context, CollectionType.FAN).save(userCollection);

            if (account.id.equalsIgnoreCase(MainActivity.currentUserId))
                TwitterHelper.fans = fans;

            // mutual
            fans = TwitterHelper.computeMutuals(followIds, followingIds);
            userCollection = new UserCollection(CollectionType.MUTUAL);
            userCollection.accountId = account.id;
            userCollection.ids = fans;
            new UserCollection(context, CollectionType.MUTUAL).save(userCollection);

            if (account.id.equalsIgnoreCase(MainActivity.currentUserId))
                TwitterHelper.mutuals = fans;

            fans = new long[0];

            // The ids returned by difference(previousFollowers, followIds) are recorded as
            // unfollowers. On the first refresh there is no previous collection, so no history is
            // written and no notification follows.
            if (previousFollowers != null)
                fans = TwitterHelper.difference(previousFollowers, followIds);
            long[] uniqueFollowers = fans;
            long[] unfollowerIds = uniqueFollowers;
            if (uniqueFollowers.length > 0) {
                int counter = 0;
                List<Long> followerIds = new ArrayList<>();
                for (Long followerId : uniqueFollowers) {
                    UserHistory userHistory = new UserHistory(CollectionType.HISTORY_UNFOLLOWER);
                    userHistory.accountId = account.id;
                    userHistory.userId = String.valueOf(followerId);
                    new UserHistory(context, CollectionType.HISTORY_UNFOLLOWER).save(userHistory);

                    // Every unfollower gets a history row, but only the first 99 ids are sent to
                    // the profile lookup. For example, 150 unfollowers give 150 rows and one
                    // lookup of 99 ids.
                    if (counter < 99) {
                        followerIds.add(followerId);
                    }
                    counter++;
                }
                try {
                    long[] ids = new long[followerIds.size()];
                    for (int i = 0; i < followerIds.size(); i++) {
                        ids[i] = followerIds.get(i);
                    }
                    // Returned profiles are saved as TwitterUser rows, including a serialized copy
                    // of the user. A lookup failure is rethrown unchecked, which the DBException
                    // handler does not catch, so the method exits before the worker is marked
                    // finished.
                    unfollowerUsers = twitterClient.users().lookupUsers(ids);

                    if (unfollowerUsers != null && unfollowerUsers.size() > 0) {
                        for (User user : unfollowerUsers) {
                            TwitterUser twitterUser = new TwitterUser();
                            twitterUser.serializedUser = TwitterUser.serialize(user);
                            twitterUser.id = String.valueOf(user.getId());
                            twitterUser.name = user.getName();
                            twitterUser.screenName = user.getScreenName();
                            twitterUser.description = user.getDescription();

                            new TwitterUser(context).save(twitterUser);
                        }
                    }
                } catch (TwitterException error) {
                    throw new RuntimeException(error);
                }
            }

            fans = new long[0];

            // Swapping the arguments gives the ids recorded as new followers. As above, nothing is
            // written when there is no previous collection.
            if (previousFollowers != null)
                fans = TwitterHelper.difference(followIds, previousFollowers);
            uniqueFollowers = fans;
            if (uniqueFollowers.length > 0) {
                for (Long followerId : uniqueFollowers) {
                    UserHistory userHistory = new UserHistory(CollectionType.HISTORY_FOLLOWER);
                    userHistory.accountId = account.id;
                    userHistory.userId = String.valueOf(followerId);
                    new UserHistory(context, CollectionType.HISTORY_FOLLOWER).save(userHistory);
                }
            }

            fans = new long[0];

            // The same comparison on the following lists records accounts no longer followed, and
            // then newly followed ones.
            if (previousFollowing != null)
                fans = TwitterHelper.difference(previousFollowing, followingIds);
            uniqueFollowers = fans;
            if (uniqueFollowers.length > 0) {
                for (Long followerId : uniqueFollowers) {
                    UserHistory userHistory = new UserHistory(CollectionType.HISTORY_UNFOLLOWING);
                    userHistory.accountId = account.id;
                    userHistory.userId = String.valueOf(followerId);
                    new UserHistory(context, CollectionType.HISTORY_UNFOLLOWING).save(userHistory);
                }
            }

            fans = new long[0];

            if (previousFollowing != null)
                fans = TwitterHelper.difference(followingIds, previousFollowing);
            uniqueFollowers = fans;
            if (uniqueFollowers.length > 0) {
                for (Long followerId : uniqueFollowers) {
                    UserHistory userHistory = new UserHistory(CollectionType.HISTORY_FOLLOWING);
                    userHistory.accountId = account.id;
                    userHistory.userId = String.valueOf(followerId);
                    new UserHistory(context, CollectionType.HISTORY_FOLLOWING).save(userHistory);
                }
            }

            // A notification is attempted only when the profile lookup returned users. It names
            // the first returned user, whose image Glide loads asynchronously, so the notification
            // may be posted after this method has returned.
            if (unfollowerUsers != null && unfollowerUsers.size() > 0) {
                int countDelta = -1;
                for (Long followerId : unfollowerIds) {
                    countDelta++;
                }
                // Copied into effectively final locals because the anonymous Glide target captures
                // them.
                ResponseList<User> finalUnfollowerUsers = unfollowerUsers;
                int finalCountDelta = countDelta;
                String profileImage = unfollowerUsers.get(0).getProfileImageURL();
                Glide.with(context)
                        .asBitmap()
                        .load(profileImage)
                        .into(new CustomTarget<Bitmap>() {

                            @Override
                            public void onLoadFailed(Drawable drawable) {
                                super.onLoadFailed(drawable);

                                // If the image fails to load, the notification is still posted,
                                // just without a large icon.
                                showNotification(context, account, null, finalUnfollowerUsers.get(0), finalCountDelta);
                            }

                            // This target keeps no reference to the bitmap, so there is nothing to
                            // release when it is cleared.
                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }

                            @Override
                            public void onResourceReady(Bitmap bitmapResource, Transition<? super Bitmap> transition) {
                                showNotification(context, account, bitmapResource, finalUnfollowerUsers.get(0), finalCountDelta);
                            }
                        });
            }

            // Marking the worker finished makes the next refresh create a new worker and start
            // both lists from the first page.
            refreshWorker.finished = true;
            new RefreshWorker(context, CollectionTypeWorker.FOLLOW_FOLLOWING_V1).save(refreshWorker);

        } catch (DBException e) {
            e.printStackTrace();
            return ErrorMessageType.ERROR;
        }
        // Full success reports a change to the callback and sends a final broadcast so the UI
        // reloads.
        if (callback != null) {
            callback.onFinished(true);
        }
        sendRefreshBroadcast(context, account);
        return ErrorMessageType.SUCCESS;
    }

    private static void sendRefreshBroadcast(@NonNull Context context, @NonNull Account ownerAccount) {
        // The current user id is read from the FF_TWITTER preferences. If it is missing,
        // equalsIgnoreCase(null) is false and nothing is sent.
        final String currentAccountOwnerId = context.getSharedPreferences("FF_TWITTER", 0).getString("current_user_id", null);
        if (ownerAccount.id.equalsIgnoreCase(currentAccountOwnerId)) {
            Bundle args = new Bundle();
            // Receivers of RECEIVE_REFRESH_ACTION can use this extra to tell refresh-worker
            // updates from other sources.
            args.putBoolean("ARG_REFRESH_WORKER", true);
            Intent intent = new Intent("RECEIVE_REFRESH_ACTION");
            intent.putExtras(args);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    private static void showNotification(Context context, @NonNull final Account account, Bitmap bitmapImage, User userModel, int countDelta) {
        // On Android 13 and later, nothing is posted unless the notification permission has been
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
            return;

        Intent intent = new Intent(context, MainActivity.class);
        // The account travels in the intent so MainActivity can open that account's unfollower
        // view.
        intent.putExtra("ARG_REFRESH_UNFOLLOWERS", account);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        String userID = account.id;
        // The last four characters of the account id serve as both the PendingIntent request code
        // and the notification id. Each account therefore replaces its own earlier notification;
        // for example, id 123456789 gives 6789. The id must end in at least four digits, or
        // substring or parseInt throws.
        String notifKey = userID.substring(userID.length() - 4);

        // FLAG_IMMUTABLE is used from API 23 and FLAG_ONE_SHOT below it.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, Integer.parseInt(notifKey),
                intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_ONE_SHOT);

        String message;
        // When more than one unfollower is counted, the plural string takes the count as its
        // argument; otherwise the singular string is used.
        if (countDelta > 1) {
            message = context.getString(R.string.nt_message_s, String.valueOf(countDelta));
        } else {
            message = context.getString(R.string.nt_message);
        }
        final SharedPreferences sharedPreferences = context.getSharedPreferences("FF_TWITTER", 0);

        NotificationManagerCompat nm = NotificationManagerCompat.from(context);
        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String title = userModel.getScreenName() + " " + context.getString(R.string.nt_title_custom);
        // Each account gets its own channel, keyed by "@" plus its screen name. On Android 8 and
        // later the channel is created every time; for an existing id this only refreshes its
        // name, which here is the current title.
        String CHANNEL_ID = "@" + account.user.getScreenName();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    title,
                    NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }

        // On versions before Android 8 the channel id passed to the builder is ignored.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        if (bitmapImage != null)
            mBuilder.setLargeIcon(bitmapImage);

        // Auto-cancel removes the notification when tapped. DEFAULT_ALL applies the system sound,
        // vibration and lights.
        mBuilder.setSmallIcon(R.drawable.ic_notification)
                .setTicker(message)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent)
                .setContentText("\u27a1\ufe0f" + account.user.getScreenName() + "\n" + message);

        boolean isNotifSilent = sharedPreferences.getBoolean("SET_SILENT_NOTIF", false);
        if (isNotifSilent)
            mBuilder.setVibrate(new long[]{500, 500, 500});
        mBuilder.setContentTitle(title);
        // Posting under the account key replaces any notification already shown for the same
        // account.
        nm.notify(Integer.parseInt(notifKey), mBuilder.build());
    }

    /**
     * onFinished(true) follows a full refresh, and onFinished(false) follows one where a list
     * never reached its last page. onError receives the following-phase message if present,
     * otherwise the follower-phase message.
     */
    public interface RefreshCallback {
        void onFinished(boolean hasChanged);

        void onError(String errorMessage);
    }
}
