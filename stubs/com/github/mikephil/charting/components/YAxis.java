// Stand-in for MPAndroidChart's YAxis (not on Maven Central): the value axis; its range is the set
// minimum and maximum, else the data's, from zero when asked.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT }

    private boolean startAtZero = true;
    private Float customMin, customMax;
    private ValueFormatter formatter;

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public void setAxisMinValue(float min) {
        customMin = min;
    }

    public void setAxisMaxValue(float max) {
        customMax = max;
    }

    public void setValueFormatter(ValueFormatter f) {
        formatter = f;
    }

    /** The axis range {min, max} for data spanning dataMin..dataMax; never empty. */
    public float[] range(float dataMin, float dataMax) {
        float min = customMin != null ? customMin : (startAtZero ? Math.min(0, dataMin) : dataMin);
        float max = customMax != null ? customMax : (startAtZero ? Math.max(0, dataMax) : dataMax);
        if (max <= min) max = min + 1;
        return new float[]{min, max};
    }

    public String format(float value) {
        return formatter != null ? formatter.getFormattedValue(value) : String.valueOf(Math.round(value));
    }
}
