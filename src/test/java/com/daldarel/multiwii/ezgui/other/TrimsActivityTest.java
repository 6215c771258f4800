/*
 * Drives the trims screen against an FcStandIn loaded from a script. It waits for the trims read
 * at startup and checks that an empty field is rejected on the phone, with nothing sent. It then
 * checks that an edited value goes out as frame 239, and that a save is refused with a dialog
 * while the FC reports arming but goes through once it no longer does. The FcLink.Closer rule
 * shuts the app's link down after the test.
 */
package com.daldarel.multiwii.ezgui.other;

import static org.junit.Assert.*;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.ezgui.FromLauncher;
import com.daldarel.multiwii.standin.FcStandIn;
import com.daldarel.multiwii.testing.FcLink;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrimsActivityTest {
    @Rule
    public final FcLink.Closer closer = new FcLink.Closer();

    /**
     * Counts frames with this id over the whole test, so a check such as count > 0 stays true once
     * such a frame has arrived.
     */
    private static long count(FcStandIn fc, int id) {
        return fc.received.stream().filter(f -> f.id == id).count();
    }

    @Test
    public void readsWritesAndSavesTheTrimsButNotWhileArmed() {
        FcStandIn fc = FromLauncher.connect(FcStandIn.load("standin/multiwii.fc"), true);
        App app = App.getInstance();
        TrimsActivity trims = FromLauncher.open(R.string.Trims, TrimsActivity.class);
        EditText pitch = trims.findViewById(R.id.editTextTrimPitch);
        // Only pitch is waited for, so the roll check just after it relies on both values being
        // applied together.
        FcLink.runUntil(() -> pitch.getText().toString().equals("12"), 10000);
        assertEquals("-7", ((EditText) trims.findViewById(R.id.editTextTrimRoll)).getText().toString());

        pitch.setText(""); // an empty field: reported, nothing sent, the indicator off again
        trims.WriteTrimsOnClick(null);
        assertEquals(trims.getString(R.string.Error), ShadowToast.getTextOfLatestToast());
        assertFalse(((SwipeRefreshLayout) trims.findViewById(R.id.swipe_container)).isRefreshing());

        pitch.setText("20");
        // tapUntil repeats the tap because the app drops its whole queue, and the tap's request
        // with it, once more than 20 requests wait; writing the same values twice is harmless.
        FcLink.tapUntil(() -> trims.WriteTrimsOnClick(null), () -> count(fc, 239) > 0, 10000);
        // Pitch comes first, then roll, each as two bytes, low byte first: 20 gives 20,0 and -7
        // (0xFFF9) gives 0xF9,0xFF.
        assertArrayEquals(new byte[]{20, 0, (byte) 0xF9, (byte) 0xFF}, fc.received.stream().filter(f -> f.id == 239).findFirst().get().payload);

        // the FC reports ARM active (mode 0): no EEPROM write, an info dialog instead
        fc.put(101, new byte[]{(byte) 0xAC, 0x0D, 0, 0, 5, 0, 3, 0, 0, 0, 0});
        // The two frames for id 101 differ only in their seventh byte, 3 here and 2 below; the
        // save is tapped only after isArmed has followed.
        FcLink.runUntil(() -> app.mspProtocol.isArmed, 10000);
        trims.SaveToEEPROMOnClick(null);
        assertEquals(trims.getString(R.string.NotPossibleWhenArmed),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        fc.put(101, new byte[]{(byte) 0xAC, 0x0D, 0, 0, 5, 0, 2, 0, 0, 0, 0});
        FcLink.runUntil(() -> !app.mspProtocol.isArmed, 10000);
        // Checked after the wait for disarming, which also gave any frame 250 from the refused
        // save time to reach fc.
        assertEquals(0, count(fc, 250)); // nothing was stored while armed
        FcLink.tapUntil(() -> trims.SaveToEEPROMOnClick(null), () -> count(fc, 250) > 0, 10000);
    }
}
