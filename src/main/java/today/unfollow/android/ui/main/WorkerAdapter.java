/*
 * Lists RefreshWorker entries, one row each, showing how many fetch calls a worker made and how
 * many accounts they returned, its next scheduled window, start and end times and whether it
 * finished. onCreateViewHolder inflates a row, checks each required view and stores the binding on
 * a WorkerViewHolder. It also keeps the parent's context, which onBindViewHolder needs for strings
 * and for RefreshWorker.isWorkFinished. onBindViewHolder tallies the four fetch lists of the
 * worker at that position, then fills the same two columns with either the follower and following
 * pair or the muted and blocked pair.
 */
package today.unfollow.android.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import java.util.Date;
import java.util.List;

import net.bralelor.unfollowtools.R;

import today.unfollow.android.api.refresh.RefreshWorker;
import today.unfollow.android.helper.Helper;
import today.unfollow.android.sqlite.entities.NextScheduleStatusWorker;
import today.unfollow.android.sqlite.entities.UserFetch;
import today.unfollow.x.databinding.AdapterWorkerBinding;

public class WorkerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held as passed in, not copied; each element must be a RefreshWorker, since onBindViewHolder
     * casts it, and getItemCount reads the list's current size.
     */
    public final List workers;
    /**
     * Taken from the parent in onCreateViewHolder(). onBindViewHolder() relies on it, which holds because every holder it binds
     * comes from onCreateViewHolder().
     */
    public Context context;

    public WorkerAdapter(List workers) {
        this.workers = workers;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        context = viewGroup.getContext();
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_worker, viewGroup, false);
        // missingId names the view about to be looked up, so a null result falls through to the
        // exception below with that view's name; refresh_type is checked for presence only and is
        // not put in the binding.
        int missingId = R.id.account_count1;
        TextView accountCount1 = (TextView) ViewBindings.findChildViewById(view, R.id.account_count1);
        if (accountCount1 != null) {
            missingId = R.id.account_count2;
            TextView accountCount2 = (TextView) ViewBindings.findChildViewById(view, R.id.account_count2);
            if (accountCount2 != null) {
                missingId = R.id.api_calls1;
                TextView apiCalls1 = (TextView) ViewBindings.findChildViewById(view, R.id.api_calls1);
                if (apiCalls1 != null) {
                    missingId = R.id.api_calls2;
                    TextView apiCalls2 = (TextView) ViewBindings.findChildViewById(view, R.id.api_calls2);
                    if (apiCalls2 != null) {
                        missingId = R.id.ended_at;
                        TextView endedAt = (TextView) ViewBindings.findChildViewById(view, R.id.ended_at);
                        if (endedAt != null) {
                            missingId = R.id.next_schedule;
                            TextView nextSchedule = (TextView) ViewBindings.findChildViewById(view, R.id.next_schedule);
                            if (nextSchedule != null) {
                                missingId = R.id.refresh_type;
                                if (ViewBindings.findChildViewById(view, R.id.refresh_type) != null) {
                                    missingId = R.id.started_at;
                                    TextView startedAt = (TextView) ViewBindings.findChildViewById(view, R.id.started_at);
                                    if (startedAt != null) {
                                        missingId = R.id.status;
                                        TextView status = (TextView) ViewBindings.findChildViewById(view, R.id.status);
                                        if (status != null) {
                                            missingId = R.id.type1;
                                            TextView type1 = (TextView) ViewBindings.findChildViewById(view, R.id.type1);
                                            if (type1 != null) {
                                                missingId = R.id.type2;
                                                TextView type2 = (TextView) ViewBindings.findChildViewById(view, R.id.type2);
                                                if (type2 != null) {
                                                    ConstraintLayout layout = (ConstraintLayout) view;
                                                    AdapterWorkerBinding binding = new AdapterWorkerBinding(layout,
                                                            accountCount1, accountCount2, apiCalls1, apiCalls2, endedAt,
                                                            nextSchedule, startedAt, status, type1, type2);
                                                    // The holder is built first and its binding assigned
                                                    // right after; onBindViewHolder reads holder.binding
                                                    // and relies on this step.
                                                    WorkerViewHolder holder = new WorkerViewHolder(layout);
                                                    holder.binding = binding;
                                                    return holder;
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
        // For example, a row layout lacking api_calls2 leaves missingId at R.id.api_calls2, and
        // the message ends with that id's full resource name.
        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
        throw new NullPointerException(message);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        WorkerViewHolder holder = (WorkerViewHolder) viewHolder;

        // Throws ClassCastException if the list holds anything other than a RefreshWorker at this
        // position.
        RefreshWorker worker = (RefreshWorker) workers.get(position);
        List<UserFetch> followUserFetchWorkerList = worker.followList;
        List<UserFetch> followingUserFetchWorkerList = worker.followingList;
        List<UserFetch> mutedUserFetchWorkerList = worker.mutedList;
        List<UserFetch> blockedUserFetchWorkerList = worker.blockedList;

        // Each UserFetch counts as one call, and its user_ids length is added to the account
        // total; a null array adds 0. For example, two fetches with 100 and 37 ids give 2 calls
        // and 137 accounts, and a null list gives 0 and 0.
        int followApiCalls = 0;
        int followAccountLoaded = 0;
        if (followUserFetchWorkerList != null) {
            for (UserFetch userFetch : followUserFetchWorkerList) {
                followApiCalls++;
                followAccountLoaded += userFetch.user_ids != null ? userFetch.user_ids.length : 0;
            }
        }
        int followingApiCalls = 0;
        int followingAccountLoaded = 0;
        if (followingUserFetchWorkerList != null) {
            for (UserFetch userFetch : followingUserFetchWorkerList) {
                followingApiCalls++;
                followingAccountLoaded += userFetch.user_ids != null ? userFetch.user_ids.length : 0;
            }
        }
        int mutedApiCalls = 0;
        int mutedAccountLoaded = 0;
        if (mutedUserFetchWorkerList != null) {
            for (UserFetch userFetch : mutedUserFetchWorkerList) {
                mutedApiCalls++;
                mutedAccountLoaded += userFetch.user_ids != null ? userFetch.user_ids.length : 0;
            }
        }
        int blockedApiCalls = 0;
        int blockedAccountLoaded = 0;
        if (blockedUserFetchWorkerList != null) {
            for (UserFetch userFetch : blockedUserFetchWorkerList) {
                blockedApiCalls++;
                blockedAccountLoaded += userFetch.user_ids != null ? userFetch.user_ids.length : 0;
            }
        }

        // schedule information
        List<NextScheduleStatusWorker> nextScheduleStatusWorkerList = worker.next_schedule_status_worked_list;
        // Only the first entry of the schedule list is used; a null or empty list, or a null
        // next_schedule, hides the row with GONE so a recycled holder shows no stale window.
        if (nextScheduleStatusWorkerList != null && !nextScheduleStatusWorkerList.isEmpty()) {
            NextScheduleStatusWorker.NextSchedule nextSchedule = nextScheduleStatusWorkerList.get(0).next_schedule;
            if (nextSchedule != null) {
                Date startDate = nextSchedule.start_date;
                Date endDate = nextSchedule.end_date;
                // Both dates are formatted by Helper.formatDateTime and placed into the
                // next_schedule_between string.
                String timeSlot = context.getString(R.string.next_schedule_between, Helper.formatDateTime(startDate), Helper.formatDateTime(endDate)
                );
                holder.binding.nextSchedule.setText(timeSlot);
                holder.binding.nextSchedule.setVisibility(View.VISIBLE);
            } else {
                holder.binding.nextSchedule.setVisibility(View.GONE);
            }
        } else {
            holder.binding.nextSchedule.setVisibility(View.GONE);
        }
        // The start time comes from created_at and is set on every bind.
        holder.binding.startedAt.setText(context.getString(R.string.started_at, Helper.formatDateTime(worker.created_at)));

        // Finished rows show the ended time taken from updated_at; running rows hide ended_at, so
        // a recycled view never keeps an end time from another worker.
        boolean workFinished = worker.isWorkFinished(context, worker.collection_type_worker);
        if (workFinished) {
            holder.binding.endedAt.setText(context.getString(R.string.ended_at, Helper.formatDateTime(worker.updated_at)));
            holder.binding.endedAt.setVisibility(View.VISIBLE);
            holder.binding.status.setText(R.string.finished);
        } else {
            holder.binding.endedAt.setVisibility(View.GONE);
            holder.binding.status.setText(R.string.running);
        }

        // If either follow list is non-null, even an empty one, the columns show followers then
        // following; otherwise they show muted then blocked, whose counts are 0 when those lists
        // are null too. All six fields are set in both branches, so a recycled row never mixes the
        // two pairs.
        if (followingUserFetchWorkerList != null || followUserFetchWorkerList != null) {
            holder.binding.accountCount1.setText(context.getString(R.string.account_count, followAccountLoaded));
            holder.binding.accountCount2.setText(context.getString(R.string.account_count, followingAccountLoaded));

            holder.binding.apiCalls1.setText(context.getString(R.string.call_count, followApiCalls));
            holder.binding.apiCalls2.setText(context.getString(R.string.call_count, followingApiCalls));
            holder.binding.type1.setText(R.string.ow_followers);
            holder.binding.type2.setText(R.string.ow_friends);
        } else {
            // Column one holds the muted totals and column two the blocked totals, matching the
            // type labels set below.
            holder.binding.accountCount1.setText(context.getString(R.string.account_count, mutedAccountLoaded));
            holder.binding.accountCount2.setText(context.getString(R.string.account_count, blockedAccountLoaded));

            holder.binding.apiCalls1.setText(context.getString(R.string.call_count, mutedApiCalls));
            holder.binding.apiCalls2.setText(context.getString(R.string.call_count, blockedApiCalls));
            holder.binding.type1.setText(R.string.muted);
            holder.binding.type2.setText(R.string.blocked);
        }
    }

    @Override
    public final int getItemCount() {
        return this.workers.size();
    }

    /**
     * binding is null until onCreateViewHolder() assigns it right after construction.
     */
    public static class WorkerViewHolder extends RecyclerView.ViewHolder {
        public AdapterWorkerBinding binding;

        public WorkerViewHolder(View view) {
            super(view);
        }
    }
}
