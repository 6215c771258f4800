package com.daldarel.multiwii.ezgui.cleanflight;

import static org.junit.Assert.*;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.standin.FcStandIn;
import com.daldarel.multiwii.testing.FcLink;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PIDActivityCleanflightTest {
    @Rule
    public final FcLink.Closer closer = new FcLink.Closer();

    private static String text(PIDActivityCleanflight a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void readsTheGridDrawsTheCurvesAndSavesAndResets() {
        Connected link = new Connected();
        PIDActivityCleanflight a = link.open(PIDActivityCleanflight.class, "PID").get();
        // Two fields from different replies are awaited together before the grid is checked.
        FcLink.runUntil(() -> text(a, R.id.PIDTV_LFP_GyroSoft).equals("100") && text(a, R.id.PIDTV00).equals("46"), 5000);
        assertEquals("83", text(a, R.id.PIDTV82)); // row 6, D
        assertEquals("55", text(a, R.id.PIDTV40)); // row 9, P
        assertEquals("1.00", text(a, R.id.PIDTV_RC_Rate));
        assertEquals("0.50", text(a, R.id.PIDTV_ThrottleMID));
        // throttle curve: mid 0.5, expo 0 is a line through 1500 at the middle; RC curve: rate 1 ends at 500
        LineDataSet throttle = ((LineChart) a.findViewById(R.id.chart1)).getData().getDataSetByIndex(0);
        // Entry 500 is the middle of the throttle curve, 1500 with mid 0.5 and expo 0.
        assertEquals(1500f, throttle.getEntries().get(500).getVal(), 0);
        LineDataSet rc = ((LineChart) a.findViewById(R.id.chart2)).getData().getDataSetByIndex(0);
        // With rate 1.00, the RC curve's entry 499 has the value 499.
        assertEquals(499f, rc.getEntries().get(499).getVal(), 0);
        // locked: the ad shows and the profile and controller spinners stay disabled
        assertEquals(View.VISIBLE, a.findViewById(R.id.adView).getVisibility());
        assertFalse(a.findViewById(R.id.spinnerPIDController).isEnabled());
        assertFalse(a.findViewById(R.id.spinnerProfileCleanflight).isEnabled());

        // Cleared so that sets() lists only the save's frames.
        link.fc.received.clear();
        Connected.menu(a, R.id.MenuSavePID, true);
        // 250 is awaited as the last frame of the save.
        FcLink.runUntil(() -> link.got(250), 5000);
        assertEquals("202 204 218 93", link.sets());
        byte[] pid = link.fc.received.stream().filter(f -> f.id == 202).findFirst().get().payload;
        // The 202 payload has 30 bytes, and its first is 46, the value in the grid's first cell.
        assertEquals(30, pid.length);
        assertEquals(46, pid[0]);
        // the re-read after 250 ends before Reset, so 219 isn't queued behind it (a full queue is dropped)
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_container);
        // Waits for the 92 re-read and for the refresh spinner to stop.
        FcLink.runUntil(() -> link.got(92) && !swipe.isRefreshing(), 5000);
        // Reset is retried until 219 arrives or 5000 ms pass.
        FcLink.tapUntil(() -> Connected.menu(a, R.id.MenuResetPID, false), () -> link.got(219), 5000);
    }

    @Test
    public void showsRepliesAgainAfterAPause() {
        Connected link = new Connected();
        ActivityController<PIDActivityCleanflight> c = link.open(PIDActivityCleanflight.class, "PID");
        FcLink.runUntil(() -> text(c.get(), R.id.PIDTV00).equals("46"), 5000);
        // The pause and resume happen before the new reply is served.
        c.pause().resume();
        byte[] pid = new byte[30];
        pid[0] = 60;
        // A new 112 reply with 60 first, so the cell must change from 46 to 60 after the resume.
        link.fc.put(112, pid);
        FcLink.runUntil(() -> text(c.get(), R.id.PIDTV00).equals("60"), 5000);
    }
}
