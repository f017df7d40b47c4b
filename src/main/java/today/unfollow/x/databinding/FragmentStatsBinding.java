/*
 * Binds the statistics screen under a LinearLayout root: a chart container with a bar chart and a
 * line chart from the MPAndroidChart library, a date picker button and a loading spinner. There is
 * no inflate here, so the caller inflates the layout itself and passes the root to bind. bind
 * looks up the five ids in order and throws a NullPointerException naming the first missing one.
 */
package today.unfollow.x.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.button.MaterialButton;

import net.bralelor.unfollowtools.R;

public final class FragmentStatsBinding implements ViewBinding {
  private final LinearLayout rootView;

  /**
   * Meant as the parent of both charts, but bind does not check that nesting: each lookup searches
   * the whole tree below the root.
   */
  public final FrameLayout chartContainer;

  public final BarChart chartUnfollowsBar;

  public final LineChart chartUnfollowsLine;

  public final MaterialButton datePickerButton;

  public final ProgressBar loadingStats;

  public FragmentStatsBinding(LinearLayout rootView, FrameLayout chartContainer,
      BarChart chartUnfollowsBar, LineChart chartUnfollowsLine, MaterialButton datePickerButton,
      ProgressBar loadingStats) {
    this.rootView = rootView;
    this.chartContainer = chartContainer;
    this.chartUnfollowsBar = chartUnfollowsBar;
    this.chartUnfollowsLine = chartUnfollowsLine;
    this.datePickerButton = datePickerButton;
    this.loadingStats = loadingStats;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The only way in; lookups search below the given root, so the root's own id is never checked,
   * only its type in the cast at the end.
   */
  public static FragmentStatsBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.chart_container;
      FrameLayout chartContainer = ViewBindings.findChildViewById(rootView, id);
      if (chartContainer == null) break missingId;
      id = R.id.chart_unfollows_bar;
      BarChart chartUnfollowsBar = ViewBindings.findChildViewById(rootView, id);
      if (chartUnfollowsBar == null) break missingId;
      id = R.id.chart_unfollows_line;
      LineChart chartUnfollowsLine = ViewBindings.findChildViewById(rootView, id);
      if (chartUnfollowsLine == null) break missingId;
      id = R.id.date_picker_button;
      MaterialButton datePickerButton = ViewBindings.findChildViewById(rootView, id);
      if (datePickerButton == null) break missingId;
      id = R.id.loading_stats;
      ProgressBar loadingStats = ViewBindings.findChildViewById(rootView, id);
      if (loadingStats == null) break missingId;
      // Root cast to LinearLayout; a root of another type throws ClassCastException instead of the
      // missing-view message.
      return new FragmentStatsBinding((LinearLayout) rootView, chartContainer, chartUnfollowsBar,
          chartUnfollowsLine, datePickerButton, loadingStats);
    }
    // Only after a break: turns the missing id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
