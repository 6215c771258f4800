// Stand-in for a flight controller (a device) at the far end of the BLE serial link: it parses the
// MSP requests the app writes, answers each from a table of payloads read from a text file, stores
// what a SET command sends under the command that reads it back, and can send frames unasked.
package com.daldarel.multiwii.standin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Table format, one entry a line ('#' starts a comment):
 * {@code <id>[:<first payload byte>] <NAME> <fields>} for an MSP reply, {@code raw <name> <fields>}
 * for bytes sent as they are (LTM, MAVLink, FrSky). Fields: a bare number is one byte, {@code 16:n}
 * and {@code 32:n} are little-endian, {@code "text"} is ASCII.
 */
public class FcStandIn {

    /** A request or SET the app sent. */
    public static class Frame {
        public final int id;
        public final byte[] payload;

        Frame(int id, byte[] payload) {
            this.id = id;
            this.payload = payload;
        }

        @Override
        public String toString() {
            return id + "/" + payload.length;
        }
    }

    /** SET command, then the command that reads the value back. */
    private static final int[] SET_TO_GET = {11, 10, 33, 32, 35, 34, 37, 36, 39, 38, 41, 40, 43, 42, 45, 44,
            55, 54, 62, 61, 65, 64, 74, 73, 91, 90, 93, 92, 95, 94, 97, 96, 200, 105, 201, 106, 202, 112,
            203, 113, 204, 111, 207, 114, 209, 118, 214, 104, 215, 122, 218, 125, 220, 126, 222, 131, 239, 240};

    public final List<Frame> received = new CopyOnWriteArrayList<>();
    public volatile boolean answering = true;

    private final Map<String, byte[]> table = new HashMap<>();
    private final Map<String, byte[]> raws = new HashMap<>();
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public static FcStandIn load(String resource) {
        InputStream in = FcStandIn.class.getClassLoader().getResourceAsStream(resource.replaceFirst("^/", ""));
        if (in == null) throw new IllegalArgumentException("no FC table " + resource);
        FcStandIn fc = new FcStandIn();
        Pattern token = Pattern.compile("\"[^\"]*\"|\\S+");
        try (Scanner lines = new Scanner(in, "UTF-8")) {
            while (lines.hasNextLine()) {
                String line = lines.nextLine().replaceFirst("^\\s*#.*", "").trim();
                if (line.isEmpty()) continue;
                Matcher m = token.matcher(line);
                m.find();
                String key = m.group();
                m.find(); // the name (or, for raw, the name that fetches it)
                String name = m.group();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                while (m.find()) field(out, m.group());
                if (key.equals("raw")) fc.raws.put(name, out.toByteArray());
                else fc.table.put(key, out.toByteArray());
            }
        }
        return fc;
    }

    private static void field(ByteArrayOutputStream out, String f) {
        if (f.startsWith("\"")) {
            out.write(f.getBytes(StandardCharsets.US_ASCII), 1, f.length() - 2);
            return;
        }
        int bits = f.contains(":") ? Integer.parseInt(f.substring(0, f.indexOf(':'))) : 8;
        long v = Long.decode(f.substring(f.indexOf(':') + 1));
        for (int i = 0; i < bits; i += 8) out.write((int) (v >> i));
    }

    public synchronized void put(int id, byte[] payload) {
        table.put(String.valueOf(id), payload.clone());
    }

    /** Bytes of a {@code raw} table line, to push unasked. */
    public synchronized byte[] raw(String name) {
        return raws.get(name);
    }

    /** An MSP reply frame for id from the table (empty payload when it holds none). */
    public synchronized byte[] frame(int id) {
        return reply(id, lookup(id, new byte[0]));
    }

    /** Takes one chunk the app wrote; returns the reply bytes for every request completed by it. */
    public synchronized byte[] onWrite(byte[] chunk) {
        pending.write(chunk, 0, chunk.length);
        byte[] b = pending.toByteArray();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        int i = 0;
        while (i < b.length) {
            if (b[i] != '$') { i++; continue; }
            if (b.length - i < 6) break;
            int len = b[i + 3] & 0xFF;
            if (b[i + 1] != 'M' || b[i + 2] != '<') { i++; continue; }
            if (b.length - i < 6 + len) break;
            int id = b[i + 4] & 0xFF, crc = len ^ id;
            byte[] payload = new byte[len];
            System.arraycopy(b, i + 5, payload, 0, len);
            for (byte p : payload) crc ^= p & 0xFF;
            if ((crc & 0xFF) == (b[i + 5 + len] & 0xFF)) {
                received.add(new Frame(id, payload));
                byte[] r = answer(id, payload);
                if (answering) answer.write(r, 0, r.length);
            }
            i += 6 + len;
        }
        pending.reset();
        pending.write(b, i, b.length - i);
        return answer.toByteArray();
    }

    private byte[] answer(int id, byte[] payload) {
        for (int s = 0; s < SET_TO_GET.length; s += 2) {
            if (SET_TO_GET[s] != id) continue;
            int get = SET_TO_GET[s + 1];
            if (id == 35) { // one mode range: its index, then the 4 bytes stored at that place
                byte[] ranges = lookup(get, new byte[0]);
                int at = (payload[0] & 0xFF) * 4;
                byte[] all = java.util.Arrays.copyOf(ranges, Math.max(ranges.length, at + 4));
                System.arraycopy(payload, 1, all, at, Math.min(4, payload.length - 1));
                table.put(String.valueOf(get), all);
            } else if (id == 209) { // a waypoint is read back by its number
                table.put(get + ":" + (payload[0] & 0xFF), payload);
            } else {
                table.put(String.valueOf(get), payload);
            }
            return reply(id, new byte[0]);
        }
        return reply(id, lookup(id, payload));
    }

    private byte[] lookup(int id, byte[] request) {
        byte[] p = request.length > 0 ? table.get(id + ":" + (request[0] & 0xFF)) : null;
        if (p == null) p = table.get(String.valueOf(id));
        return p == null ? new byte[0] : p;
    }

    private static byte[] reply(int id, byte[] payload) {
        byte[] f = new byte[6 + payload.length];
        f[0] = '$';
        f[1] = 'M';
        f[2] = '>';
        f[3] = (byte) payload.length;
        f[4] = (byte) id;
        int crc = payload.length ^ id;
        for (int i = 0; i < payload.length; i++) {
            f[5 + i] = payload[i];
            crc ^= payload[i] & 0xFF;
        }
        f[5 + payload.length] = (byte) crc;
        return f;
    }
}
