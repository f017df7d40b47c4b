// Stand-in for MPAndroidChart's BarChart: one bar per entry from zero to its value, a grey shadow behind it if asked.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * Bars are drawn straight onto the canvas here, while MPAndroidChart's BarChart hands drawing to a
 * separate renderer object.
 */
public class BarChart extends Chart<BarData> {
    private boolean drawBarShadow;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    @Override
    protected void drawData(Canvas canvas, BarData data) {
        float half = data.j / 2;
        paint.setStyle(Paint.Style.FILL);
        for (BarDataSet set : data.dataSets) {
            for (int i = 0; i < set.entries.size(); i++) {
                BarEntry entry = set.entries.get(i);
                if (drawBarShadow) {
                    paint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(px(entry.xValue - half), top, px(entry.xValue + half), top + height, paint);
                }
                paint.setColor(color(set, i));
                canvas.drawRect(px(entry.xValue - half), py(Math.max(entry.yValue, 0)),
                        px(entry.xValue + half), py(Math.min(entry.yValue, 0)), paint);
                drawValue(canvas, set, entry);
            }
        }
    }
}
