/*
 * Set arithmetic on arrays of account ids, plus decoding and broadcasting of API error bodies.
 * Each set helper copies both arrays into HashSets, applies a Guava set view and copies the result
 * back to a long[]. Duplicates therefore collapse, and the output follows hash iteration order,
 * not input order. The three static arrays hold id lists for callers; nothing in this class reads
 * or writes them. broadcastTwitterError decodes a body into TwitterError and sends it as a
 * broadcast only after enough retries, unless an entry matches the skip rule.
 */
package today.unfollow.android.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.common.collect.Sets;
import com.google.common.primitives.Longs;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.socialhub.http.Errors;
import net.socialhub.http.HttpException;

import today.unfollow.android.entity.BaseUser;
import today.unfollow.android.entity.TwitterError;

public class TwitterHelper {

    public static long[] cachedFollowerIds;
    public static long[] cachedFollowingIds;
    public static long[] cachedWhitelistIds;

    /**
     * Returns the ids in followedIds that are absent from followingIds; {1,2,3} minus {2} gives 1
     * and 3, in hash order.
     */
    public static long[] differenceIds(long[] followedIds, long[] followingIds) {
        return difference(followedIds, followingIds);
    }

    /**
     * Returns the ids present in both arrays; {1,2,3} and {2,3,4} give 2 and 3.
     */
    public static long[] intersectIds(long[] followerIds, long[] followingIds) {
        Set<Long> followerSet = new HashSet<Long>(Longs.asList(followerIds));
        Set<Long> followingSet = new HashSet<Long>(Longs.asList(followingIds));
        Set<Long> result = Sets.intersection(followerSet, followingSet);
        return Longs.toArray(result);
    }

    /**
     * Returns each id from either array once; {1,2} and {2,3} give 1, 2 and 3.
     */
    public static long[] union(long[] followerIds, long[] followingIds) {
        Set<Long> f = new HashSet<Long>(Longs.asList(followerIds));
        Set<Long> s = new HashSet<Long>(Longs.asList(followingIds));
        Set<Long> result = Sets.union(f, s);
        return Longs.toArray(result);
    }

    public static long[] difference(long[] followedIds, long[] followingIds) {
        Set<Long> f = new HashSet<Long>(Longs.asList(followedIds));
        Set<Long> s = new HashSet<Long>(Longs.asList(followingIds));
        Set<Long> result = Sets.difference(f, s);
        return Longs.toArray(result);
    }

    /**
     * Same as difference, with the argument order swapped.
     */
    public static long[] differenceIdsReversed(long[] followedIds, long[] followingIds) {
        return difference(followingIds, followedIds);
    }

    public static void parseHttpErrors(Exception e) {
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            String bodyHttpException = httpException.getMessage();
            if (bodyHttpException != null) {
                Gson gson = new Gson();
                try {
                    gson.fromJson(bodyHttpException, Errors.class);
                } catch (Exception ignore) {}
            }
        }
    }

    /**
     * Day and month names are X's English ones, whatever the device's language; any failure,
     * including null input, returns null.
     */
    public static Date parseTwitterDate(final String rawTwitterDate) {
        try {
            return new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH).parse(rawTwitterDate);
        } catch (Exception e) {}
        return null;
    }

    public static void broadcastTwitterError(Context context, BaseUser currentUser, int retryCount, HttpException ex) {
        String bodyHttpException = ex.t;
        // Without a body, nothing is parsed and nothing is sent.
        if (bodyHttpException != null) {
            Gson gson = new Gson();
            TwitterError twitterError = null;
            try {
                // A body that does not parse as TwitterError leaves twitterError null, and nothing
                // is sent.
                twitterError = gson.fromJson(bodyHttpException, TwitterError.class);
            } catch (Exception ignore) {}
            // Sends only once retryCount reaches 5 and the body lists at least one error: a
            // retryCount of 4 sends nothing, and 5 does.
            if (twitterError != null && twitterError.errors != null && !twitterError.errors.isEmpty() && retryCount >= 5) {
                for (TwitterError.Error twitterErrorItem : twitterError.errors) {
                    // A single entry with code 82, or with a message starting "rate limit
                    // exceeded", suppresses the whole broadcast, even if other entries differ.
                    if (twitterErrorItem.code == 82 || twitterErrorItem.message.startsWith("rate limit exceeded")) {
                        return;
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("RECEIVE_TWITTER_ERROR", true);
                bundle.putSerializable("ARG_TWITTER_ERROR", twitterError);
                bundle.putSerializable("ARG_TWITTER_ACCOUNT", currentUser);
                Intent intent = new Intent("INTENT_TWITTER_ERROR");
                intent.putExtras(bundle);
                // setPackage limits delivery to receivers in that one package; the extras carry
                // the parsed error and the account, both Serializable.
                intent.setPackage("net.bralelor.unfollowtools");
                context.sendBroadcast(intent);
            }
        }
    }
}
