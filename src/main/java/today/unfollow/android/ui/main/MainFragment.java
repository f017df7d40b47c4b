/*
 * Shows the current user's header (user_name, name, follower, following and tweet counts, avatar,
 * update time) and two worker status icons, filled from data loaded on background threads.
 * onCreateView binds the layout, reads the stored user id, gets the view model and registers a
 * local broadcast receiver. onViewCreated then calls refreshHeader(true), which starts a
 * MainLoadTask and observes the view model's userLiveData with a UserUpdateObserver. That observer
 * stores currentUser and, on this first pass, calls updateWorkerStatus and refreshUserData. Later
 * "RECEIVE_REFRESH_ACTION" broadcasts repeat the header load without the worker pass, or rerun the
 * worker pass for the stored user, and onDestroyView unregisters the receiver and drops the
 * binding.
 */
package today.unfollow.android.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.concurrent.ExecutionException;

import net.bralelor.unfollowtools.R;

import today.unfollow.android.entity.BaseUser;
import today.unfollow.x.databinding.FragmentMainBinding;

public class MainFragment extends Fragment {

    public static final int DEFAULT_VALUE = 0;
    /**
     * Assigned in onCreateView before the receiver is registered, so refreshHeader finds it
     * whether called from onViewCreated or from a broadcast.
     */
    public MainViewModel viewModel;
    /**
     * Set at the end of onCreateView and cleared in onDestroyView; UserUpdateObserver and
     * updateWorkerStatus write to the views through it.
     */
    public FragmentMainBinding binding;
    /**
     * Read in onCreateView from the "UNFOLLOW_TODAY_PREF" preferences; null when
     * "PREF_GET_CURRENT_USER" is absent, and passed unchanged to every header load.
     */
    public String currentUserId;
    /**
     * Current user data
     */
    public BaseUser currentUser;

    /**
     * An intent without extras does nothing, and both flags default to false, so a broadcast
     * missing both is a no-op; one intent may set both, running the header load first and then the
     * worker pass.
     */
    public final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                boolean refreshHeader = bundle.getBoolean("ARG_REFRESH_HEADER", false);
                boolean refreshWorker = bundle.getBoolean("ARG_REFRESH_WORKER", false);

                if (refreshHeader) {
                    // Passing false keeps the observer from running the worker pass again, so a
                    // header-only broadcast leaves the status icons and user data alone.
                    refreshHeader(false);
                }

