package today.unfollow.android.ui.stats;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;

// Shows the label stored for each x-axis position
class StatsFragment$2 implements IAxisValueFormatter {
    public final ArrayList<String> labels;

    public StatsFragment$2(ArrayList<String> labels) {
        this.labels = labels;
    }

    @Override
    public final String b(float value) {
        // Bar x positions 0 to 2 map to the follows, unfollows and variation labels. Anything past
        // the end shows an empty string.
        if (value < labels.size()) {
            return labels.get((int) value);
        } else {
            return "";
        }
    }
}
