/*
 * Builds the data a Graph draws: for each day in a range, the count of HISTORY_FOLLOWER rows, the
 * count of HISTORY_UNFOLLOWER rows, and a running total. getStats reads both history types for
 * MainActivity.currentUser and counts rows per "yyyy-MM-dd" day key. It then walks back one day at
 * a time from today, starting the total at account.c() and undoing each day's changes to get the
 * earlier days. The result is a HashMap with the keys "variation", "follow" and "unfollow", each
 * mapping to an insertion-ordered map from day to count, newest day first.
 */
package today.unfollow.android.helper;

import android.content.Context;

import androidx.annotation.Nullable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import today.unfollow.android.MainActivity;
import today.unfollow.android.sqlite.DBException;
import today.unfollow.android.sqlite.entities.UserHistory;

public class StatsHelper {
    /**
     * draw takes a HashMap, the same type that getStats returns.
     */
    public interface Graph {
        void draw(HashMap dataset);
    }

    /**
     * A null timeFrom means seven days before now, and a null timeTo means now. Both are widened
     * to whole days, from 00:00:00 to 23:59:59. History reads may throw DBException.
     */
    public static HashMap getStats(Context context, @Nullable Long timeFrom, @Nullable Long timeTo) throws DBException {
        HashMap dataset = new HashMap();
        ArrayList<UserHistory> followers;
        ArrayList<UserHistory> unfollowers;

        Calendar calYesterday = Calendar.getInstance();

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // No day is subtracted here, so "yesterday" below is today at 23:59:59: the walk back
        // always starts at today, and only days up to the end of the range are listed.
        calYesterday.setTime(new Date(calYesterday.getTimeInMillis()));

        Date yesterday = Helper.parseDateTime(context, df.format(calYesterday.getTime()) + " 23:59:59");

        Calendar from = Calendar.getInstance();

        if (timeFrom == null) {
            from.add(Calendar.DAY_OF_YEAR, -7);
            timeFrom = from.getTimeInMillis();
        }

        from.setTimeInMillis(timeFrom);
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);

        Calendar to = Calendar.getInstance();

        if (timeTo == null) {
            timeTo = to.getTimeInMillis();
        }

        to.setTimeInMillis(timeTo);
        to.set(Calendar.HOUR_OF_DAY, 23);
        to.set(Calendar.MINUTE, 59);
        to.set(Calendar.SECOND, 59);

        Date dtFrom = from.getTime();
        Date dtTo = to.getTime();

        String followedStr = Helper.formatDateTime(dtFrom);

        UserHistory userHistory = new UserHistory(context, CollectionType.HISTORY_FOLLOWER);
        Date firstRowFollower = userHistory.getFirstCreatedAt(MainActivity.currentUser);

        userHistory = new UserHistory(context, CollectionType.HISTORY_UNFOLLOWER);
        Date firstRowUnfollower = userHistory.getFirstCreatedAt(MainActivity.currentUser);

        // A history type with no rows counts as starting now, so it can never pull the oldest day
        // earlier than the other type's first row.
        firstRowFollower = firstRowFollower == null ? new Date() : firstRowFollower;
        firstRowUnfollower = firstRowUnfollower == null ? new Date() : firstRowUnfollower;

        Date followedOlder = firstRowFollower.before(firstRowUnfollower) ? firstRowFollower : firstRowUnfollower;
        String followedMinDate = Helper.formatDateTime(followedOlder);

        Date followDate = Helper.parseDateTime(context, followedStr);
        // A start earlier than the oldest history row is moved to that row's day at 00:00:00, so
        // days with no history are not listed. With no rows at all, both dates default to now and
        // only today can be listed. The queries below still use dtFrom.
        if (followDate.before(followedOlder)) {
            followedStr = followedMinDate.split(" ")[0] + " 00:00:00";
        }

