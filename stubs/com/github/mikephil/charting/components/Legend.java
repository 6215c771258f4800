// Stand-in for MPAndroidChart's Legend (not on Maven Central): when enabled, the stand-in charts
// draw each data set's label in its colour after a short line.
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendForm { LINE }

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The stand-in draws every legend entry as a line. */
    public void setForm(LegendForm form) {
    }
}
