/*
 * Opens a Material date range picker on the stats fragment's parent fragment manager. The picker
 * is stored on the fragment, and a confirmed range goes to a StatsDateRangeListener.
 */
package today.unfollow.android.ui.stats;

import android.view.View;

import com.google.android.material.datepicker.MaterialDatePicker;

import net.bralelor.unfollowtools.R;

/**
 * Mode 1: opens the date range picker of the stats screen.
 */
public final class DatePickerClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public DatePickerClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Any mode other than 1 leaves the click without effect.
        switch (mode) {
            case 1:
                StatsFragment fragment = (StatsFragment) target;
                MaterialDatePicker picker = MaterialDatePicker.Builder.dateRangePicker().setTitleText(R.string.dp_title).build();
                // Stored before showing so the fragment holds a reference to the picker it opened.
                fragment.datePicker = picker;
                picker.addOnPositiveButtonClickListener(new StatsDateRangeListener(fragment));
                picker.show(fragment.getParentFragmentManager(), "DATE_RANGE");
                return;
        }
    }
}
