// Stand-in for GraphView 3.x (com.jjoe64.graphview): a named series of points with its colour.
package com.jjoe64.graphview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GraphViewSeries {
    public static class GraphViewSeriesStyle {
        public int color = 0xff0077cc;
    }

    final String description;
    final GraphViewSeriesStyle style;
    final List<GraphViewDataInterface> values;
    final List<GraphView> graphViews = new ArrayList<>();

    public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphViewDataInterface[] values) {
        this.description = description;
        this.style = style == null ? new GraphViewSeriesStyle() : style;
        this.values = new ArrayList<>(Arrays.asList(values));
    }

    public GraphViewSeriesStyle getStyle() { return style; }

    /** Adds a point, drops the oldest beyond maxDataCount and redraws (scrolled to it if asked). */
    public void appendData(GraphViewDataInterface value, boolean scrollToEnd, int maxDataCount) {
        values.add(value);
        while (values.size() > maxDataCount) values.remove(0);
        for (GraphView g : graphViews) {
            if (scrollToEnd) g.scrollToEnd();
            g.postInvalidate();
        }
    }
}
