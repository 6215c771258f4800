/*
 * Keeps MSPQueueFrame items in a list guarded by its own lock. Producers can add at either end
 * while another thread takes items from the front, and each method holds the lock for a single
 * list operation.
 */
package com.daldarel.multiwii.core.protocols.MSP;

import java.util.ArrayList;
import java.util.List;

public class CustomQueue {
    private final List<MSPQueueFrame> queue = new ArrayList<MSPQueueFrame>();

    public void addToFront(MSPQueueFrame val) {
        synchronized (queue) {
            // Inserting at index 0 shifts the other items, and this item becomes the next one poll
            // returns.
            queue.add(0, val);
        }
    }

    public void addToEnd(MSPQueueFrame val) {
        synchronized (queue) {
            queue.add(val);
        }
    }

    /**
     * Returns null when the queue is empty.
     */
    public MSPQueueFrame poll() {
        synchronized (queue) {
            if (queue.isEmpty()) {
                return null;
            }
            MSPQueueFrame val = queue.get(0);
            queue.remove(0);
            return val;
        }
    }

    /**
     * Unlike poll, peek throws IndexOutOfBoundsException from ArrayList.get when the queue is
     * empty.
     */
    public MSPQueueFrame peek() {
        synchronized (queue) {
            return queue.get(0);
        }
    }

    public int getSize() {
        synchronized (queue) {
            return queue.size();
        }
    }

    public void clear() {
        synchronized (queue) {
            queue.clear();
        }
    }

    public boolean isEmpty() {
        synchronized (queue) {
            return queue.isEmpty();
        }
    }

}
