// Stand-in for a Storm32 gimbal controller (a device) behind a BLE serial module: FcLink.attach takes it
// in place of the flight controller. It decodes the set-angle RC commands (0xFA, length, command 17,
// float pitch, roll, yaw, flags, type, CRC-16/X.25 of length..data, low byte first) it is sent and
// keeps the angles; other commands and frames with a wrong checksum are dropped. It sends nothing.
package com.daldarel.multiwii.standin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Storm32StandIn extends FcStandIn {
    /** Each set-angle command received: pitch, roll, yaw in degrees. */
    public final List<float[]> angles = new CopyOnWriteArrayList<>();
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    @Override
    public synchronized byte[] onWrite(byte[] chunk) {
        pending.write(chunk, 0, chunk.length);
        byte[] b = pending.toByteArray();
        int i = 0;
        while (i < b.length) {
            if ((b[i] & 0xFF) != 0xFA) { i++; continue; }
            if (b.length - i < 3) break;
            int len = b[i + 1] & 0xFF;
            if (b.length - i < len + 5) break;
            int crc = 0xFFFF;
            for (int k = i + 1; k < i + 3 + len; k++) {
                crc ^= b[k] & 0xFF;
                for (int bit = 0; bit < 8; bit++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
            }
            boolean ok = (b[i + 3 + len] & 0xFF) == (crc & 0xFF) && (b[i + 4 + len] & 0xFF) == crc >>> 8;
            if (ok && (b[i + 2] & 0xFF) == 17 && len == 14) {
                ByteBuffer data = ByteBuffer.wrap(b, i + 3, 12).order(ByteOrder.LITTLE_ENDIAN);
                angles.add(new float[]{data.getFloat(), data.getFloat(), data.getFloat()});
            }
            i += ok ? len + 5 : 1;
        }
        pending.reset();
        pending.write(b, i, b.length - i);
        return new byte[0];
    }
}
