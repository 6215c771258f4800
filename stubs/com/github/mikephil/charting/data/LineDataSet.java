// Stand-in for MPAndroidChart's LineDataSet (not on Maven Central): entries drawn as a line, with
// an optional circle at each point.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet {
    private float lineWidth = 1f;
    private boolean drawCircles = true;
    private float circleSize = 4f;
    private int circleColor = 0xFF8CEAFF;

    public LineDataSet(List<? extends Entry> entries, String label) {
        super(entries, label);
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setDrawCircles(boolean draw) {
        drawCircles = draw;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setCircleSize(float size) {
        circleSize = size;
    }

    public float getCircleSize() {
        return circleSize;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    /** The area under the line is not filled in the stand-in. */
    public void setFillAlpha(int alpha) {
    }

    /** The area under the line is not filled in the stand-in. */
    public void setFillColor(int color) {
    }
}
