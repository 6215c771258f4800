/*
 * Keeps the last window values in a deque and their running sum, so add and getAverage each take
 * constant time. Both methods lock on the instance.
 */
package com.daldarel.multiwii.helpers;

import java.util.ArrayDeque;

/**
 * Average of the last window values added.
 */
public class MovingAvg {
    private final int window;
    private final ArrayDeque<Long> values = new ArrayDeque<>();
    private long sum = 0;

    public MovingAvg(int window) {
        this.window = window;
    }

    public synchronized void add(long value) {
        values.addLast(value);
        sum += value;
        // With window 3, adding 2, 4, 6, 8 drops the 2, leaving sum 18 and an average of 6.
        if (values.size() > window) sum -= values.removeFirst();
    }

    /**
     * 0 before the first value.
     */
    public synchronized double getAverage() {
        return values.isEmpty() ? 0 : (double) sum / values.size();
    }
}
