/*
 * Runnable with five behaviours, chosen by type, that works on a target and payload whose types
 * depend on that type. Types 1, 3 and the default run on the main thread after a background task
 * posts them. Type 2 runs off the main thread, posts a tweet through the web client with the
 * current user's cookie, and hands the result on as type 3. The default type delivers a loaded
 * user list to the view model's LiveData.
 */
package today.unfollow.android.ui.accounts;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.util.Pair;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bralelor.unfollowtools.R;
import net.socialhub.http.HttpException;
import net.socialhub.twitter.web.TwitterWebClientImpl;
import net.socialhub.twitter.web.entity.request.CreateTweetRequest;
import net.socialhub.twitter.web.entity.response.graphql.GraphRoot;
import net.socialhub.twitter.web.internal.AbstractResource;
import net.socialhub.twitter.web.utility.Cookie;
import net.socialhub.twitter.web.utility.EndPoints;

import today.unfollow.android.MainActivity;
import today.unfollow.android.sqlite.entities.TwitterUser;

public final class AccountsTask implements Runnable {

    public final int type;
    public final Object target;
    public final Object payload;

    public AccountsTask(Object target, int type, Object payload) {
        this.type = type;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int i = 0;
        switch (this.type) {
            case 0:
                AccountAdapter.WhitelistCallback callback = (AccountAdapter.WhitelistCallback) this.target;
                TwitterUser twitterUser = (TwitterUser) this.payload;
                // The row is found by equality rather than by a stored position, so a row that
                // moved still gets refreshed; if no user matches, the loop ends without changing
                // anything.
                while (true) {
                    AccountAdapter accountAdapter = callback.adapter;
                    if (i >= accountAdapter.users.size()) {
                        return;
                    }
                    if (((TwitterUser) accountAdapter.users.get(i)).equals(twitterUser)) {
                        accountAdapter.refreshItem(i);
                        return;
                    }
                    i++;
                }
            case 1:
                AccountsFragment accountsFragment = (AccountsFragment) this.target;
                HashMap hashMap = (HashMap) this.payload;
                if (hashMap != null) {
                    // Only the first entry is read, and its key and value become the earliest and
                    // latest selectable dates. A null map shows no picker.
                    Map.Entry entry = (Map.Entry) hashMap.entrySet().iterator().next();
                    CalendarConstraints.Builder builder = new CalendarConstraints.Builder();
                    builder.setStart((Long) entry.getKey());
                    builder.setEnd((Long) entry.getValue());
                    CalendarConstraints constraints = builder.build();
                    MaterialDatePicker.Builder<Pair<Long, Long>> builder2 = MaterialDatePicker.Builder.dateRangePicker();
                    builder2.setTitleText(R.string.dp_title);
                    builder2.setCalendarConstraints(constraints);
                    // The preselected range runs from the start of this month to today, both in
                    // UTC milliseconds as the Material picker expects.
                    builder2.setSelection(new Pair(MaterialDatePicker.thisMonthInUtcMilliseconds(), MaterialDatePicker.todayInUtcMilliseconds()));
                    MaterialDatePicker picker = builder2.build();
                    // The picker is kept on the fragment so the listener can be attached through
                    // the same reference right after show.
                    accountsFragment.datePicker = picker;
                    picker.show(accountsFragment.requireActivity().getSupportFragmentManager(), "DATE_RANGE");
                    accountsFragment.datePicker.addOnPositiveButtonClickListener(new DateRangeSelectedListener(accountsFragment));
                    return;
                }
                return;
            case 2:
                AccountsFragment accountsFragment2 = (AccountsFragment) this.target;
                String text = (String) this.payload;
                Cookie cookie = MainActivity.currentUser.cookie;
                // A client is built for each post from the stored cookie, so the post runs as the
                // current user.
                TwitterWebClientImpl twitterWebClientImpl = new TwitterWebClientImpl(cookie);
                CreateTweetRequest createTweetRequest = new CreateTweetRequest();
                createTweetRequest.a = text;
                GraphRoot graphRoot = null;
                try {
                    AbstractResource abstractResource = twitterWebClientImpl.c;
                    // When the request throws, graphRoot stays null, and type 3 treats null as a
                    // failed post.
                    graphRoot = (GraphRoot) abstractResource.f(EndPoints.t.createTweet, createTweetRequest).a;
                } catch (HttpException e) {
                    e.printStackTrace();
                }
                // The toast needs the main thread, so the outcome is posted to the main looper as
                // type 3.
                new Handler(Looper.getMainLooper()).post(new AccountsTask(accountsFragment2, 3, graphRoot));
                return;
            case 3:
                AccountsFragment accountsFragment3 = (AccountsFragment) this.target;
                GraphRoot graphRoot2 = (GraphRoot) this.payload;
                // A non-null response is the only sign of success this code checks.
                if (graphRoot2 != null) {
                    Toast.makeText(accountsFragment3.requireActivity(), accountsFragment3.getString(R.string.toast_tweet_ok), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Toast.makeText(accountsFragment3.requireActivity(), accountsFragment3.getString(R.string.toast_tweet_error), Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                AccountsViewModel accountsViewModel = (AccountsViewModel) this.target;
                // setValue must run on the main thread, which is why UserListLoadTask posts this
                // type through a main-looper Handler instead of running it directly.
                accountsViewModel.accountsLiveData.setValue((List) this.payload);
                return;
        }
    }
}
