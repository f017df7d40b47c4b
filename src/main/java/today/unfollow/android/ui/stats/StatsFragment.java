/*
 * Shows follow, unfollow and variation statistics as a chart for a chosen date range. onCreateView
 * shows the loading indicator and starts StatsLoadTask on its own thread with the static range and
 * a UiCallbacks receiver. bindChartData draws a map with "follow", "unfollow" and "variation"
 * entries. It picks a bar chart when there is at most one date of follows and unfollows, and a
 * line chart otherwise, then swaps the loading view for the chart. The date picker button leads to
 * a reload through the static range fields.
 */
package today.unfollow.android.ui.stats;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.google.android.material.datepicker.MaterialDatePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import tasks.StatsLoadTask;

import net.bralelor.unfollowtools.R;

import today.unfollow.android.UiCallbacks;
import today.unfollow.x.databinding.FragmentStatsBinding;

public class StatsFragment extends Fragment {
    /**
     * The range is static so it survives the detach/attach reload. It stays null until a range is
     * picked and is passed unchanged to StatsLoadTask.
     */
    public static Long startDate;
    public static Long endDate;
    /**
     * Non-null only between onCreateView and onDestroyView, and bindChartData dereferences it, so
     * the chart can be drawn only while the view exists.
     */
    public FragmentStatsBinding binding;
    public MaterialDatePicker datePicker;

