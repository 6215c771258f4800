// Stand-in for MPAndroidChart's ValueFormatter (not on Maven Central): turns a value into the text
// a chart shows for it.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