                // With both flags set, this uses the currentUser already stored: the header load
                // just started finishes on its own thread, and its result reaches the observer
                // only after this main-thread callback returns.
                if (refreshWorker && currentUser != null) {
                    updateWorkerStatus(currentUser);
                    refreshUserData(currentUser);
                }
            }
        }
    };

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // missingId names the view about to be looked up at each step, so when a lookup returns
        // null control falls out of the nested ifs and the exception below names that view; for
        // example, a layout without avatar leaves missingId at R.id.avatar.
        int missingId = R.id.account_container;
        // account_container, fetch_container, history_container and public_metrics are checked for
        // presence only and are not passed to the binding.
        if (ViewBindings.findChildViewById(view, R.id.account_container) != null) {
            missingId = R.id.avatar;
            ImageView avatar = (ImageView) ViewBindings.findChildViewById(view, R.id.avatar);
            if (avatar != null) {
                missingId = R.id.fetch_container;
                if (ViewBindings.findChildViewById(view, R.id.fetch_container) != null) {
                    missingId = R.id.fetch_history;
                    RecyclerView fetchHistory = (RecyclerView) ViewBindings.findChildViewById(view, R.id.fetch_history);
                    if (fetchHistory != null) {
                        missingId = R.id.followers_count;
                        TextView followersCount = (TextView) ViewBindings.findChildViewById(view, R.id.followers_count);
                        if (followersCount != null) {
                            missingId = R.id.following_count;
                            TextView followingCount = (TextView) ViewBindings.findChildViewById(view, R.id.following_count);
                            if (followingCount != null) {
                                missingId = R.id.history_container;
                                if (ViewBindings.findChildViewById(view, R.id.history_container) != null) {
                                    missingId = R.id.name;
                                    TextView name = (TextView) ViewBindings.findChildViewById(view, R.id.name);
                                    if (name != null) {
                                        missingId = R.id.progress_worker;
                                        ProgressBar progressWorker = (ProgressBar) ViewBindings.findChildViewById(view, R.id.progress_worker);
                                        if (progressWorker != null) {
                                            missingId = R.id.public_metrics;
                                            if (ViewBindings.findChildViewById(view, R.id.public_metrics) != null) {
                                                missingId = R.id.refresh1_enabled;
                                                ImageView refresh1Enabled = (ImageView) ViewBindings.findChildViewById(view, R.id.refresh1_enabled);
                                                if (refresh1Enabled != null) {
                                                    missingId = R.id.refresh2_enabled;
                                                    ImageView refresh2Enabled = (ImageView) ViewBindings.findChildViewById(view, R.id.refresh2_enabled);
                                                    if (refresh2Enabled != null) {
                                                        missingId = R.id.tweets_count;
                                                        TextView tweetsCount = (TextView) ViewBindings.findChildViewById(view, R.id.tweets_count);
                                                        if (tweetsCount != null) {
                                                            missingId = R.id.update_date;
                                                            TextView updateDate = (TextView) ViewBindings.findChildViewById(view, R.id.update_date);
                                                            if (updateDate != null) {
                                                                missingId = R.id.user_name;
                                                                TextView userName = (TextView) ViewBindings.findChildViewById(view, R.id.user_name);
                                                                if (userName != null) {
                                                                    // The inflated root must be a ConstraintLayout,
                                                                    // otherwise this cast throws ClassCastException.
                                                                    binding = new FragmentMainBinding((ConstraintLayout) view,
                                                                            avatar, fetchHistory, followersCount, followingCount, name, progressWorker,
                                                                            refresh1Enabled, refresh2Enabled, tweetsCount, updateDate, userName);
                                                                    SharedPreferences sharedPreferences = requireContext().getSharedPreferences("UNFOLLOW_TODAY_PREF", Context.MODE_PRIVATE);
                                                                    currentUserId = sharedPreferences.getString("PREF_GET_CURRENT_USER", null);
                                                                    // The model is scoped to the activity from requireActivity(), so
                                                                    // it outlives this fragment's view and is shared
                                                                    // with any other fragment of that activity.
                                                                    viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
                                                                    // The same receiver instance is handed to
                                                                    // LocalBroadcastManager again in onDestroyView(). Both calls
                                                                    // must keep using this one field.
                                                                    LocalBroadcastManager.getInstance(requireContext())
                                                                            .registerReceiver(refreshReceiver,
                                                                                    new IntentFilter("RECEIVE_REFRESH_ACTION")
                                                                            );

                                                                    return binding.getRoot();
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups returned null; getResourceName turns missingId into
        // its full resource name for the message.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // true makes the first user delivered to the observer also trigger the worker status and
        // user data refresh; onCreateView has already set binding, viewModel and currentUserId.
        refreshHeader(true);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Any exception from the context lookup or from unregistering is dropped, so teardown
        // still reaches the binding reset.
        try {
            LocalBroadcastManager.getInstance(requireContext())
                    .unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            // ignore
        }

        // Done after the receiver is gone, so no broadcast can reach updateWorkerStatus or
        // refreshHeader once the views are released.
        binding = null;
    }

    public final void refreshHeader(boolean refreshWorkers) {
        // isAdded() is tested first, so requireActivity() is never reached on a detached fragment,
        // where it would throw.
        if (isAdded() && !requireActivity().isFinishing()) {
            // A new LiveData replaces the previous one before the load starts; a value set before
            // observe() runs is still delivered, because LiveData hands its latest value to an
            // observer once that observer becomes active.
            viewModel.userLiveData = new MutableLiveData<>();
            // The number 14 and currentUserId go to MainLoadTask as given, so a null id read from
            // preferences is passed through unchanged.
            new Thread(new MainLoadTask(viewModel, 14, currentUserId)).start();
            // getViewLifecycleOwner() ties the observer to the fragment's view, so it is removed
            // when that view is destroyed.
            viewModel.userLiveData.observe(getViewLifecycleOwner(), new UserUpdateObserver(this, refreshWorkers));
        }
    }

    public final void refreshUserData(BaseUser currentUser) {
        if (isAdded() && !requireActivity().isFinishing()) {
            // Unlike refreshHeader, this passes the fragment itself, the number 12 and the given
            // user to MainLoadTask, and attaches no observer.
            Thread refreshUserDataRunnable = new Thread(new MainLoadTask(this, 12, currentUser));
            refreshUserDataRunnable.start();
        }
    }

    public final void updateWorkerStatus(BaseUser user) {
        if (isAdded() && !requireActivity().isFinishing()) {
            // get worker status for following / followers
            WorkManager workManager = WorkManager.getInstance(requireContext());
            // The tag is a fixed prefix followed by user.userId, e.g. userId 42 gives
            // "WORKER_REFRESH_FOLLOW_UNFOLLOW42"; work enqueued under another user's tag is not
            // counted.
            String tagFetchFollowList = "WORKER_REFRESH_FOLLOW_UNFOLLOW" + user.userId;
            // get() below blocks the calling thread until WorkManager answers; the callers shown
            // are the broadcast receiver and UserUpdateObserver, both running on the main thread.
            ListenableFuture statuses = workManager.getWorkInfosByTag(tagFetchFollowList);
            try {
                // A cancelled future, or a list with no unfinished work, shows the error icon. Any
                // enqueued, running or blocked work shows the ok icon.
                if (!statuses.isCancelled() && !((List<WorkInfo>) statuses.get()).stream().allMatch(info -> info.getState().isFinished())) {
                    // Some work remaining
                    binding.refresh1Enabled.setImageResource(R.drawable.baseline_ok_24);
                } else {
                    // No work remaining
                    binding.refresh1Enabled.setImageResource(R.drawable.baseline_error_24);
                }
            } catch (ExecutionException | InterruptedException ex) {
                // On failure the icon keeps whatever it showed before, and the second check below
                // still runs.
                ex.printStackTrace();
            }

            // get worker status for muted / blocked
            WorkManager workManagerMuted = WorkManager.getInstance(requireContext());
            // Same check as the first block with the muted and blocked tag, writing
            // refresh2Enabled instead of refresh1Enabled.
            String tagFetchMutedBlocked = "WORKER_REFRESH_MUTED_BLOCKED" + user.userId;
            ListenableFuture statusesMuted = workManagerMuted.getWorkInfosByTag(tagFetchMutedBlocked);
            try {
                if (!statusesMuted.isCancelled() && !((List<WorkInfo>) statusesMuted.get()).stream().allMatch(info -> info.getState().isFinished())) {
                    // Some work remaining
                    binding.refresh2Enabled.setImageResource(R.drawable.baseline_ok_24);
                } else {
                    // No work remaining
                    binding.refresh2Enabled.setImageResource(R.drawable.baseline_error_24);
                }
            } catch (ExecutionException | InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }
}
