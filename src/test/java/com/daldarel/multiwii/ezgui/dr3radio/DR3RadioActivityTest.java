/*
 * Checks that the 3DR radio screen shows link figures from a frame the flight controller pushes
 * without being asked. The figures appear in the status text, in two RSSI progress bars and in a
 * graph. A second test checks that the frequency constants of dr3RadioData map back to their
 * names.
 */
package com.daldarel.multiwii.ezgui.dr3radio;

import static org.junit.Assert.*;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.standin.FcStandIn;
import com.daldarel.multiwii.testing.FcLink;
import com.daldarel.multiwii.testing.Launcher;
import com.jjoe64.graphview.LineGraphView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DR3RadioActivityTest {
    @Rule
    public final FcLink.Closer closer = new FcLink.Closer();

    @Test
    public void showsTheLinkFiguresTheRadioSendsUnasked() {
        FcStandIn fc = FcStandIn.load("standin/betaflight.fc");
        FcLink link = FcLink.attach(fc);
        Launcher launcher = new Launcher();
        link.connect();
        DR3RadioActivity radio = launcher.open(R.string.dr3Radio, DR3RadioActivity.class).get();
        TextView status = radio.findViewById(R.id.textView3drradioStatus);

        // Frame 199 is pushed rather than sent as a reply. The screen updates asynchronously, so
        // the test waits until the status text holds its RemNoise field.
        link.push(fc.frame(199));
        FcLink.runUntil(() -> status.getText().toString().contains("3DR RemNoise"), 5000);
        String text = status.getText().toString();
        assertTrue(text, text.contains("3DR LocalRssi=180") && text.contains("3DR RemRssi=175"));
        // The progress bars carry the raw RSSI values, 180 local and 175 remote, the same numbers
        // the status text shows.
        assertEquals(180, ((ProgressBar) radio.findViewById(R.id.progressBarLocalRSSI)).getProgress());
        assertEquals(175, ((ProgressBar) radio.findViewById(R.id.progressBarRemoteRSSI)).getProgress());
        // The graph is added at runtime as the first child of the graphviewNav layout.
        assertTrue(((LinearLayout) radio.findViewById(R.id.graphviewNav)).getChildAt(0) instanceof LineGraphView);
    }

    @Test
    public void frequencyCodesNameTheirBand() {
        assertEquals("FREQ_470", dr3RadioData.getFrequencyDescryption(dr3RadioData.FREQ_470));
        assertEquals("FREQ_433", dr3RadioData.getFrequencyDescryption(dr3RadioData.FREQ_433));
    }
}
