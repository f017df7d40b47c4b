/*
 * Downloads an account's full follower and following ID lists from the Twitter API v2 page by
 * page, storing each page so that an interrupted run can resume. When a run completes, it rebuilds
 * the derived collections and history. refreshAccount drives the whole flow. A RefreshWorker row
 * groups the pages of one run, UserFetch rows hold each page's IDs and continuation token, and
 * TwitterUser rows cache the profiles seen. A rate limit schedules a WorkManager job for after the
 * reset. Other failures return ERROR and leave the worker unfinished. After a complete run the new
 * lists are diffed against the stored ones, history is written, in-memory caches for the current
 * account are updated and an unfollower notification is posted.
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
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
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

import twitter4j.PaginationToken;
import twitter4j.TwitterException;
import twitter4j.TwitterV2;
import twitter4j.User2;
import twitter4j.UsersResponse;

/**
 * Holds only static members; everything a run needs to keep between calls lives in the database
 * entities and in the static arrays on TwitterHelper.
 */
public class RefreshV2FollowersFollowing {

    /**
     * Outcome of refreshAccount. LIMIT means a rerun was scheduled, ERROR covers API, database and
     * incomplete runs, and SUCCESS means both lists were fully fetched and processed.
     */
    public enum ErrorMessageType {SUCCESS, ERROR, LIMIT}

    /**
     * onFinished(true) follows a complete refresh. onError receives the exception message.
     */
    public interface RefreshListener {
        void onFinished(boolean refreshed);

        void onError(String errorMessage);
    }

