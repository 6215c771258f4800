/*
 * Feeds hand-built MSP, LTM, MAVLink and FrSky frames into MSP_Cleanflight through a Communication
 * kept in memory. It then checks the decoded FC fields, the MSP ids reported to the listener and
 * the detected protocol. Bytes go into Link.in and MSP_Cleanflight's thread reads them; requests
 * it writes collect in Link.out. Listener calls reach the executed list only once the main looper
 * runs.
 */
package com.daldarel.multiwii.core.protocols;

import android.app.Activity;

import com.daldarel.multiwii.core.Communication.Communication;
import com.daldarel.multiwii.core.FC.FC_Info;
import com.daldarel.multiwii.core.protocols.MSP.MSPDecode;
import com.daldarel.multiwii.core.protocols.MSP.MSP_Cleanflight;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Bytes of each protocol go through a link into MSP_Cleanflight's own reading thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolMainClassTest {

    /**
     * Read takes the next queued byte and Write appends to out. Both collections are concurrent or
     * synchronized because the reading thread and the test thread use them together. Connected
     * starts true, and feed toggles it to stop the thread.
     */
    static class Link extends Communication {
        final ConcurrentLinkedQueue<Integer> in = new ConcurrentLinkedQueue<>();
        final List<Byte> out = Collections.synchronizedList(new ArrayList<Byte>());

        Link() {
            super(RuntimeEnvironment.getApplication());
            Connected = true;
        }

        @Override public void Connect(String address, int baudrate) {}
        @Override public boolean dataAvailable() { return !in.isEmpty(); }
        @Override public int Read() { return in.poll(); }
        @Override public void ClearReadBuffer() {}
        @Override public void Write(byte[] data) { for (byte b : data) out.add(b); }
        @Override public void Close() {}
        @Override public void Disable() {}
        @Override public int callGetRSSI() { return 0; }
    }

    private Link link;
    private MSP_Cleanflight fc;
    private final List<Integer> executed = Collections.synchronizedList(new ArrayList<Integer>());

    @Before
    public void setUp() {
        link = new Link();
        fc = new MSP_Cleanflight(link);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        fc.setOnMSPExecutedListener(activity, new ProtocolMainClass.MSPListener() {
            @Override public void MSPFrameReceived(MSPDecode.MSPFrame mspFrame) {}
            @Override public void MSPExecuted(int MSP) { executed.add(MSP); }
            @Override public void MSPCRCError(int MSP) {}
            @Override public void LTM(int LTM) {}
        });
    }

    /**
     * Polls every 5 ms and fails with "timed out" after 15 s.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000; // room for a loaded machine
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /**
     * Runs the link thread until every byte is read and condition holds, then runs the UI posts.
     */
    private void feed(BooleanSupplier condition, int[]... frames) {
        for (int[] f : frames) for (int b : f) link.in.add(b & 0xFF);
        // Starts the reading thread. The wait needs every byte taken and the caller's condition
        // met, since a byte can be read before its frame's effect is visible.
        fc.ReadAndProcessData();
        waitFor(() -> link.in.isEmpty() && condition.getAsBoolean());
        // Clearing Connected ends the thread. Waiting for sendingThreadRunning to drop keeps it
        // out of the next feed, and Connected is restored so a later feed can start it again.
        link.Connected = false;
        waitFor(() -> !fc.sendingThreadRunning);
        link.Connected = true;
        // Runs the listener posts; executed is complete only after this.
        shadowOf(getMainLooper()).idle();
    }

    private static int[] cat(int[]... parts) {
        int n = 0;
        for (int[] p : parts) n += p.length;
        int[] r = new int[n];
        n = 0;
        for (int[] p : parts) { System.arraycopy(p, 0, r, n, p.length); n += p.length; }
        return r;
    }

    /**
     * Little-endian pieces: le16(-100) gives 0x9C, 0xFF; le32 is the low le16 then the high one;
     * f32 sends the float's IEEE bits.
     */
    private static int[] le16(int v) { return new int[]{v & 0xFF, (v >> 8) & 0xFF}; }
    private static int[] le32(int v) { return cat(le16(v), le16(v >> 16)); }
    private static int[] f32(float v) { return le32(Float.floatToIntBits(v)); }

    /**
     * Builds an MSP reply '$M>' whose checksum XORs length, id and payload.
     */
    private static int[] msp(int id, int... payload) {
        int crc = payload.length ^ id;
        for (int b : payload) crc ^= b;
        return cat(new int[]{'$', 'M', '>', payload.length, id}, payload, new int[]{crc});
    }

    /**
     * The LTM checksum XORs only the payload, not '$T' or the type letter.
     */
    private static int[] ltm(char id, int... payload) {
        int crc = 0;
        for (int b : payload) crc ^= b;
        return cat(new int[]{'$', 'T', id}, payload, new int[]{crc});
    }

    /**
     * MAVLink frame: 0xFE, then length, sequence, system and component 1, id and payload. The CRC
     * starts at 0xFFFF, runs bit by bit over everything after 0xFE plus the extra byte, and is
     * sent low byte first.
     */
    private static int[] mavlink(int seq, int id, int... payload) {
        int[] body = cat(new int[]{payload.length, seq, 1, 1, id}, payload);
        int crc = 0xFFFF;
        for (int b : cat(body, new int[]{39})) { // 39: CRC_EXTRA of ATTITUDE
            crc ^= b;
            for (int i = 0; i < 8; i++) crc = (crc & 1) != 0 ? (crc >> 1) ^ 0x8408 : crc >> 1;
        }
        return cat(new int[]{0xFE}, body, le16(crc));
    }

    /**
     * The checksum is 0xFF minus a sum that folds each carry back into the low byte. After the
     * opening 0x7E, any 0x7E or 0x7D is escaped as 0x7D and the byte XOR 0x20, so 0x7E becomes
     * 0x7D 0x5E.
     */
    private static int[] frsky(int dataId, int value) {
        int[] data = cat(new int[]{0x10}, le16(dataId), le32(value));
        int sum = 0;
        for (int b : data) { sum += b; sum += sum >> 8; sum &= 0xFF; }
        int[] raw = cat(new int[]{0x1B}, data, new int[]{0xFF - sum});
        List<Integer> out = new ArrayList<>(Arrays.asList(0x7E));
        for (int b : raw) {
            if (b == 0x7E || b == 0x7D) { out.add(0x7D); out.add(b ^ 0x20); } else out.add(b);
        }
        return out.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * With an empty payload the checksum equals the id, so request(2) is '$','M','<',0,2,2; two
     * requests make the 12 bytes waited for.
     */
    private List<Byte> request(int id) {
        List<Byte> r = new ArrayList<>();
        for (int b : new int[]{'$', 'M', '<', 0, id, id}) r.add((byte) b);
        return r;
    }

    @Test
    public void mspRepliesFillStateAndReleaseTheNextRequest() {
        fc.ZeroConnection(); // as the app does while the FC is unidentified: the one-time batch is due
        fc.SendStandardRequests();
        feed(() -> link.out.size() >= 12,
                msp(2, 'B', 'T', 'F', 'L'),
                msp(110, cat(new int[]{125}, le16(4660), le16(512), le16(-100))),
                msp(108, cat(le16(123), le16(-15), le16(90))));

        // request 2 went out first; its reply released request 1
        List<Byte> expected = request(2);
        expected.addAll(request(1));
        assertEquals(expected, new ArrayList<>(link.out.subList(0, 12)));
        assertTrue(fc.FirmwareEquals(FC_Info.SupportedFirmwares.BetaFlight));
        assertEquals(125, fc.battery.VBat);
        assertEquals(4660, fc.battery.mAhDrawn);
        assertEquals(512, fc.radio.RSSI);
        assertEquals(-100, fc.battery.amperage);
        // Attitude comes in tenths of a degree, cut toward zero: 123 gives 12 and -15 gives -1.
        assertEquals(12f, fc.imu.roll, 0);
        assertEquals(-1f, fc.imu.pitch, 0);
        assertEquals(90, fc.imu.head);
        assertEquals(Arrays.asList(2, 110, 108), executed);
        assertEquals(ProtocolMainClass.DetectedProtocol.MSP, fc.detectedProtocol);
    }

    @Test
    public void ltmFramesFillGpsAttitudeAndStatus() {
        // In G, (7 << 2) | 3 = 31 holds 7 satellites above the two fix bits (fix 3); speed byte 5
        // gives 500 cm/s, and altitude 1234 gives 12.34 m.
        feed(() -> true,
                ltm('G', cat(le32(523456789), le32(134567890), new int[]{5}, le32(1234), new int[]{(7 << 2) | 3})),
                ltm('A', cat(le16(-5), le16(10), le16(270))),
                ltm('S', cat(le16(12600), le16(0), new int[]{255, 0, 1 | (2 << 2)})));

        assertEquals(523456789, fc.gps.GPS_latitude);
        assertEquals(134567890, fc.gps.GPS_longitude);
        assertEquals(500, fc.gps.GPS_groundSpeed_cm_s);
        assertEquals(12.34f, fc.imu.alt_m, 0.001);
        assertEquals(7, fc.gps.GPS_numSat);
        assertEquals(3, fc.gps.GPS_fix);
        assertEquals(-5f, fc.imu.pitch, 0);
        assertEquals(10f, fc.imu.roll, 0);
        assertEquals(270, fc.imu.head);
        // S gives VBat 126 from 12600 and RSSI 1023 from the byte 255.
        assertEquals(126, fc.battery.VBat);
        assertEquals(1023, fc.radio.RSSI);
        // Status byte 1 | (2 << 2) = 9: bit 0 is armed, and the bits from 2 up hold mode 2.
        assertTrue(fc.isArmed);
        // LTM mode 2 is ANGLE; with no mode list from the FC the telemetry modes are listed
        int angle = Arrays.asList(fc.pidAux.ModesNames).indexOf("ANGLE");
        assertTrue(fc.pidAux.ActiveFlightModes[angle]);
        // LTM frames are reported to the listener under MSP ids.
        assertTrue(executed.containsAll(Arrays.asList(106, 109, 108, 110, 101)));
        assertEquals(ProtocolMainClass.DetectedProtocol.LTM, fc.detectedProtocol);
    }

    @Test
    public void ltmOriginFrameSetsHomeOnlyOnceTheFcHasFixedIt() {
        feed(() -> true, ltm('O', cat(le32(473977419), le32(85455938), le32(0), new int[]{1, 0})));
        assertEquals(0, fc.gps.HOME_WP.Lat); // home not set yet: not taken
        feed(() -> true, ltm('O', cat(le32(473977419), le32(85455938), le32(0), new int[]{1, 1})));
        assertEquals(473977419, fc.gps.HOME_WP.Lat);
        assertEquals(85455938, fc.gps.HOME_WP.Lon);
    }

    @Test
    public void rcReplyWithSixChannelsSetsSticksAndAux() {
        // Throttle is the fourth channel, 1000; the wait is on AUX2, the sixth, 1300.
        feed(() -> fc.radio.AUX2 == 1300,
                msp(105, cat(le16(1500), le16(1501), le16(1502), le16(1000), le16(2000), le16(1300))));
        assertEquals(1000, fc.radio.Throttle);
        assertEquals(Arrays.asList(105), executed); // the frame was handled to its end
    }

    @Test
    public void versionChecksCompareWholeVersions() {
        // msp(1) holds API 1.40 after a leading byte and msp(3) firmware 3.0.0; the wait is on
        // that last frame's major version.
        feed(() -> fc.info.FCInfo.getFC_VERSION_MAJOR() == 3, msp(1, 0, 1, 40), msp(2, 'B', 'T', 'F', 'L'), msp(3, 3, 0, 0));
        // API 1.40 is within 1.31..2.0, not within 1.31..1.36
        assertTrue(fc.isThisFirmwareSupported(FC_Info.SupportedFirmwares.BetaFlight, 1, 31, 2, 0));
        assertFalse(fc.isThisFirmwareSupported(FC_Info.SupportedFirmwares.BetaFlight, 1, 31, 1, 36));
        // firmware 3.0.0, not the API version, against the asked one
        assertTrue(fc.FirmwareEqualsAndFirmwareVersionGreaterEqualThan("BTFL", "2.10.0"));
        assertTrue(fc.FirmwareEqualsAndFirmwareVersionGreaterEqualThan("BTFL", "3.0.0"));
        assertFalse(fc.FirmwareEqualsAndFirmwareVersionGreaterEqualThan("BTFL", "3.0.1"));
        // The number is major × 10000 + minor × 100 + patch.
        assertTrue(fc.FirmwareEqualOrGreaterThan(21000)); // 2.10.0
        assertFalse(fc.FirmwareEqualOrGreaterThan(30001)); // 3.0.1
    }

    @Test
    public void mavlinkFramesBackToBackAreBothDecoded() {
        int[] first = mavlink(0, 30, cat(le32(1000), f32(0.1f), f32(0f), f32(0f), f32(0f), f32(0f), f32(0f)));
        int[] second = mavlink(1, 30, cat(le32(1100), f32((float) Math.toRadians(30)),
                f32((float) Math.toRadians(-15)), f32(1.58f), f32(0f), f32(0f), f32(0f)));
        feed(() -> true, first, second);

        assertEquals(Arrays.asList(108, 108), executed);
        assertEquals(30f, fc.imu.roll, 0.01);
        assertEquals(-15f, fc.imu.pitch, 0.01);
        // Yaw 1.58 rad is about 90.5 degrees and lands as head 90.
        assertEquals(90, fc.imu.head);
        assertEquals(ProtocolMainClass.DetectedProtocol.Mavlink, fc.detectedProtocol);
    }

    @Test
    public void frskyFramesFillAttitudeBatteryAndPosition() {
        feed(() -> true,
                frsky(0x0710, 5000),    // ACCY
                frsky(0x0720, 10000),   // ACCZ
                frsky(0x0700, -10000),  // ACCX: attitude from the three
                frsky(0x0210, 1260),    // VFAS
                frsky(0x0800, 31415926),                // LATLONG, latitude
                frsky(0x0800, 0x80000000 | 8000000),    // LATLONG, bit 31: longitude
                new int[]{0x7E});

        assertEquals(45f, fc.imu.roll, 0.01);
        assertEquals(19.47f, fc.imu.pitch, 0.01);
        assertEquals(126, fc.battery.VBat);
        // Position is the raw value × 10 / 6, cut to an integer: 31415926 gives 52359876 and
        // 8000000 gives 13333333.
        assertEquals(52359876, fc.gps.GPS_latitude);
        assertEquals(13333333, fc.gps.GPS_longitude);
        assertEquals(ProtocolMainClass.DetectedProtocol.Frsky, fc.detectedProtocol);
    }
}
