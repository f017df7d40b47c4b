// Stand-in for MPAndroidChart's LineDataSet, under the member names the app uses.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet extends BaseDataSet<Entry> {
    /** The fill colour, y its alpha, A whether the area under the line is filled. */
    public int x = Color.rgb(140, 234, 255);
    public int y = 85;
    public boolean A;
    public Mode B = Mode.LINEAR;
    /** Whether a circle marks each point. */
    public boolean I = true;
    public final List<Integer> circleColors = new ArrayList<>();

    public LineDataSet(String label, List<Entry> entries) {
        super(label, entries);
        circleColors.add(Color.rgb(140, 234, 255));
    }

    /** Clears the circle colours. */
    public void i0() {
        circleColors.clear();
    }

    /** Sets the circle colour. */
    public void j0(int color) {
        circleColors.clear();
        circleColors.add(color);
    }

    /** How points are joined; this stand-in draws straight segments for both. */
    public enum Mode {
        LINEAR, CUBIC_BEZIER
    }
}
