/*
 * Fetches an account's muted and blocked id lists page by page through the web client and stores
 * each page as a UserFetch tied to one RefreshWorker record, so an interrupted run can resume from
 * the last saved cursor. The muted pass runs first and the blocked pass after it, each with its
 * own cursor but the same retry and pause logic. When either pass stops on the flagged
 * HttpException branch with a positive reset delay, the method reschedules itself as a unique
 * periodic WorkManager job and returns LIMIT; other failures or unfinished passes return ERROR.
 * Only when both passes finish are the pages merged into new UserCollection snapshots and compared
 * with the previous ones to write UserHistory rows. sendRefreshBroadcast notifies listeners after
 * each page attempt and after the merge, and only for the account stored as current.
 */
package today.unfollow.android.api.refresh;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import net.socialhub.http.HttpException;
import net.socialhub.twitter.web.TwitterWebClientImpl;
import net.socialhub.twitter.web.entity.request.user.GetUsersV1Request;
import net.socialhub.twitter.web.entity.response.v1.IdsRoot;
import net.socialhub.twitter.web.utility.EndPoints;

import today.unfollow.android.entity.BaseUser;
import today.unfollow.android.helper.CollectionType;
import today.unfollow.android.helper.CollectionTypeWorker;
import today.unfollow.android.helper.TwitterHelper;
import today.unfollow.android.job.RefreshMutedBlockedWorker;
import today.unfollow.android.sqlite.DBException;
import today.unfollow.android.sqlite.entities.NextScheduleStatusWorker;
import today.unfollow.android.sqlite.entities.RateLimitStatusWorker;
import today.unfollow.android.sqlite.entities.UserCollection;
import today.unfollow.android.sqlite.entities.UserFetch;
import today.unfollow.android.sqlite.entities.UserHistory;

/**
 * Holds only static members; all progress between runs lives in the database records read and
 * written through RefreshWorker, UserFetch, UserCollection and UserHistory.
 */
public class RefreshMutedBlockedV1 {