    /**
     * Builds and posts one notification per account. The notification ID, the PendingIntent
     * request code and the channel are all derived from the account, so repeated refreshes of one
     * account replace its notification instead of stacking new ones.
     */
    private static void showNotification(Context context, Account account, Bitmap bitmap, TwitterUser.User user, int unfollowsCount) {
        // Before API 33 no runtime permission is needed to post notifications. From 33 on, nothing
        // is shown unless POST_NOTIFICATIONS has been granted.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                androidx.core.content.ContextCompat.checkSelfPermission(context,
                        Manifest.permission.POST_NOTIFICATIONS)
                        == PackageManager.PERMISSION_GRANTED) {

            Intent intent = new Intent(context, MainActivity.class);
            // MainActivity receives both the account ID and the serialized Account, so it can open
            // straight onto this account's unfollowers.
            intent.putExtra("ARG_REFRESH_UNFOLLOWERS", account.id);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // The last four characters of account.id become the numeric ID, so the ID must be at
            // least four characters long and end in digits or this line throws. For example,
            // "1234567890" gives "7890", which becomes 7890.
            int notificationId = Integer.parseInt(account.id.substring(account.id.length() - 4));
            Bundle bundle = new Bundle();
            bundle.putSerializable("INTENT_ACCOUNT_UNFOLLOW", account);
            intent.putExtras(bundle);

            PendingIntent pendingIntent = null;
            // Passing the per-account ID as the request code keeps PendingIntents for different
            // accounts distinct. FLAG_IMMUTABLE is only available from API 23, so older devices
            // fall back to FLAG_ONE_SHOT.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
            }
            String message = context.getString(R.string.nt_message);
            // The plural string with the count substituted is used only when unfollowsCount is
            // above 1; a count of 0 or 1 keeps the singular text.
            if (unfollowsCount > 1)
                message = context.getString(R.string.nt_message_s, String.valueOf(unfollowsCount));

            SharedPreferences sharedPreferences = context.getSharedPreferences("FF_TWITTER", Context.MODE_PRIVATE);
            String id = String.valueOf(notificationId);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The channel ID is the account's "@" handle, so each account gets its own channel.
            // The channel name, which starts with the notified user's name, is reused below as the
            // notification title.
            String channelName = user.name + " " + context.getString(R.string.nt_title_custom);
            String channelId = "@" + account.user.getScreenName();

            // Channels exist only from Android O. Creating a channel whose ID already exists does
            // not add a second one, so calling this on every notification is harmless.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(mChannel);
            }

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context, channelId);
            // The bitmap is null when Glide failed to load the profile picture; the notification
            // is then posted without a large icon.
            if (bitmap != null) mBuilder.setLargeIcon(bitmap);
            mBuilder.setSmallIcon(R.drawable.ic_notification)
                    .setTicker(message)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(pendingIntent)
                    .setContentText("\u27A1\uFE0F" + account.user.getScreenName() + "\n" + message);

            if (sharedPreferences.getBoolean("SET_SILENT_NOTIF", false))
                mBuilder.setVibrate(new long[]{500, 500, 500});

            mBuilder.setContentTitle(channelName);

            // Reusing the account-derived ID makes this notification replace any earlier one still
            // showing for the same account.
            notificationManager.notify(Integer.parseInt(id), mBuilder.build());
        }
    }

    /**
     * Public entry point that runs a refresh with no listener. It blocks on network calls and
     * retry sleeps, so it must not be called on the main thread.
     */
    public static ErrorMessageType refresh(Context context, Account account) {
        return refreshAccount(context, account, null);
    }

    /**
     * Being static synchronized, concurrent calls for any account run one after another on the
     * class lock. The followers phase runs first, then the following phase, and the final
     * processing happens only when both report completion.
     */
    private static synchronized ErrorMessageType refreshAccount(final Context context, Account account, RefreshListener listener) {
        final TwitterV2 twitter = TwitterHelper.getTwitterV2(account);
        RefreshWorker refreshWorker = null;
        try {
            boolean isFollowerDone = false;
            boolean isFollowingDone = false;

            String errorMessage = null;
            int rateLimitFollowers = 0;
            int rateLimitFollowing = 0;

            // An unfinished worker for the account is reused so its stored pages and tokens carry
            // over. A missing or finished one is replaced by a fresh row, whose ID keys every
            // UserFetch of the new run.
            refreshWorker = new RefreshWorker(context, CollectionTypeWorker.FOLLOW_FOLLOWING_V2).findByAccount(account);
            if (refreshWorker == null || refreshWorker.finished) {
                refreshWorker = new RefreshWorker();
                refreshWorker.accountId = account.id;
                refreshWorker.id = new RefreshWorker(context, CollectionTypeWorker.FOLLOW_FOLLOWING_V2).save(refreshWorker);
            }

            PaginationToken paginationV2 = null;
            // The last stored follower page of this run decides where to start. A completed page
            // skips the phase, a page with a nextToken resumes after it, and no page starts from
            // the first page.
            UserFetch nextFollowerUserFetch = new UserFetch(context, CollectionType.FOLLOW).findLast(refreshWorker.id);

            if (nextFollowerUserFetch == null || !nextFollowerUserFetch.completed) {
                if (nextFollowerUserFetch != null && nextFollowerUserFetch.nextToken != null) {
                    paginationV2 = new PaginationToken(nextFollowerUserFetch.nextToken);
                }

                // The retry budget is shared by every page of this collection, not reset per page.
                // Five non-rate-limit API failures in total, each followed by a 5 s pause, end the
                // loop with an error. That is at most about 25 s of sleeping.
                int retryCount = 0;
                boolean keepLoading = true;
                while (keepLoading) {
                    // A new UserFetch is built on each iteration, so a retried request records a
                    // fresh row instead of changing the failed one.
                    UserFetch userFetch = new UserFetch(CollectionType.FOLLOW);
                    userFetch.accountId = account.id;
                    userFetch.workerId = refreshWorker.id;
                    try {
                        // Requests up to 1000 users per page for the account's numeric ID,
                        // continuing from paginationV2. It is null on the very first page of a
                        // run.
                        UsersResponse followerUsers = twitter.getFollowerUsers(Long.parseLong(account.id),
                                "pinned_tweet_id", 1000, paginationV2,
                                "attachments,author_id,context_annotations,conversation_id,created_at,edit_controls,entities,geo,id,in_reply_to_user_id,lang,public_metrics,possibly_sensitive,referenced_tweets,reply_settings,source,text,withheld",
                                "created_at,description,entities,id,location,name,pinned_tweet_id,profile_image_url,protected,public_metrics,url,username,verified,verified_type,withheld");
                        List<User2> users = followerUsers.getUsers();
                        // The array is sized to this page's users, so ids lines up index for index
                        // with the API response order.
                        userFetch.ids = new long[users.size()];
                        int i = 0;
                        for (User2 user : users) {
                            TwitterUser twitterUser = new TwitterUser();
                            twitterUser.id = String.valueOf(user.getId());
                            userFetch.ids[i] = user.getId();
                            twitterUser.name = user.getName();
                            twitterUser.screenName = user.getScreenName();
                            twitterUser.description = user.getDescription();
                            twitterUser.user = TwitterUser.toUser(user);
                            // Each profile is stored as it is read, which later lets findByIds
                            // turn unfollower IDs back into names and pictures.
                            new TwitterUser(context).save(twitterUser);
                            i++;
                        }
                        if (followerUsers.getMeta() != null) {
                            if (followerUsers.getMeta().getPreviousToken() != null) {
                                userFetch.previousToken = followerUsers.getMeta().getPreviousToken().getValue();
                            }
                            if (followerUsers.getMeta().getNextToken() != null) {
                                userFetch.nextToken = followerUsers.getMeta().getNextToken().getValue();
                                // The token only advances on a successful page. After a failure
                                // paginationV2 still points at the failed page, so the next
                                // iteration asks for it again.
                                paginationV2 = new PaginationToken(userFetch.nextToken);
                            }
                            userFetch.resultCount = followerUsers.getMeta().getResultCount();
                            // A page without a nextToken is the last one. That single condition
                            // marks the phase done and stops the loop.
                            userFetch.completed = userFetch.nextToken == null;
                            isFollowerDone = userFetch.completed;
                            keepLoading = !isFollowerDone;
                        }
                        // Each page is saved as it arrives, so a run cut short by a rate limit or
                        // crash can resume from its last stored token.
                        new UserFetch(context, CollectionType.FOLLOW).save(userFetch);
                    } catch (TwitterException te) {
                        // Failures are recorded through saveFailed for every kind of exception
                        // before deciding whether to retry or stop.
                        new UserFetch(context, CollectionType.FOLLOW).saveFailed(userFetch);
                        // A rate limit stops this phase at once without using the retry budget;
                        // its reset delay is kept for scheduling below.
                        if (te.exceededRateLimitation()) {
                            RateLimitStatusWorker rateLimitStatusWorker = new RateLimitStatusWorker();
                            RateLimitStatusWorker.RateLimitInfo rateLimitInfo = new RateLimitStatusWorker.RateLimitInfo();
                            rateLimitInfo.secondsUntilReset = te.getRateLimitStatus().getSecondsUntilReset();
                            rateLimitInfo.resetTimeInSeconds = te.getRateLimitStatus().getResetTimeInSeconds();
                            rateLimitInfo.limit = te.getRateLimitStatus().getLimit();
                            rateLimitInfo.remaining = te.getRateLimitStatus().getRemaining();

                            rateLimitStatusWorker.rateLimit = rateLimitInfo;
                            rateLimitStatusWorker.collectionType = CollectionType.FOLLOW;
                            rateLimitStatusWorker.date = new Date();

                            if (refreshWorker.rateLimits == null) refreshWorker.rateLimits = new ArrayList<>();
                            // Inserting at index 0 keeps rateLimits newest first. The worker is
                            // saved right away so the limit survives even if the method later
                            // fails.
                            refreshWorker.rateLimits.add(0, rateLimitStatusWorker);
                            new RefreshWorker(context, CollectionTypeWorker.FOLLOW_FOLLOWING_V2).save(refreshWorker);

                            errorMessage = te.getMessage();
                            // A value above zero here makes the method return LIMIT and schedule a
                            // rerun, whatever else happens in the following phase.
                            rateLimitFollowers = te.getRateLimitStatus().getSecondsUntilReset();
                            keepLoading = false;
                        } else if (retryCount < 5) {
                            // retry the same page after a short pause
                            retryCount++;
                            // An interrupt only ends the pause early and is printed; the loop
                            // still retries the same page.
                            try {
                                Thread.sleep(5000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Reached on the sixth non-rate-limit failure, after five retries have
                            // been used, and it ends the phase with that exception's message.
                            errorMessage = te.getMessage();
                            keepLoading = false;
                        }
                    } catch (Exception e) {
                        // Any other exception, such as a number format or database error while
                        // handling a page, ends the phase immediately with no retry.
                        new UserFetch(context, CollectionType.FOLLOW).saveFailed(userFetch);
                        keepLoading = false;
                        errorMessage = e.getMessage();
                    }
                    // Broadcasting after every iteration lets the current account's screen refresh
                    // while pages are still arriving.
                    broadcastRefresh(context, account);
                }
            } else {
                // The followers phase of this run already finished in an earlier call, so it
                // counts as done without any request.
                isFollowerDone = true;
            }

            // The following phase mirrors the followers phase with its own token, retry count and
            // rate-limit slot. It runs even when the followers phase stopped on an error or limit,
            // so both limits can be recorded in one call.
            PaginationToken paginationV2Following = null;
            UserFetch nextFollowingUserFetch = new UserFetch(context, CollectionType.FOLLOWING).findLast(refreshWorker.id);
            if (nextFollowingUserFetch == null || !nextFollowingUserFetch.completed) {
                if (nextFollowingUserFetch != null && nextFollowingUserFetch.nextToken != null) {
                    paginationV2Following = new PaginationToken(nextFollowingUserFetch.nextToken);
                }

                // This budget is separate from the followers phase, so each phase may retry five
                // times.
                int retryCount = 0;
                boolean keepLoading = true;
                while (keepLoading) {
                    UserFetch userFetch = new UserFetch(CollectionType.FOLLOWING);
                    userFetch.accountId = account.id;
                    userFetch.workerId = refreshWorker.id;
                    // When resuming, the new page's previousToken defaults to the token it was
                    // fetched with. Lines further down overwrite it if the response carries its
                    // own previous token.
                    if (nextFollowingUserFetch != null) userFetch.previousToken = nextFollowingUserFetch.nextToken;
                    try {
                        UsersResponse followingUsers = twitter.getFollowingUsers(Long.parseLong(account.id),
                                "pinned_tweet_id", 1000, paginationV2Following,
                                "attachments,author_id,context_annotations,conversation_id,created_at,edit_controls,entities,geo,id,in_reply_to_user_id,lang,public_metrics,possibly_sensitive,referenced_tweets,reply_settings,source,text,withheld",
                                "created_at,description,entities,id,location,name,pinned_tweet_id,profile_image_url,protected,public_metrics,url,username,verified,verified_type,withheld");
                        List<User2> users = followingUsers.getUsers();
                        userFetch.ids = new long[users.size()];
                        int i = 0;
                        for (User2 user : users) {
                            TwitterUser twitterUser = new TwitterUser();
                            twitterUser.id = String.valueOf(user.getId());
                            userFetch.ids[i] = user.getId();
                            twitterUser.name = user.getName();
                            twitterUser.screenName = user.getScreenName();
                            twitterUser.description = user.getDescription();
                            twitterUser.user = TwitterUser.toUser(user);
                            new TwitterUser(context).save(twitterUser);
                            i++;
                        }

                        if (followingUsers.getMeta() != null) {
                            if (followingUsers.getMeta().getPreviousToken() != null) {
                                userFetch.previousToken = followingUsers.getMeta().getPreviousToken().getValue();
                            }
                            if (followingUsers.getMeta().getNextToken() != null) {
                                userFetch.nextToken = followingUsers.getMeta().getNextToken().getValue();
                                paginationV2Following = new PaginationToken(userFetch.nextToken);
                            }
                            userFetch.resultCount = followingUsers.getMeta().getResultCount();
                            userFetch.completed = userFetch.nextToken == null;
                            isFollowingDone = userFetch.completed;
                            keepLoading = !isFollowingDone;
                        }
                        new UserFetch(context, CollectionType.FOLLOWING).save(userFetch);
                    } catch (TwitterException te) {
                        new UserFetch(context, CollectionType.FOLLOWING).saveFailed(userFetch);
                        if (te.exceededRateLimitation()) {
                            RateLimitStatusWorker rateLimitStatusWorker = new RateLimitStatusWorker();
                            RateLimitStatusWorker.RateLimitInfo rateLimitInfo = new RateLimitStatusWorker.RateLimitInfo();
                            rateLimitInfo.secondsUntilReset = te.getRateLimitStatus().getSecondsUntilReset();
                            rateLimitInfo.resetTimeInSeconds = te.getRateLimitStatus().getResetTimeInSeconds();
                            rateLimitInfo.limit = te.getRateLimitStatus().getLimit();
                            rateLimitInfo.remaining = te.getRateLimitStatus().getRemaining();

                            rateLimitStatusWorker.rateLimit = rateLimitInfo;
                            rateLimitStatusWorker.collectionType = CollectionType.FOLLOWING;
                            rateLimitStatusWorker.date = new Date();

                            if (refreshWorker.rateLimits == null) refreshWorker.rateLimits = new ArrayList<>();
                            refreshWorker.rateLimits.add(0, rateLimitStatusWorker);
                            new RefreshWorker(context, CollectionTypeWorker.FOLLOW_FOLLOWING_V2).save(refreshWorker);

                            errorMessage = te.getMessage();
                            rateLimitFollowing = te.getRateLimitStatus().getSecondsUntilReset();
                            keepLoading = false;
                        } else if (retryCount < 5) {
                            // retry the same page after a short pause
                            retryCount++;
                            try {
                                Thread.sleep(5000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            errorMessage = te.getMessage();
                            keepLoading = false;
                        }
                    } catch (Exception e) {
                        new UserFetch(context, CollectionType.FOLLOWING).saveFailed(userFetch);
                        keepLoading = false;
                        errorMessage = e.getMessage();
                    }
                    broadcastRefresh(context, account);
                }
            } else {
                isFollowingDone = true;
            }

            // Scheduling takes priority over errors and success. For example, with followers
            // resetting in 900 s and following in 300 s, the delay is (900 + 60) × 1000 = 960000
            // ms.
            if (rateLimitFollowers > 0 || rateLimitFollowing > 0) {
                // run the refresh again one minute after the rate limit resets
                int milis = (Math.max(rateLimitFollowers, rateLimitFollowing) + 60) * 1000;

                // The worker receives only the account ID and must load the account itself. The
                // tag includes the account ID so the limit job can be found per account.
                Data data = new Data.Builder().putString("ARG_ACCOUNT_ID", account.id).build();
                OneTimeWorkRequest refreshWorkerRequest =
                        new OneTimeWorkRequest.Builder(RefreshFollowersFollowingWorker.class)
                                .setInputData(data)
                                .addTag("WORKER_REFRESH_FOLLOW_UNFOLLOW_LIMIT_V2" + account.id)
                                .setInitialDelay(milis, TimeUnit.MILLISECONDS)
                                .build();

                WorkManager
                        .getInstance(context)
                        .enqueue(refreshWorkerRequest);
                return ErrorMessageType.LIMIT;
            } else if (errorMessage != null && listener != null) {
                // The listener hears the error message first, and the call still reports ERROR.
                // The worker stays unfinished, so the stored pages are reused next time.
                listener.onError(errorMessage);
                return ErrorMessageType.ERROR;
            } else if (errorMessage != null) {
                return ErrorMessageType.ERROR;
            } else if (isFollowerDone && isFollowingDone) {
                // Rebuilds the follower list from every stored page of this run, including pages
                // fetched in earlier calls that were resumed. The old collection is read before it
                // is overwritten so the two can be diffed.
                List<UserFetch> userFetchsFollowers = new UserFetch(context, CollectionType.FOLLOW).findAll(refreshWorker.id);
                UserCollection userCollectionFollowersOld = new UserCollection(context, CollectionType.FOLLOW).findByAccount(account);
                List<TwitterUser> twitterUsersToNotify = new ArrayList<>();

                long[] mergedFollowersIds = new long[0];
                long[] oldFollowers = null;

                if (userCollectionFollowersOld != null) {
                    oldFollowers = userCollectionFollowersOld.ids;
                }

                // The stored follower collection is replaced only when this run has stored pages.
                // Otherwise the old row is kept, while the merged array stays empty for the
                // comparisons below.
                if (userFetchsFollowers != null && userFetchsFollowers.size() > 0) {
                    for (UserFetch userFetch : userFetchsFollowers) {
                        if (userFetch.ids == null || userFetch.ids.length <= 0)
                            continue;

                        // Pages are concatenated in the order findAll returns them, with empty
                        // pages skipped, so the merged array is the union of all page ID lists.
                        mergedFollowersIds = TwitterHelper.concat(mergedFollowersIds, userFetch.ids);
                    }

                    UserCollection userCollectionFollowers = new UserCollection(CollectionType.FOLLOW);
                    userCollectionFollowers.ids = mergedFollowersIds;
                    userCollectionFollowers.accountId = account.id;
                    new UserCollection(context, CollectionType.FOLLOW).save(userCollectionFollowers);
                    // The static arrays on TwitterHelper are updated only when this account is the
                    // one MainActivity is currently showing.
                    if (account.id.equalsIgnoreCase(MainActivity.currentAccountId)) TwitterHelper.followers = mergedFollowersIds;
                }

                List<UserFetch> userFetchsFollowing = new UserFetch(context, CollectionType.FOLLOWING).findAll(refreshWorker.id);
                UserCollection userCollectionFollowingOld = new UserCollection(context, CollectionType.FOLLOWING).findByAccount(account);
                long[] mergedFollowingIds = new long[0];
                long[] oldFollowing = null;
                if (userCollectionFollowingOld != null) {
                    oldFollowing = userCollectionFollowingOld.ids;
                }

                if (userFetchsFollowing != null && userFetchsFollowing.size() > 0) {
                    for (UserFetch userFetch : userFetchsFollowing) {
                        if (userFetch.ids == null || userFetch.ids.length <= 0)
                            continue;

                        mergedFollowingIds = TwitterHelper.concat(mergedFollowingIds, userFetch.ids);
                    }

                    UserCollection userCollectionFollowing = new UserCollection(CollectionType.FOLLOWING);
                    userCollectionFollowing.ids = mergedFollowingIds;
                    userCollectionFollowing.accountId = account.id;
                    new UserCollection(context, CollectionType.FOLLOWING).save(userCollectionFollowing);
                    if (account.id.equalsIgnoreCase(MainActivity.currentAccountId)) TwitterHelper.following = mergedFollowingIds;
                }

                // Non-fans, fans and mutuals are all derived by TwitterHelper from the two merged
                // arrays, then stored as whole per-account collections that replace the previous
                // ones.
                long[] nonfansIds = TwitterHelper.getNonFans(mergedFollowersIds, mergedFollowingIds);
                UserCollection userCollectionNonfan = new UserCollection(CollectionType.NONFAN);
                userCollectionNonfan.accountId = account.id;
                userCollectionNonfan.ids = nonfansIds;
                new UserCollection(context, CollectionType.NONFAN).save(userCollectionNonfan);
                if (account.id.equalsIgnoreCase(MainActivity.currentAccountId)) TwitterHelper.nonFans = nonfansIds;

                long[] fansIds = TwitterHelper.getFans(mergedFollowersIds, mergedFollowingIds);
                UserCollection userCollectionFans = new UserCollection(CollectionType.FAN);
                userCollectionFans.accountId = account.id;
                userCollectionFans.ids = fansIds;
                new UserCollection(context, CollectionType.FAN).save(userCollectionFans);
                if (account.id.equalsIgnoreCase(MainActivity.currentAccountId)) TwitterHelper.fans = fansIds;

                long[] mutualsIds = TwitterHelper.getMutuals(mergedFollowersIds, mergedFollowingIds);
                UserCollection userCollectionMutual = new UserCollection(CollectionType.MUTUAL);
                userCollectionMutual.accountId = account.id;
                userCollectionMutual.ids = mutualsIds;
                new UserCollection(context, CollectionType.MUTUAL).save(userCollectionMutual);
                if (account.id.equalsIgnoreCase(MainActivity.currentAccountId)) TwitterHelper.mutuals = mutualsIds;

                long[] unfollowersIds = new long[0];
                // Unfollowers are old followers missing from the new list. For example, old [1, 2,
                // 3] and new [2, 3, 4] give [1]. With no stored collection, as on an account's
                // first refresh, no history is recorded.
                if (oldFollowers != null)
                    unfollowersIds = TwitterHelper.subtract(oldFollowers, mergedFollowersIds);

                if (unfollowersIds.length > 0) {
                    List<Long> mergedIds = new ArrayList<>();
                    int unfollowersIdCount = 0;
                    for (long unfollowersId : unfollowersIds) {
                        UserHistory userHistory = new UserHistory(CollectionType.HISTORY_UNFOLLOWER);
                        userHistory.accountId = account.id;
                        userHistory.userId = String.valueOf(unfollowersId);
                        new UserHistory(context, CollectionType.HISTORY_UNFOLLOWER).save(userHistory);
                        // Every unfollower gets a history row, but only the first 99 are kept for
                        // the profile lookup that feeds the notification.
                        if (unfollowersIdCount < 99) mergedIds.add(unfollowersId);

                        unfollowersIdCount++;
                    }

                    long[] mergedIdsArr = new long[mergedIds.size()];
                    for (int i = 0; i < mergedIds.size(); i++) {
                        mergedIdsArr[i] = mergedIds.get(i);
                    }

                    // The profiles come from the TwitterUser rows cached on earlier page fetches.
                    // An unfollower never cached there does not appear in this list.
                    twitterUsersToNotify = new TwitterUser(context).findByIds(mergedIdsArr);
                }

                long[] followerIds = new long[0];
                // New followers are the reverse difference, new minus old; with the example above
                // this gives [4].
                if (oldFollowers != null) followerIds = TwitterHelper.subtract(mergedFollowersIds, oldFollowers);

                if (followerIds.length > 0) {
                    for (long followerId : followerIds) {
                        UserHistory userHistory = new UserHistory(CollectionType.HISTORY_FOLLOWER);
                        userHistory.accountId = account.id;
                        userHistory.userId = String.valueOf(followerId);
                        new UserHistory(context, CollectionType.HISTORY_FOLLOWER).save(userHistory);
                    }
                }

                long[] followsIds = new long[0];
                // Accounts that were followed before but are missing now are recorded as
                // unfollowing history.
                if (oldFollowing != null) followsIds = TwitterHelper.subtract(oldFollowing, mergedFollowingIds);

                if (followsIds.length > 0) {
                    for (long followId : followsIds) {
                        UserHistory userHistory = new UserHistory(CollectionType.HISTORY_UNFOLLOWING);
                        userHistory.accountId = account.id;
                        userHistory.userId = String.valueOf(followId);
                        new UserHistory(context, CollectionType.HISTORY_UNFOLLOWING).save(userHistory);
                    }
                }

                long[] followedIds = new long[0];
                // Accounts followed now but not before are recorded as following history. Like the
                // other three diffs, this needs a stored earlier list.
                if (oldFollowing != null) followedIds = TwitterHelper.subtract(mergedFollowingIds, oldFollowing);

                if (followedIds.length > 0) {
                    for (long followedId : followedIds) {
                        UserHistory userHistory = new UserHistory(CollectionType.HISTORY_FOLLOWING);
                        userHistory.accountId = account.id;
                        userHistory.userId = String.valueOf(followedId);
                        new UserHistory(context, CollectionType.HISTORY_FOLLOWING).save(userHistory);
                    }
                }

                final List<TwitterUser> usersToNotify = twitterUsersToNotify;
                if (usersToNotify != null && usersToNotify.size() > 0) {
                    // Passes one less than the number of unfollowers. For example, three
                    // unfollowers give 2, so showNotification uses the plural text only from three
                    // unfollowers upward.
                    final int unfollowsCount = unfollowersIds.length - 1;
                    String picUrl = usersToNotify.get(0).user.profileImageUrl;
                    // Glide loads the first notified user's picture in the background, so the
                    // notification may appear after this method has returned SUCCESS. It is shown
                    // both when the image loads and when loading fails.
                    Glide.with(context)
                            .asBitmap()
                            .load(picUrl)
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    showNotification(context, account, resource, usersToNotify.get(0).user, unfollowsCount);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    // A failed picture load still posts the notification, just
                                    // without the large icon.
                                    super.onLoadFailed(errorDrawable);
                                    showNotification(context, account, null, usersToNotify.get(0).user, unfollowsCount);
                                }
                            });
                }

                // Marking the worker finished only here means the next call starts a fresh run
                // with new pages instead of resuming this one.
                refreshWorker.finished = true;
                new RefreshWorker(context, CollectionTypeWorker.FOLLOW_FOLLOWING_V2).save(refreshWorker);

                if (listener != null) listener.onFinished(true);
                broadcastRefresh(context, account);
                return ErrorMessageType.SUCCESS;
            } else {
                // Both flags are checked, so this is reached when a phase ended without being done
                // and without recording an error message or a rate limit.
                if (listener != null) listener.onFinished(false);
                return ErrorMessageType.ERROR;
            }
        } catch (DBException e) {
            // A database failure anywhere in the run only prints its trace and falls through to
            // ERROR, with the worker left in whatever state it last reached.
            e.printStackTrace();
        }
        return ErrorMessageType.ERROR;
    }

    /**
     * Sends a local broadcast telling the UI to reload. The current account is taken from the
     * stored "current_user_id" preference rather than from MainActivity.
     */
    private static void broadcastRefresh(Context context, Account account) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("FF_TWITTER", Context.MODE_PRIVATE);
        String currentUserId = sharedPreferences.getString("current_user_id", null);
        // Refreshes of other accounts stay silent. A null stored ID never matches, so nothing is
        // sent before any account has been selected.
        if (account.id.equalsIgnoreCase(currentUserId)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("ARG_REFRESH_WORKER", true);
            Intent intent = new Intent("RECEIVE_REFRESH_ACTION");
            intent.putExtras(bundle);

            LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
            mLocalBroadcastManager.sendBroadcast(intent);
        }
    }
}
