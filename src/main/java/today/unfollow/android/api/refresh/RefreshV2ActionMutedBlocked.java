/*
 * Pages through an account's muted users and then its blocked users with the Twitter API v2,
 * saving each returned profile and one UserFetch row of user IDs per page. A RefreshWorker row
 * supplies the refresh id that ties those pages together, so a run cut short by a rate limit or an
 * error can pick up from the last saved page token. Only when both lists reach their last page,
 * with no error and no rate limit wait, are the pages merged into the stored muted and blocked
 * collections. The old and new collections are then compared and the changes saved as history
 * entries. A rate limit with a positive wait ends the run and schedules a background job to run
 * after the reset. A local broadcast after every page attempt and at the end lets the screen of
 * the current account refresh.
 */
package today.unfollow.android.api.refresh;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.WorkManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import today.unfollow.android.MainActivity;
import today.unfollow.android.helper.CollectionType;
import today.unfollow.android.helper.CollectionTypeWorker;
import today.unfollow.android.helper.TwitterHelper;
import today.unfollow.android.job.RefreshMutedBlockedWorker;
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

public class RefreshV2ActionMutedBlocked {

    /**
     * Result of a run: SUCCESS after both lists are merged, LIMIT when a retry job was scheduled,
     * and ERROR for any failure, an unfinished list or a database exception.
     */
    public enum ErrorMessageType {
        SUCCESS,
        ERROR,
        LIMIT
    }

    /**
     * onError gets the message of the last failure, onFinished(false) reports a list left
     * unfinished without an error message, and onFinished(true) follows a full merge.
     */
    public interface RefreshCallback {
        void onFinished(boolean ok);

        void onError(String error);

    }

    /**
     * Runs without a callback, so the outcome reaches the caller only through the returned
     * ErrorMessageType.
     */
    public static ErrorMessageType refreshMutedBlocked(Context context, Account a) {
        return refresh(context, a, null);
    }

