// Stand-in for MPAndroidChart's chart data base (not on Maven Central): the x labels and the data
// sets a chart draws.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet> {
    protected final List<String> xVals = new ArrayList<>();
    protected final List<T> dataSets = new ArrayList<>();

    public ChartData() {
    }

    public ChartData(List<String> xVals, List<T> dataSets) {
        this.xVals.addAll(xVals);
        this.dataSets.addAll(dataSets);
    }

    public void addXValue(String xVal) {
        xVals.add(xVal);
    }

    public int getXValCount() {
        return xVals.size();
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    /** The data set at index, or null when there is none. */
    public T getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    public void addDataSet(T set) {
        dataSets.add(set);
    }

    public void addEntry(Entry e, int dataSetIndex) {
        dataSets.get(dataSetIndex).addEntry(e);
    }

    public void setValueTextSize(float size) {
        for (T set : dataSets) set.setValueTextSize(size);
    }

    /** {min, max} of all values; {0, 0} without entries. */
    public float[] valueRange() {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (T set : dataSets)
            for (Entry e : set.getEntries()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        return min > max ? new float[]{0, 0} : new float[]{min, max};
    }

    /** The largest x index plus one, at least the count of x labels. */
    public int xCount() {
        int n = xVals.size();
        for (T set : dataSets)
            for (Entry e : set.getEntries()) n = Math.max(n, e.getXIndex() + 1);
        return n;
    }
}
