/*
 * Builds an INACTIVE user collection for an account from its latest stored FOLLOWING collection.
 * The ids are looked up in batches of 100 through the web client, which is built with the account
 * cookie. Each returned user is saved as a TwitterUser, and users whose parsed createdAt date
 * falls before a cutoff of monthAgo months are kept. The method is static synchronized, so
 * concurrent calls run one at a time. It returns SUCCESS only when at least one user was kept and
 * the collection was saved; otherwise it returns ERROR.
 */
package today.unfollow.android.api.refresh;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import net.socialhub.http.HttpException;
import net.socialhub.twitter.web.TwitterWebClientImpl;
import net.socialhub.twitter.web.entity.request.user.GetUsersLookupRequest;
import net.socialhub.twitter.web.entity.response.graphql.GraphResultUser;
import net.socialhub.twitter.web.entity.response.graphql.GraphRoot;
import net.socialhub.twitter.web.entity.response.graphql.GraphUserResult;
import net.socialhub.twitter.web.internal.AbstractResource;
import net.socialhub.twitter.web.utility.EndPoints;

import today.unfollow.android.entity.BaseUser;
import today.unfollow.android.helper.CollectionType;
import today.unfollow.android.helper.TwitterHelper;
import today.unfollow.android.sqlite.DBException;
import today.unfollow.android.sqlite.entities.RateLimitStatusWorker;
import today.unfollow.android.sqlite.entities.TwitterUser;
import today.unfollow.android.sqlite.entities.UserCollection;

public class SearchInactiveV1 {