        userHistory = new UserHistory(context, CollectionType.HISTORY_FOLLOWER);
        // Rows are read from dtFrom up to the end of today, not up to dtTo, so changes on days
        // after dtTo are still there for the backward walk to undo.
        followers = userHistory.findBetweenDates(MainActivity.currentUser, dtFrom, yesterday);

        userHistory = new UserHistory(context, CollectionType.HISTORY_UNFOLLOWER);
        unfollowers = userHistory.findBetweenDates(MainActivity.currentUser, dtFrom, yesterday);

        Map<String, Integer> follows = new LinkedHashMap<>();
        if (followers != null) {
            for (UserHistory us : followers) {
                // Each row's created_at is cut to its day part, and merge adds 1 per row, so three
                // rows on the same day give a count of 3.
                String strFollow = Helper.formatDateTime(us.created_at).split(" ")[0];
                follows.merge(strFollow, 1, new IntSumMerger(0));
            }
        }

        Map<String, Integer> unfollows = new LinkedHashMap<>();
        if (unfollowers != null) {
            for (UserHistory us : unfollowers) {
                String strUnfollow = Helper.formatDateTime(us.created_at).split(" ")[0];
                unfollows.merge(strUnfollow, 1, new IntSumMerger(1));
            }
        }

        Map<String, Integer> resultL = new LinkedHashMap<>();
        Map<String, Integer> resultU = new LinkedHashMap<>();
        Map<String, Integer> resultF = new LinkedHashMap<>();

        // parsedTime is where the walk stops: the range start, or the oldest history day when that
        // is later.
        Date parsedTime = Helper.parseDateTime(context, followedStr);
        Calendar date = Calendar.getInstance();
        Calendar ref = null;

        date.setTime(yesterday);
        ref = Calendar.getInstance();
        ref.setTime(parsedTime);

        // Math.toIntExact throws ArithmeticException if account.c() does not fit in an int;
        // account must be non-null.
        int follower = Math.toIntExact(MainActivity.currentUser.account.c());
        while (true) {
            Date iterate = date.getTime();
            // Each day is compared at 23:59:59 against ref at 00:00:00, so ref's own day is still
            // included, and the walk ends at the first day before it.
            if (date.after(ref) || date.equals(ref)) {
                String iterateDate = Helper.formatDateTime(iterate).split(" ")[0];

                int unfollowed = unfollows.get(iterateDate) != null ? unfollows.get(iterateDate) : 0;
                int followed = follows.get(iterateDate) != null ? follows.get(iterateDate) : 0;

                // Days after dtTo are left out of the output but still adjust follower below, so
                // the totals for the listed days stay consistent with the starting count.
                if (!date.getTime().after(dtTo)) {
                    resultL.put(iterateDate, follower);
                    resultF.put(iterateDate, followed);
                    resultU.put(iterateDate, unfollowed);
                }

                // Stepping back a day undoes that day: with 100 today, 5 gained and 2 lost today,
                // the day before shows 100 + 2 − 5 = 97.
                follower = follower + (unfollowed - followed);

                date.add(Calendar.DAY_OF_MONTH, -1);
            } else {
                break;
            }
        }

        Map<String, Integer> tmpResultL = new LinkedHashMap<>();
        Map<String, Integer> tmpResultU = new LinkedHashMap<>();
        Map<String, Integer> tmpResultF = new LinkedHashMap<>();

        // Copies all three maps in the key order of resultL; all three received puts for the same
        // days, so each copy keeps the newest-first order.
        for (Map.Entry<String, Integer> item : resultL.entrySet()) {
            String day = item.getKey();
            tmpResultL.put(day, item.getValue());
            tmpResultU.put(day, resultU.get(day));
            tmpResultF.put(day, resultF.get(day));
        }

        // "variation" holds the running totals, "follow" the HISTORY_FOLLOWER counts and
        // "unfollow" the HISTORY_UNFOLLOWER counts.
        dataset.put("variation", tmpResultL);
        dataset.put("follow", tmpResultF);
        dataset.put("unfollow", tmpResultU);

        return dataset;
    }
}
