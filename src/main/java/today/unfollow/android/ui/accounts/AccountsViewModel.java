/*
 * Holds the LiveData fields that AccountsFragment replaces before each load, and resolves user ids
 * into TwitterUser records. loadUsers reads the local database first, fetches only the ids it
 * lacks through a Twitter web client authenticated with the current user's cookie, saves each
 * fetched user, and returns the merged list.
 */
package today.unfollow.android.ui.accounts;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import net.socialhub.http.HttpException;
import net.socialhub.twitter.web.TwitterWebClientImpl;
import net.socialhub.twitter.web.entity.request.user.GetUsersLookupRequest;
import net.socialhub.twitter.web.entity.response.graphql.GraphResultUser;
import net.socialhub.twitter.web.entity.response.graphql.GraphRoot;
import net.socialhub.twitter.web.entity.response.graphql.GraphUserResult;
import net.socialhub.twitter.web.utility.EndPoints;

import today.unfollow.android.entity.BaseUser;
import today.unfollow.android.sqlite.DBException;
import today.unfollow.android.sqlite.entities.TwitterUser;

public class AccountsViewModel extends AndroidViewModel {

    /**
     * Both fields are raw and are replaced by AccountsFragment before each load, so each
     * background task writes to the instance its observer watches.
     */
    public MutableLiveData accountsLiveData;
    public MutableLiveData resultLiveData;

    public AccountsViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Returns the users found for the given ids, with local rows first and fetched users appended.
     * A DBException or HttpException is logged, and whatever was collected so far is returned.
     */
    public final ArrayList loadUsers(BaseUser currentUser, long[] userIds) {
        List<TwitterUser> listUsers = new ArrayList<>();

        try {
            TwitterUser userModel = new TwitterUser(getApplication().getApplicationContext());
            // The results come back in database order, not in the order of userIds.
            listUsers = userModel.findUsersByIds(userIds);

            ArrayList<Long> missingId = new ArrayList<>();
            // Every requested id is checked against the local results. For example, with ids {1,
            // 2, 3} and local rows for 1 and 3, only id 2 becomes missing.
            for (long id : userIds) {
                boolean exist = false;
                if (listUsers != null && !listUsers.isEmpty()) {
                    for (TwitterUser user : listUsers) {
                        if (id == Long.parseLong(user.user_id)) {
                            exist = true;
                            break;
                        }
                    }
                } else {
                    // A null or empty database result becomes an empty list, so every id counts as
                    // missing and the later add calls have a list to write to.
                    listUsers = new ArrayList();
                }

                if (!exist) {
                    missingId.add(id);
                }
            }

            // Get missing users to save them to the local database
            if (!missingId.isEmpty()) {
                // Unboxes the missing ids into the primitive array the lookup request takes.
                long[] ids = missingId.stream().mapToLong(Number::longValue).toArray();

                TwitterWebClientImpl client = new TwitterWebClientImpl(currentUser.cookie);
                try {
                    GetUsersLookupRequest request = new GetUsersLookupRequest();
                    request.a = ids;
                    GraphRoot users = (GraphRoot) client.e.e(EndPoints.t.usersLookup, request).a;
                    if (users != null) {
                        for (GraphResultUser userResult : (List<GraphResultUser>) users.a().b()) {
                            GraphUserResult data = userResult.a();

                            if (data != null && data.a() != null) {
                                TwitterUser user = new TwitterUser();
                                user.user_id = String.valueOf(data.b());
                                user.name = data.a().f();
                                user.user_name = data.a().i();
                                user.description = data.a().b();
                                user.user = TwitterUser.convertGraphUser(data);
                                TwitterUser userModel2 = new TwitterUser(getApplication());
                                // Each fetched user is written to the database, so a later call
                                // finds it locally instead of requesting it again.
                                userModel2.saveUser(user);

                                // contains relies on TwitterUser's equals, so this check only
                                // prevents duplicates as far as that method defines them.
                                if (!listUsers.contains(user)) {
                                    listUsers.add(user);
                                }
                            }
                        }
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }
        } catch (DBException e) {
            e.printStackTrace();
        }

        return (ArrayList) listUsers;
    }
}
