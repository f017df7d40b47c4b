/*
 * Shows one collection of accounts, chosen by the CollectionType argument, and fills it from
 * background threads that hand their results back through LiveData fields of AccountsViewModel.
 * onCreateView reads the type and, for the inactive list, registers a broadcast receiver.
 * onViewCreated builds the adapter and scroll paging, starts the first page load and the
 * statistics load, and for the inactive list wires the month spinner and the WorkManager search
 * button. onDestroyView clears the binding and unregisters the receiver, so the two always come as
 * a pair. Fields are public so that collaborators such as ClickActionListener can read the binding
 * and the chosen filters.
 */
package today.unfollow.android.ui.accounts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.common.util.concurrent.ListenableFuture;

import com.google.android.material.datepicker.MaterialDatePicker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import net.bralelor.unfollowtools.R;

import tasks.BackgroundTask;
import today.unfollow.android.MainActivity;
import today.unfollow.android.entity.TwitterError;
import today.unfollow.android.helper.CollectionType;
import today.unfollow.android.helper.Helper;
import today.unfollow.x.databinding.FragmentAccountsBinding;

public class AccountsFragment extends Fragment implements AccountAdapter.ActionDone {

    /**
     * Set in onCreateView and set to null in onDestroyView, so it is only usable while the
     * fragment's view exists.
     */
    public FragmentAccountsBinding binding;

    public CollectionType collectionType;
    public AccountsViewModel viewModel;

    public AccountAdapter adapter;

    /**
     * Raw list handed to AccountAdapter when the adapter is built; onViewCreated replaces it with
     * a new empty list each time the view is rebuilt.
     */
    public ArrayList accounts;

    /**
     * Page index passed to every UserListLoadTask; onViewCreated resets it to 0.
     */
    public int page;
    /**
     * Guards paging: while true, scroll events that reach the end of the list return without
     * starting another load.
     */
    public boolean isLoading;
    public String sortOrder;
    /**
     * Used as both the plural quantity and the format argument in getCountLabel; reset to 0
     * whenever the view is created.
     */
    public int itemCount;
    public LinearLayoutManager layoutManager;

    /**
     * Period bounds in epoch milliseconds, as given to new Date(long); null stands for the current
     * time in both the statistics load and getCountLabel.
     */
    public Long endDate;
    public Long startDate;
    /**
     * Months of inactivity sent to the search worker. The spinner sets it to position + 1, so its
     * three entries give 1, 2 or 3, and the default of 3 matches the initial selection at index 2.
     */
    public int inactiveMonths = 3;

    public MaterialDatePicker datePicker;

    public static final int DEFAULT_POSITION = 0;

