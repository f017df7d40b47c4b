/*
 * Runs one follower and following refresh for an account, pages through both id lists, stores each
 * page and then rebuilds the saved collections and history from them. A RefreshWorker record ties
 * the run's pages together: followers are fetched first, then following, and each list restarts
 * from the last stored cursor when its fetch is unfinished. If either pass records a wait time,
 * the run schedules a periodic retry and returns LIMIT. Otherwise it returns ERROR unless both
 * lists reached their last page. After full success it writes collections and history rows, may
 * post an unfollower notification and broadcasts the refresh.
 */
package today.unfollow.android.api.refresh;

import android.Manifest;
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
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;


import net.bralelor.unfollowtools.R;
import net.socialhub.http.HttpException;
import net.socialhub.twitter.web.TwitterWebClientImpl;
import net.socialhub.twitter.web.entity.request.user.GetUsersV1Request;
import net.socialhub.twitter.web.entity.response.v1.IdsRoot;
import net.socialhub.twitter.web.utility.EndPoints;

import today.unfollow.android.MainActivity;
import today.unfollow.android.entity.BaseUser;
import today.unfollow.android.helper.CollectionType;
import today.unfollow.android.helper.CollectionTypeWorker;
import today.unfollow.android.helper.Helper;
import today.unfollow.android.helper.NotificationHelper;
import today.unfollow.android.helper.TwitterHelper;
import today.unfollow.android.job.RefreshFollowersFollowingWorker;
import today.unfollow.android.sqlite.DBException;
import today.unfollow.android.sqlite.entities.NextScheduleStatusWorker;
import today.unfollow.android.sqlite.entities.RateLimitStatusWorker;
import today.unfollow.android.sqlite.entities.TwitterUser;
import today.unfollow.android.sqlite.entities.UserCollection;
import today.unfollow.android.sqlite.entities.UserFetch;
import today.unfollow.android.sqlite.entities.UserHistory;

/**
 * Holds only static members, so callers use it without an instance; the refresh method is also
 * synchronized on the class, so concurrent refreshes in one process run one at a time, even for
 * different accounts.
 */
public class RefreshFollowersFollowingV1 {

    /**
     * Posts the unfollower notification for one account, with the given avatar or none when
     * resource is null; it does nothing when Android 13 or later lacks the notification
     * permission.
     */
    public static void showRefreshNotification(Context context, BaseUser baseUser, Bitmap resource, TwitterUser.User user, int totalUnfollowed) {
        // Below Android 13 there is no runtime notification permission, so the check is skipped
        // there and the notification always goes out.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) || (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)) {
            String notificationDescription;
            String notificationTitle;

            Intent i = new Intent(context, MainActivity.class);
            Bundle bundle = new Bundle();
            // Puts the refreshed account's id into the extras, so tapping the notification opens
            // MainActivity for that account.
            bundle.putString("ARG_REFRESH_UNFOLLOWERS", baseUser.userId);
            i.putExtras(bundle);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The request code is the last four characters of the user id parsed as an int, e.g.
            // "123456789" gives 6789; an id shorter than four characters or ending in non-digits
            // throws here.
            PendingIntent contentIntent = PendingIntent.getActivity(context, Integer.parseInt(baseUser.userId.substring(baseUser.userId.length()-4)),
                    i,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE
            );
            // totalUnfollowed counts the unfollowers beyond the first one named in the title, so
            // the plural message is used only from three unfollowers on (count 2 or more).
            if (totalUnfollowed > 1) {
                notificationDescription = context.getString(R.string.nt_message_s, String.valueOf(totalUnfollowed));
            } else {
                notificationDescription = context.getString(R.string.nt_message);
            }
            SharedPreferences sPref = context.getSharedPreferences("UNFOLLOW_TODAY_PREF", Context.MODE_PRIVATE);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationTitle = user.user_name+" "+context.getString(R.string.nt_title_custom);
            // One channel per account, keyed by "@" plus the screen name, so each account's
            // notifications can be managed separately.
            String channelId = "@"+baseUser.account.getScreenName();
            // Channels exist only from Android 8; creating an already existing channel id again
            // does not make a duplicate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = NotificationHelper.createChannel(channelId, notificationTitle);
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(notificationChannel);
            }
            NotificationCompat.Builder nt = new NotificationCompat.Builder(context, channelId);

