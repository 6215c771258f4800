// Stand-in for GraphView 3.x (com.jjoe64.graphview): the colours of the grid and the axis labels.
package com.jjoe64.graphview;

import android.graphics.Color;

public class GraphViewStyle {
    int gridColor = Color.GRAY, horizontalLabelsColor = Color.BLACK, verticalLabelsColor = Color.BLACK;

    public void setGridColor(int c) { gridColor = c; }
    public void setHorizontalLabelsColor(int c) { horizontalLabelsColor = c; }
    public void setVerticalLabelsColor(int c) { verticalLabelsColor = c; }
}
