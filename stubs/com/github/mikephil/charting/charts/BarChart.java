// Stand-in for the bar chart view (library not served); minimal, so that the layouts inflate and the
// view bindings compile. The stand-ins helper owns the full version.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BarChart extends View {
    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
