package today.unfollow.android.ui.stats;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;

// Shows the label stored for each x-axis position
class StatsFragment$1 implements IAxisValueFormatter {
    public final ArrayList<String> labels;

    public StatsFragment$1(ArrayList<String> labels) {
        this.labels = labels;
    }

    @Override
    public final String b(float value) {
        // Positions past the last label show an empty string. Fractional positions are truncated,
        // so 1.7 shows the label at index 1.
        if (value < labels.size()) {
            return labels.get((int) value);
        } else {
            return "";
        }
    }
}
