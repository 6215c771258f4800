// Stand-in for MPAndroidChart's chart base (not on Maven Central): a plain View that draws its data
// on a Canvas inside a frame of axes, limit lines, legend and description. It takes no touch, zoom
// or animation: a change shows at the next draw.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;

public abstract class Chart<T extends ChartData<? extends DataSet>> extends View {
    protected T data;
    protected final Legend legend = new Legend();
    protected final XAxis xAxis = new XAxis();
    protected final YAxis axisLeft = new YAxis();
    protected final YAxis axisRight = new YAxis();
    protected String description = "";
    protected String noDataDescription = "";
    protected boolean drawGridBackground = true;
    /** The x window drawn: from firstX, at most visibleXRange wide. */
    protected float firstX;
    protected float visibleXRange = Float.MAX_VALUE;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float dp;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    /** Drops the data; the axes keep their settings. */
    public void clear() {
        data = null;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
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

    public void setDescription(String desc) {
        description = desc;
    }

    public void setNoDataTextDescription(String text) {
        noDataDescription = text;
    }

    public void setDrawGridBackground(boolean draw) {
        drawGridBackground = draw;
    }

    /** No touch handling in the stand-in. */
    public void setTouchEnabled(boolean enabled) {
    }

    /** No zoom in the stand-in. */
    public void setPinchZoom(boolean enabled) {
    }

    /** No animation in the stand-in: the chart is drawn at once. */
    public void animateX(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setVisibleXRangeMaximum(float range) {
        visibleXRange = range;
        invalidate();
    }

    public void moveViewToX(float xIndex) {
        firstX = Math.max(0, xIndex);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float text = 10 * dp;
        paint.setTextSize(text);
        paint.setStyle(Paint.Style.FILL);
        if (data == null || data.xCount() == 0) {
            paint.setColor(Color.GRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No data", getWidth() / 2f, getHeight() / 2f, paint);
            canvas.drawText(noDataDescription, getWidth() / 2f, getHeight() / 2f + 1.5f * text, paint);
            return;
        }
        RectF area = new RectF(5 * text, 2 * text,
                getWidth() - (axisRight.isEnabled() ? 4 * text : text), getHeight() - 2 * text);
        if (drawGridBackground) {
            paint.setColor(0xFFF0F0F0);
            canvas.drawRect(area, paint);
        }
        drawData(canvas, area, text);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(text);
        if (legend.isEnabled()) {
            float x = area.left;
            paint.setTextAlign(Paint.Align.LEFT);
            for (DataSet set : data.getDataSets()) {
                paint.setColor(set.getColor());
                paint.setStrokeWidth(2 * dp);
                canvas.drawLine(x, text, x + text, text, paint);
                canvas.drawText(set.getLabel(), x + 1.5f * text, 1.4f * text, paint);
                x += 2.5f * text + paint.measureText(set.getLabel());
            }
        }
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description, getWidth() - text, 1.4f * text, paint);
    }

    /** Draws the data sets and their axes inside area. */
    protected abstract void drawData(Canvas canvas, RectF area, float text);

    /** Draws a limit line from (x0,y0) to (x1,y1) with its label beside its end. */
    protected void drawLimitLine(Canvas canvas, LimitLine line, float x0, float y0, float x1, float y1, float text) {
        paint.setColor(Color.RED);
        paint.setStrokeWidth(dp);
        canvas.drawLine(x0, y0, x1, y1, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(line.getLabel(), x1 - text / 4, y1 + text, paint);
    }
}
