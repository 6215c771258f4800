package com.daldarel.multiwii.ezgui.cleanflight;

import static org.junit.Assert.*;

import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.standin.FcStandIn;
import com.daldarel.multiwii.testing.FcLink;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Config2ActivityTest {
    @Rule
    public final FcLink.Closer closer = new FcLink.Closer();

    @Test
    public void readsFiltersLoopRatesEscAndSensorsAndLockedWriteShowsSnackbar() {
        Connected link = new Connected();
        Config2Activity a = link.open(Config2Activity.class, "Configuration 2").get();
        TextView pwm = a.findViewById(R.id.MotorPWMFrequency);
        // 480 and the ACC switch come from separate replies, so each is awaited before the rest is
        // read.
        FcLink.runUntil(() -> pwm.getText().toString().equals("480"), 5000);
        FcLink.runUntil(() -> ((Switch) a.findViewById(R.id.SwitchACC)).isChecked(), 5000);
        assertEquals("100", ((TextView) a.findViewById(R.id.Gyro_soft_lowpass_freq)).getText().toString());
        assertEquals("260", ((TextView) a.findViewById(R.id.D_term_Notch_filter_freq)).getText().toString());
        assertEquals("DSHOT300", ((Spinner) a.findViewById(R.id.spinnerESCMotorProtocol)).getSelectedItem());
        assertEquals("4.00KHz", ((Spinner) a.findViewById(R.id.spinnerPIDlooptimeFrequency)).getSelectedItem());

        // No confirm is answered because, while locked, no dialog is expected.
        Connected.menu(a, R.id.MenuWrite, false);
        assertTrue(Connected.shows(a, a.getString(R.string.FunctionLocked)));
        assertEquals("", link.sets());
    }

    @Test
    public void unlockedWriteSendsPidAdvancedInTheLayoutItWasRead() {
        Connected link = new Connected();
        FcStandIn fc = link.fc;
        fc.put(94, new byte[]{0, 0, 0, 0, (byte) 244, 1, 0, 0, 0, 60, 0, 0, 7, 0x2C, 1, 100, 0});
        App.getInstance().isUnlocked = true;
        Config2Activity a = link.open(Config2Activity.class, "Configuration 2").get();
        FcLink.runUntil(() -> ((TextView) a.findViewById(R.id.MotorPWMFrequency)).getText().toString().equals("480"), 5000);
        byte[] read = fc.frame(94);
        Connected.menu(a, R.id.MenuWrite, true);
        FcLink.runUntil(() -> link.got(68), 5000);
        assertEquals("93 95 91 97", link.sets());
        byte[] written = fc.received.stream().filter(f -> f.id == 95).findFirst().get().payload;
        // Bytes 5 up to, but not including, the last byte of the stored frame are compared with
        // the written payload. So the write must keep every byte as it was read, also those the
        // screen doesn't show.
        assertArrayEquals(Arrays.copyOfRange(read, 5, read.length - 1), written);
    }
}
