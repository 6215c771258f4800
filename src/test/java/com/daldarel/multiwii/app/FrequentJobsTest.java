/*
 * Each test builds the launcher over an attached FcStandIn, adjusts the table or the profile, then
 * connects and waits on what the app's periodic jobs produce: speech, a notification, or frames
 * sent to the FC. Connecting is left to each test so that such changes are in place before the
 * first request.
 */
package com.daldarel.multiwii.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.widget.Switch;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.core.protocols.MSP.Payload;

import com.daldarel.multiwii.standin.FcStandIn;
import com.daldarel.multiwii.testing.FcLink;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;

/**
 * FrequentJobs on the running app, connected through the launcher's polling to the FC stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FrequentJobsTest {
    @Rule
    public final FcLink.Closer closer = new FcLink.Closer();

    private FcStandIn fc;
    private FcLink link;
    private App app;
    private StartActivity start;

    @Before
    public void connect() {
        fc = FcStandIn.load("standin/betaflight.fc");
        link = FcLink.attach(fc);
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        app = (App) start.getApplication();
    }

    @Test
    public void speaksTheBatteryVoltage() {
        // Set before connecting; the table's voltage, 164 in tenths, must then be spoken as 16.4
        // volts.
        app.settings.profiles.getCurrentProfile().PeriodicSpeaking = 1000;
        link.connect();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        FcLink.runUntil(() -> shadowOf(tts).getSpokenTextList().contains("Battery level is 16.4 volts"), 10000);
    }

    @Test
    public void warnsWhileNoDataArrives() {
        link.connect();
        // Waiting for the first battery reading ensures data did arrive before the FC stops
        // answering.
        FcLink.runUntil(() -> app.mspProtocol.battery.VBat == 164, 10000);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        fc.answering = false;
        // Notification 125 appears while answers are missing, and is removed once they resume.
        FcLink.runUntil(() -> notifications.getNotification(125) != null, 10000);
        assertTrue(notifications.getNotification(125).extras.getString(Notification.EXTRA_TEXT).startsWith("No data received - "));
        fc.answering = true;
        FcLink.runUntil(() -> notifications.getNotification(125) == null, 10000);
    }

    @Test
    public void asksHomeAndHoldWithMspWp() {
        fc.put(100, new byte[]{(byte) 231, 3, 0, 0x10, 0, 0, 0}); // navigation capable
        fc.put(116, "ARM;ANGLE;GPS HOLD;POSHOLD;".getBytes());
        fc.put(150, new byte[]{125, 0, 0, 0, 15, 0, 8, 0, 0, 0, 0, 15, 0, 3, 0}); // POSHOLD active
        fc.put(118, new byte[]{0, 0, 0x4B, (byte) 0xA6, 0x40, 0x1C, 0x42, (byte) 0xF8, 0x17, 0x05, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        link.connect();
        // HOME_WP is filled from the replies the table gives; 15 s leaves room for the requests
        // that come first.
        FcLink.runUntil(() -> app.mspProtocol.gps.HOME_WP.Lat == 473998923, 15000);
        assertEquals(85456962, app.mspProtocol.gps.HOME_WP.Lon);
        // Besides asking for home, the app must also send a 118 request whose only payload byte is
        // 255.
        FcLink.runUntil(() -> fc.received.stream().anyMatch(f -> f.id == 118 && f.payload.length == 1 && f.payload[0] == (byte) 255), 10000);
    }

    @Test
    public void simulatesAFlightWhenSwitchedOn() {
        link.connect();
        ((Switch) start.findViewById(R.id.switchSimulation)).setChecked(true);
        FcLink.runUntil(() -> fc.received.stream().filter(f -> f.id == 201).count() >= 2, 10000);
        Payload first = payload(201, 0), next = payload(201, 1);
        assertEquals(1, first.read8()); // fix
        assertEquals(10, first.read8());
        int lat = first.read32(), lon = first.read32();
        assertEquals(48.830066, lat / 1e7, 1e-3); // near its starting point
        // Skips the fix and satellite bytes in one read, so the next read32 lands on the latitude.
        next.read16();
        // The short-circuit reads the longitude only when the latitude is unchanged.
        assertTrue(next.read32() != lat || next.read32() != lon); // it moves
        assertEquals(126, payload(249, 0).read8()); // battery 12.6 V
    }

    /**
     * Returns the payload of the n-th frame with that id, counting from 0. Bytes are masked to
     * 0..255 before becoming chars, so negative bytes do not turn into large chars. get() throws
     * if fewer frames arrived, which the waits before each call rule out.
     */
    private Payload payload(int id, int n) {
        byte[] p = fc.received.stream().filter(f -> f.id == id).skip(n).findFirst().get().payload;
        List<Character> chars = new ArrayList<>();
        for (byte b : p) chars.add((char) (b & 0xFF));
        return new Payload().setPayload(chars);
    }
}
