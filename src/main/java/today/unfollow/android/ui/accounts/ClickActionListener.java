package today.unfollow.android.ui.accounts;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;

import java.util.Collections;

import today.unfollow.android.MainActivity;
import today.unfollow.android.ads.Interstitials;
import today.unfollow.android.job.SearchInactiveWorker;
import today.unfollow.android.sqlite.entities.TwitterUser;

/**
 * Shared click handler whose kind selects the action: kind 0 opens a user's profile, and any other
 * kind starts the inactive account search. The meaning of target and extra depends on kind, and
 * each branch casts them to the types it expects.
 */
public final class ClickActionListener implements View.OnClickListener {

    public final int kind;
    public final Object target;
    public final Object extra;

    public ClickActionListener(Object target, int kind, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            // Open the user's profile
            case 0:
                // In this branch target must be a TwitterUser and extra the row's view holder,
                // which supplies a context for starting the activity.
                AccountAdapter.AccountViewHolder ca = (AccountAdapter.AccountViewHolder) extra;

                Intent intent = new Intent(Intent.ACTION_VIEW);

                // ACTION_VIEW with the profile URL lets the system choose a browser or app to open
                // it.
                intent.setData(Uri.parse("https://x.com/" + ((TwitterUser) target).user.user_name));
                ca.itemView.getContext().startActivity(intent);
                break;

            // Start the inactive accounts search
            default:
                // In this branch target must be the AccountsFragment and extra the tag string
                // built in its onViewCreated.
                AccountsFragment fragment = (AccountsFragment) target;
                String workName = (String) extra;

                new Interstitials(fragment.requireActivity()).showAd();

                Data.Builder builder = new Data.Builder();
                builder.putString("ARG_ACCOUNT_ID", MainActivity.currentUser.userId);

                boolean withoutPictureProfile = fragment.binding.inactiveWithoutPp.isChecked();
                builder.putBoolean("ARG_WITHOUT_PP", withoutPictureProfile);
                // Passes the month count chosen in the fragment's spinner, 1 to 3.
                builder.putInt("ARG_INACTIVE_MONTHS", fragment.inactiveMonths);
                Data data = builder.build();

                OneTimeWorkRequest searchInactive = new OneTimeWorkRequest.Builder(SearchInactiveWorker.class)
                        .setInputData(data)
                        .addTag(workName)
                        .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                        .build();

                WorkManager wra = WorkManager.getInstance(fragment.requireActivity());
                wra.enqueue(Collections.singletonList(searchInactive));

                // Puts the UI into the same running state that onViewCreated shows while work for
                // the tag is unfinished.
                fragment.binding.inactiveSearch.setEnabled(false);
                fragment.binding.inactiveSearch.setVisibility(View.GONE);
                fragment.binding.inactiveLoader.setVisibility(View.VISIBLE);
                break;
        }
    }
}
