package com.daldarel.multiwii.ezgui.motors;

import static org.junit.Assert.*;

import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.ezgui.FromLauncher;
import com.daldarel.multiwii.standin.FcStandIn;
import com.daldarel.multiwii.testing.FcLink;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.Entry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MotorsActivityTest {
    @Rule
    public final FcLink.Closer closer = new FcLink.Closer();

    private static byte[] motors(int... values) {
        byte[] b = new byte[16];
        for (int i = 0; i < 8; i++) {
            b[2 * i] = (byte) values[i];
            b[2 * i + 1] = (byte) (values[i] >> 8);
        }
        return b;
    }

    private static FcStandIn.Frame last(FcStandIn fc) {
        FcStandIn.Frame found = null;
        for (FcStandIn.Frame f : fc.received) if (f.id == 214) found = f;
        return found;
    }

    @Test
    public void drawsTheMotorsAndDrivesOneThenIdlesThem() {
        FcStandIn fc = FromLauncher.connect(FcStandIn.load("standin/multiwii.fc"), true);
        MotorsActivity activity = FromLauncher.open(R.string.Motors, MotorsActivity.class);
        HorizontalBarChart chart = activity.findViewById(R.id.chartMotorsAndServos);

        FcLink.runUntil(() -> chart.getData() != null, 10000);
        float[] bars = new float[8];
        for (Entry e : chart.getData().getDataSetByIndex(0).getEntries()) bars[e.getXIndex()] = e.getVal();
        assertArrayEquals(new float[]{0, 0, 0, 0, 1400, 1300, 1200, 1100}, bars, 0);
        float[] limits = new float[3];
        for (int i = 0; i < 3; i++) limits[i] = chart.getAxisLeft().getLimitLines().get(i).getLimit();
        assertEquals(1000, limits[0], 0); // min command
        assertEquals(1850, limits[2], 0); // max throttle

        ((Spinner) activity.findViewById(R.id.spinnerSelectMotor)).setSelection(1);
        ((SeekBar) activity.findViewById(R.id.seekBarMotorPower)).setProgress(300);
        CheckBox control = activity.findViewById(R.id.checkBoxEnableMotorControl);
        control.setChecked(true);
        FcLink.runUntil(() -> last(fc) != null, 10000);
        assertArrayEquals(motors(1000, 1300, 1000, 1000, 1000, 1000, 1000, 1000), last(fc).payload);

        FcLink.tapUntil(() -> {
            control.setChecked(true);
            control.setChecked(false);
        }, () -> Arrays.equals(motors(1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000), last(fc).payload), 10000);
    }
}
