/*
 * Runs as an AsyncTask: doInBackground fills two maps owned by the task, and onPostExecute passes
 * both to the ReportListener, so the listener reads them only after the background work is done.
 * Rate-limit records from the follow and muted refresh rows are pooled into one list and scanned
 * once. The scan picks the newest record and the limits still in force, and putLimit flattens
 * those limits into a _REMAIN and _RESET pair for each collection type. Failed database or package
 * lookups are logged and leave their keys unset, while the connection and device keys are put in
 * any case.
 */
package core.app.tasks;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import core.app.listeners.ReportListener;

import today.unfollow.android.api.refresh.RefreshWorker;
import today.unfollow.android.entity.BaseUser;
import today.unfollow.android.helper.CollectionType;
import today.unfollow.android.helper.CollectionTypeWorker;
import today.unfollow.android.helper.Helper;
import today.unfollow.android.helper.TwitterLimits;
import today.unfollow.android.sqlite.DBException;
import today.unfollow.android.sqlite.entities.RateLimitStatusWorker;
import today.unfollow.android.sqlite.entities.User;

/**
 * Builds the support report from the stored account, its latest refresh rows with their rate-limit
 * records, and the device, then hands it to the listener on the main thread. Keys the program has
 * nothing for stay out of the maps.
 */
public class AccountStatusTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final String userId;
    private final ReportListener listener;
    /**
     * Integer entries of the report: flags, the number of limited types, and remaining requests
     * and seconds to reset per type.
     */
    private final Map<String, Integer> connectionInfo = new HashMap<>();
    /**
     * String entries of the report: the account, the refresh date, the last rate-limit record and
     * the device.
     */
    private final Map<String, String> appInfo = new HashMap<>();

    public AccountStatusTask(Context context, String userId, ReportListener listener) {
        this.context = context;
        this.userId = userId;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Declared outside the try so the connection status below can still test it; it stays null
        // when the lookup throws or finds nothing.
        BaseUser user = null;
        final List<RateLimitStatusWorker> rateLimits = new ArrayList<>();
        try {
            user = new User(context).findByUserId(userId);
            if (user != null) {
                appInfo.put("ACCOUNT", user.account.i());
                appInfo.put("FOLLOWING", String.valueOf(user.account.d()));
                appInfo.put("FOLLOWERS", String.valueOf(user.account.c()));
                // Only the latest row of each worker type is read, so rate-limit records of older
                // runs never reach the report.
                final RefreshWorker followWorker = new RefreshWorker(context, CollectionTypeWorker.FOLLOW_FOLLOWING).findLatestByUser(user);
                final RefreshWorker mutedWorker = new RefreshWorker(context, CollectionTypeWorker.MUTED_BLOCKED).findLatestByUser(user);
                if (followWorker != null) {
                    // The refresh date comes from the follow row alone, even when the muted row
                    // was updated later.
                    appInfo.put("DATE_REFRESH", Helper.formatDateTime(followWorker.updated_at));
                    if (followWorker.rate_limit_status_worker_list != null) {
                        rateLimits.addAll(followWorker.rate_limit_status_worker_list);
                    }
                }
                if (mutedWorker != null && mutedWorker.rate_limit_status_worker_list != null) {
                    rateLimits.addAll(mutedWorker.rate_limit_status_worker_list);
                }
            }
        } catch (DBException e) {
            // If a later lookup throws, user is already set and the rate-limit list keeps only
            // what was added before the failure.
            e.printStackTrace();
        }
        // 1 when the account is stored with its session.
        connectionInfo.put("CONNECTION_STATUS", user != null && user.cookie != null ? 1 : 0);
        // The refresh the program runs is the v1 one.
        connectionInfo.put("CONNECTION_API", 1);

        // Each row's list is newest first, and a type is stored in one row only, so the first
        // record of a type still in force is its newest.
        final long now = System.currentTimeMillis() / 1000L;
        // Keyed by type, so each type counts at most once. Example: FOLLOW resetting at now+60, a
        // later FOLLOW record at now+30 and MUTED at now-10 leave {FOLLOW: the first record}, so
        // STATUS_LIMIT is 1.
        final Map<CollectionType, RateLimitStatusWorker.RateLimit> inForce = new HashMap<>();
        RateLimitStatusWorker lastFail = null;
        for (RateLimitStatusWorker rateLimit : rateLimits) {
            // The first record is taken whatever its date; after that, only a later created_at
            // replaces it. A first record with no date therefore stays chosen.
            if (lastFail == null || (rateLimit.created_at != null && lastFail.created_at != null && rateLimit.created_at.after(lastFail.created_at))) {
                lastFail = rateLimit;
            }
            // reset_time_in_seconds is compared with a clock in seconds, which is why now divides
            // the millisecond time by 1000.
            if (rateLimit.rate_limit_status != null && rateLimit.rate_limit_status.reset_time_in_seconds > now && !inForce.containsKey(rateLimit.type)) {
                inForce.put(rateLimit.type, rateLimit.rate_limit_status);
            }
        }
        connectionInfo.put("STATUS_LIMIT", inForce.size());
        // Each collection type has one report key and a TwitterLimits quota, and the quota is used
        // when that type has no limit in force.
        putLimit("FOLLOWERS_ID", inForce.get(CollectionType.FOLLOW), TwitterLimits.followers, now);
        putLimit("FRIENDS_ID", inForce.get(CollectionType.FOLLOWING), TwitterLimits.following, now);
        putLimit("BLOCK_ID", inForce.get(CollectionType.BLOCKED), TwitterLimits.blocked, now);
        putLimit("MUTE_ID", inForce.get(CollectionType.MUTED), TwitterLimits.muted, now);
        if (lastFail != null) {
            // Reads as the type name, the words rate limit, and the record's formatted creation
            // time.
            appInfo.put("LAST_ERROR", lastFail.type + " rate limit " + Helper.formatDateTime(lastFail.created_at));
        }

        try {
            // versionName is read from the installed package; flag 0 asks for no extra package
            // details.
            appInfo.put("APP_VERSION", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appInfo.put("MANUFACTURER", Build.MANUFACTURER);
        appInfo.put("MODEL", Build.MODEL);
        appInfo.put("VERSION", String.valueOf(Build.VERSION.SDK_INT));
        appInfo.put("VERSION_RELEASE", Build.VERSION.RELEASE);
        return null;
    }

    /**
     * A type with no limit in force has its full quota and nothing to wait for.
     */
    private void putLimit(String key, RateLimitStatusWorker.RateLimit rateLimit, TwitterLimits.LimitValues quota, long now) {
        // Example: a limit with remaining 3 that resets at now+900 gives _REMAIN 3 and _RESET 900;
        // with no limit, _REMAIN is the quota's numberOfRequests and _RESET is 0.
        connectionInfo.put(key + "_REMAIN", rateLimit != null ? rateLimit.remaining : quota.numberOfRequests);
        connectionInfo.put(key + "_RESET", rateLimit != null ? (int) (rateLimit.reset_time_in_seconds - now) : 0);
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the main thread after doInBackground has returned, so both maps are complete
        // when the listener gets them.
        listener.showReport(connectionInfo, appInfo);
    }
}
