/*
 * LiveData observer for the accounts screen; kind picks which stream it handles. Kind 0 receives
 * the first page of users, kind 1 receives the total item count, and any other kind receives later
 * pages that are appended to the list. Every branch first checks that the fragment is still added
 * and its activity is not finishing, so a result that arrives after the screen has gone is
 * dropped.
 */
package today.unfollow.android.ui.accounts;

import android.view.View;

import androidx.lifecycle.Observer;

import java.util.List;

import today.unfollow.android.helper.CollectionType;

public final class AccountsObserver implements Observer {

    public final int kind;
    public final Object target;

    public AccountsObserver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (kind) {
            case 0:
                AccountsFragment accountsFragment = (AccountsFragment) this.target;
                List list = (List) obj;
                // The loading flag is cleared before the attached check, so even a result that
                // gets dropped ends the loading state.
                accountsFragment.isLoading = false;
                if (accountsFragment.isAdded() && !accountsFragment.requireActivity().isFinishing()) {
                    // A null or empty first page counts as no accounts: the stats card and the
                    // list are hidden and the empty view is shown.
                    if (list != null && !list.isEmpty()) {
                        accountsFragment.binding.accountList.setVisibility(View.VISIBLE);
                        accountsFragment.binding.noAccounts.setVisibility(View.GONE);
                        accountsFragment.binding.loader.setVisibility(View.GONE);
                        accountsFragment.accounts.addAll(list);
                        // The rows are reported as inserted from position 0, which matches the
                        // list only while accounts was empty before this first page.
                        accountsFragment.adapter.notifyItemRangeInserted(0, list.size());
                        // Page is advanced only after a page actually returned rows, so the next
                        // request asks for the following block.
                        accountsFragment.page++;
                    } else {
                        accountsFragment.binding.statsBar.card.setVisibility(View.GONE);
                        accountsFragment.binding.accountList.setVisibility(View.GONE);
                        accountsFragment.binding.noAccounts.setVisibility(View.VISIBLE);
                        accountsFragment.binding.loader.setVisibility(View.GONE);
                    }
                }
                return;
            case 1:
                AccountsFragment accountsFragment2 = (AccountsFragment) this.target;
                Integer num = (Integer) obj;
                if (accountsFragment2.isAdded() && !accountsFragment2.requireActivity().isFinishing()) {
                    accountsFragment2.itemCount = num.intValue();
                    // The stats card stays hidden for a count of zero or less and for the
                    // whitelist collection, but the label text is still refreshed in both cases.
                    if (num.intValue() <= 0 || accountsFragment2.collectionType == CollectionType.WHITELIST) {
                        accountsFragment2.binding.statsBar.card.setVisibility(View.GONE);
                    } else {
                        accountsFragment2.binding.statsBar.card.setVisibility(View.VISIBLE);
                    }
                    accountsFragment2.binding.statsBar.messageText.setText(accountsFragment2.getCountLabel());
                    return;
                }
                return;
            default:
                List list2 = (List) obj;
                AccountsFragment accountsFragment3 = (AccountsFragment) this.target;
                if (!accountsFragment3.isAdded() || accountsFragment3.requireActivity().isFinishing()) {
                    return;
                }
                // An empty or null later page means the end of the data: the bottom loader is
                // hidden, while isLoading and page keep their values.
                if (list2 == null || list2.isEmpty()) {
                    accountsFragment3.binding.bottomAccountLoader.setVisibility(View.GONE);
                    return;
                }
                accountsFragment3.isLoading = false;
                // The insert starts at the old size; for example, with 100 rows shown and 40 new
                // ones, positions 100 to 139 are reported.
                int size = accountsFragment3.accounts.size();
                accountsFragment3.accounts.addAll(list2);
                accountsFragment3.adapter.notifyItemRangeInserted(size, list2.size());
                accountsFragment3.page++;
                return;
        }
    }
}