    public static synchronized RefreshFollowersFollowing.ErrorMessageType searchInactive(Context context, BaseUser baseUser,
                                                                                        boolean ignoreProtected, int monthAgo) {

        EndPoints.a(context);

        try {
            boolean found = false;

            ArrayList<TwitterUser> inactiveList = new ArrayList<>();

            {
                UserCollection serverCollection = new UserCollection(context, CollectionType.FOLLOWING).findLatestByUser(baseUser);

                // found also drives the batch loop, so a missing or empty collection skips every
                // lookup and leads to ERROR.
                found = serverCollection != null && serverCollection.user_ids != null && serverCollection.user_ids.length > 0;

                int offset = 0;

                // Batch example: 250 ids give the ranges [0,100) and [100,200), then 250 is not
                // above 300, so [200,250) is the last batch. Exactly 100 ids go out as one batch.
                int offsetIncrement = 100;
                int offsetEnd = offsetIncrement;
                // trial counts failures across the whole run and is never reset between batches.
                // Because offset advances before the request, a failed batch is not retried; the
                // next pass moves on to the next range.
                int trial = 0;
                int counter = 0;
                while (found) {
                    long[] usersList;
                    if (serverCollection.user_ids.length > offsetEnd) {
                        usersList = Arrays.copyOfRange(serverCollection.user_ids, offset, offsetEnd);
                        offset = offsetEnd;
                        offsetEnd += offsetIncrement;
                    } else {
                        usersList = Arrays.copyOfRange(serverCollection.user_ids, offset, serverCollection.user_ids.length);
                        found = false;
                    }

                    // A new client is built for each batch from the account cookie.
                    TwitterWebClientImpl client = new TwitterWebClientImpl(baseUser.cookie);

                    try {
                        GetUsersLookupRequest request = new GetUsersLookupRequest();
                        request.a = usersList;

                        AbstractResource resource = client.e;
                        GraphRoot response = resource.e(EndPoints.t.usersLookup, request).a;
                        if (response != null) {
                            List<GraphResultUser> users = response.a().b();

                            for (GraphResultUser userResult : users) {
                                TwitterUser twitterUser = new TwitterUser();

                                GraphUserResult result = userResult.a();
                                // Results with a null value are skipped entirely and are not
                                // saved.
                                if (result != null && result.a() != null) {
                                    twitterUser.user_id = String.valueOf(result.b());
                                    twitterUser.name = result.a().f();
                                    twitterUser.user_name = result.a().i();
                                    twitterUser.description = result.a().b();
                                    twitterUser.user = TwitterUser.convertGraphUser(result);

                                    // The user is saved before the filters below, so skipped users
                                    // are stored too.
                                    new TwitterUser(context).saveUser(twitterUser);

                                    // The cutoff is recomputed for each user; monthAgo 3 moves it
                                    // back three calendar months from now.
                                    Calendar cutoff = Calendar.getInstance();
                                    cutoff.add(Calendar.MONTH, monthAgo * -1);

                                    Date twitDate = null;
                                    if (result.a().j() != null && result.a().j().createdAt != null) {
                                        twitDate = TwitterHelper.parseTwitterDate(result.a().j().createdAt);
                                    }

                                    // Users without a parsable date are never counted as inactive.
                                    // When ignoreProtected is true, users whose l() returns true
                                    // are skipped as well.
                                    if ((result.a().l() && ignoreProtected) || twitDate == null) {
                                        continue;
                                    }

                                    if (twitDate.before(cutoff.getTime())) {
                                        inactiveList.add(twitterUser);
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (e instanceof HttpException) {
                            TwitterHelper.broadcastTwitterError(context, baseUser, trial, (HttpException) e);
                        }

                        // When the HttpException carries a u whose w flag is set, the loop stops
                        // after copying u's values into a RateLimit.
                        if (e instanceof HttpException && ((HttpException) e).u != null && ((HttpException) e).u.w) {

                            // RATE LIMIT
                            RateLimitStatusWorker rateLimitStatusWorker = new RateLimitStatusWorker();
                            RateLimitStatusWorker.RateLimit rateLimitStatus = new RateLimitStatusWorker.RateLimit();
                            // The u.v value minus the current epoch second: a u.v 300 seconds
                            // ahead of now gives 300.
                            rateLimitStatus.second_until_reset = (int) (((HttpException) e).u.v - (new Date().getTime() / 1000L));
                            rateLimitStatus.reset_time_in_seconds = (int) ((HttpException) e).u.v;
                            rateLimitStatus.limit = (int) ((HttpException) e).u.t;
                            rateLimitStatus.remaining = (int) ((HttpException) e).u.u;

                            rateLimitStatusWorker.rate_limit_status = rateLimitStatus;
                            rateLimitStatusWorker.type = CollectionType.INACTIVE;
                            rateLimitStatusWorker.created_at = new Date();

                            found = false;
                        } else {

                            // Other failures wait 5 seconds and continue while trial is below 5,
                            // so the sixth failure in the run ends the loop.
                            if (trial < 5) {
                                trial++;
                                long waitTime = 5000;
                                try {
                                    Thread.sleep(waitTime);
                                } catch (InterruptedException ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                found = false;
                            }
                        }

                    }

                    try {
                        // Waits a random 500 to 999 ms after every batch, including the last one;
                        // the upper bound of nextInt is exclusive.
                        TimeUnit.MILLISECONDS.sleep(ThreadLocalRandom.current().nextInt(500, 1000));
                    } catch (InterruptedException interruptedException) {
                    }

                    // Stops once more than 100 passes have run, capping the run at 101 batches, or
                    // 10,100 ids.
                    counter++;
                    if (counter > 100) {
                        found = false;
                    }
                }
            }

            if (!inactiveList.isEmpty()) {
                long[] inactiveIds = inactiveList.stream().mapToLong(TwitterUser::idAsLong).toArray();
                UserCollection collection = new UserCollection(CollectionType.INACTIVE);
                collection.user_ids = inactiveIds;
                collection.account_id = baseUser.userId;

                UserCollection collectionSave = new UserCollection(context, CollectionType.INACTIVE);
                collectionSave.save(collection);

                return RefreshFollowersFollowing.ErrorMessageType.SUCCESS;
            } else {
                // ERROR is also returned when the lookups worked but no user passed the cutoff, so
                // callers cannot tell that case from a failure.
                return RefreshFollowersFollowing.ErrorMessageType.ERROR;
            }
        } catch (DBException e) {
            e.printStackTrace();
        }

        return RefreshFollowersFollowing.ErrorMessageType.ERROR;

    }

}