            if (resource != null)
                nt.setLargeIcon(resource);
            nt.setSmallIcon(R.drawable.ic_notification);
            nt.setTicker(notificationDescription);
            nt.setWhen(System.currentTimeMillis());
            // Auto-cancel removes the notification once it is tapped, which fits the one-shot
            // PendingIntent.
            nt.setAutoCancel(true);
            nt.setDefaults(Notification.DEFAULT_ALL);
            nt.setContentIntent(contentIntent);
            String notificationText = "➡️"+baseUser.account.getScreenName()+"\n"+notificationDescription;
            nt.setContentText(notificationText);

            if (sPref.getBoolean("SET_SILENT_NOTIF", false))
                nt.setVibrate(new long[] { 500, 500, 500});

            nt.setContentTitle(notificationTitle);
            // Uses the same four-digit number as the PendingIntent, so a newer notification for
            // the same account replaces the older one instead of stacking.
            notificationManager.notify(Integer.parseInt(baseUser.userId.substring(baseUser.userId.length()-4)), nt.build());
        }
    }

    /**
     * Returns LIMIT when a retry was scheduled, ERROR on any database failure, stored error or
     * unfinished list, and SUCCESS only after both lists were fully fetched and all collections
     * and history were saved.
     */
    public synchronized static RefreshFollowersFollowing.ErrorMessageType refreshFollowersAndFollowing(Context context, BaseUser user) {
        EndPoints.a(context);

        RefreshWorker refreshWorker;
        try {
            // Reuses the latest worker record for this account, so pages saved by an earlier
            // interrupted run stay linked to this run.
            refreshWorker = new RefreshWorker(context, CollectionTypeWorker.FOLLOW_FOLLOWING).findLatestByUser(user);
            // A finished or missing record starts a new fetch cycle; its generated id becomes the
            // fetch_work_id for every page saved below.
            if (refreshWorker == null || refreshWorker.isWorkFinished(context, CollectionTypeWorker.FOLLOW_FOLLOWING)) {
                refreshWorker = new RefreshWorker();
                refreshWorker.account_id = user.userId;
                refreshWorker.id = new RefreshWorker(context, CollectionTypeWorker.FOLLOW_FOLLOWING).upsert(refreshWorker);
            }
        } catch (DBException e) {
            e.printStackTrace();
            return RefreshFollowersFollowing.ErrorMessageType.ERROR;
        }

        String errorMessage = null;
        // followers

        int second_until_reset_followers = 0;
        // Counts non-limit HTTP failures across all pages of the followers list, not per page,
        // because it is not reset after a successful page.
        int retryCount = 0;

        boolean followersDataEnd = false;
        boolean followingDataEnd = false;

        String lastCursorFollowers = null;
        String lastCursorFollowing = null;

        try {
            // Looks up the newest saved followers page for this worker; a page marked finished
            // means the list is complete and is not fetched again.
            UserFetch userFetch = new UserFetch(context, CollectionType.FOLLOW).findLatestWithDataByFetchWorkId(refreshWorker.id);
            if (userFetch == null || !userFetch.fetch_work_finished) {
                // Resuming starts from the stored next_token; with no stored page the cursor stays
                // null and paging starts from the beginning.
                lastCursorFollowers = userFetch != null ? userFetch.next_token : null;
                boolean hasMoreResult = true;
                while (hasMoreResult){
                    UserFetch models = new UserFetch(CollectionType.FOLLOW);
                    models.account_id = user.userId;
                    models.fetch_work_id = refreshWorker.id;
                    // A new client is built from the account's cookie on each loop pass.
                    TwitterWebClientImpl c = new TwitterWebClientImpl(user.cookie);

                    try {
                        GetUsersV1Request.GetUsersRequestBuilder requestBuilder = new GetUsersV1Request.GetUsersRequestBuilder();
                        requestBuilder.c = lastCursorFollowers;
                        requestBuilder.b = 5000;
                        requestBuilder.a = user.userId;
                        GetUsersV1Request request = requestBuilder.a();

                        IdsRoot idsRoot = c.a().m(request).a;

                        // A response without ids saves nothing and ends the pass; the list stays
                        // unfinished, so the run ends in ERROR.
                        if (idsRoot != null && idsRoot.ids != null) {
                            models.user_ids = new long[idsRoot.ids.size()];
                            Iterator<String> it = idsRoot.ids.iterator();

                            int i = 0;
                            while (it.hasNext()) {
                                // A non-numeric id throws NumberFormatException, which the generic
                                // catch below turns into an error that ends this pass.
                                models.user_ids[i] = Long.parseLong(it.next());
                                i++;
                            }
                            lastCursorFollowers = idsRoot.next_cursor_str;
                            models.previous_token = idsRoot.previous_cursor_str;

                            models.next_token = lastCursorFollowers;
                            models.result_count = idsRoot.ids.size();
                            // A next_cursor of 0 marks the last page; that flag is stored on the
                            // page so a later run knows the list is complete.
                            followersDataEnd = idsRoot.next_cursor == 0;
                            models.fetch_work_finished = followersDataEnd;

                            if (followersDataEnd) {
                                hasMoreResult = false;
                            }
                            // Each page is saved as its own row under the worker id; the rows are
                            // merged only after both lists are done.
                            new UserFetch(context, CollectionType.FOLLOW).save(models);
                        } else {
                            hasMoreResult = false;
                        }
                    } catch (HttpException e) {
                        // Every HTTP failure is broadcast with the current retry count, including
                        // failures that are retried.
                        TwitterHelper.broadcastTwitterError(context, user, retryCount, e);
                        // When e.a() is non-null and its w flag is set, the loop stops at once and
                        // records a wait time instead of retrying.
                        if ((e.a() != null) && e.a().w) {
                            hasMoreResult = false;
                            RateLimitStatusWorker rateLimitStatusWorker = new RateLimitStatusWorker();

                            RateLimitStatusWorker.RateLimit rateLimit = new RateLimitStatusWorker.RateLimit();
                            // Seconds left until the reset time v, measured from now in epoch
                            // seconds; e.g. v = 1000900 with now = 1000000 gives 900.
                            rateLimit.second_until_reset = (int) (e.a().v - new Date().getTime() / 1000);
                            rateLimit.reset_time_in_seconds = (int) e.a().v;
                            rateLimit.limit = (int) e.a().t;
                            rateLimit.remaining = (int) e.a().u;

                            rateLimitStatusWorker.rate_limit_status = rateLimit;
                            rateLimitStatusWorker.type = CollectionType.FOLLOW;
                            rateLimitStatusWorker.created_at = new Date();
                            if (refreshWorker.rate_limit_status_worker_list == null) {
                                refreshWorker.rate_limit_status_worker_list = new ArrayList<>();
                            }
                            // Inserted at index 0, so the list stays newest first.
                            refreshWorker.rate_limit_status_worker_list.add(0, rateLimitStatusWorker);
                            // Saved right away, so the rate-limit entry survives even if a later
                            // step returns early.
                            new RefreshWorker(context, CollectionTypeWorker.FOLLOW_FOLLOWING).upsert(refreshWorker);
                            errorMessage = e.getMessage();
                            // A positive value here makes the run schedule a retry and return
                            // LIMIT.
                            second_until_reset_followers = rateLimit.second_until_reset;
                        } else {
                            // Allows up to five retries, 5 seconds apart; the sixth failure of
                            // this list stores the error and ends the pass.
                            if (retryCount < 5) {
                                retryCount++;
                                try {
                                    Thread.sleep(5000);
                                } catch (InterruptedException interruptedException) {
                                    interruptedException.printStackTrace();
                                }
                            } else {
                                errorMessage = e.getMessage();
                                hasMoreResult = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorMessage = e.getMessage();
                        hasMoreResult = false;
                    }

                    // These broadcasts and the random 500 to 999 ms pause run after every pass,
                    // including failed ones, which spaces out successive requests.
                    broadcastRefreshIfCurrentUser(context, user);
                    try {
                        TimeUnit.MILLISECONDS.sleep(ThreadLocalRandom.current().nextInt(500, 1000));
                    } catch (InterruptedException ignored) {
                    }
                    sendTwitterRefreshBroadcast(context);
                }
            }
            else {
                // The list already finished under this worker, so it counts as complete without
                // any request.
                followersDataEnd = true;
            }
        } catch (DBException e) {
            e.printStackTrace();
            return RefreshFollowersFollowing.ErrorMessageType.ERROR;
        }

        // following
        int second_until_reset_following;
        try {
            UserFetch userFetch = new UserFetch(context, CollectionType.FOLLOWING).findLatestWithDataByFetchWorkId(refreshWorker.id);
            // Same resume and paging rules as the followers pass, using FOLLOWING pages and their
            // own cursor.
            if (userFetch == null || !userFetch.fetch_work_finished) {
                lastCursorFollowing = userFetch != null ? userFetch.next_token : null;
                boolean hasMoreResult = true;
                second_until_reset_following = 0;
                // Retries are counted afresh for this list, so failures in the followers pass do
                // not use up its five retries.
                retryCount = 0;
                while (hasMoreResult){
                    UserFetch models = new UserFetch(CollectionType.FOLLOWING);
                    models.account_id = user.userId;
                    models.fetch_work_id = refreshWorker.id;
                    TwitterWebClientImpl c = new TwitterWebClientImpl(user.cookie);

                    try {
                        GetUsersV1Request.GetUsersRequestBuilder requestBuilder = new GetUsersV1Request.GetUsersRequestBuilder();
                        requestBuilder.c = lastCursorFollowing;
                        requestBuilder.b = 5000;
                        requestBuilder.a = user.userId;
                        GetUsersV1Request request = requestBuilder.a();

                        IdsRoot idsRoot = c.a().n(request).a;

                        if (idsRoot != null && idsRoot.ids != null) {
                            models.user_ids = new long[idsRoot.ids.size()];
                            Iterator<String> it = idsRoot.ids.iterator();

                            int i = 0;
                            while (it.hasNext()) {
                                models.user_ids[i] = Long.parseLong(it.next());
                                i++;
                            }
                            lastCursorFollowing = idsRoot.next_cursor_str;
                            models.previous_token = idsRoot.previous_cursor_str;

                            models.next_token = lastCursorFollowing;
                            models.result_count = idsRoot.ids.size();
                            followingDataEnd = idsRoot.next_cursor == 0;
                            models.fetch_work_finished = followingDataEnd;
                            if (followingDataEnd) {
                                hasMoreResult = false;
                            }
                            new UserFetch(context, CollectionType.FOLLOWING).save(models);
                        } else {
                            hasMoreResult = false;
                        }
                    } catch (HttpException e) {
                        TwitterHelper.broadcastTwitterError(context, user, retryCount, e);
                        if ((e.a() != null) && e.a().w) {
                            hasMoreResult = false;
                            RateLimitStatusWorker rateLimitStatusWorker = new RateLimitStatusWorker();

                            RateLimitStatusWorker.RateLimit rateLimit = new RateLimitStatusWorker.RateLimit();
                            rateLimit.second_until_reset = (int) (e.a().v - new Date().getTime() / 1000);
                            rateLimit.reset_time_in_seconds = (int) e.a().v;
                            rateLimit.limit = (int) e.a().t;
                            rateLimit.remaining = (int) e.a().u;

                            rateLimitStatusWorker.rate_limit_status = rateLimit;
                            rateLimitStatusWorker.type = CollectionType.FOLLOWING;
                            rateLimitStatusWorker.created_at = new Date();
                            if (refreshWorker.rate_limit_status_worker_list == null) {
                                refreshWorker.rate_limit_status_worker_list = new ArrayList<>();
                            }
                            refreshWorker.rate_limit_status_worker_list.add(0, rateLimitStatusWorker);
                            new RefreshWorker(context, CollectionTypeWorker.FOLLOW_FOLLOWING).upsert(refreshWorker);
                            errorMessage = e.getMessage();
                            second_until_reset_following = rateLimit.second_until_reset;
                        } else {
                            if (retryCount < 5) {
                                retryCount++;
                                try {
                                    Thread.sleep(5000);
                                } catch (InterruptedException interruptedException) {
                                    interruptedException.printStackTrace();
                                }
                            } else {
                                errorMessage = e.getMessage();
                                hasMoreResult = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorMessage = e.getMessage();
                        hasMoreResult = false;
                    }

                    broadcastRefreshIfCurrentUser(context, user);
                    try {
                        TimeUnit.MILLISECONDS.sleep(ThreadLocalRandom.current().nextInt(500, 1000));
                    } catch (InterruptedException ignored) {
                    }
                    sendTwitterRefreshBroadcast(context);
                }
            }
            else {
                // Marked complete, with no wait time, because this worker's following list was
                // already finished.
                followingDataEnd = true;
                second_until_reset_following = 0;
            }
        } catch (DBException e) {
            e.printStackTrace();
            return RefreshFollowersFollowing.ErrorMessageType.ERROR;
        }

        try {
            // A wait time from either list takes priority over every other result, so a limited
            // run never rebuilds collections.
            if ((second_until_reset_followers > 0) || (second_until_reset_following > 0)) {
                int interval_seconds = Math.max(second_until_reset_followers, second_until_reset_following);
                // The longer wait wins and is raised to at least 15 minutes, e.g. 120 s becomes
                // 900 s and the repeat interval 1200 s.
                if (interval_seconds < 15*60) { //at least 15 minutes
                    interval_seconds = 15*60;
                }

                int repeat_interval_seconds = interval_seconds + (5*60); //add 5 minutes of delay before requesting again

                String uniqueWorkName = "WORKER_REFRESH_FOLLOW_UNFOLLOW"+user.userId;

                Data data = new Data.Builder()
                        .putString("ARG_ACCOUNT_ID", user.userId)
                        .build();

                Constraints.Builder constraintsBuilder = new Constraints.Builder();
                constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
                Constraints constraints = constraintsBuilder.build();

                // Five-minute flex window, so each run may start in the last five minutes of every
                // period; the work needs a connected network.
                PeriodicWorkRequest periodicTask = new PeriodicWorkRequest.Builder(RefreshFollowersFollowingWorker.class,
                        repeat_interval_seconds, TimeUnit.SECONDS,
                        5, TimeUnit.MINUTES
                        )
                        .addTag(uniqueWorkName)
                        .setConstraints(constraints)
                        .setInputData(data)
                        .build();

                // REPLACE drops any earlier periodic work with this account's name, so each
                // account has at most one scheduled retry.
                WorkManager.getInstance(context)
                        .enqueueUniquePeriodicWork(uniqueWorkName, ExistingPeriodicWorkPolicy.REPLACE, periodicTask);


                // Records the expected window, from now plus the interval to now plus the repeat
                // interval, newest first on the worker.
                NextScheduleStatusWorker scheduleStatusWorker = new NextScheduleStatusWorker();
                scheduleStatusWorker.created_at = new Date();
                scheduleStatusWorker.type = CollectionTypeWorker.FOLLOW_FOLLOWING;
                scheduleStatusWorker.next_schedule = new NextScheduleStatusWorker.NextSchedule();
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.SECOND, interval_seconds);
                scheduleStatusWorker.next_schedule.start_date = cal.getTime();
                Calendar cal2 = Calendar.getInstance();
                cal2.add(Calendar.SECOND, repeat_interval_seconds);
                scheduleStatusWorker.next_schedule.end_date = cal2.getTime();

                if (refreshWorker.next_schedule_status_worked_list == null) {
                    refreshWorker.next_schedule_status_worked_list = new ArrayList<>();
                }
                refreshWorker.next_schedule_status_worked_list.add(0, scheduleStatusWorker);
                new RefreshWorker(context, scheduleStatusWorker.type).upsert(refreshWorker);

                return RefreshFollowersFollowing.ErrorMessageType.LIMIT;
            }

            // Any stored error fails the run, even when one list finished.
            if (errorMessage != null) {
                return RefreshFollowersFollowing.ErrorMessageType.ERROR;
            }

            // Covers passes that ended on an empty response without an error; nothing is rebuilt
            // until both lists are complete.
            if (!followersDataEnd || !followingDataEnd) {
                return RefreshFollowersFollowing.ErrorMessageType.ERROR;
            }

            long[] cachedFollowers = null;
            long[] cachedFollowing = null;

            // Loads every followers page saved under this worker, including pages from earlier
            // interrupted runs.
            List<UserFetch> fetchModels = new UserFetch(context, CollectionType.FOLLOW).listByFetchWorkId(refreshWorker.id);

            // The previous collection must be read before the new one is saved, because the
            // history below compares against it.
            UserCollection userCollection = new UserCollection(context, CollectionType.FOLLOW).findLatestByUser(user);
            if (userCollection != null) {
                cachedFollowers = userCollection.user_ids;
            }

            long[] savedFollowers = new long[0];

            // With no saved pages, savedFollowers stays empty and no new FOLLOW collection or
            // in-memory cache is written.
            if (fetchModels != null) {
                if (!fetchModels.isEmpty()) {
                    for (UserFetch _fetchModel : fetchModels) {
                        if ((_fetchModel.user_ids != null) && (_fetchModel.user_ids.length > 0)) {
                            savedFollowers = TwitterHelper.union(savedFollowers, _fetchModel.user_ids);
                        }
                    }

                    UserCollection newCollection = new UserCollection(CollectionType.FOLLOW);
                    newCollection.user_ids = savedFollowers;
                    newCollection.account_id = user.userId;
                    new UserCollection(context, CollectionType.FOLLOW).save(newCollection);
                    // The in-memory id cache is refreshed only when this account is the one open
                    // in MainActivity.
                    if (MainActivity.currentUser != null) {
                        if (user.userId.equalsIgnoreCase(MainActivity.currentUser.userId)) {
                            TwitterHelper.cachedFollowerIds = savedFollowers;
                        }
                    }
                }
            }

            long[] followingIds = new long[0];
            List<UserFetch> followingfetchModels = new UserFetch(context, CollectionType.FOLLOWING).listByFetchWorkId(refreshWorker.id);
            // Also read before the following collection is saved, for the following history below.
            UserCollection userCollectionFollowing = new UserCollection(context, CollectionType.FOLLOWING).findLatestByUser(user);
            if (userCollectionFollowing != null) {
                cachedFollowing = userCollectionFollowing.user_ids;
            }

            if (followingfetchModels != null) {
                if (!followingfetchModels.isEmpty()) {
                    for (UserFetch _fetchModel : followingfetchModels) {
                        if ((_fetchModel.user_ids != null) && (_fetchModel.user_ids.length > 0)) {
                            followingIds = TwitterHelper.union(followingIds, _fetchModel.user_ids);
                        }
                    }

                    UserCollection newCollection = new UserCollection(CollectionType.FOLLOWING);
                    newCollection.user_ids = followingIds;
                    newCollection.account_id = user.userId;
                    new UserCollection(context, CollectionType.FOLLOWING).save(newCollection);
                    if (MainActivity.currentUser != null) {
                        if (user.userId.equalsIgnoreCase(MainActivity.currentUser.userId)) {
                            TwitterHelper.cachedFollowingIds = followingIds;
                        }
                    }
                }
            }

            // The NONFAN, FAN and MUTUAL collections are built from the two merged lists and saved
            // on every successful run, even when empty.
            long[] nonfanIds = TwitterHelper.differenceIdsReversed(savedFollowers, followingIds);
            UserCollection userCollectionNonfan = new UserCollection(CollectionType.NONFAN);
            userCollectionNonfan.account_id = user.userId;
            userCollectionNonfan.user_ids = nonfanIds;
            new UserCollection(context, CollectionType.NONFAN).save(userCollectionNonfan);

            long[] fanIds = TwitterHelper.differenceIds(savedFollowers, followingIds);
            UserCollection userCollectionFan = new UserCollection(CollectionType.FAN);
            userCollectionFan.account_id = user.userId;
            userCollectionFan.user_ids = fanIds;
            new UserCollection(context, CollectionType.FAN).save(userCollectionFan);

            long[] mutualIds = TwitterHelper.intersectIds(savedFollowers, followingIds);
            UserCollection userCollectionMutual = new UserCollection(CollectionType.MUTUAL);
            userCollectionMutual.account_id = user.userId;
            userCollectionMutual.user_ids = mutualIds;
            new UserCollection(context, CollectionType.MUTUAL).save(userCollectionMutual);

            final ArrayList<TwitterUser> users;
            // With no earlier FOLLOW collection, cachedFollowers is null and no unfollower history
            // is recorded, so a first refresh only sets the baseline.
            final long[] unfollowerIds = (cachedFollowers != null) ? TwitterHelper.difference(cachedFollowers, savedFollowers) : new long[0];
            if (unfollowerIds.length > 0) {
                int unfollowedCount = 0;
                List<Long> listFirstUnfollowed = new ArrayList<>();
                for (long unfollowerId : unfollowerIds) {
                    UserHistory userHistory = new UserHistory(CollectionType.HISTORY_UNFOLLOWER);
                    userHistory.account_id = user.userId;
                    userHistory.user_id = String.valueOf(unfollowerId);
                    // Every unfollower gets a history row, even beyond the ones kept for the
                    // lookup.
                    new UserHistory(context, CollectionType.HISTORY_UNFOLLOWER).save(userHistory);
                    // keep at most 99 ids for the user lookup
                    if (unfollowedCount < 99) {
                        listFirstUnfollowed.add(unfollowerId);
                    }
                    unfollowedCount++;
                }
                // Copies the boxed list into the long[] the lookup takes.
                long[] firstUnfollowedIds = new long[listFirstUnfollowed.size()];
                for (int i = 0; i < listFirstUnfollowed.size(); i++) {
                    firstUnfollowedIds[i] = listFirstUnfollowed.get(i);
                }
                // The lookup may return fewer users than ids asked for; only the first returned
                // user is used for the notification.
                users = new TwitterUser(context).findUsersByIds(firstUnfollowedIds);
            } else {
                users = null;
            }

            // New followers, lost followings and new followings follow the same rule: no earlier
            // collection means no history rows.
            long[] newFollowerIds = (cachedFollowers != null) ? TwitterHelper.difference(savedFollowers, cachedFollowers) : new long[0];
            for (long newFollowerId : newFollowerIds) {
                UserHistory userHistory = new UserHistory(CollectionType.HISTORY_FOLLOWER);
                userHistory.account_id = user.userId;
                userHistory.user_id = String.valueOf(newFollowerId);
                new UserHistory(context, CollectionType.HISTORY_FOLLOWER).save(userHistory);
            }

            long[] unfollowingIds = (cachedFollowing != null) ? TwitterHelper.difference(cachedFollowing, followingIds) : new long[0];
            for (long unfollowingId : unfollowingIds) {
                UserHistory userHistory = new UserHistory(CollectionType.HISTORY_UNFOLLOWING);
                userHistory.account_id = user.userId;
                userHistory.user_id = String.valueOf(unfollowingId);
                new UserHistory(context, CollectionType.HISTORY_UNFOLLOWING).save(userHistory);
            }

            long[] newFollowingIds = (cachedFollowing != null) ? TwitterHelper.difference(followingIds, cachedFollowing) : new long[0];
            for (long newFollowingId : newFollowingIds) {
                UserHistory userHistory = new UserHistory(CollectionType.HISTORY_FOLLOWING);
                userHistory.account_id = user.userId;
                userHistory.user_id = String.valueOf(newFollowingId);
                new UserHistory(context, CollectionType.HISTORY_FOLLOWING).save(userHistory);
            }

            if (users != null) {
                if (!users.isEmpty()) {
                    // Excludes the named first unfollower, e.g. 3 unfollowers give 2 for the
                    // message.
                    final int countUnfollowed = unfollowerIds.length - 1;
                    String urlProfileImage = users.get(0).user.avatar;

                    // Glide loads the avatar in the background, so the notification may appear
                    // after this method has returned SUCCESS.
                    RequestBuilder<Bitmap> requestBuilder = Glide.with(context)
                            .asBitmap()
                            .load(urlProfileImage);
                    requestBuilder.into(new CustomTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            TwitterUser.User twitterUser = users.get(0).user;
                            showRefreshNotification(context, user, resource, twitterUser, countUnfollowed);
                        }

                        @Override
                        public void onLoadFailed(Drawable drawable) {
                            TwitterUser.User userModel = users.get(0).user;
                            showRefreshNotification(context, user, null, userModel, countUnfollowed);
                        }

                        @Override
                        public void onLoadCleared(Drawable drawable) {
                        }
                    });
                }
            }

            // Stores the time of the last full refresh per account under a key ending in the
            // account id.
            context.getSharedPreferences("UNFOLLOW_TODAY_PREF", Context.MODE_PRIVATE).edit().putString("PREF_LAST_REFRESH" + user.userId, Helper.formatDateTime(new Date())).apply();
            broadcastRefreshIfCurrentUser(context, user);
            return RefreshFollowersFollowing.ErrorMessageType.SUCCESS;
        } catch (DBException e) {
            e.printStackTrace();
            return RefreshFollowersFollowing.ErrorMessageType.ERROR;
        }
    }

    /**
     * Sends an in-app local broadcast only when this account matches the stored current user,
     * compared ignoring case, and does nothing when no current user is stored.
     */
    public static void broadcastRefreshIfCurrentUser(Context context, BaseUser baseUser) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("UNFOLLOW_TODAY_PREF", Context.MODE_PRIVATE);
        String currentUser = sharedPreferences.getString("PREF_GET_CURRENT_USER", null);
        if (currentUser != null) {
            if (baseUser.userId.compareToIgnoreCase(currentUser)==0) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("ARG_REFRESH_WORKER", true);
                Intent intent = new Intent("RECEIVE_REFRESH_ACTION");
                intent.putExtras(bundle);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }

    /**
     * Unlike the local broadcast, this is a system broadcast on every call, limited by setPackage
     * to receivers in the app's own package.
     */
    public static void sendTwitterRefreshBroadcast(final Context context) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("RECEIVE_TWITTER_REFRESH", true);
        Intent intent = new Intent("INTENT_TWITTER_REFRESH");
        intent.putExtras(bundle);
        intent.setPackage("net.bralelor.unfollowtools");
        context.sendBroadcast(intent);
    }

    public interface CallBack {
    }
}
