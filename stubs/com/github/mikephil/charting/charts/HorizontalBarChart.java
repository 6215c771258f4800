// Stand-in for MPAndroidChart's HorizontalBarChart (not on Maven Central): one row per x index,
// bottom up, labelled on the left, with a bar from the axis minimum to the value, the formatted
// value beside or inside it, and the value axis's limit lines across.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.Entry;

/**
 * Extends Chart directly rather than BarChart, as the library's class does, and labels the value
 * axis only at its two ends, where the library spreads several labels along it.
 */
public class HorizontalBarChart extends Chart<BarData> {
    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawBarShadow(boolean draw) {
        drawBarShadow = draw;
    }

    public void setDrawValueAboveBar(boolean above) {
        drawValueAboveBar = above;
    }

    @Override
    protected void drawData(Canvas canvas, RectF area, float text) {
        int n = data.xCount();
        float[] r = data.valueRange();
        float[] v = axisLeft.range(r[0], r[1]);
        float scale = area.width() / (v[1] - v[0]);
        float row = area.height() / n;

        if (axisLeft.isEnabled()) {
            paint.setColor(axisLeft.getTextColor());
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(axisLeft.format(v[0]), area.left, area.top - text / 2, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(axisLeft.format(v[1]), area.right, area.top - text / 2, paint);
        }
        if (xAxis.isEnabled()) {
            paint.setColor(xAxis.getTextColor());
            paint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i < n; i++) {
                String label = i < data.getXValCount() ? data.getXVals().get(i) : String.valueOf(i);
                canvas.drawText(label, area.left - text / 2, area.bottom - i * row - row / 2 + text / 3, paint);
            }
            paint.setStrokeWidth(xAxis.getGridLineWidth() * dp);
            if (xAxis.isDrawAxisLineEnabled()) canvas.drawLine(area.left, area.top, area.left, area.bottom, paint);
        }
        for (BarDataSet set : data.getDataSets()) {
            paint.setTextSize(set.getValueTextSize() * dp);
            for (Entry e : set.getEntries()) {
                float bottom = area.bottom - e.getXIndex() * row - row * 0.1f, top = bottom - row * 0.8f;
                if (drawBarShadow) {
                    paint.setColor(Color.LTGRAY);
                    canvas.drawRect(area.left, top, area.right, bottom, paint);
                }
                // Bars run from the axis minimum at the left edge, not from zero as in the
                // library, so a negative value still grows rightwards from that edge.
                float end = Math.max(area.left, Math.min(area.right, area.left + (e.getVal() - v[0]) * scale));
                paint.setColor(set.getColor());
                canvas.drawRect(area.left, top, end, bottom, paint);
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(set.getValueTextColor());
                    paint.setTextAlign(drawValueAboveBar ? Paint.Align.LEFT : Paint.Align.RIGHT);
                    float x = drawValueAboveBar ? end + text / 4 : end - text / 4;
                    canvas.drawText(set.formatValue(e.getVal()), x, (top + bottom) / 2 + text / 3, paint);
                }
            }
        }
        paint.setTextSize(text);
        for (LimitLine l : axisLeft.getLimitLines()) {
            float px = area.left + (l.getLimit() - v[0]) * scale;
            if (px >= area.left && px <= area.right) drawLimitLine(canvas, l, px, area.bottom, px, area.top, text);
        }
    }
}
