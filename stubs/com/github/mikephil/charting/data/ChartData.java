// Stand-in for MPAndroidChart's ChartData: the series a chart shows.
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class ChartData<T extends BaseDataSet<? extends Entry>> {
    public final List<T> dataSets;

    ChartData(List<T> dataSets) {
        this.dataSets = dataSets;
    }
}
