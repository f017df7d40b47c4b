package com.google.android.material.datepicker;

import android.view.View;

import net.bralelor.unfollowtools.R;

import today.unfollow.android.ui.stats.StatsDateRangeListener;
import today.unfollow.android.ui.stats.StatsFragment;

/**
 * The program's own click listener (the decompiler placed it in this package; material has no
 * class of this name). Mode 1: opens the date range picker of the stats screen.
 */
public final class d implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public d(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 1:
                StatsFragment fragment = (StatsFragment) target;
                MaterialDatePicker picker = MaterialDatePicker.Builder.dateRangePicker().setTitleText(R.string.dp_title).build();
                fragment.datePicker = picker;
                picker.addOnPositiveButtonClickListener(new StatsDateRangeListener(fragment));
                picker.show(fragment.getParentFragmentManager(), "DATE_RANGE");
                return;
        }
    }
}
