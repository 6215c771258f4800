/*
 * Checks the motors screen: the bar chart of motor and servo outputs with its limit lines, and the
 * motor commands it sends as frame 214 once control is enabled. Expected payloads are built with
 * motors(), and last() finds the latest frame 214 the FcStandIn received. The tests cover driving
 * one motor and idling them again, driving all motors with the 3D feature on, and showing servos
 * beside motors for a tricopter reply.
 */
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
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MotorsActivityTest {
    @Rule
    public final FcLink.Closer closer = new FcLink.Closer();

    /**
     * Packs the first eight values as 16-bit little-endian pairs, low byte first. For example,
     * 1300 is 0x0514, which gives 0x14 then 0x05. Fewer than eight values throw
     * ArrayIndexOutOfBoundsException, and any extras are ignored.
     */
    private static byte[] motors(int... values) {
        byte[] b = new byte[16];
        for (int i = 0; i < 8; i++) {
            b[2 * i] = (byte) values[i];
            b[2 * i + 1] = (byte) (values[i] >> 8);
        }
        return b;
    }

    /**
     * Scans every received frame and keeps the last one with id 214, so each later send replaces
     * the earlier one. It returns null when none has arrived.
     */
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
        // Each entry is placed by its x index, so entry order does not matter. Indexes without an
        // entry stay 0.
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
        // Ticking the box starts the sending, and the test waits up to 10 s for the first frame
        // 214.
        FcLink.runUntil(() -> last(fc) != null, 10000);
        assertArrayEquals(motors(1000, 1300, 1000, 1000, 1000, 1000, 1000, 1000), last(fc).payload);

        // tapUntil repeats the on-and-off toggle until the latest frame holds all eight motors at
        // 1000.
        FcLink.tapUntil(() -> {
            control.setChecked(true);
            control.setChecked(false);
        }, () -> Arrays.equals(motors(1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000), last(fc).payload), 10000);
    }

    @Test
    public void in3DAllMotorsFollowTheSeekbar() {
        FcStandIn fc = FcStandIn.load("standin/betaflight.fc");
        fc.put(36, new byte[]{(byte) 0x88, 0x14, 0x44, 0x30}); // features with 3D (bit 12) on
        FromLauncher.connect(fc, false);
        MotorsActivity activity = FromLauncher.open(R.string.Motors, MotorsActivity.class);
        // The test waits for the app to read the 3D flag before it touches the controls.
        FcLink.runUntil(() -> activity.is3DEnabled, 10000);

        ((Spinner) activity.findViewById(R.id.spinnerSelectMotor)).setSelection(8); // all motors
        ((SeekBar) activity.findViewById(R.id.seekBarMotorPower)).setProgress(300);
        ((CheckBox) activity.findViewById(R.id.checkBoxEnableMotorControl)).setChecked(true);
        byte[] all1300 = motors(1300, 1300, 1300, 1300, 1300, 1300, 1300, 1300);
        // The first frames may be sent before all the settings take effect, so the test waits
        // until one frame holds 1300 for all eight motors.
        FcLink.runUntil(() -> last(fc) != null && Arrays.equals(all1300, last(fc).payload), 10000);
    }

    @Test
    public void servosAndMotorsEachGetTheirOwnBar() {
        FcStandIn fc = FcStandIn.load("standin/multiwii.fc");
        fc.put(100, new byte[]{(byte) 240, 1, 0, 0x15, 0, 0, 0x70}); // a tricopter: servos shown too
        FromLauncher.connect(fc, true);
        MotorsActivity activity = FromLauncher.open(R.string.Motors, MotorsActivity.class);
        HorizontalBarChart chart = activity.findViewById(R.id.chartMotorsAndServos);

        // Once servos are shown, the chart has 16 x labels.
        FcLink.runUntil(() -> chart.getData() != null && chart.getData().getXValCount() == 16, 10000);
        Map<String, Float> bars = new HashMap<>();
        for (Entry e : chart.getData().getDataSetByIndex(0).getEntries())
            bars.put(chart.getData().getXVals().get(e.getXIndex()), e.getVal());
        assertEquals(16, bars.size());
        assertEquals(1100, bars.get("Motor1"), 0);
        assertEquals(0, bars.get("Motor8"), 0);
        assertEquals(1500, bars.get("Servo1"), 0);
    }
}
