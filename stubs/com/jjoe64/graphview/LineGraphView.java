// Stand-in for GraphView 3.x (com.jjoe64.graphview): draws each series as a polyline.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Unlike GraphView's LineGraphView, this stub offers no option to fill the area below the line.
 */
public class LineGraphView extends GraphView {
    public LineGraphView(Context context, String title) {
        super(context, title);
    }

    @Override
    protected void drawSeries(Canvas canvas, GraphViewDataInterface[] values, float w, float h, double minX, double minY, double diffX, double diffY, Paint paint) {
        float lastX = 0, lastY = 0;
        for (int i = 0; i < values.length; i++) {
            float x = (float) ((values[i].getX() - minX) / diffX * w);
            float y = h - (float) ((values[i].getY() - minY) / diffY * h);
            if (i > 0) canvas.drawLine(lastX, lastY, x, y, paint);
            lastX = x;
            lastY = y;
        }
    }
}
