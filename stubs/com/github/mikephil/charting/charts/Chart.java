// Stand-in for MPAndroidChart's chart views: keeps the data, description, axes and legend it is given and draws them plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BaseDataSet;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private Description description = new Description();
    /**
     * The grid background is on here from the start, unlike MPAndroidChart's bar and line charts,
     * where it stays off until setDrawGridBackground(true).
     */
    private boolean drawGridBackground = true;
    private T data;
    private float minX, maxX, minY, maxY;
    protected float left, top, width, height;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    protected float px(float x) {
        return left + (x - minX + 0.5f) / (maxX - minX + 1) * width;
    }

    protected float py(float y) {
        return top + (maxY - y) / (maxY - minY) * height;
    }

    protected int color(BaseDataSet<?> set, int index) {
        return set.colors.isEmpty() ? Color.BLACK : set.colors.get(index % set.colors.size());
    }

    /** Writes a value above its point when the series asks for values. */
    protected void drawValue(Canvas canvas, BaseDataSet<?> set, Entry entry) {
        if (!set.j) return;
        float value = entry.yValue;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(set.valueTextColor);
        paint.setTextSize(dp(set.valueTextSize));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value),
                px(entry.xValue), py(Math.max(value, 0)) - dp(4), paint);
    }

    /** Draws the series into the plot area, whose scale px() and py() give. */
    protected abstract void drawData(Canvas canvas, T data);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, unlike MPAndroidChart, which writes its no-data
        // text.
        if (data == null) return;
        minX = Float.MAX_VALUE;
        maxX = -Float.MAX_VALUE;
        minY = 0;
        maxY = 0;
        for (BaseDataSet<?> set : data.dataSets) {
            for (Entry entry : set.entries) {
                minX = Math.min(minX, entry.xValue);
                maxX = Math.max(maxX, entry.xValue);
                minY = Math.min(minY, entry.yValue);
                maxY = Math.max(maxY, entry.yValue);
            }
        }
        if (minX > maxX) return;
        if (maxY == minY) maxY = minY + 1;
        float pad = dp(16);
        left = pad;
        top = pad;
        width = getWidth() - 2 * pad;
        height = getHeight() - 3 * pad;
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, left + width, top + height, paint);
        }
        drawData(canvas, data);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(10));
        if (xAxis.e != null) {
            paint.setColor(xAxis.d);
            paint.setTextAlign(Paint.Align.CENTER);
            float step = Math.max(xAxis.o ? xAxis.n : 1, (float) Math.ceil((maxX - minX + 1) / Math.max(1, xAxis.m)));
            for (float x = minX; x <= maxX; x += step) {
                canvas.drawText(xAxis.e.b(x), px(x), top + height + pad, paint);
            }
        }
        // The left and right Y axes are kept but never drawn, so only x labels appear, unlike
        // MPAndroidChart, which labels both Y axes by default.
        paint.setTextAlign(Paint.Align.LEFT);
        float legendX = left;
        for (BaseDataSet<?> set : data.dataSets) {
            paint.setColor(color(set, 0));
            canvas.drawRect(legendX, getHeight() - pad, legendX + dp(8), getHeight() - pad + dp(8), paint);
            paint.setColor(legend.d);
            canvas.drawText(set.label, legendX + dp(12), getHeight() - pad + dp(8), paint);
            legendX += dp(24) + paint.measureText(set.label);
        }
        paint.setColor(description.d);
        paint.setTextAlign(Paint.Align.RIGHT);
        // The description goes above the plot at its right end, unlike MPAndroidChart, which puts
        // it at the bottom right.
        canvas.drawText(description.e, left + width, top - dp(4), paint);
    }
}
