// Stand-in for MPAndroidChart's BaseDataSet: one series with its label, colours, axis and value text style.
package com.github.mikephil.charting.data;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDataSet<T extends Entry> {
    public final String label;
    public final List<T> entries;
    public final List<Integer> colors = new ArrayList<>();
    /** The axis the series is read against. */
    public YAxis.AxisDependency d = YAxis.AxisDependency.LEFT;
    /** Whether each value is written beside its point. */
    public boolean j = true;
    public int valueTextColor = Color.BLACK;
    public float valueTextSize = 9f;

    BaseDataSet(String label, List<T> entries) {
        this.label = label;
        this.entries = entries;
        colors.add(Color.rgb(140, 234, 255));
    }

    /** Sets the colours from colour resource ids. */
    public void b0(Context context, int[] colorIds) {
        colors.clear();
        for (int id : colorIds) colors.add(context.getColor(id));
    }

    public void c0(int color) {
        valueTextColor = color;
    }

    /** The value text size in dp. */
    public void d0(float size) {
        valueTextSize = size;
    }
}
