/*
 * Refreshes one account's muted and blocked id lists through the Twitter v1 API, page by page, and
 * records each change against the stored lists as history entries. A stored RefreshWorker row ties
 * the pages of one refresh together: each page is saved as a UserFetch under that worker, so a
 * later call can resume from the last saved cursor instead of starting over. Muted ids are fetched
 * first, then blocked ids, and a rate limit ends a list early and schedules a delayed
 * RefreshMutedBlockedWorker job. Only when both lists are complete are the pages joined, stored as
 * the new collections and compared with the old ones, and the worker marked finished. Listeners
 * for the current user get a local broadcast after every page and at the end.
 */
package today.unfollow.android.api.refresh;

import android.content.Context;
import android.content.Intent;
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
import today.unfollow.android.sqlite.entities.UserCollection;
import today.unfollow.android.sqlite.entities.UserFetch;
import today.unfollow.android.sqlite.entities.UserHistory;

import twitter4j.IDs;
import twitter4j.TwitterException;
import twitter4j.api.UsersResources;

/**
 * Has only static members, so its only state is what it reads and writes in the database and in
 * the static TwitterHelper id arrays; refresh is the only public way in.
 */
public class RefreshV1MutedBlocked {

    /**
     * Result of one refresh: SUCCESS after both lists were stored and compared, LIMIT when a rate
     * limit scheduled a delayed retry, and ERROR otherwise, including a list that stopped without
     * a message.
     */
    public enum ErrorMessageType {
        SUCCESS,
        ERROR,
        LIMIT
    }

    /**
     * Optional listener for refreshInternal: onFailure gets the message of a list that stopped on
     * an error, onComplete(false) means a list stayed unfinished without a message, and
     * onComplete(true) follows a full successful refresh. Neither method is called when the result
     * is LIMIT or a DBException is caught.
     */
    public interface RefreshCallback {

        void onFailure(String message);
        void onComplete(boolean failureFetchFlag);
    }

    /**
     * Passes no callback, so callers learn the outcome only from the returned value.
     */
    public static ErrorMessageType refresh(Context context, Account account) {

        RefreshCallback refreshCallback = null;
        return refreshInternal(context, account, refreshCallback);
    }

