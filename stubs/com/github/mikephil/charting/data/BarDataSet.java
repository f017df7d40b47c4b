// Stand-in for MPAndroidChart's BarDataSet.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends BaseDataSet<BarEntry> {
    /**
     * The label comes first here, while MPAndroidChart's constructor takes the entries first.
     */
    public BarDataSet(String label, List<BarEntry> entries) {
        super(label, entries);
    }
}
