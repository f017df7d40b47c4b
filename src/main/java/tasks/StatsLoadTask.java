package tasks;

import android.content.Context;

import java.util.HashMap;

import today.unfollow.android.helper.StatsHelper;
import today.unfollow.android.sqlite.DBException;

/**
 * Mode 2: computes the stats for the range on the calling thread and hands them to the listener, or null when they
 * cannot be read.
 */
public final class StatsLoadTask implements Runnable {
    public final Context context;
    public final Long startDate;
    public final Long endDate;
    public final StatsHelper.Graph listener;
    public final int mode;

    public StatsLoadTask(Context context, Long startDate, Long endDate, StatsHelper.Graph listener, int mode) {
        this.context = context;
        this.startDate = startDate;
        this.endDate = endDate;
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 2:
                HashMap stats = null;
                try {
                    stats = StatsHelper.getStats(context, startDate, endDate);
                } catch (DBException e) {
                    e.printStackTrace();
                }
                listener.draw(stats);
                return;
        }
    }
}
