// Stand-in for MPAndroidChart's Entry: one point.
package com.github.mikephil.charting.data;

public class Entry {
    public final float xValue;
    public final float yValue;

    public Entry(float x, float y) {
        this.xValue = x;
        this.yValue = y;
    }
}
