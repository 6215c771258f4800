// Stand-in for MPAndroidChart's LineData (not on Maven Central): line data sets with x labels.
package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

public class LineData extends ChartData<LineDataSet> {
    public LineData() {
    }

    public LineData(List<String> xVals, LineDataSet set) {
        super(xVals, Collections.singletonList(set));
    }
}
