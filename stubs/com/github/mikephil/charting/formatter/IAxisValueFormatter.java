// Stand-in for MPAndroidChart's IAxisValueFormatter: b() gives the label at an axis position.
package com.github.mikephil.charting.formatter;

public interface IAxisValueFormatter {
    String b(float value);
}
