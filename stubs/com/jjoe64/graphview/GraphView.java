// Stand-in for GraphView 3.x (com.jjoe64.graphview), not served by Maven Central: a View holding series
// and a viewport over x, fixed or data-fitted y bounds, grid, labels and a legend.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class GraphView extends View {
    public enum LegendAlign { TOP }

    public static class GraphViewData implements GraphViewDataInterface {
        public final double valueX, valueY;

        public GraphViewData(double valueX, double valueY) {
            this.valueX = valueX;
            this.valueY = valueY;
        }

        public double getX() { return valueX; }
        public double getY() { return valueY; }
    }

    private final String title;
    private final List<GraphViewSeries> series = new ArrayList<>();
    private final GraphViewStyle style = new GraphViewStyle();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double viewportStart, viewportSize;
    private boolean manualY, showLegend;
    private double manualMaxY, manualMinY;
    private float legendWidth = 120;
    /**
     * Stored only; no touch scrolling or pinch scaling is handled here, unlike GraphView.
     */
    boolean scrollable, scalable;

    public GraphView(Context context, String title) {
        super(context);
        this.title = title;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected abstract void drawSeries(Canvas canvas, GraphViewDataInterface[] values, float w, float h, double minX, double minY, double diffX, double diffY, Paint paint);

    public void setScrollable(boolean scrollable) { this.scrollable = scrollable; }
    public void setScalable(boolean scalable) { this.scalable = scalable; }
    public void setShowLegend(boolean showLegend) { this.showLegend = showLegend; }
    /**
     * The alignment is ignored; the legend is always drawn at the right edge, one line per series.
     */
    public void setLegendAlign(LegendAlign align) { }
    public void setLegendWidth(float legendWidth) { this.legendWidth = legendWidth; }
    public GraphViewStyle getGraphViewStyle() { return style; }

    public void setViewPort(double start, double size) {
        viewportStart = start;
        viewportSize = size;
    }

    public void setManualYAxisBounds(double max, double min) {
        manualY = true;
        manualMaxY = max;
        manualMinY = min;
    }

    public void addSeries(GraphViewSeries s) {
        series.add(s);
        s.graphViews.add(this);
        invalidate();
    }

    /** Moves the viewport so that it ends at the largest x of all series. */
    void scrollToEnd() {
        double maxX = viewportStart + viewportSize;
        for (GraphViewSeries s : series)
            for (GraphViewDataInterface d : s.values) maxX = Math.max(maxX, d.getX());
        viewportStart = maxX - viewportSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        double minY = manualMinY, maxY = manualMaxY;
        if (!manualY) {
            minY = Double.MAX_VALUE;
            maxY = -Double.MAX_VALUE;
            for (GraphViewSeries s : series)
                for (GraphViewDataInterface d : s.values) {
                    minY = Math.min(minY, d.getY());
                    maxY = Math.max(maxY, d.getY());
                }
        }
        double diffY = maxY > minY ? maxY - minY : 1, diffX = viewportSize > 0 ? viewportSize : 1;
        paint.setColor(style.gridColor);
        for (int i = 0; i <= 4; i++) canvas.drawLine(0, h * i / 4, w, h * i / 4, paint);
        paint.setColor(style.verticalLabelsColor);
        paint.setTextSize(20);
        for (int i = 0; i <= 4; i++) canvas.drawText(String.valueOf((int) (maxY - diffY * i / 4)), 2, Math.max(20, h * i / 4), paint);
        paint.setColor(style.horizontalLabelsColor);
        // Only the viewport's start is labelled on the x axis, as a truncated integer.
        canvas.drawText(String.valueOf((int) viewportStart), 2, h - 2, paint);
        canvas.drawText(title, w / 2, 20, paint);
        paint.setStrokeWidth(3);
        int line = 0;
        for (GraphViewSeries s : series) {
            List<GraphViewDataInterface> shown = new ArrayList<>();
            for (GraphViewDataInterface d : s.values)
                if (d.getX() >= viewportStart && d.getX() <= viewportStart + diffX) shown.add(d);
            paint.setColor(s.style.color);
            drawSeries(canvas, shown.toArray(new GraphViewDataInterface[0]), w, h, viewportStart, minY, diffX, diffY, paint);
            if (showLegend) canvas.drawText(s.description, w - legendWidth, 24 * ++line, paint);
        }
        paint.setStrokeWidth(0);
    }
}