    /**
     * A null map only shows an error toast. A missing entry is treated as an empty map.
     * bindChartData changes views, so it has to be called on the main thread.
     */
    public static void bindChartData(StatsFragment fragment, HashMap statsMap) {
        if (statsMap != null) {
            LinkedHashMap<String, Integer> stats_follow0 = (LinkedHashMap<String, Integer>) statsMap.get("follow");
            LinkedHashMap<String, Integer> stats_unfollow0 = (LinkedHashMap<String, Integer>) statsMap.get("unfollow");
            LinkedHashMap<String, Integer> stats_diffs0 = (LinkedHashMap<String, Integer>) statsMap.get("variation");
            if (stats_follow0 == null)
                stats_follow0 = new LinkedHashMap<>();
            if (stats_unfollow0 == null)
                stats_unfollow0 = new LinkedHashMap<>();
            if (stats_diffs0 == null)
                stats_diffs0 = new LinkedHashMap<>();
            final LinkedHashMap<String, Integer> stats_follow = stats_follow0;
            final LinkedHashMap<String, Integer> stats_unfollow = stats_unfollow0;
            final LinkedHashMap<String, Integer> stats_diffs = stats_diffs0;

            int BPoint = 0;

            Description BDesc = new Description();
            BDesc.e = fragment.getString(R.string.TS_CHART_WATERMARK);
            // Bar mode is chosen when both follow and unfollow hold at most one date. For example,
            // follow {d1=3} with an empty unfollow gives bars, while two follow dates give lines.
            // BPoint 1 marks bar mode for the rest of the method.
            if ((stats_follow.size() <= 1 && stats_unfollow.size() <= 1)) {
                fragment.binding.chartUnfollowsLine.setVisibility(View.GONE);
                fragment.binding.chartUnfollowsBar.setVisibility(View.VISIBLE);
                fragment.binding.chartUnfollowsBar.setDescription(BDesc);
                fragment.binding.chartUnfollowsBar.setDrawGridBackground(false);
                fragment.binding.chartUnfollowsBar.setDrawBarShadow(false);
                BPoint = 1;
            } else {
                fragment.binding.chartUnfollowsBar.setVisibility(View.GONE);
                fragment.binding.chartUnfollowsLine.setVisibility(View.VISIBLE);
                fragment.binding.chartUnfollowsLine.setDescription(BDesc);
                fragment.binding.chartUnfollowsLine.setDrawGridBackground(false);
            }

            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = fragment.requireActivity().getTheme();
            // The chart background and, below, the text color are read from theme attributes, so
            // both charts follow the active theme.
            theme.resolveAttribute(R.attr.backgroundColor, typedValue, true);
            int backgroundColor = typedValue.data;

            fragment.binding.chartUnfollowsBar.setBackgroundColor(backgroundColor);
            fragment.binding.chartUnfollowsLine.setBackgroundColor(backgroundColor);

            typedValue = new TypedValue();
            theme.resolveAttribute(R.attr.colorOnBackground, typedValue, true);
            int colorOnBackground = typedValue.data;
            BDesc.d = colorOnBackground;

            ArrayList<Entry> follow_values = new ArrayList<>();
            ArrayList<Entry> unfollow_values = new ArrayList<>();
            ArrayList<Entry> diffs_values = new ArrayList<>();

            ArrayList<BarEntry> b_follow_values = new ArrayList<>();
            ArrayList<BarEntry> b_unfollow_values = new ArrayList<>();
            ArrayList<BarEntry> b_diffs_values = new ArrayList<>();

            // Dates come from the variation map only. A date missing from the follow or unfollow
            // map counts as 0 there.
            ArrayList<String> keys = new ArrayList<String>(stats_diffs.keySet());
            ArrayList<String> labels = new ArrayList<>();
            int i = 0;
            // Keys are walked from last to first while i counts up. For keys [a, b, c], c is
            // placed at x=0, b at x=1 and a at x=2.
            for (int key = keys.size() - 1; key >= 0; key--, i++) {
                String date = keys.get(key);

                // The key comes from stats_diffs, so this lookup finds the entry, while follow and
                // unfollow fall back to 0.
                int diff = stats_diffs.get(keys.get(key));
                int follow = stats_follow.getOrDefault(date, 0);
                int unfollow = stats_unfollow.getOrDefault(date, 0);
                if (BPoint == 0) {
                    diffs_values.add(new Entry(i, diff));
                    follow_values.add(new Entry(i, follow));
                    unfollow_values.add(new Entry(i, unfollow));
                    labels.add(date);
                } else {
                    b_follow_values.add(new BarEntry(0, follow));
                    labels.add(fragment.getString(R.string.stats_follows));
                    b_unfollow_values.add(new BarEntry(1, unfollow));
                    labels.add(fragment.getString(R.string.stats_unfollows));
                    b_diffs_values.add(new BarEntry(2, diff));
                    labels.add(fragment.getString(R.string.stats_follows_variation));
                }
            }
            YAxis.AxisDependency DLEFT = YAxis.AxisDependency.LEFT;
            YAxis.AxisDependency DRIGHT = YAxis.AxisDependency.RIGHT;
            if (BPoint == 0) {
                // Follow and unfollow sets are given DLEFT and the variation set DRIGHT, so
                // variation is measured against the right axis.
                LineDataSet set2 = new LineDataSet(fragment.getString(R.string.stats_unfollows), unfollow_values);
                set2.b0(fragment.requireActivity(), new int[]{R.color.counter_text_bg_red});
                set2.d = DLEFT;
                set2.i0();
                set2.j0(Color.rgb(192, 57, 53));
                set2.c0(Color.rgb(192, 57, 53));
                set2.d0(10f);
                set2.j = false;
                set2.B = LineDataSet.Mode.CUBIC_BEZIER;
                set2.x = Color.rgb(192, 57, 53);
                set2.A = true;
                set2.I = false;
                set2.y = 80;

                LineDataSet set1 = new LineDataSet(fragment.getString(R.string.stats_follows), follow_values);
                set1.b0(fragment.requireActivity(), new int[]{R.color.counter_text_bg_green});
                set1.d = DLEFT;
                set1.i0();
                set1.j0(Color.rgb(22, 160, 133));
                set1.c0(Color.rgb(22, 160, 133));
                set1.d0(10f);
                set1.j = false;
                set1.B = LineDataSet.Mode.CUBIC_BEZIER;
                set1.x = Color.rgb(22, 160, 133);
                set1.A = true;
                set1.I = false;
                set1.y = 50;

                LineDataSet lineDataSet = new LineDataSet(fragment.getString(R.string.stats_follows_variation), diffs_values);
                lineDataSet.b0(fragment.requireActivity(), new int[]{R.color.counter_line_global_chart});
                lineDataSet.d = DRIGHT;
                lineDataSet.i0();
                lineDataSet.j0(Color.rgb(41, 128, 185));
                lineDataSet.c0(Color.rgb(41, 128, 185));
                lineDataSet.x = Color.rgb(41, 128, 185);
                lineDataSet.d0(10f);
                lineDataSet.j = false;
                lineDataSet.B = LineDataSet.Mode.CUBIC_BEZIER;
                lineDataSet.I = false;

                // The line chart adds its sets in the order follow, unfollow, variation.
                ArrayList dataSets = new ArrayList<>();
                dataSets.add(set1);
                dataSets.add(set2);
                dataSets.add(lineDataSet);
                LineData data = new LineData(dataSets);
                fragment.binding.chartUnfollowsLine.getXAxis().m = 5;
                fragment.binding.chartUnfollowsLine.getXAxis().p = true;
                fragment.binding.chartUnfollowsLine.setData(data);
                fragment.binding.chartUnfollowsLine.getXAxis().q = false;
                fragment.binding.chartUnfollowsLine.getAxisLeft().q = false;
                fragment.binding.chartUnfollowsLine.getAxisRight().q = false;
                // In line mode labels.get(i) is the date placed at x=i, so the formatter turns
                // each x position back into its date.
                fragment.binding.chartUnfollowsLine.getXAxis().e = new AxisLabelFormatter(labels);
                fragment.binding.chartUnfollowsLine.getXAxis().n = 1.0f;
                fragment.binding.chartUnfollowsLine.getXAxis().o = true;
                fragment.binding.chartUnfollowsLine.getXAxis().d = colorOnBackground;
                fragment.binding.chartUnfollowsLine.getAxisLeft().d = colorOnBackground;
                fragment.binding.chartUnfollowsLine.getAxisRight().d = colorOnBackground;
                fragment.binding.chartUnfollowsLine.getLegend().d = colorOnBackground;
                fragment.binding.chartUnfollowsLine.invalidate();
            } else {
                BarDataSet diffDataBar;
                BarDataSet unfollowDataBar;
                BarDataSet followDataBar;

                BarData data;

                diffDataBar = new BarDataSet(fragment.getString(R.string.stats_follows_variation), b_diffs_values);
                diffDataBar.b0(fragment.requireActivity(), new int[]{R.color.counter_line_global_chart});
                diffDataBar.d = DRIGHT;
                diffDataBar.d0(15f);
                diffDataBar.c0(Color.rgb(41, 128, 185));

                unfollowDataBar = new BarDataSet(fragment.getString(R.string.stats_unfollows), b_unfollow_values);
                unfollowDataBar.b0(fragment.requireActivity(), new int[]{R.color.counter_text_bg_red});
                unfollowDataBar.d = DLEFT;
                unfollowDataBar.d0(15f);
                unfollowDataBar.c0(Color.rgb(192, 57, 43));


                followDataBar = new BarDataSet(fragment.getString(R.string.stats_follows), b_follow_values);
                followDataBar.b0(fragment.requireActivity(), new int[]{R.color.counter_text_bg_green});
                followDataBar.d = DLEFT;
                followDataBar.d0(15f);
                followDataBar.c0(Color.rgb(22, 160, 133));

                ArrayList dataSets = new ArrayList<>();
                // The bar chart adds its sets in the reverse order: variation, unfollow, follow.
                dataSets.add(diffDataBar);
                dataSets.add(unfollowDataBar);
                dataSets.add(followDataBar);
                data = new BarData(dataSets);
                data.j = 0.85f;

                fragment.binding.chartUnfollowsBar.setData(data);
                fragment.binding.chartUnfollowsBar.getAxisRight().n = 1f;
                fragment.binding.chartUnfollowsBar.getAxisRight().o = true;
                fragment.binding.chartUnfollowsBar.getAxisLeft().n = 1f;
                fragment.binding.chartUnfollowsBar.getAxisLeft().o = true;
                fragment.binding.chartUnfollowsBar.getAxisLeft().w = true;
                fragment.binding.chartUnfollowsBar.getAxisLeft().y = 0f;
                fragment.binding.chartUnfollowsBar.getAxisLeft().z = Math.abs(fragment.binding.chartUnfollowsBar.getAxisLeft().x - fragment.binding.chartUnfollowsBar.getAxisLeft().y);

                fragment.binding.chartUnfollowsBar.getXAxis().q = false;
                fragment.binding.chartUnfollowsBar.getAxisLeft().q = false;
                fragment.binding.chartUnfollowsBar.getAxisRight().q = false;

                // In bar mode x=0, 1 and 2 map to the follows, unfollows and variation labels
                // added in the loop.
                fragment.binding.chartUnfollowsBar.getXAxis().e = new AxisLabelFormatter(labels);
                fragment.binding.chartUnfollowsBar.getXAxis().n = 1.0f;
                fragment.binding.chartUnfollowsBar.getXAxis().o = true;
                fragment.binding.chartUnfollowsBar.getXAxis().d = colorOnBackground;
                fragment.binding.chartUnfollowsBar.getAxisLeft().d = colorOnBackground;
                fragment.binding.chartUnfollowsBar.getAxisRight().d = colorOnBackground;
                fragment.binding.chartUnfollowsBar.getLegend().d = colorOnBackground;
                fragment.binding.chartUnfollowsBar.invalidate();
            }

            // Reached only with a non-null map. After the error toast the loading indicator stays
            // visible and the chart stays hidden.
            fragment.binding.chartContainer.setVisibility(View.VISIBLE);
            fragment.binding.loadingStats.setVisibility(View.GONE);
        } else {
            Toast.makeText(fragment.requireActivity(), fragment.getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_stats, container, false);
        binding = FragmentStatsBinding.bind(rootView);

        Calendar today = Calendar.getInstance();
        Calendar lastWeek = Calendar.getInstance();
        lastWeek.add(Calendar.DAY_OF_YEAR, -7);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String todayS = dateFormat.format(new Date((today.getTimeInMillis())));

        // The loading state stays until bindChartData draws the chart.
        binding.loadingStats.setVisibility(View.VISIBLE);
        binding.chartContainer.setVisibility(View.GONE);

        FragmentActivity fActivity = requireActivity();
        UiCallbacks responseListener = new UiCallbacks(17, this);

        // The load runs off the main thread with the static dates, which are null until a range is
        // picked. Its result goes to the UiCallbacks made with 17 and this fragment.
        Thread st = new Thread(new StatsLoadTask(fActivity, startDate, endDate, responseListener,
                2));
        st.start();

        // The button's listener gets the value 1 and this fragment.
        binding.datePickerButton.setOnClickListener(new DatePickerClickListener(1, this));

        return binding.getRoot();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding releases the destroyed view hierarchy.
        binding = null;
    }

    // Shows the label stored for each x-axis position
    private static class AxisLabelFormatter implements IAxisValueFormatter {
        public final ArrayList<String> labels;

        public AxisLabelFormatter(ArrayList<String> labels) {
            this.labels = labels;
        }

        @Override
        public final String b(float value) {
            // The value is cut to an int, so 2.7 shows labels.get(2). Any value at or above the
            // label count shows an empty string.
            if (value < labels.size()) {
                return labels.get((int) value);
            } else {
                return "";
            }
        }
    }
}
