/*
 * Checks that the graphs screen shows charts only for the sensors the flight controller reports,
 * and that it fills them from live data. The reply to frame 101 is replaced before connecting. The
 * test waits until the app has parsed the sensor flags, then opens the screen and checks which
 * charts are visible. It then waits for the altitude series and confirms that frames 102 and 109
 * were requested from the link.
 */
package com.daldarel.multiwii.ezgui.graph;

import static org.junit.Assert.*;

import android.view.View;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.standin.FcStandIn;
import com.daldarel.multiwii.testing.FcLink;
import com.daldarel.multiwii.testing.Launcher;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GraphsActivityNewTest {
    @Rule
    public final FcLink.Closer closer = new FcLink.Closer();

    @Test
    public void chartsTheImuAndAltitudeOfThePresentSensorsOnly() {
        FcStandIn fc = FcStandIn.load("standin/betaflight.fc");
        // The reply is set before attach and connect, so the first answer to frame 101 already
        // carries these flags.
        fc.put(101, new byte[]{125, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0}); // ACC and BARO, no MAG
        FcLink link = FcLink.attach(fc);
        Launcher launcher = new Launcher();
        link.connect();
        App app = App.getInstance();
        // The test waits until app.mspProtocol.info.Sensors holds the parsed flags before opening
        // the screen whose charts depend on them.
        FcLink.runUntil(() -> app.mspProtocol.info.Sensors.ACC, 10000);

        GraphsActivityNew graphs = launcher.open(R.string.Graphs, GraphsActivityNew.class).get();
        LineChart acc = graphs.findViewById(R.id.chart1), baro = graphs.findViewById(R.id.chart4);
        // Under these flags, chart3 is the only one of the three expected to be hidden.
        assertEquals(View.GONE, graphs.findViewById(R.id.chart3).getVisibility());
        assertEquals(View.VISIBLE, acc.getVisibility());
        assertEquals(View.VISIBLE, graphs.findViewById(R.id.chart2).getVisibility());
        // The test polls for up to 10 s until the baro chart has a first data set and one of its
        // entries holds 15.
        FcLink.runUntil(() -> !baro.getData().getDataSets().isEmpty()
                && baro.getData().getDataSetByIndex(0).getEntries().stream().anyMatch(e -> e.getVal() == 15), 10000);
        // az of RAW_IMU in the third (blue) series; the altitude 1.53 m in tenths
        assertTrue(acc.getData().getDataSetByIndex(2).getEntries().stream().anyMatch(e -> e.getVal() == 2048));
        // Both frame ids among the received frames show that the screen asked for the IMU data and
        // the altitude.
        assertTrue(fc.received.stream().anyMatch(f -> f.id == 102) && fc.received.stream().anyMatch(f -> f.id == 109));
    }
}
