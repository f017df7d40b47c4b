/*
 * Runs when the user confirms a range in the date picker. It stores the chosen start and end on
 * the fragment, then detaches and re-attaches the fragment so its loading starts again with the
 * new range.
 */
package today.unfollow.android.ui.accounts;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

public final class DateRangeSelectedListener implements MaterialPickerOnPositiveButtonClickListener {

    public final AccountsFragment fragment;

    public DateRangeSelectedListener(AccountsFragment accountsFragment) {
        this.fragment = accountsFragment;
    }

    @Override
    public final void onPositiveButtonClick(Object obj) {
        Pair pair = (Pair) obj;
        AccountsFragment accountsFragment = this.fragment;
        // The picker's pair gives the start of the range as first and the end as second, both in
        // milliseconds.
        accountsFragment.startDate = (Long) pair.first;
        accountsFragment.endDate = (Long) pair.second;
        // Detach and re-attach the fragment so it reloads with the chosen range
        FragmentTransaction transaction = accountsFragment.getParentFragmentManager().beginTransaction();
        transaction.detach(accountsFragment);
        // commitNow applies the detach at once, so it has finished before the attach transaction
        // is started; otherwise the two could be batched together.
        transaction.commitNow();
        FragmentTransaction transaction2 = accountsFragment.getParentFragmentManager().beginTransaction();
        transaction2.attach(accountsFragment);
        transaction2.commitNow();
    }
}
