/*
 * Schedules outgoing MSP frames so that only one send is awaiting a reply at a time. Frames are
 * queued by priority, and getBytes hands out bytes only when no reply is awaited, emptying the
 * high-priority queue before the normal one. CurrentReceivedMSP ends the wait when a reply with
 * the same message ID arrives, and WatchDog drops or re-arms a frame whose reply is late. Measured
 * reply times feed a moving average that sets how often the caller should refresh.
 */
package com.daldarel.multiwii.core.protocols.MSP;

import android.util.Log;

import com.daldarel.multiwii.helpers.MovingAvg;

import java.util.ArrayList;
import java.util.List;

public class MSPQueue3 {
    private final static boolean debug = false;
    private final String TAG = "MSPQueue";
    private final CustomQueue queue = new CustomQueue();
    private final CustomQueue highPriorityqueue = new CustomQueue();
    private final MovingAvg avgResponseTime = new MovingAvg(20);
    private final MovingAvg avgQueueSize = new MovingAvg(5);

    /**
     * True from sending until the matching reply or a watchdog timeout; while it is true, getBytes
     * returns null.
     */
    private boolean waitForFrame = false;

    private MSPQueueFrame currentFrame;
    /**
     * Kept after sending so that a repeat armed by WatchDog resends exactly the same bytes.
     */
    private List<Byte> bytesToSend;

    public MSPQueue3() {
    }

    public void clearQueue() {
        this.queue.clear();
    }

    public void clearHighPriorityQueue() {
        this.highPriorityqueue.clear();
    }

    /**
     * Both high priorities share one queue and are sent in arrival order.
     */
    public void AddMSPFrame(MSPDecode.MSPFrame mspFrame) {
        switch (mspFrame.priority) {
            case NORMAL:
                queue.addToEnd(new MSPQueueFrame(mspFrame));
                break;
            case HIGH_SEND_NOW:
                highPriorityqueue.addToEnd(new MSPQueueFrame(mspFrame));
                break;
            case HIGHEST_SEND_NOW_AND_REPEAT:
                highPriorityqueue.addToEnd(new MSPQueueFrame(mspFrame));
                break;
        }
        avgQueueSize.add(queue.getSize());

        // The limits are checked after the add, and overflow drops every waiting frame in that
        // queue, not just the oldest.
        if (queue.getSize() > 20) {
            queue.clear();
            Log.e(TAG, "queue: MAX FRAME COUNT REACHED");
        }
        if (highPriorityqueue.getSize() > 100) {
            highPriorityqueue.clear();
            Log.e(TAG, "highPriorityqueue: MAX FRAME COUNT REACHED");
        }
    }

    public int getDelayToNextRefresh() {
        // Only the average is cast before multiplying by the queue length; e.g. an average of 40.7
        // ms and 5 queued frames gives 40*5=200, then the result is clamped to 100-1000.
        int delay = (int) avgResponseTime.getAverage() * queue.getSize();
        if (delay < 100) {
            delay = 100;
        }
        if (delay > 1000) {
            delay = 1000;
        }
        return delay;
    }

    /**
     * Normal frames are batched up to framesToSend per call, while a high-priority frame always
     * goes alone.
     */
    public List<Byte> getBytes(int framesToSend) {
        List<Byte> bytes = null;
        if (!waitForFrame) {
            // bytesToSend is still set here only after WatchDog armed a repeat, so the same bytes
            // go out again with a fresh send time.
            if (bytesToSend != null) {
                if (currentFrame != null) {
                    currentFrame.setTimeWhenSent(System.currentTimeMillis());
                    waitForFrame = true;
                    bytes =  bytesToSend;
                }
            } else {
                if (highPriorityqueue.getSize() > 0) {
                    currentFrame = highPriorityqueue.poll();
                    waitForFrame = true;
                    bytesToSend = new ArrayList<Byte>();
                    if (currentFrame != null) {
                        bytesToSend = currentFrame.getMspFrame().getMSPBytes();
                        currentFrame.setTimeWhenSent(System.currentTimeMillis());
                        bytes =  bytesToSend;
                    }
                } else {
                    if (queue.getSize() < framesToSend) {
                        framesToSend = queue.getSize();
                    }
                    bytesToSend = new ArrayList<Byte>();
                    // Only the last polled frame stays as currentFrame, so the whole batch counts
                    // as answered when that frame's reply arrives.
                    for (int idx = 0; idx < framesToSend; idx++) {
                        currentFrame = queue.poll();
                        bytesToSend.addAll(currentFrame.getMspFrame().getMSPBytes());
                        currentFrame.setTimeWhenSent(System.currentTimeMillis());
                        waitForFrame = true;
                    }

                    // An empty batch, from an empty queue or a framesToSend of zero or less,
                    // resets the state so the next call starts over.
                    if (bytesToSend != null) {
                        if (bytesToSend.size() > 0) {
                            bytes = bytesToSend;
                        } else {
                            bytesToSend = null;
                            currentFrame = null;
                            waitForFrame = false;
                        }
                    } else {
                        bytesToSend = null;
                        currentFrame = null;
                        waitForFrame = false;
                    }
                }
            }
        }
        return bytes;
    }

    public void CurrentReceivedMSP(MSPDecode.MSPFrame mspFrame) {
        if (currentFrame != null) {
            // Replies with another ID are ignored and the wait continues.
            if (currentFrame.mspFrame.Message_ID == mspFrame.Message_ID) {
                long delay = System.currentTimeMillis() - currentFrame.getTimeWhenSent();
                avgResponseTime.add(delay);
                bytesToSend = null;
                currentFrame = null;
                waitForFrame = false;
            }
        }
    }

    /**
     * Must be called periodically; after the frame's timeout it drops the frame, or, while repeats
     * remain, decrements them and clears waitForFrame so the next getBytes resends.
     */
    public void WatchDog() {
        if (currentFrame != null && waitForFrame) {
            if (currentFrame != null) {
                if (System.currentTimeMillis() - currentFrame.getTimeWhenSent() > currentFrame.getMspFrame().getTimeout()) {
                    if (currentFrame.repeats <= 0) {
                        Log.e(TAG, "WatchDog: DEL       " + currentFrame.mspFrame.toString() + " delay=" + String.valueOf(System.currentTimeMillis() - currentFrame.getTimeWhenSent()));
                        bytesToSend = null;
                        currentFrame = null;
                        waitForFrame = false;
                    } else {
                        currentFrame.repeats -= 1;
                        waitForFrame = false;
                        Log.e(TAG, "WatchDog: REPEAT       " + String.valueOf(currentFrame.repeats) + " " + currentFrame.mspFrame.toString() + " delay=" + String.valueOf(System.currentTimeMillis() - currentFrame.getTimeWhenSent()));
                    }
                }
            }
        }
    }

    public int getAverageQueueSize() {
        return (int) avgQueueSize.getAverage();
    }
    public int getQueueSize() {
        return queue.getSize();
    }
    public int getHighProrityQueueSize() {
        return highPriorityqueue.getSize();
    }
}
