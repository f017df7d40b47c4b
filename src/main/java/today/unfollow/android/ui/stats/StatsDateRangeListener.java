/*
 * Receives the range confirmed in a Material date picker, stores its start and end in
 * StatsFragment's static fields and reloads that fragment. The reload rebuilds the view, so its
 * onCreateView starts a new load with the new range.
 */
package today.unfollow.android.ui.stats;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

public final class StatsDateRangeListener implements MaterialPickerOnPositiveButtonClickListener {
    public final StatsFragment statsFragment;

    public StatsDateRangeListener(StatsFragment fragment) {
        statsFragment = fragment;
    }

    // Stores the picked range and reloads the fragment by detaching and attaching it
    @Override
    public final void onPositiveButtonClick(Object selection) {
        // A range picker's selection is a Pair of Long values, and the casts rely on that. Any
        // other selection type fails here.
        Pair dates = (Pair) selection;
        StatsFragment.startDate = (Long) dates.first;
        StatsFragment.endDate = (Long) dates.second;
        FragmentTransaction detach = statsFragment.getParentFragmentManager().beginTransaction();
        detach.detach(statsFragment);
        // commitNow finishes the detach before the attach begins. The attach then rebuilds the
        // view, which reads the new static dates.
        detach.commitNow();
        FragmentTransaction attach = statsFragment.getParentFragmentManager().beginTransaction();
        attach.attach(statsFragment);
        attach.commitNow();
    }


}
