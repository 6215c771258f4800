package com.daldarel.multiwii.core.protocols.MSP;

/**
 * A queued request with the time it went out and how many more times it may be resent.
 */
public class MSPQueueFrame {
    public static final int REPEATS = 3;

    MSPDecode.MSPFrame mspFrame;
    private long timeWhenSent;
    /**
     * Only HIGHEST_SEND_NOW_AND_REPEAT frames are resent when their reply doesn't come.
     */
    int repeats;

    public MSPQueueFrame(MSPDecode.MSPFrame mspFrame) {
        this.mspFrame = mspFrame;
        repeats = mspFrame.priority == MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT ? REPEATS : 0;
    }

    public MSPDecode.MSPFrame getMspFrame() {
        return mspFrame;
    }

    public long getTimeWhenSent() {
        return timeWhenSent;
    }

    public void setTimeWhenSent(long timeWhenSent) {
        this.timeWhenSent = timeWhenSent;
    }
}
