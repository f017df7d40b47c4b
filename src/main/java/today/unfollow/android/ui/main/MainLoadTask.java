package today.unfollow.android.ui.main;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.Comparator;

import today.unfollow.android.api.refresh.RefreshWorker;
import today.unfollow.android.entity.BaseUser;
import today.unfollow.android.helper.CollectionTypeWorker;
import today.unfollow.android.sqlite.entities.User;

/**
 * The home screen's task, run on a worker thread. Mode 14: loads the stored account of the user id in payload into the view model's
 * userLiveData. Mode 12: loads the recent refresh runs of the account in payload into the
 * fragment's history list, newest first, and hides the progress bar.
 */
public final class MainLoadTask implements Runnable {
    public final Object target;
    public final int mode;
    public final Object payload;

    public MainLoadTask(Object target, int mode, Object payload) {
        this.target = target;
        this.mode = mode;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 14:
                MainViewModel viewModel = (MainViewModel) target;
                viewModel.userLiveData.postValue(new User(viewModel.getApplication()).findByUserIdSilently((String) payload));
                return;
            case 12:
                MainFragment fragment = (MainFragment) target;
                BaseUser user = (BaseUser) payload;
                Context context = fragment.viewModel.getApplication();
                ArrayList workers = new ArrayList();
                ArrayList followWorkers = new RefreshWorker(context, CollectionTypeWorker.FOLLOW_FOLLOWING).loadRecentWorkers(user);
                ArrayList mutedWorkers = new RefreshWorker(context, CollectionTypeWorker.MUTED_BLOCKED).loadRecentWorkers(user);
                if (followWorkers != null) {
                    workers.addAll(followWorkers);
                }
                if (mutedWorkers != null) {
                    workers.addAll(mutedWorkers);
                }
                workers.sort(Comparator.comparing((RefreshWorker worker) -> worker.updated_at).reversed());
                new Handler(Looper.getMainLooper()).post(() -> {
                    // The view may be gone by the time the rows are loaded.
                    if (fragment.binding != null) {
                        fragment.binding.fetchHistory.setLayoutManager(new LinearLayoutManager(context));
                        fragment.binding.fetchHistory.setAdapter(new WorkerAdapter(workers));
                        fragment.binding.progressWorker.setVisibility(View.GONE);
                    }
                });
                return;
        }
    }
}
