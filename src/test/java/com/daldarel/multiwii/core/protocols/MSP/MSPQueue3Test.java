/*
 * Drives MSPQueue3 by hand. Frames are added, getBytes returns the next bytes to send or null,
 * CurrentReceivedMSP reports a reply, and WatchDog handles frames left without one.
 */
package com.daldarel.multiwii.core.protocols.MSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MSPQueue3Test {

    /**
     * A reply needs only its id for the queue to match it.
     */
    private static MSPDecode.MSPFrame reply(int id) {
        MSPDecode.MSPFrame f = new MSPDecode.MSPFrame();
        f.Message_ID = id;
        return f;
    }

    private static void sleep() throws InterruptedException {
        Thread.sleep(5);
    }

    @Test
    public void holdsTheNextRequestUntilTheReplyWithTheSameId() {
        MSPQueue3 q = new MSPQueue3();
        MSPDecode.MSPFrame f101 = new MSPDecode.MSPFrame(101, null, MSPDecode.MSPFrame.Priority.NORMAL);
        MSPDecode.MSPFrame f102 = new MSPDecode.MSPFrame(102, null, MSPDecode.MSPFrame.Priority.NORMAL);
        q.AddMSPFrame(f101);
        q.AddMSPFrame(f102);

        // Only one request is out at a time: a reply with another id keeps the next one held.
        assertEquals(f101.getMSPBytes(), q.getBytes(1));
        assertNull(q.getBytes(1));
        q.CurrentReceivedMSP(reply(105));
        assertNull(q.getBytes(1));
        q.CurrentReceivedMSP(reply(101));
        assertEquals(f102.getMSPBytes(), q.getBytes(1));
    }

    @Test
    public void resendsOnlyRepeatFramesWhenNoReplyComes() throws InterruptedException {
        MSPQueue3 q = new MSPQueue3();
        // A repeat-priority frame is sent again after each WatchDog pass, REPEATS times, then
        // dropped so nothing is left to send.
        q.AddMSPFrame(new MSPDecode.MSPFrame(2, null, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT, 1));
        List<Byte> first = q.getBytes(3);
        for (int i = 0; i < MSPQueueFrame.REPEATS; i++) {
            sleep();
            q.WatchDog();
            assertEquals(first, q.getBytes(3));
        }
        sleep();
        q.WatchDog();
        assertNull(q.getBytes(3));

        q.AddMSPFrame(new MSPDecode.MSPFrame(101, null, MSPDecode.MSPFrame.Priority.NORMAL, 1));
        q.getBytes(3);
        // With no reply, WatchDog releases the NORMAL frame without resending it, so f102 goes out
        // next.
        sleep();
        q.WatchDog();
        MSPDecode.MSPFrame f102 = new MSPDecode.MSPFrame(102, null, MSPDecode.MSPFrame.Priority.NORMAL);
        q.AddMSPFrame(f102);
        assertEquals(f102.getMSPBytes(), q.getBytes(3));
    }
}