    /**
     * Rebuilds the inactive list when a broadcast carries the refresh flag, by tearing down the
     * fragment's view and creating it again.
     */
    public final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Missing extras or a false flag leave the list untouched.
                boolean update = bundle.getBoolean("RECEIVE_TWITTER_REFRESH_INACTIVE", false);
                if (update) {
                    if (collectionType == CollectionType.INACTIVE) {
                        // Detach and re-attach the fragment to reload the list
                        FragmentTransaction ftr = getParentFragmentManager().beginTransaction();
                        ftr.detach(AccountsFragment.this);
                        // commitNow runs the detach synchronously, so onDestroyView has finished
                        // before the attach below runs onCreateView and onViewCreated again. The
                        // AllowingStateLoss variant keeps the commit from throwing if the activity
                        // state was already saved.
                        ftr.commitNowAllowingStateLoss();

                        FragmentTransaction xtr = getParentFragmentManager().beginTransaction();
                        xtr.attach(AccountsFragment.this);
                        xtr.commitNowAllowingStateLoss();
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentAccountsBinding.inflate(inflater, container, false);

        // Get args
        if (getArguments() != null) {
            // Without arguments collectionType stays null, and onViewCreated then shows the empty
            // state.
            collectionType = (CollectionType) getArguments().getSerializable(getString(R.string.ARG_TYPE));
        }

        // Listen for refresh requests of the inactive list
        if (collectionType == CollectionType.INACTIVE) {
            // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from inside this app.
            // Registration happens per view creation and is undone in onDestroyView.
            ContextCompat.registerReceiver(requireActivity(), refreshReceiver, new IntentFilter("INTENT_TWITTER_REFRESH_INACTIVE"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (collectionType == CollectionType.INACTIVE) {
            try {
                // The body matches the registration in onCreateView, so a detach and reattach
                // unregisters and then registers the receiver again.
                requireActivity().unregisterReceiver(refreshReceiver);
            } catch (Exception e) {}
        }

        binding = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.calendar.setOnClickListener(new AccountsActionClickListener(this, DEFAULT_POSITION));
        itemCount = 0;

        // The date picker button only makes sense for the two history lists, which are filtered by
        // period.
        if (collectionType == CollectionType.HISTORY_FOLLOWER || collectionType == CollectionType.HISTORY_UNFOLLOWER) {
            binding.calendar.setVisibility(View.VISIBLE);
        } else {
            binding.calendar.setVisibility(View.GONE);
        }

        if (collectionType == CollectionType.INACTIVE) {
            String[] spinnerItems = new String[] {getString(R.string.inactive_spinner_1), getString(R.string.inactive_spinner_2), getString(R.string.inactive_spinner_3)};
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(requireActivity(), R.layout.support_simple_spinner_dropdown_item, spinnerItems);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            binding.inactiveDate.setAdapter(spinnerAdapter);
            // Index 2 is the third entry, matching the inactiveMonths default of 3. Passing false
            // skips the selection animation.
            binding.inactiveDate.setSelection(3 - 1, false);

            binding.inactiveDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    inactiveMonths = position + 1;
                }

                public void onNothingSelected(AdapterView<?> parent) {}
            });

            // Appending the user id gives each account its own tag, and ClickActionListener tags
            // the work request with this same string.
            String workName = "WORKER_SEARCH_INACTIVE" + MainActivity.currentUser.userId;
            binding.inactiveSearchContainer.setVisibility(View.VISIBLE);

            // Query the work infos of the inactive search worker
            ListenableFuture<List<WorkInfo>> future = WorkManager.getInstance(requireActivity()).getWorkInfosByTag(workName);
            try {
                // The search button is offered when no work exists for the tag or when every work
                // item is in a finished state (succeeded, failed or cancelled); otherwise a search
                // is still pending or running, so the loader is shown instead.
                if (future.get().isEmpty() || future.get().stream().allMatch(info -> info.getState().isFinished())) {
                    binding.inactiveSearch.setVisibility(View.VISIBLE);
                    binding.inactiveLoader.setVisibility(View.GONE);
                    binding.inactiveSearch.setOnClickListener(new ClickActionListener(this, 1, workName));
                } else {
                    binding.inactiveSearch.setVisibility(View.GONE);
                    binding.inactiveLoader.setVisibility(View.VISIBLE);
                }
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            binding.inactiveSearchContainer.setVisibility(View.GONE);
        }

        page = 0;
        // Scoped to this fragment, so the page loads and the statistics load started below share
        // one instance.
        viewModel = new ViewModelProvider(this).get(AccountsViewModel.class);

        binding.accountsContainer.setVisibility(View.GONE);
        binding.noAccounts.setVisibility(View.GONE);
        // Starts in the loading state; the list or the empty view is only revealed once results
        // arrive.
        binding.loader.setVisibility(View.VISIBLE);

        accounts = new ArrayList();
        isLoading = false;
        sortOrder = "ASC";

        adapter = new AccountAdapter(accounts, collectionType);
        adapter.fragment = this;
        binding.accountList.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(requireActivity());
        binding.accountList.setLayoutManager(layoutManager);

        // Without a type or a signed-in user id nothing can be loaded, so the else branch shows
        // the empty state directly.
        if (collectionType != null && MainActivity.currentUser.userId != null) {
            binding.accountList.addItemDecoration(new DividerItemDecoration(binding.accountList.getContext(), DividerItemDecoration.VERTICAL));
            // Marks the first load as running, so scrolling cannot start a parallel page load
            // before it completes.
            isLoading = true;

            binding.accountList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    if (dy > 0) {
                        // True when the last adapter item is on screen. For example, with first
                        // visible position 15, 5 visible children and 20 items, 15 + 5 == 20, so
                        // the next page is requested.
                        if (firstVisibleItemPosition + layoutManager.getChildCount() == layoutManager.getItemCount()) {
                            if (isLoading) {
                                return;
                            }

                            isLoading = true;
                            binding.bottomAccountLoader.setVisibility(View.VISIBLE);
                            // A new LiveData is created before the task starts so that this page's
                            // result goes to the observer registered for it.
                            viewModel.accountsLiveData = new MutableLiveData<>();
                            new Thread(new UserListLoadTask(viewModel, MainActivity.currentUser.userId, collectionType, sortOrder, page, startDate, endDate)).start();
                            // Observing after the thread starts still works, because LiveData
                            // delivers its latest value to an observer that becomes active.
                            viewModel.accountsLiveData.observe(requireActivity(), new AccountsObserver(2, AccountsFragment.this));
                        } else {
                            binding.bottomAccountLoader.setVisibility(View.GONE);
                        }
                    }
                }
            });

            // Load accounts of specific period
            viewModel.accountsLiveData = new MutableLiveData<>();
            new Thread(new UserListLoadTask(viewModel, MainActivity.currentUser.userId, collectionType, sortOrder, page, startDate, endDate)).start();
            // Mode 0 is the observer for the first page load; the scroll path uses mode 2 and the
            // statistics load uses mode 1.
            viewModel.accountsLiveData.observe(requireActivity(), new AccountsObserver(0, this));

            // Load statistics
            viewModel.resultLiveData = new MutableLiveData<>();
            // With no period chosen, both dates fall back to now.
            Date startingDate = (startDate != null) ? new Date(startDate) : new Date();
            Date endingDate = (endDate != null) ? new Date(endDate) : new Date();
            new Thread(new BackgroundTask(viewModel, collectionType, startingDate, endingDate, 3)).start();
            viewModel.resultLiveData.observe(requireActivity(), new AccountsObserver(1, this));

            binding.statsBar.sendButton.setOnClickListener(new AccountsActionClickListener(this, 1));
        } else {
            binding.accountsContainer.setVisibility(View.GONE);
            binding.noAccounts.setVisibility(View.VISIBLE);
            binding.loader.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the header text from itemCount and the collection type; history lists also get the
     * period in front of the count.
     */
    public final String getCountLabel() {
        Date startingDate = (this.startDate != null) ? new Date(this.startDate) : new Date();
        Date endingDate = (this.endDate != null) ? new Date(this.endDate) : new Date();

        String end = Helper.formatDateShort(Helper.formatDateTime(endingDate));
        String start = Helper.formatDateShort(Helper.formatDateTime(startingDate));
        switch (collectionType) {
            case FAN:
                return getResources().getQuantityString(R.plurals.tw_fans, this.itemCount, this.itemCount);
            case NONFAN:
                return getResources().getQuantityString(R.plurals.tw_nofans, this.itemCount, this.itemCount);
            case MUTUAL:
                return getResources().getQuantityString(R.plurals.tw_mutual_friend, this.itemCount, this.itemCount);
            case MUTED:
                return getResources().getQuantityString(R.plurals.tw_mutes, this.itemCount, this.itemCount);
            case BLOCKED:
                return getResources().getQuantityString(R.plurals.tw_blocks, this.itemCount, this.itemCount);
            case HISTORY_FOLLOWER:
                // When start and end format to the same short date, for example when both are null
                // and so both are now, the single-date template is used; otherwise the range
                // template gets start then end.
                String s1 = end.equals(start) ? getResources().getString(R.string.tw_one_date, start) : getResources().getString(R.string.tw_two_dates, start, end);
                return s1 + " " + getResources().getQuantityString(R.plurals.tw_follow, this.itemCount, this.itemCount);
            case HISTORY_UNFOLLOWER:
                String s2 = end.equals(start) ? getResources().getString(R.string.tw_one_date, start) : getResources().getString(R.string.tw_two_dates, start, end);
                return s2 + " " + getResources().getQuantityString(R.plurals.tw_unfollow, this.itemCount, this.itemCount);
            case INACTIVE:
                return getResources().getQuantityString(R.plurals.tw_inactives, this.itemCount, this.itemCount);

            // Types without a case get an empty label.
            default:
                return "";
        }
    }

    /**
     * Shows the first message of a Twitter error in a top banner and schedules a follow-up task
     * three seconds later. Without a usable message it asks MainActivity to update its header
     * instead.
     */
    public final void showError(TwitterError twitterError) {
        // Skips all UI work once the fragment is no longer attached or the activity is closing,
        // since the binding and resources would not be usable.
        if (isAdded() && !isDetached() && !requireActivity().isFinishing()) {
            String error = "";
            // Only the first entry of the error list is shown; a null error or an empty list
            // leaves the message blank.
            if (twitterError != null && twitterError.errors != null && !twitterError.errors.isEmpty()) {
                error = twitterError.errors.get(0).message;
            }

            if (!error.trim().isEmpty()) {
                binding.topIndicatorContaint.setText(error);
                binding.topIndicator.setVisibility(View.VISIBLE);
                // The handler runs on the main looper, so AccountsLoadTask executes on the UI
                // thread 3000 ms after the banner appears.
                new Handler(Looper.getMainLooper()).postDelayed(new AccountsLoadTask(1, this), 3000);
            } else if (requireActivity() instanceof MainActivity) {
                ((MainActivity) requireActivity()).updateHeader();
            }
        }
    }
}