    /**
     * Static synchronized, so calls in one process lock on the class and two refreshes never run
     * at once, whatever the account. Muted and blocked state live in separate variables so the
     * final decision can weigh both lists after each has had its own run.
     */
    private static synchronized ErrorMessageType refreshInternal(final Context context, final Account account, final RefreshCallback refreshCallback) {

        final UsersResources twitter = TwitterHelper.getTwitter(account);

        RefreshWorker refreshWorker;

        String messageMuted = null;
        int waitSecondsMuted = 0;
        boolean successFlagMuted = false;

        String messageBlocked = null;
        int waitSecondsBlocked = 0;
        boolean successFlagBlocked = false;

        try {

            // load refresh worker
            refreshWorker = new RefreshWorker(context, CollectionTypeWorker.MUTED_BLOCKED_V1).getByAccount(account);
            // A missing or finished worker starts a new refresh, while an unfinished one is reused
            // so pages already saved under its id count toward this run. The id returned by save
            // is kept because every UserFetch below is keyed by it.
            if (refreshWorker == null || refreshWorker.finished) {
                // create fetch worker for muted / blocked
                refreshWorker = new RefreshWorker();
                refreshWorker.accountId = account.userId;
                refreshWorker.id = new RefreshWorker(context, CollectionTypeWorker.MUTED_BLOCKED_V1).save(refreshWorker);
            }

            // fetch users muted
            UserFetch userFetchMuted = new UserFetch(context, CollectionType.MUTED).getLastByWorker(refreshWorker.id);
            // A cursor of -1 asks the API for the first page, and a page whose next cursor is 0 is
            // the last one. Example: a stored unfinished page with nextCursor "1234" makes this
            // run resume at cursor 1234, while a finished last page skips the muted loop and
            // counts the list as done.
            long cursorMuted = -1L;
            boolean nextMuted = true;
            if (userFetchMuted != null) {
                if (!userFetchMuted.finished) {
                    if (userFetchMuted.nextCursor != null) {
                        cursorMuted = Long.parseLong(userFetchMuted.nextCursor);
                    }
                } else {
                    // already fetched completely
                    successFlagMuted = true;
                    nextMuted = false;
                }
            }

            // Counts retries for API errors other than rate limits, across all pages of this list.
            // It is not reset after a successful page, so the sixth such error in one run ends the
            // loop, after at most 5 waits of 5 seconds.
            int count = 0;
            while (nextMuted) {

                // A fresh record for each page, so each page or failed attempt becomes its own row
                // under the worker.
                userFetchMuted = new UserFetch(CollectionType.MUTED);
                userFetchMuted.accountId = account.userId;
                userFetchMuted.workerId = refreshWorker.id;

                try {
                    IDs ids = twitter.getMutesIDs(cursorMuted);
                    if (ids != null) {

                        userFetchMuted.previousCursor = String.valueOf(ids.getPreviousCursor());
                        userFetchMuted.nextCursor = String.valueOf(ids.getNextCursor());

                        // The next request's cursor comes from this response; once it is 0 the
                        // page is marked finished, the loop ends and the muted list counts as
                        // successful.
                        cursorMuted = ids.getNextCursor();
                        userFetchMuted.count = ids.getIDs().length;
                        userFetchMuted.ids = ids.getIDs();
                        userFetchMuted.finished = ids.getNextCursor() == 0L;

                        nextMuted = !userFetchMuted.finished;
                        successFlagMuted = userFetchMuted.finished;

                        // save result
                        new UserFetch(context, CollectionType.MUTED).save(userFetchMuted);
                    }
                } catch (TwitterException twitterException) {
                    // save error
                    new UserFetch(context, CollectionType.MUTED).saveError(userFetchMuted);
                    // A rate limit stops the muted loop at once without waiting, and its reset
                    // time is kept so a delayed job can retry after it.
                    if (twitterException.exceededRateLimitation()) {
                        // save rate limit status
                        RateLimitStatusWorker rateLimitStatusWorker = new RateLimitStatusWorker();
                        RateLimitStatusWorker.RateLimitInfo rateLimitInfo = new RateLimitStatusWorker.RateLimitInfo();
                        rateLimitInfo.secondsUntilReset = twitterException.getRateLimitStatus().getSecondsUntilReset();
                        rateLimitInfo.resetTimeInSeconds = twitterException.getRateLimitStatus().getResetTimeInSeconds();
                        rateLimitInfo.limit = twitterException.getRateLimitStatus().getLimit();
                        rateLimitInfo.remaining = twitterException.getRateLimitStatus().getRemaining();
                        rateLimitStatusWorker.rateLimitInfo = rateLimitInfo;
                        rateLimitStatusWorker.collectionType = CollectionType.MUTED;
                        rateLimitStatusWorker.date = new Date();

                        if (refreshWorker.rateLimitStatuses == null) {
                            refreshWorker.rateLimitStatuses = new ArrayList<>();
                        }
                        // Inserted at index 0 so the newest status comes first; the worker row is
                        // saved right away so the status is stored even if a later step fails.
                        refreshWorker.rateLimitStatuses.add(0, rateLimitStatusWorker);
                        new RefreshWorker(context, CollectionTypeWorker.MUTED_BLOCKED_V1).save(refreshWorker);

                        nextMuted = false;
                        messageMuted = twitterException.getMessage();
                        // Only this value and its blocked counterpart decide whether a delayed
                        // retry is scheduled at the end.
                        waitSecondsMuted = twitterException.getRateLimitStatus().getSecondsUntilReset();
                    } else {
                        // Any other Twitter error retries after 5 seconds with the same cursor,
                        // because cursorMuted is advanced only on a successful page.
                        if (count < 5) {
                            count++;
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // reach 5 error twitter exceptions
                            nextMuted = false;
                            messageMuted = twitterException.getMessage();
                        }
                    }
                } catch (Exception e) {
                    // save error
                    new UserFetch(context, CollectionType.MUTED).saveError(userFetchMuted);
                    // Any other exception stops the muted list with no retry; its message makes
                    // the run end as ERROR unless a rate limit was also hit.
                    nextMuted = false;
                    messageMuted = e.getMessage();
                }

                // notify refresh listeners
                sendRefreshBroadcast(context, account);
            }

            // load blocked
            UserFetch userFetchBlocked = new UserFetch(context, CollectionType.BLOCKED).getLastByWorker(refreshWorker.id);
            // Same resume rule as for the muted list; the blocked list is fetched even when the
            // muted one stopped on an error or a rate limit.
            long cursorBlocked = -1L;
            boolean nextBlocked = true;
            if (userFetchBlocked != null) {
                if (!userFetchBlocked.finished) {
                    if (userFetchBlocked.nextCursor != null) {
                        cursorBlocked = Long.parseLong(userFetchBlocked.nextCursor);
                    }
                } else {
                    // already fetched completely
                    successFlagBlocked = true;
                    nextBlocked = false;
                }
            }

            // Retry counter for the blocked list, kept apart from count, with the same rule: no
            // more than five 5-second waits in one run.
            int blockCount = 0;
            while (nextBlocked) {

                userFetchBlocked = new UserFetch(CollectionType.BLOCKED);
                userFetchBlocked.accountId = account.userId;
                userFetchBlocked.workerId = refreshWorker.id;

                try {
                    IDs ids = twitter.getBlocksIDs(cursorBlocked);
                    if (ids != null) {

                        userFetchBlocked.previousCursor = String.valueOf(ids.getPreviousCursor());
                        userFetchBlocked.nextCursor = String.valueOf(ids.getNextCursor());

                        // Cursor handling and completion as for the muted list: next cursor 0
                        // marks the blocked list finished and successful.
                        cursorBlocked = ids.getNextCursor();
                        userFetchBlocked.count = ids.getIDs().length;
                        userFetchBlocked.ids = ids.getIDs();
                        userFetchBlocked.finished = ids.getNextCursor() == 0L;

                        nextBlocked = !userFetchBlocked.finished;
                        successFlagBlocked = userFetchBlocked.finished;

                        // save result
                        new UserFetch(context, CollectionType.BLOCKED).save(userFetchBlocked);
                    }
                } catch (TwitterException twitterException) {
                    // save error
                    new UserFetch(context, CollectionType.BLOCKED).saveError(userFetchBlocked);
                    // Handled as for the muted list, but the stored status is tagged BLOCKED so
                    // the statuses of the two lists can be told apart.
                    if (twitterException.exceededRateLimitation()) {
                        // save rate limit status
                        RateLimitStatusWorker rateLimitStatusWorker = new RateLimitStatusWorker();
                        RateLimitStatusWorker.RateLimitInfo rateLimitInfo = new RateLimitStatusWorker.RateLimitInfo();
                        rateLimitInfo.secondsUntilReset = twitterException.getRateLimitStatus().getSecondsUntilReset();
                        rateLimitInfo.resetTimeInSeconds = twitterException.getRateLimitStatus().getResetTimeInSeconds();
                        rateLimitInfo.limit = twitterException.getRateLimitStatus().getLimit();
                        rateLimitInfo.remaining = twitterException.getRateLimitStatus().getRemaining();
                        rateLimitStatusWorker.rateLimitInfo = rateLimitInfo;
                        rateLimitStatusWorker.collectionType = CollectionType.BLOCKED;
                        rateLimitStatusWorker.date = new Date();

                        if (refreshWorker.rateLimitStatuses == null) {
                            refreshWorker.rateLimitStatuses = new ArrayList<>();
                        }
                        refreshWorker.rateLimitStatuses.add(0, rateLimitStatusWorker);
                        new RefreshWorker(context, CollectionTypeWorker.MUTED_BLOCKED_V1).save(refreshWorker);

                        nextBlocked = false;
                        messageBlocked = twitterException.getMessage();
                        waitSecondsBlocked = twitterException.getRateLimitStatus().getSecondsUntilReset();
                    } else {
                        if (blockCount < 5) {
                            blockCount++;
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // reach 5 error twitter exceptions
                            nextBlocked = false;
                            messageBlocked = twitterException.getMessage();
                        }
                    }
                } catch (Exception e) {
                    // save error
                    new UserFetch(context, CollectionType.BLOCKED).saveError(userFetchBlocked);
                    nextBlocked = false;
                    messageBlocked = e.getMessage();
                }

                // notify refresh listeners
                sendRefreshBroadcast(context, account);
            }

            // Outcomes are checked in this order: a rate limit on either list, then a blocked
            // error message, then a muted one, then an unfinished list; only a complete run with
            // no message reaches the comparison.
            if (waitSecondsMuted > 0 || waitSecondsBlocked > 0) {
                // The longer of the two waits is used, plus 60 seconds, converted to milliseconds.
                // Example: muted 300 s and blocked 0 s give (300 + 60) * 1000 = 360000 ms.
                waitSecondsMuted = Math.max(waitSecondsMuted, waitSecondsBlocked);
                // limit wait 60s more
                waitSecondsMuted = (waitSecondsMuted + 60) * 1000;
                // The account id is the job's only input.
                Data workData = new Data.Builder()
                        .putString("ARG_ACCOUNT_ID", account.userId)
                        .build();

                // The tag carries the account id, so delayed jobs of different accounts have
                // different tags.
                androidx.work.OneTimeWorkRequest limitWorkRequest =
                        new androidx.work.OneTimeWorkRequest.Builder(RefreshMutedBlockedWorker.class)
                                .setInputData(workData)
                                .addTag("WORKER_REFRESH_MUTED_BLOCKED_LIMIT_V1" + account.userId)
                                .setInitialDelay(waitSecondsMuted, TimeUnit.MILLISECONDS)
                                .build();
                WorkManager.getInstance(context).enqueue(limitWorkRequest);

                // The worker is left unfinished, so the next run reuses it and resumes from the
                // saved cursors.
                return ErrorMessageType.LIMIT;
            } else if (messageBlocked != null) {

                // The callback runs only when one was given, and refresh never gives one; the
                // result is ERROR either way.
                if (refreshCallback != null) {
                    refreshCallback.onFailure(messageBlocked);
                    return ErrorMessageType.ERROR;
                } else {
                    return ErrorMessageType.ERROR;
                }

            } else if (messageMuted != null) {

                if (refreshCallback != null) {
                    refreshCallback.onFailure(messageMuted);
                    return ErrorMessageType.ERROR;
                } else {
                    return ErrorMessageType.ERROR;
                }

            } else if (!successFlagMuted || !successFlagBlocked) {

                // Reached when no wait and no message were recorded yet a list is unfinished,
                // which the loops allow only when a caught exception's getMessage() returned null.
                if (refreshCallback != null) {
                    refreshCallback.onComplete(false);
                }
                return ErrorMessageType.ERROR;

            } else {

                // compare collections
                List<UserFetch> userFetches;
                // The Ref arrays hold the collections from the previous successful refresh and
                // stay null when there are none; the New arrays start empty and collect this run's
                // pages.
                long[] mutedArrayRef = null;
                long[] blockedArrayRef = null;
                long[] blockedArrayNew = new long[0];
                long[] mutedArrayNew = new long[0];

                userFetches = new UserFetch(context, CollectionType.MUTED).getAllByWorker(refreshWorker.id);
                // Read before the new collection is saved below, so mutedArrayRef keeps the
                // previous refresh's ids for the comparison.
                UserCollection userCollectionMuted = new UserCollection(context, CollectionType.MUTED).getByAccount(account);
                if (userCollectionMuted != null) {
                    mutedArrayRef = userCollectionMuted.ids;
                }

                // Pages are concatenated in the order getAllByWorker returns them, skipping pages
                // without ids; the result is saved as the muted collection only when at least one
                // page exists.
                if (userFetches != null && userFetches.size() > 0) {
                    for (UserFetch uf : userFetches) {
                        if (uf.ids != null && uf.ids.length > 0) {
                            mutedArrayNew = TwitterHelper.concat(mutedArrayNew, uf.ids);
                        }
                    }
                    // save new
                    userCollectionMuted = new UserCollection(CollectionType.MUTED);
                    userCollectionMuted.ids = mutedArrayNew;
                    userCollectionMuted.accountId = account.userId;
                    new UserCollection(context, CollectionType.MUTED).save(userCollectionMuted);
                    // The in-memory copy in TwitterHelper changes only for the account given by
                    // MainActivity.currentUserId.
                    if (account.userId.equalsIgnoreCase(MainActivity.currentUserId)) {
                        TwitterHelper.mutedIds = mutedArrayNew;
                    }
                }

                userFetches = new UserFetch(context, CollectionType.BLOCKED).getAllByWorker(refreshWorker.id);
                // As for the muted list, the old blocked ids are read before the new collection is
                // saved.
                UserCollection userCollectionBlocked = new UserCollection(context, CollectionType.BLOCKED).getByAccount(account);
                if (userCollectionBlocked != null) {
                    blockedArrayRef = userCollectionBlocked.ids;
                }
                if (userFetches != null && userFetches.size() > 0) {
                    for (UserFetch uf : userFetches) {
                        if (uf.ids != null && uf.ids.length > 0) {
                            blockedArrayNew = TwitterHelper.concat(blockedArrayNew, uf.ids);
                        }
                    }
                    // save new
                    userCollectionBlocked = new UserCollection(CollectionType.BLOCKED);
                    userCollectionBlocked.ids = blockedArrayNew;
                    userCollectionBlocked.accountId = account.userId;
                    new UserCollection(context, CollectionType.BLOCKED).save(userCollectionBlocked);
                    if (account.userId.equalsIgnoreCase(MainActivity.currentUserId)) {
                        TwitterHelper.blockedIds = blockedArrayNew;
                    }
                }

                // unmuted
                long[] unmutedArray = new long[0];
                // With no earlier collection nothing is compared, so the first complete refresh of
                // an account writes no history; otherwise each id TwitterHelper.difference returns
                // for the old array against the new one is saved as an unmuted entry.
                if (mutedArrayRef != null) {
                    unmutedArray = TwitterHelper.difference(mutedArrayRef, mutedArrayNew);
                }
                if (unmutedArray.length > 0) {
                    for (long id : unmutedArray) {
                        UserHistory userHistory = new UserHistory(CollectionType.HISTORY_UNMUTED);
                        userHistory.accountId = account.userId;
                        userHistory.userId = String.valueOf(id);
                        new UserHistory(context, CollectionType.HISTORY_UNMUTED).save(userHistory);
                    }
                }

                // muted
                long[] mutedArray = new long[0];
                if (mutedArrayRef != null) {
                    // The arguments are reversed here: the new array against the old one gives the
                    // ids saved as newly muted.
                    mutedArray = TwitterHelper.difference(mutedArrayNew, mutedArrayRef);
                }
                if (mutedArray.length > 0) {
                    for (long id : mutedArray) {
                        UserHistory userHistory = new UserHistory(CollectionType.HISTORY_MUTED);
                        userHistory.accountId = account.userId;
                        userHistory.userId = String.valueOf(id);
                        new UserHistory(context, CollectionType.HISTORY_MUTED).save(userHistory);
                    }
                }

                // unblocked
                long[] unblockedArray = new long[0];
                if (blockedArrayRef != null) {
                    // Blocked ids follow the same rules: old against new for unblocked entries and
                    // new against old for blocked ones below.
                    unblockedArray = TwitterHelper.difference(blockedArrayRef, blockedArrayNew);
                }
                if (unblockedArray.length > 0) {
                    for (long id : unblockedArray) {
                        UserHistory userHistory = new UserHistory(CollectionType.HISTORY_UNBLOCKED);
                        userHistory.accountId = account.userId;
                        userHistory.userId = String.valueOf(id);
                        new UserHistory(context, CollectionType.HISTORY_UNBLOCKED).save(userHistory);
                    }
                }

                // blocked
                long[] blockedArray = new long[0];
                if (blockedArrayRef != null) {
                    blockedArray = TwitterHelper.difference(blockedArrayNew, blockedArrayRef);
                }
                if (blockedArray.length > 0) {
                    for (long id : blockedArray) {
                        UserHistory userHistory = new UserHistory(CollectionType.HISTORY_BLOCKED);
                        userHistory.accountId = account.userId;
                        userHistory.userId = String.valueOf(id);
                        new UserHistory(context, CollectionType.HISTORY_BLOCKED).save(userHistory);
                    }
                }

                // flag as done
                refreshWorker.finished = true;
                // Saving the worker as finished makes the next call create a new worker, so the
                // next refresh fetches both lists from the first page.
                new RefreshWorker(context, CollectionTypeWorker.MUTED_BLOCKED_V1).save(refreshWorker);

                if (refreshCallback != null) {
                    refreshCallback.onComplete(true);
                }
                // notify refresh listeners
                sendRefreshBroadcast(context, account);

                return ErrorMessageType.SUCCESS;

            }

        } catch (DBException dbException) {
            // A database failure outside the inner handlers, such as loading or saving the worker,
            // ends the run as ERROR without any callback.
            dbException.printStackTrace();
            return ErrorMessageType.ERROR;
        }
    }

    /**
     * Broadcasts only when the account matches the current user id stored in the FF_TWITTER
     * preferences, and sends nothing when no id is stored there. LocalBroadcastManager delivers
     * the intent only to receivers inside this app that are registered for RECEIVE_REFRESH_ACTION,
     * with ARG_REFRESH_WORKER set to true.
     */
    private static void sendRefreshBroadcast(Context context, Account account) {

        String currentUserId = context.getSharedPreferences("FF_TWITTER", Context.MODE_PRIVATE)
                .getString("current_user_id", null);
        if (account.userId.equalsIgnoreCase(currentUserId)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("ARG_REFRESH_WORKER", true);

            Intent refreshIntent = new Intent("RECEIVE_REFRESH_ACTION");
            refreshIntent.putExtras(bundle);
            LocalBroadcastManager.getInstance(context).sendBroadcast(refreshIntent);
        }
    }
}
