// Stand-in for the line chart view (library not served); minimal, so that the layouts inflate and the
// view bindings compile. The stand-ins helper owns the full version.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LineChart extends View {
    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
