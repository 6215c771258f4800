package com.daldarel.multiwii.ezgui.cleanflight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.standin.FcStandIn;
import com.daldarel.multiwii.testing.FcLink;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CleanflightConfigActivityTest {
    @Rule
    public final FcLink.Closer closer = new FcLink.Closer();

    @Test
    public void lockedShowsTheLockDialogAndEitherAnswerCloses() {
        Connected link = new Connected();
        // The same steps run for each answer, opening a fresh screen each time.
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            CleanflightConfigActivity a = link.open(CleanflightConfigActivity.class, "Configuration").get();
            AlertDialog lock = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals(a.getString(R.string.Locked), shadowOf(lock).getTitle().toString());
            // Message 0 must not be queued on the screen's handler while the lock is up.
            assertFalse("no polling behind the lock", a.mHandler.hasMessages(0));
            lock.getButton(button).performClick();
            // Idling the main looper runs the click's work, so finishing has happened by the time
            // of the assertion.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void unlockedReadsTheFcAndSaveSendsTheFramesAndReboots() {
        Connected link = new Connected();
        FcStandIn fc = link.fc;
        // Set before opening, so the screen skips the lock dialog.
        App.getInstance().isUnlocked = true;
        CleanflightConfigActivity a = link.open(CleanflightConfigActivity.class, "Configuration").get();
        EditText map = a.findViewById(R.id.EdittextChannelMap);
        // Two fields are awaited because they come from different replies; the spinners are
        // checked once both have arrived.
        FcLink.runUntil(() -> map.getText().toString().equals("AETR1234"), 5000);
        FcLink.runUntil(() -> ((EditText) a.findViewById(R.id.editTextScaleOutputVoltage)).getText().toString().equals("400"), 5000);
        assertEquals(2, ((Spinner) a.findViewById(R.id.spinnerMixer)).getSelectedItemPosition()); // Quad X
        assertEquals(1, ((Spinner) a.findViewById(R.id.spinnerReceiverMode)).getSelectedItemPosition()); // serial
        assertEquals("1500", ((EditText) a.findViewById(R.id.editTextMidThrottleCF)).getText().toString());

        ((EditText) a.findViewById(R.id.editTextScaleOutputVoltage)).setText("420");
        // Cleared so that sets() lists only what Save sends.
        fc.received.clear();
        Connected.menu(a, R.id.MenuSave, true);
        // Frame 68 comes after the SET frames, so the list is complete once it is seen.
        FcLink.runUntil(() -> link.got(68), 5000);
        // the current meter goes out as a write (41), so the FC keeps the new scale
        assertEquals("43 39 37 45 207 41 62 65 220", link.sets());
        FcLink.runUntil(() -> fc.frame(40)[5] == (byte) 164 && fc.frame(40)[6] == 1, 5000);
    }

    @Test
    public void saveWithAnEmptyRssiChannelSendsZero() {
        Connected link = new Connected();
        App.getInstance().isUnlocked = true;
        CleanflightConfigActivity a = link.open(CleanflightConfigActivity.class, "Configuration").get();
        // Waiting for the mid throttle means the reply that fills the RSSI field has arrived, so
        // the blank set next isn't overwritten.
        FcLink.runUntil(() -> ((EditText) a.findViewById(R.id.editTextMidThrottleCF)).getText().toString().equals("1500"), 5000);
        ((EditText) a.findViewById(R.id.EdittextRSSIChannel)).setText(""); // after the misc reply (114) filled it
        // Cleared so that the first 207 found below is the one Save sent.
        link.fc.received.clear();
        Connected.menu(a, R.id.MenuSave, true);
        FcLink.runUntil(() -> link.got(68), 5000);
        // Byte 14 of the 207 payload is where the emptied field goes out, as zero.
        assertEquals(0, link.fc.received.stream().filter(f -> f.id == 207).findFirst().get().payload[14]);
    }
}