    /**
     * Synchronized on the class, so two calls, even for different accounts, never interleave their
     * pages or merges. Returns LIMIT, ERROR or SUCCESS, and a DBException reaching the outer catch
     * ends the run with ERROR.
     */
    public synchronized static RefreshMutedBlocked.ErrorMessageType syncMutedBlocked(Context context, BaseUser baseUser) {
        EndPoints.a(context);

        // Seconds until reset, set by each pass only on the flagged HttpException branch; they
        // stay 0 otherwise and decide below whether a reschedule happens.
        int wait_time_muted = 0;
        int wait_time_blocked = 0;
        String error_message = null;
        // Counts retried HttpExceptions; it is not reset after a successful page, so the budget of
        // five retries covers the whole muted pass.
        int retries = 0;
        boolean w_finished_muted  = false;
        boolean w_finished_blocked  = false;

        try {
            // The latest unfinished worker is reused so both passes keep appending pages under the
            // same fetch_work_id; a missing or finished one is replaced by a fresh record whose id
            // comes back from upsert.
            RefreshWorker refreshWorker = (new RefreshWorker(context, CollectionTypeWorker.MUTED_BLOCKED)).findLatestByUser(baseUser);
            if (refreshWorker == null || refreshWorker.isWorkFinished(context, CollectionTypeWorker.MUTED_BLOCKED)) {
                refreshWorker = new RefreshWorker();
                refreshWorker.account_id = baseUser.userId;
                refreshWorker.id = (new RefreshWorker(context, CollectionTypeWorker.MUTED_BLOCKED)).upsert(refreshWorker);
            }

            String pagination_token_muted = null;
            // Resume point: if this worker's newest muted page is already final, the muted pass is
            // skipped; otherwise its next_token becomes the first cursor. With no page yet, the
            // cursor stays null and paging starts from the beginning.
            UserFetch userFetch_muted = new UserFetch(context, CollectionType.MUTED).findLatestWithDataByFetchWorkId(refreshWorker.id);
            if (userFetch_muted != null) {
                if (userFetch_muted.fetch_work_finished) {
                    w_finished_muted = true;
                } else {
                    pagination_token_muted = userFetch_muted.next_token;
                }
            }

            boolean loop_muted = !w_finished_muted;
            while (loop_muted) {
                // A new record per request, so each page becomes its own row; on a retry the same
                // cursor is sent again and nothing from the failed attempt is kept.
                userFetch_muted = new UserFetch(CollectionType.MUTED);
                userFetch_muted.account_id = baseUser.userId;
                userFetch_muted.fetch_work_id = refreshWorker.id;

                TwitterWebClientImpl twitterWebClient = new TwitterWebClientImpl(baseUser.cookie);
                try {
                    GetUsersV1Request.GetUsersRequestBuilder requestBuilder = new GetUsersV1Request.GetUsersRequestBuilder();
                    requestBuilder.c = pagination_token_muted;
                    requestBuilder.b = 5000;
                    requestBuilder.a = baseUser.userId;
                    IdsRoot idsRoot = twitterWebClient.a().o(requestBuilder.a()).a;

                    // When the response or its id list is null, nothing is saved and the muted pass
                    // ends unfinished, so the run ends in ERROR.
                    if (idsRoot != null && idsRoot.ids != null) {
                        // Ids arrive as strings and are stored as longs in response order; an
                        // empty id list gives an empty array, and that page is still saved.
                        userFetch_muted.user_ids = new long[idsRoot.ids.size()];
                        int i = 0;
                        for (String eid : idsRoot.ids) {
                            // A non-numeric id makes parseLong throw. The general catch below logs
                            // it, the page is not saved and the pass ends with an error.
                            userFetch_muted.user_ids[i] = Long.parseLong(eid);
                            i++;
                        }

                        // The string cursor is kept both for the next request and in next_token,
                        // which the resume step above reads on a later run.
                        pagination_token_muted = idsRoot.next_cursor_str;
                        userFetch_muted.previous_token = idsRoot.previous_cursor_str;
                        userFetch_muted.next_token = pagination_token_muted;
                        userFetch_muted.result_count = idsRoot.ids.size();
                        // A next_cursor of 0 marks the last page: cursors 123 and then 0 give two
                        // saved rows, the second with fetch_work_finished true, which ends the
                        // loop.
                        userFetch_muted.fetch_work_finished = (idsRoot.next_cursor == 0);

                        if (userFetch_muted.fetch_work_finished) {
                            loop_muted = false;
                        }
                        w_finished_muted = userFetch_muted.fetch_work_finished;

                        // Saved right after each page, so a later run can resume from its
                        // next_token even if this run stops on the following request.
                        new UserFetch(context, CollectionType.MUTED).save(userFetch_muted);
                    } else {
                        loop_muted = false;
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                    // The count is passed before it is incremented, so the first failure reports
                    // 0.
                    TwitterHelper.broadcastTwitterError(context, baseUser, retries, e);
                    // When e.a() is non-null and its w flag is set, the pass stops without
                    // retrying, the values from e.a() are kept as a RateLimitStatusWorker and
                    // error_message is set.
                    if (e.a() != null && e.a().w) {
                        loop_muted = false;

                        RateLimitStatusWorker rateLimitStatusWorker = new RateLimitStatusWorker();
                        RateLimitStatusWorker.RateLimit rateLimit = new RateLimitStatusWorker.RateLimit();
                        // second_until_reset is e.a().v minus the current epoch seconds: with v =
                        // 10,900 and now 10,000 it is 900. If v is already past, the result is
                        // zero or negative and the reschedule check below does not fire.
                        rateLimit.second_until_reset = (int) (e.a().v - (new Date().getTime() / 1000L));
                        rateLimit.reset_time_in_seconds = (int) e.a().v;
                        rateLimit.limit = (int) e.a().t;
                        rateLimit.remaining = (int) e.a().u;
                        rateLimitStatusWorker.rate_limit_status = rateLimit;
                        rateLimitStatusWorker.type = CollectionType.MUTED;
                        rateLimitStatusWorker.created_at = new Date();

                        // Only this value feeds the reschedule decision after both passes.
                        wait_time_muted = rateLimit.second_until_reset;
                        if (refreshWorker.rate_limit_status_worker_list == null) {
                            refreshWorker.rate_limit_status_worker_list = new ArrayList<>();
                        }
                        // Inserted at index 0 so the list stays newest first, and upserted at once
                        // so the status is stored even if the run later fails.
                        refreshWorker.rate_limit_status_worker_list.add(0, rateLimitStatusWorker);
                        (new RefreshWorker(context, CollectionTypeWorker.MUTED_BLOCKED)).upsert(refreshWorker);

                        error_message = e.getMessage();
                    } else if (retries < 5) {
                        // Retires nombre de retries max
                        retries = retries + 1;
                        // Other HttpExceptions are retried after a 5 s pause with the same cursor;
                        // counts 0 to 4 allow five retries, so the sixth failing call in the pass
                        // ends it with error_message set.
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException interruptedException) {
                            interruptedException.printStackTrace();
                        }
                    } else {
                        loop_muted = false;
                        error_message = e.getMessage();
                    }
                }
                catch (Exception e) {
                    // Any other exception ends the pass without a retry and keeps its message, so
                    // the run returns ERROR unless the LIMIT branch applies.
                    e.printStackTrace();
                    loop_muted = false;
                    error_message = e.getMessage();
                }
                // Sent after every attempt, whether it succeeded or not, so listeners see progress
                // while paging.
                sendRefreshBroadcast(context, baseUser);

                // Temps d'attente entre chaque appel
                try {
                    // A random pause of 500 to 999 ms, since nextInt excludes the upper bound; it
                    // also runs after the last request of the pass.
                    TimeUnit.MILLISECONDS.sleep(ThreadLocalRandom.current().nextInt(500, 1000));
                } catch(InterruptedException e) {}
            }

            String pagination_token_blocked = null;
            // The blocked pass runs however the muted pass ended, with its cursor resumed the same
            // way from this worker's newest blocked page.
            UserFetch userFetch_blocked = new UserFetch(context, CollectionType.BLOCKED).findLatestWithDataByFetchWorkId(refreshWorker.id);
            if (userFetch_blocked != null) {
                if (userFetch_blocked.fetch_work_finished) {
                    w_finished_blocked = true;
                } else {
                    pagination_token_blocked = userFetch_blocked.next_token;
                }
            }

            // Reset so the blocked pass gets its own five retries.
            retries = 0;
            boolean loop_blocked = !w_finished_blocked;
            while (loop_blocked) {
                userFetch_blocked = new UserFetch(CollectionType.BLOCKED);
                userFetch_blocked.account_id = baseUser.userId;
                userFetch_blocked.fetch_work_id = refreshWorker.id;

                TwitterWebClientImpl twitterWebClient = new TwitterWebClientImpl(baseUser.cookie);
                try {
                    GetUsersV1Request.GetUsersRequestBuilder requestBuilder = new GetUsersV1Request.GetUsersRequestBuilder();
                    requestBuilder.c = pagination_token_blocked;
                    requestBuilder.b = 5000;
                    requestBuilder.a = baseUser.userId;
                    IdsRoot idsRoot = twitterWebClient.a().k(requestBuilder.a()).a;

                    // Same handling as the muted page: a null response or id list ends the pass
                    // unfinished, and a next_cursor of 0 ends it finished.
                    if (idsRoot != null && idsRoot.ids != null) {
                        userFetch_blocked.user_ids = new long[idsRoot.ids.size()];
                        int i = 0;
                        for (String eid : idsRoot.ids) {
                            userFetch_blocked.user_ids[i] = Long.parseLong(eid);
                            i++;
                        }

                        pagination_token_blocked = idsRoot.next_cursor_str;
                        userFetch_blocked.previous_token = idsRoot.previous_cursor_str;
                        userFetch_blocked.next_token = pagination_token_blocked;
                        userFetch_blocked.result_count = idsRoot.ids.size();
                        userFetch_blocked.fetch_work_finished = (idsRoot.next_cursor == 0);

                        if (userFetch_blocked.fetch_work_finished) {
                            loop_blocked = false;
                        }
                        w_finished_blocked = userFetch_blocked.fetch_work_finished;

                        new UserFetch(context, CollectionType.BLOCKED).save(userFetch_blocked);
                    } else {
                        loop_blocked = false;
                    }
                } catch (HttpException e) {
                    // Unlike the muted branch, no stack trace is printed here; the flagged branch,
                    // retries and error handling otherwise match.
                    TwitterHelper.broadcastTwitterError(context, baseUser, retries, e);
                    if (e.a() != null && e.a().w) {
                        loop_blocked = false;

                        RateLimitStatusWorker rateLimitStatusWorker = new RateLimitStatusWorker();
                        RateLimitStatusWorker.RateLimit rateLimit = new RateLimitStatusWorker.RateLimit();
                        rateLimit.second_until_reset = (int) (e.a().v - (new Date().getTime() / 1000L));
                        rateLimit.reset_time_in_seconds = (int) e.a().v;
                        rateLimit.limit = (int) e.a().t;
                        rateLimit.remaining = (int) e.a().u;

                        rateLimitStatusWorker.rate_limit_status = rateLimit;
                        rateLimitStatusWorker.type = CollectionType.BLOCKED;
                        rateLimitStatusWorker.created_at = new Date();

                        wait_time_blocked = rateLimit.second_until_reset;
                        if (refreshWorker.rate_limit_status_worker_list == null) {
                            refreshWorker.rate_limit_status_worker_list = new ArrayList<>();
                        }
                        refreshWorker.rate_limit_status_worker_list.add(0, rateLimitStatusWorker);
                        (new RefreshWorker(context, CollectionTypeWorker.MUTED_BLOCKED)).upsert(refreshWorker);

                        error_message = e.getMessage();
                    } else if (retries < 5) {
                        // Retires nombre de retries max
                        retries = retries + 1;
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException interruptedException) {
                            interruptedException.printStackTrace();
                        }
                    } else {
                        loop_blocked = false;
                        error_message = e.getMessage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loop_blocked = false;
                    error_message = e.getMessage();
                }
                sendRefreshBroadcast(context, baseUser);

                // Temps d'attente entre chaque appel
                try {
                    TimeUnit.MILLISECONDS.sleep(ThreadLocalRandom.current().nextInt(500, 1000));
                } catch(InterruptedException e) {}
            }

            // Traitement en fonction du wait_time
            if (wait_time_muted > 0 || wait_time_blocked > 0) {
                // The wait is the larger reset delay but never below 900 s, and the period adds
                // 300 s: muted 120 and blocked 0 give wait_time 900 and a period of 1200 s, while
                // a reset of 1800 s gives 1800 and 2100.
                int wait_time = Math.max(Math.max(wait_time_muted, wait_time_blocked), 900);
                int wait_time_fixed = wait_time + 300;
                // The name includes the account id, so each account has one such job, and REPLACE
                // swaps any earlier job of that name for the new period.
                String work_name = "WORKER_REFRESH_MUTED_BLOCKED" + baseUser.userId;
                Data data = (new Data.Builder()).putString("ARG_ACCOUNT_ID", baseUser.userId).build();
                Constraints constraints = (new Constraints.Builder()).setRequiredNetworkType(NetworkType.CONNECTED).build();
                // Periodic with a 5 minute flex and a connected-network constraint, with the
                // account id as input under ARG_ACCOUNT_ID.
                PeriodicWorkRequest workMutedBlocked = (new PeriodicWorkRequest.Builder(RefreshMutedBlockedWorker.class, wait_time_fixed, TimeUnit.SECONDS, 5, TimeUnit.MINUTES)).addTag(work_name).setConstraints(constraints).setInputData(data).build();
                WorkManager.getInstance(context).enqueueUniquePeriodicWork(work_name, ExistingPeriodicWorkPolicy.REPLACE, workMutedBlocked);

                NextScheduleStatusWorker nextScheduleStatusWorker = new NextScheduleStatusWorker();
                nextScheduleStatusWorker.created_at = new Date();
                nextScheduleStatusWorker.type = CollectionTypeWorker.MUTED_BLOCKED;
                nextScheduleStatusWorker.next_schedule = new NextScheduleStatusWorker.NextSchedule();
                // The recorded window runs from now plus wait_time to now plus wait_time_fixed, so
                // 900 and 1200 give a window 15 to 20 minutes ahead.
                Calendar calendar1 = Calendar.getInstance();
                calendar1.add(Calendar.SECOND, wait_time);
                nextScheduleStatusWorker.next_schedule.start_date = calendar1.getTime();
                Calendar calendar2 = Calendar.getInstance();
                calendar2.add(Calendar.SECOND, wait_time_fixed);
                nextScheduleStatusWorker.next_schedule.end_date = calendar2.getTime();
                if (refreshWorker.next_schedule_status_worked_list == null) {
                    refreshWorker.next_schedule_status_worked_list = new ArrayList<>();
                }
                // Newest first again, and upserted so the planned window is stored with the
                // worker.
                refreshWorker.next_schedule_status_worked_list.add(0, nextScheduleStatusWorker);
                (new RefreshWorker(context, CollectionTypeWorker.MUTED_BLOCKED)).upsert(refreshWorker);

                // LIMIT takes precedence over a set error_message; pages saved so far stay
                // unmerged and are left for a later run to resume.
                return RefreshMutedBlocked.ErrorMessageType.LIMIT;
            } else if (error_message != null) {
                // This also covers a flagged HttpException whose reset time was already past,
                // since its wait time stays at 0 or below.
                return RefreshMutedBlocked.ErrorMessageType.ERROR;
            } else if (!w_finished_muted || !w_finished_blocked) {
                // Reached only when a pass ended on a null response or id list, because every
                // other early stop sets error_message.
                return RefreshMutedBlocked.ErrorMessageType.ERROR;
            } else {
                // Both passes are complete here, so every page of this worker is read back and
                // merged.
                List<UserFetch> muteds = new UserFetch(context, CollectionType.MUTED).listByFetchWorkId(refreshWorker.id);
                // The previous snapshot is read before the new one is saved below; reading it
                // afterwards would return the new list as the old one.
                UserCollection userCollection_muted_old = new UserCollection(context, CollectionType.MUTED).findLatestByUser(baseUser);
                long[] muted_list_old = null;
                if (userCollection_muted_old != null) {
                    muted_list_old = userCollection_muted_old.user_ids;
                }

                // Starts empty: if no pages are listed, it stays empty and no new snapshot is
                // saved, yet the history steps below still compare the old list against it.
                long[] muted_list_new = new long[0];
                if (muteds != null && !muteds.isEmpty()) {
                    for (UserFetch userFetchRaw : muteds) {
                        long[] muted_list_raw = userFetchRaw.user_ids;
                        if (muted_list_raw != null && muted_list_raw.length > 0) {
                            // Pages are folded one by one with union, in the order
                            // listByFetchWorkId returns them. Null or empty pages are skipped.
                            muted_list_new = TwitterHelper.union(muted_list_new, muted_list_raw);
                        }
                    }

                    UserCollection userCollection_muted_progress = new UserCollection(CollectionType.MUTED);
                    userCollection_muted_progress.user_ids = muted_list_new;
                    userCollection_muted_progress.account_id = baseUser.userId;
                    new UserCollection(context, CollectionType.MUTED).save(userCollection_muted_progress);
                }

                List<UserFetch> blockeds = new UserFetch(context, CollectionType.BLOCKED).listByFetchWorkId(refreshWorker.id);
                // Read before the blocked snapshot is saved, for the same reason as the muted one.
                UserCollection userCollection_blocked_old = new UserCollection(context, CollectionType.BLOCKED).findLatestByUser(baseUser);
                long[] blocked_list_old = null;
                if (userCollection_blocked_old != null) {
                    blocked_list_old = userCollection_blocked_old.user_ids;
                }

                long[] blocked_list_new = new long[0];
                if (blockeds != null && !blockeds.isEmpty()) {
                    for (UserFetch userFetchRaw : blockeds) {
                        long[] blocked_list_raw = userFetchRaw.user_ids;
                        if (blocked_list_raw != null && blocked_list_raw.length > 0) {
                            blocked_list_new = TwitterHelper.union(blocked_list_new, blocked_list_raw);
                        }
                    }

                    UserCollection userCollection_blocked_progress = new UserCollection(CollectionType.BLOCKED);
                    userCollection_blocked_progress.user_ids = blocked_list_new;
                    userCollection_blocked_progress.account_id = baseUser.userId;
                    new UserCollection(context, CollectionType.BLOCKED).save(userCollection_blocked_progress);
                }

                // History is written only when an earlier snapshot exists, so the first complete
                // run just sets the baseline and records no entries.
                if (muted_list_old != null) {
                    // Ids returned by difference(old, new) are stored under HISTORY_UNMUTED, one
                    // UserHistory row per id, with the id written as a decimal string.
                    long[] unmuted = TwitterHelper.difference(muted_list_old, muted_list_new);
                    for (long unmuted_id : unmuted) {
                        UserHistory userHistory_unmuted = new UserHistory(CollectionType.HISTORY_UNMUTED);
                        userHistory_unmuted.account_id = baseUser.userId;
                        userHistory_unmuted.user_id = String.valueOf(unmuted_id);
                        new UserHistory(context, CollectionType.HISTORY_UNMUTED).save(userHistory_unmuted);
                    }
                }

                if (muted_list_old != null) {
                    // The arguments are swapped here, so ids from difference(new, old) are stored
                    // under HISTORY_MUTED.
                    long[] muted = TwitterHelper.difference(muted_list_new, muted_list_old);
                    for (long muted_id : muted) {
                        UserHistory userHistory_muted = new UserHistory(CollectionType.HISTORY_MUTED);
                        userHistory_muted.account_id = baseUser.userId;
                        userHistory_muted.user_id = String.valueOf(muted_id);
                        new UserHistory(context, CollectionType.HISTORY_MUTED).save(userHistory_muted);
                    }
                }

                if (blocked_list_old != null) {
                    // Blocked lists follow the same pattern: difference(old, new) feeds
                    // HISTORY_UNBLOCKED.
                    long[] unblocked = TwitterHelper.difference(blocked_list_old, blocked_list_new);
                    for (long unblocked_id : unblocked) {
                        UserHistory userHistory_unblocked = new UserHistory(CollectionType.HISTORY_UNBLOCKED);
                        userHistory_unblocked.account_id = baseUser.userId;
                        userHistory_unblocked.user_id = String.valueOf(unblocked_id);
                        new UserHistory(context, CollectionType.HISTORY_UNBLOCKED).save(userHistory_unblocked);
                    }
                }

                if (blocked_list_old != null) {
                    // And difference(new, old) feeds HISTORY_BLOCKED, again only when an older
                    // snapshot exists.
                    long[] blocked = TwitterHelper.difference(blocked_list_new, blocked_list_old);
                    for (long blocked_id : blocked) {
                        UserHistory userHistory_blocked = new UserHistory(CollectionType.HISTORY_BLOCKED);
                        userHistory_blocked.account_id = baseUser.userId;
                        userHistory_blocked.user_id = String.valueOf(blocked_id);
                        new UserHistory(context, CollectionType.HISTORY_BLOCKED).save(userHistory_blocked);
                    }
                }

                // One final broadcast once all snapshots and history rows are stored.
                sendRefreshBroadcast(context, baseUser);
            }
        } catch (DBException e) {
            e.printStackTrace();
            return RefreshMutedBlocked.ErrorMessageType.ERROR;
        }
        // Reached only after the merge branch; every other outcome returns earlier.
        return RefreshMutedBlocked.ErrorMessageType.SUCCESS;
    }

    /**
     * Sends a local broadcast with action RECEIVE_REFRESH_ACTION and ARG_REFRESH_WORKER set to
     * true, but only when the id saved under PREF_GET_CURRENT_USER equals baseUser.userId ignoring
     * case; with no saved id, nothing is sent.
     */
    public static void sendRefreshBroadcast(Context context, BaseUser baseUser) {
        String current_user_id = context.getSharedPreferences("UNFOLLOW_TODAY_PREF", Context.MODE_PRIVATE).getString("PREF_GET_CURRENT_USER", null);
        if (current_user_id != null) {
            if (baseUser.userId.compareToIgnoreCase(current_user_id) == 0) {
                Bundle refreshWorkerCountBundle = new Bundle();
                refreshWorkerCountBundle.putBoolean("ARG_REFRESH_WORKER", true);
                Intent refreshWorkerCountIntent = new Intent("RECEIVE_REFRESH_ACTION");
                refreshWorkerCountIntent.putExtras(refreshWorkerCountBundle);
                LocalBroadcastManager.getInstance(context).sendBroadcast(refreshWorkerCountIntent);
            }
        }
    }

    public interface CallBack {

    }
}
