/*
 * A bounded FIFO queue with every operation synchronized on the instance. Offering to a full queue
 * first discards from the head until there is room.
 */
package com.alibaba.wxlib.log;

import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A queue of at most limit elements: adding to a full queue drops the oldest. Thread safe;
 * iteration goes over a copy.
 */
public class LimitQueue<E> extends AbstractQueue<E> {

    private final int limit;
    private final LinkedList<E> queue = new LinkedList<E>();

    public LimitQueue(int limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("limit " + limit);
        }
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    @Override
    public synchronized boolean offer(E e) {
        // Null is refused because poll and peek use null to mean an empty queue.
        if (e == null) {
            throw new NullPointerException();
        }
        // For example, with limit 3 and a, b, c already queued, offering d removes a and leaves b,
        // c, d. The offer always succeeds.
        while (queue.size() >= limit) {
            queue.poll();
        }
        return queue.offer(e);
    }

    @Override
    public synchronized E poll() {
        return queue.poll();
    }

    @Override
    public synchronized E peek() {
        return queue.peek();
    }

    @Override
    public synchronized int size() {
        return queue.size();
    }

    @Override
    public synchronized void clear() {
        queue.clear();
    }

    @Override
    public synchronized Iterator<E> iterator() {
        // The iterator walks a snapshot, so later changes to the queue do not show in it, and
        // removing through it leaves the queue unchanged.
        return new ArrayList<E>(queue).iterator();
    }
}
