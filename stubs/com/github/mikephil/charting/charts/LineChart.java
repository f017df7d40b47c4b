// Stand-in for MPAndroidChart's LineChart: straight segments between the points, the area under them if filled.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends Chart<LineData> {
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas, LineData data) {
        for (LineDataSet set : data.dataSets) {
            List<Entry> entries = set.entries;
            if (entries.isEmpty()) continue;
            if (set.A) {
                Path area = new Path();
                area.moveTo(px(entries.get(0).xValue), py(0));
                for (Entry entry : entries) area.lineTo(px(entry.xValue), py(entry.yValue));
                area.lineTo(px(entries.get(entries.size() - 1).xValue), py(0));
                area.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.x);
                paint.setAlpha(set.y);
                canvas.drawPath(area, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1));
            paint.setColor(color(set, 0));
            for (int i = 1; i < entries.size(); i++) {
                canvas.drawLine(px(entries.get(i - 1).xValue), py(entries.get(i - 1).yValue),
                        px(entries.get(i).xValue), py(entries.get(i).yValue), paint);
            }
            for (Entry entry : entries) {
                // Circles are drawn solid, unlike MPAndroidChart, whose line series draw a hole in
                // each circle by default.
                if (set.I && !set.circleColors.isEmpty()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.circleColors.get(0));
                    canvas.drawCircle(px(entry.xValue), py(entry.yValue), dp(4), paint);
                }
                drawValue(canvas, set, entry);
            }
        }
    }
}
