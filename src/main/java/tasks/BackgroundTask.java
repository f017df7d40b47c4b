package tasks;

import java.util.Date;

import today.unfollow.android.MainActivity;
import today.unfollow.android.helper.CollectionType;
import today.unfollow.android.sqlite.DBException;
import today.unfollow.android.sqlite.entities.UserCollection;
import today.unfollow.android.sqlite.entities.UserHistory;
import today.unfollow.android.ui.accounts.AccountsViewModel;

/**
 * Runnable chosen by mode. Mode 3 counts the accounts of one list for the header of
 * AccountsFragment: history rows between the two dates for the history types, the stored ids
 * otherwise. The count is posted to the view model's resultLiveData.
 */
public final class BackgroundTask implements Runnable {

    public final int mode;
    public final AccountsViewModel viewModel;
    public final CollectionType collectionType;
    public final Date startDate;
    public final Date endDate;

    public BackgroundTask(AccountsViewModel viewModel, CollectionType collectionType, Date startDate, Date endDate, int mode) {
        this.mode = mode;
        this.viewModel = viewModel;
        this.collectionType = collectionType;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 3:
                int count = 0;
                try {
                    if (collectionType == CollectionType.HISTORY_FOLLOWER || collectionType == CollectionType.HISTORY_UNFOLLOWER) {
                        count = new UserHistory(viewModel.getApplication(), collectionType).countBetweenDates(MainActivity.currentUser, startDate, endDate);
                    } else {
                        count = new UserCollection(viewModel.getApplication(), collectionType).countUserIds(MainActivity.currentUser);
                    }
                } catch (DBException e) {
                    e.printStackTrace();
                }
                viewModel.resultLiveData.postValue(count);
                return;
        }
    }
}
