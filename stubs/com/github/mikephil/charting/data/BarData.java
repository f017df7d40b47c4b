// Stand-in for MPAndroidChart's BarData: j is the bar width in x units.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {
    public float j = 0.85f;

    public BarData(List<BarDataSet> dataSets) {
        super(dataSets);
    }
}
