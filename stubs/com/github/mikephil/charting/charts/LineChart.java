// Stand-in for MPAndroidChart's LineChart (not on Maven Central): draws each data set as a line
// (with optional circles) over the x window, against the left axis and its limit lines.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * The value axis gets only its two end labels and three grid lines at fixed quarters of the
 * height, and the x axis only its first and last shown labels, where the library spaces labels
 * along both axes.
 */
public class LineChart extends Chart<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas, RectF area, float text) {
        int n = data.xCount();
        int first = (int) Math.min(firstX, n - 1);
        int last = (int) Math.min(n - 1, first + visibleXRange);
        float span = Math.max(1, last - first);
        float[] r = data.valueRange();
        float[] y = axisLeft.range(r[0], r[1]);
        float xScale = area.width() / span, yScale = area.height() / (y[1] - y[0]);

        paint.setTextAlign(Paint.Align.RIGHT);
        if (axisLeft.isEnabled()) {
            paint.setColor(axisLeft.getTextColor());
            canvas.drawText(axisLeft.format(y[1]), area.left - text / 2, area.top + text, paint);
            canvas.drawText(axisLeft.format(y[0]), area.left - text / 2, area.bottom, paint);
            paint.setStrokeWidth(axisLeft.getGridLineWidth() * dp);
            if (axisLeft.isDrawAxisLineEnabled()) canvas.drawLine(area.left, area.top, area.left, area.bottom, paint);
            if (axisLeft.isDrawGridLinesEnabled())
                for (int i = 1; i < 4; i++) canvas.drawLine(area.left, area.top + i * area.height() / 4, area.right, area.top + i * area.height() / 4, paint);
        }
        if (xAxis.isEnabled()) {
            paint.setColor(xAxis.getTextColor());
            paint.setStrokeWidth(xAxis.getGridLineWidth() * dp);
            if (xAxis.isDrawAxisLineEnabled()) canvas.drawLine(area.left, area.bottom, area.right, area.bottom, paint);
            boolean inside = xAxis.isAvoidFirstLastClippingEnabled();
            paint.setTextAlign(inside ? Paint.Align.LEFT : Paint.Align.CENTER);
            canvas.drawText(label(first), area.left, area.bottom + 1.5f * text, paint);
            paint.setTextAlign(inside ? Paint.Align.RIGHT : Paint.Align.CENTER);
            canvas.drawText(label(last), area.right, area.bottom + 1.5f * text, paint);
        }
        for (LimitLine l : axisLeft.getLimitLines()) {
            float py = area.bottom - (l.getLimit() - y[0]) * yScale;
            if (py >= area.top && py <= area.bottom) drawLimitLine(canvas, l, area.left, py, area.right, py, text);
        }
        for (LimitLine l : xAxis.getLimitLines()) {
            float px = area.left + (l.getLimit() - first) * xScale;
            if (px >= area.left && px <= area.right) drawLimitLine(canvas, l, px, area.bottom, px, area.top, text);
        }
        canvas.save();
        canvas.clipRect(area);
        for (LineDataSet set : data.getDataSets()) {
            Path path = new Path();
            boolean started = false;
            // Circles are drawn before their line, so the stroke passes over them, whereas the
            // library draws the circles on top of the lines.
            paint.setColor(set.getCircleColor());
            paint.setStyle(Paint.Style.FILL);
            for (Entry e : set.getEntries()) {
                if (e.getXIndex() < first || e.getXIndex() > last) continue;
                float px = area.left + (e.getXIndex() - first) * xScale;
                float py = area.bottom - (e.getVal() - y[0]) * yScale;
                if (started) path.lineTo(px, py);
                else path.moveTo(px, py);
                started = true;
                if (set.isDrawCirclesEnabled()) canvas.drawCircle(px, py, set.getCircleSize() * dp / 2, paint);
            }
            paint.setColor(set.getColor());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * dp);
            canvas.drawPath(path, paint);
        }
        canvas.restore();
    }

    private String label(int x) {
        return x < data.getXValCount() ? data.getXVals().get(x) : String.valueOf(x);
    }
}