    /**
     * Static synchronized, so it locks on the class: refreshes run one at a time across all
     * accounts in the process, and two runs never add pages under the same refresh id at once.
     */
    private static synchronized ErrorMessageType refresh(Context context, Account a, RefreshCallback callback) {
        TwitterV2 twitterV2 = TwitterHelper.getTwitterV2(a);
        PaginationToken paginationToken = null;

        try {
            // An unfinished worker is reused so a resumed run keeps its refresh id and the pages
            // already saved under it. A missing or finished worker gets a new refresh id, so pages
            // from earlier runs are never merged again.
            RefreshWorker refreshWorker = new RefreshWorker(context, CollectionTypeWorker.MUTED_BLOCKED_V2).getByAccount(a);
            if(refreshWorker == null || refreshWorker.finished) {
                refreshWorker = new RefreshWorker();
                refreshWorker.accountId = a.id;
                refreshWorker.refreshId = new RefreshWorker(context, CollectionTypeWorker.MUTED_BLOCKED_V2).save(refreshWorker);
            }

            // Transient failures get up to five retries per list. The counter is not reset after a
            // successful page, so five failures anywhere in the muted phase use up its retries.
            int retries = 0;
            boolean finished, mutedFinished = false;
            boolean hasMoreMuted = true;

            String error = null;

            // Seconds until the muted rate limit resets; it stays 0 unless a rate-limited response
            // sets it, and it decides below whether a job is scheduled.
            int waitSecondsLimit = 0;

            // Resume point: a finished last page skips the muted list entirely; otherwise its
            // nextToken continues from the next page; with no saved page the first request goes
            // out with a null token, which starts at page one.
            UserFetch previousFetch = new UserFetch(context, CollectionType.MUTED).getLast(refreshWorker.refreshId);
            if(previousFetch != null && previousFetch.finished){
                hasMoreMuted = false;
                mutedFinished = true;
            }
            else if(previousFetch != null && previousFetch.nextToken != null) {
                paginationToken = new PaginationToken(previousFetch.nextToken);
            }

            // Each pass requests one page of at most 1000 users. The loop stops on the last page,
            // a rate limit, a sixth TwitterException that is not a rate limit, or any other
            // exception.
            while (hasMoreMuted) {
                // A fresh row for every attempt; the catch blocks call delete on it so a failed
                // request leaves no page behind for getLast or getAll.
                UserFetch userFetch = new UserFetch(CollectionType.MUTED);
                userFetch.accountId = a.id;
                userFetch.refreshId = refreshWorker.refreshId;

                try {
                    // The account id is parsed as a long; a non-numeric id throws
                    // NumberFormatException, which the generic catch turns into an error that ends
                    // the muted phase.
                    UsersResponse usersResponse = twitterV2.getMutingUsers(Long.parseLong(userFetch.accountId), "pinned_tweet_id", 1000
                            , paginationToken,
                            "attachments,author_id,context_annotations,conversation_id,created_at,edit_controls,entities,geo,id,in_reply_to_user_id,lang,public_metrics,possibly_sensitive,referenced_tweets,reply_settings,source,text,withheld",
                            "created_at,description,entities,id,location,name,pinned_tweet_id,profile_image_url,protected,public_metrics,url,username,verified,verified_type,withheld");

                    List<User2> twitterUsers = usersResponse.getUsers();
                    // Sized to the page, and filled in response order, so userIds holds exactly
                    // this page's IDs.
                    userFetch.userIds = new long[twitterUsers.size()];
                    int counter = 0;
                    for (User2 twitterUser : twitterUsers) {
                        TwitterUser user = new TwitterUser();
                        user.id = String.valueOf(twitterUser.getId());
                        userFetch.userIds[counter] = twitterUser.getId();
                        user.imageUrl = TwitterUser.getProfileImageUrl(twitterUser);
                        user.name = twitterUser.getName();
                        user.screenName = twitterUser.getScreenName();
                        user.description = twitterUser.getDescription();
                        // Profiles are saved one by one as they are read, before the page row
                        // itself is saved.
                        new TwitterUser(context).save(user);
                        counter++;
                    }

                    if(usersResponse.getMeta() != null) {

                        if(usersResponse.getMeta().getPreviousToken() != null) {
                            userFetch.previousToken = usersResponse.getMeta().getPreviousToken().getValue();
                        }

                        // The token moves forward only after a successful response, so a retry
                        // after a failure asks for the same page again.
                        if(usersResponse.getMeta().getNextToken() != null){
                            userFetch.nextToken = usersResponse.getMeta().getNextToken().getValue();
                            paginationToken = new PaginationToken(userFetch.nextToken);
                        }

                        userFetch.resultCount = usersResponse.getMeta().getResultCount();

                        // The last page is the one without a next token. For example, 2500 muted
                        // users come back as pages of 1000, 1000 and 500, and only the third page
                        // is marked finished.
                        finished = userFetch.nextToken == null;
                        userFetch.finished = finished;
                        mutedFinished = finished;
                        if(finished) hasMoreMuted = false;
                    }

                    // Saved after all its users, so a stored page always carries its ID array; the
                    // next run's getLast reads it to find where to resume.
                    new UserFetch(context, CollectionType.MUTED).save(userFetch);

                } catch(TwitterException e) {
                    new UserFetch(context, CollectionType.MUTED).delete(userFetch);
                    // On a rate limit the muted phase stops, but the blocked phase still runs. The
                    // status is inserted at index 0 so rateLimits lists the newest entry first,
                    // and the worker is saved at once so the record survives.
                    if(e.exceededRateLimitation()) {
                        hasMoreMuted = false;
                        RateLimitStatusWorker r = new RateLimitStatusWorker();
                        RateLimitStatusWorker.RateLimitInfo info = new RateLimitStatusWorker.RateLimitInfo();
                        info.secondsUntilReset = e.getRateLimitStatus().getSecondsUntilReset();
                        info.resetTimeInSeconds = e.getRateLimitStatus().getResetTimeInSeconds();
                        info.limit = e.getRateLimitStatus().getLimit();
                        info.remaining = e.getRateLimitStatus().getRemaining();
                        r.rateLimit = info;
                        r.collectionType = CollectionType.MUTED;
                        r.date = new Date();
                        if(refreshWorker.rateLimits == null) refreshWorker.rateLimits = new ArrayList<>();
                        refreshWorker.rateLimits.add(0, r);

                        new RefreshWorker(context, CollectionTypeWorker.MUTED_BLOCKED_V2).save(refreshWorker);

                        error = e.getMessage();
                        waitSecondsLimit = e.getRateLimitStatus().getSecondsUntilReset();

                    } else if(retries < 5) {
                        retries++;
                        try {
                            // Blocks the calling thread for the whole pause, which adds to the
                            // time the class lock is held.
                            Thread.sleep(5000);

                        } catch(InterruptedException e1) {
                            e1.printStackTrace();
                        }

                    } else {
                        hasMoreMuted = false;
                        error = e.getMessage();
                    }

                } catch(Exception e) {
                    new UserFetch(context, CollectionType.MUTED).delete(userFetch);
                    hasMoreMuted = false;
                    error = e.getMessage();
                }

                // Sent after every attempt, failed ones included, so a listening screen can reload
                // during a long paging run.
                sendRefreshBroadcast(context, a);
            }

            // The blocked phase gets its own budget of five retries.
            retries = 0;

            boolean blockedFinished = false;
            boolean hasMoreBlocked = true;

            int waitSecondsLimitBlocked = 0;

            // Same resume rules as for the muted list, read from the BLOCKED pages of the same
            // refresh id.
            previousFetch = new UserFetch(context, CollectionType.BLOCKED).getLast(refreshWorker.refreshId);
            if(previousFetch != null && previousFetch.finished){
                hasMoreBlocked = false;
                blockedFinished = true;
            }
            else if(previousFetch != null && previousFetch.nextToken != null) {
                paginationToken = new PaginationToken(previousFetch.nextToken);
            }
            else {
                // Required, because paginationToken may still hold the last muted token, which
                // must not be sent to the blocked-users endpoint.
                paginationToken = null;
            }

            while (hasMoreBlocked) {
                UserFetch userFetch = new UserFetch(CollectionType.BLOCKED);
                userFetch.accountId = a.id;
                userFetch.refreshId = refreshWorker.refreshId;

                // Seeds the previous token from the page this run resumed from. The same
                // previousFetch is used on every pass, and a previous token in the response
                // metadata overwrites it.
                if(previousFetch != null){
                    userFetch.previousToken = previousFetch.nextToken;
                }

                try {
                    // Same request as the muted list, with the same page size and field lists.
                    UsersResponse usersResponse = twitterV2.getBlockingUsers(Long.parseLong(userFetch.accountId), "pinned_tweet_id", 1000
                    , paginationToken,
                            "attachments,author_id,context_annotations,conversation_id,created_at,edit_controls,entities,geo,id,in_reply_to_user_id,lang,public_metrics,possibly_sensitive,referenced_tweets,reply_settings,source,text,withheld",
                            "created_at,description,entities,id,location,name,pinned_tweet_id,profile_image_url,protected,public_metrics,url,username,verified,verified_type,withheld");

                    List<User2> twitterUsers = usersResponse.getUsers();
                    userFetch.userIds = new long[twitterUsers.size()];
                    int counter = 0;
                    for (User2 twitterUser : twitterUsers) {
                        TwitterUser user = new TwitterUser();
                        user.id = String.valueOf(twitterUser.getId());
                        userFetch.userIds[counter] = twitterUser.getId();
                        user.name = twitterUser.getName();
                        user.screenName = twitterUser.getScreenName();
                        user.description = twitterUser.getDescription();
                        user.imageUrl = TwitterUser.getProfileImageUrl(twitterUser);
                        new TwitterUser(context).save(user);
                        counter++;
                    }

                    if(usersResponse.getMeta() != null) {

                        if(usersResponse.getMeta().getPreviousToken() != null) {
                            userFetch.previousToken = usersResponse.getMeta().getPreviousToken().getValue();
                        }

                        if(usersResponse.getMeta().getNextToken() != null){
                            userFetch.nextToken = usersResponse.getMeta().getNextToken().getValue();
                            paginationToken = new PaginationToken(userFetch.nextToken);
                        }

                        userFetch.resultCount = usersResponse.getMeta().getResultCount();

                        // The blocked list is finished under the same rule as the muted one: a
                        // page with no next token.
                        finished = userFetch.nextToken == null;
                        userFetch.finished = finished;
                        blockedFinished = finished;
                        if(finished) hasMoreBlocked = false;
                    }

                    new UserFetch(context, CollectionType.BLOCKED).save(userFetch);

                } catch(TwitterException e) {
                    new UserFetch(context, CollectionType.BLOCKED).delete(userFetch);
                    if(e.exceededRateLimitation()) {
                        hasMoreBlocked = false;
                        RateLimitStatusWorker r = new RateLimitStatusWorker();
                        RateLimitStatusWorker.RateLimitInfo info = new RateLimitStatusWorker.RateLimitInfo();
                        info.secondsUntilReset = e.getRateLimitStatus().getSecondsUntilReset();
                        info.resetTimeInSeconds = e.getRateLimitStatus().getResetTimeInSeconds();
                        info.limit = e.getRateLimitStatus().getLimit();
                        info.remaining = e.getRateLimitStatus().getRemaining();
                        r.rateLimit = info;
                        r.collectionType = CollectionType.BLOCKED;
                        r.date = new Date();
                        if(refreshWorker.rateLimits == null) refreshWorker.rateLimits = new ArrayList<>();
                        refreshWorker.rateLimits.add(0, r);

                        new RefreshWorker(context, CollectionTypeWorker.MUTED_BLOCKED_V2).save(refreshWorker);

                        error = e.getMessage();
                        waitSecondsLimitBlocked = e.getRateLimitStatus().getSecondsUntilReset();

                    } else if(retries < 5) {
                        retries++;
                        try {
                            Thread.sleep(5000);

                        } catch(InterruptedException e1) {
                            e1.printStackTrace();
                        }

                    } else {
                        hasMoreBlocked = false;
                        error = e.getMessage();
                    }

                } catch(Exception e) {
                    new UserFetch(context, CollectionType.BLOCKED).delete(userFetch);
                    hasMoreBlocked = false;
                    error = e.getMessage();
                }

                sendRefreshBroadcast(context, a);
            }

            // A rate limit on either list wins over every other outcome, and the worker is left
            // unfinished so the scheduled job resumes it. The delay is the longer wait plus 60
            // seconds: 300 s for muted and 0 for blocked gives (300 + 60) × 1000 = 360000 ms.
            if(waitSecondsLimit > 0 || waitSecondsLimitBlocked > 0) {
                // Wait until next limit
                int waitMillisTotal = (Math.max(waitSecondsLimit, waitSecondsLimitBlocked) + 60) * 1000;

                // The worker job receives only the account id; it is expected to start a run,
                // which resumes from the saved pages under the unfinished refresh id.
                Data data = new Data.Builder().putString("ARG_ACCOUNT_ID",  a.id).build();

                androidx.work.OneTimeWorkRequest work = new androidx.work.OneTimeWorkRequest.Builder(RefreshMutedBlockedWorker.class)
                        .setInputData(data)
                        .addTag("WORKER_REFRESH_MUTED_BLOCKED_LIMIT_V2"+a.id)
                        .setInitialDelay(waitMillisTotal, TimeUnit.MILLISECONDS)
                        .build();

                WorkManager.getInstance(context).enqueue(work);

                return ErrorMessageType.LIMIT;
            }

            // An error wins over an unfinished list; with a callback it is reported before
            // returning.
            if(error != null && callback != null) {
                callback.onError(error);
                return ErrorMessageType.ERROR;
            }

            if(error != null) {
                return ErrorMessageType.ERROR;
            }

            // Neither collection is replaced unless both lists reached their last page, so a
            // partial list never overwrites a complete stored one.
            if(!mutedFinished || !blockedFinished) {
                if(callback != null) callback.onFinished(false);
                return ErrorMessageType.ERROR;
            }

            // Update muted list
            List<UserFetch> userFetchList;
            // Starts as an empty array so the first concat has something to extend, and an account
            // with no muted users ends up with an empty list instead of null.
            long storedMutedIds[], freshMutedIds[] = new long[0];
            long[] diff;

            // All pages saved under this refresh id, including those saved by earlier runs that
            // were stopped and resumed.
            userFetchList = new UserFetch(context, CollectionType.MUTED).getAll(refreshWorker.refreshId);

            UserCollection storedMuted = new UserCollection(context, CollectionType.MUTED).getByAccount(a);
            if(storedMuted != null) {
                storedMutedIds = storedMuted.userIds;

            } else {
                storedMutedIds = null;
            }

            // With no page rows the stored muted collection is left as it was, while freshMutedIds
            // stays empty for the comparison below.
            if (userFetchList != null && userFetchList.size() > 0) {
                for (UserFetch u : userFetchList) {
                    if (u.userIds != null && u.userIds.length > 0) {
                        freshMutedIds = TwitterHelper.concat(freshMutedIds, u.userIds);
                    }
                }

                UserCollection userCollection = new UserCollection(CollectionType.MUTED);
                userCollection.userIds = freshMutedIds;
                userCollection.accountId = a.id;

                new UserCollection(context, CollectionType.MUTED).save(userCollection);

                // The in-memory ID cache is replaced only for the account that MainActivity marks
                // as current.
                if(a.id.equalsIgnoreCase(MainActivity.currentUserId)) {
                    TwitterHelper.mutedIds = freshMutedIds;
                }

            }

            // Update blocked list
            List<UserFetch> userFetchList2;
            // Same merge as the muted list, applied to the blocked pages.
            long storedBlockedIds[], freshBlockedIds[] = new long[0];

            userFetchList2 = new UserFetch(context, CollectionType.BLOCKED).getAll(refreshWorker.refreshId);

            UserCollection storedBlocked = new UserCollection(context, CollectionType.BLOCKED).getByAccount(a);
            if(storedBlocked != null) {
                storedBlockedIds = storedBlocked.userIds;

            } else {
                storedBlockedIds = null;
            }

            if (userFetchList2 != null && userFetchList2.size() > 0) {
                for (UserFetch u : userFetchList2) {
                    if (u.userIds != null && u.userIds.length > 0) {
                        freshBlockedIds = TwitterHelper.concat(freshBlockedIds, u.userIds);
                    }
                }

                UserCollection userCollection = new UserCollection(CollectionType.BLOCKED);
                userCollection.userIds = freshBlockedIds;
                userCollection.accountId = a.id;

                new UserCollection(context, CollectionType.BLOCKED).save(userCollection);

                // As with the muted cache, only the current account's blocked IDs are kept in
                // memory.
                if(a.id.equalsIgnoreCase(MainActivity.currentUserId)) {
                    TwitterHelper.blockedIds = freshBlockedIds;
                }

            }

            // Record the changes against the previously stored lists
            diff = storedMutedIds != null ? TwitterHelper.difference(storedMutedIds, freshMutedIds) : new long[0];
            // Each ID that difference returns for (stored, fresh) is recorded as unmuted. With no
            // stored collection nothing is recorded, so the first run only sets a baseline and
            // adds no history.
            if(diff.length > 0) {
                for (long l : diff) {
                    UserHistory userHistory = new UserHistory(CollectionType.HISTORY_UNMUTED);
                    userHistory.accountId = a.id;
                    userHistory.userId = String.valueOf(l);
                    new UserHistory(context, CollectionType.HISTORY_UNMUTED).save(userHistory);
                }
            }

            // The arguments are swapped, so each ID returned for (fresh, stored) is recorded as
            // newly muted. For example, stored {1, 2} and fresh {2, 3} can give unmuted 1 and
            // muted 3 if difference returns the first array's IDs that are missing from the
            // second.
            diff = storedMutedIds != null ? TwitterHelper.difference(freshMutedIds, storedMutedIds) : new long[0];
            if(diff.length > 0) {
                for (long l : diff) {
                    UserHistory userHistory = new UserHistory(CollectionType.HISTORY_MUTED);
                    userHistory.accountId = a.id;
                    userHistory.userId = String.valueOf(l);
                    new UserHistory(context, CollectionType.HISTORY_MUTED).save(userHistory);
                }
            }

            // Same two comparisons for the blocked list, saved as unblocked and blocked history.
            diff = storedBlockedIds != null ? TwitterHelper.difference(storedBlockedIds, freshBlockedIds) : new long[0];
            if(diff.length > 0) {
                for (long l : diff) {
                    UserHistory userHistory = new UserHistory(CollectionType.HISTORY_UNBLOCKED);
                    userHistory.accountId = a.id;
                    userHistory.userId = String.valueOf(l);
                    new UserHistory(context, CollectionType.HISTORY_UNBLOCKED).save(userHistory);
                }
            }

            diff = storedBlockedIds != null ? TwitterHelper.difference(freshBlockedIds, storedBlockedIds) : new long[0];
            if(diff.length > 0) {
                for (long l : diff) {
                    UserHistory userHistory = new UserHistory(CollectionType.HISTORY_BLOCKED);
                    userHistory.accountId = a.id;
                    userHistory.userId = String.valueOf(l);
                    new UserHistory(context, CollectionType.HISTORY_BLOCKED).save(userHistory);
                }
            }

            // The worker is marked finished only after the merge and the history are saved, so the
            // next run starts with a new refresh id.
            refreshWorker.finished = true;
            new RefreshWorker(context, CollectionTypeWorker.MUTED_BLOCKED_V2).save(refreshWorker);

            if(callback != null) {
                callback.onFinished(true);
            }

            // A final broadcast tells the current account's screen that the collections and
            // history have changed.
            sendRefreshBroadcast(context, a);

            return ErrorMessageType.SUCCESS;

        } catch(DBException e) {
            e.printStackTrace();
        }

        return ErrorMessageType.ERROR;
    }

    /**
     * The current account is read here from the "FF_TWITTER" shared preferences, not from
     * MainActivity. Other accounts get no broadcast, and LocalBroadcastManager delivers it only to
     * receivers inside this app process.
     */
    private static void sendRefreshBroadcast(Context context, Account a) {
        SharedPreferences prefs = context.getSharedPreferences("FF_TWITTER", 0);
        String currentUserId = prefs.getString("current_user_id", null);
        if(a.id.equalsIgnoreCase(currentUserId)) {
            Bundle b = new Bundle();
            b.putBoolean("ARG_REFRESH_WORKER", true);
            Intent in = new Intent("RECEIVE_REFRESH_ACTION");
            in.putExtras(b);
            LocalBroadcastManager.getInstance(context).sendBroadcast(in);
        }
    }
}
