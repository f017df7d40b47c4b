// Stand-in for MPAndroidChart's AxisBase, under the field names the app sets.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    /** The label formatter. */
    public IAxisValueFormatter e;
    /** The label count, and p whether it is forced. */
    public int m = 6;
    public boolean p;
    /** The granularity, and o whether it is on. */
    public float n = 1f;
    public boolean o;
    /** Whether grid lines are drawn. */
    public boolean q = true;
    /** w whether the minimum is set; x the maximum, y the minimum, z the range. */
    public boolean w;
    public float x;
    public float y;
    public float z;
}
