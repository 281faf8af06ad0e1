/*
 * Holds one queued request together with its statistic, its response callback, a priority and its
 * creation time. The constructor rejects a null request and builds the statistic and callback from
 * it. compareTo orders tasks first by priority, then by age. appendSeqNo builds identifiers from a
 * counter shared by all tasks.
 */
package anetwork.channel.entity;

import android.os.Handler;

import anetwork.channel.aidl.ParcelableNetworkListener;
import anetwork.channel.aidl.ParcelableObject;
import anetwork.channel.statist.RequestStatistic;

import java.security.InvalidParameterException;
import java.util.concurrent.atomic.AtomicInteger;

public class Task implements Comparable<Task> {
    /**
     * Shared by every Task. It advances only when appendSeqNo receives a non-null seqNo.
     */
    private static AtomicInteger seqCounter = new AtomicInteger(0);
    protected final long createTime;
    protected TaskPriority priority = TaskPriority.normal;
    protected RequestEntity request;
    protected RequestStatistic statistic;
    protected RequestCallback responseHandler;

    public Task(RequestEntity request, ParcelableObject object, Handler handler, ParcelableNetworkListener listener) {
        if(request == null) {
            // This java.security exception is a subclass of IllegalArgumentException.
            throw new InvalidParameterException("request is null");
        } else {
            this.request = request;
            this.statistic = new RequestStatistic(this.request);
            this.responseHandler = new RequestCallback(object, handler, listener, request);
            this.createTime = System.currentTimeMillis();
        }
    }

    public void setPriority(TaskPriority priority) {
        this.priority = priority;
    }

    // normal priority before background; within one priority newer tasks first
    @Override
    public int compareTo(Task other) {
        // Example: this task created at 1000 ms and the other at 1500 ms gives 1500-1000=500,
        // which is positive, so this older task sorts after the newer one. The long difference is
        // cast to int.
        return this.priority != other.priority?(this.priority == TaskPriority.normal?-1:1):(int)(other.createTime - this.createTime);
    }

    public String appendSeqNo(String prefix, String seqNo) {
        StringBuilder builder = new StringBuilder();
        if(prefix != null) {
            builder.append(prefix).append(".");
        }

        if(seqNo != null) {
            // Masking with 2147483647 clears the sign bit, so a counter that wraps never appends a
            // negative number. For example, prefix "a", seqNo "s" and counter 7 give "a.s7". A
            // null seqNo leaves the counter unchanged and yields only "a." or an empty string.
            builder.append(seqNo).append(seqCounter.incrementAndGet() & 2147483647);
        }

        return builder.toString();
    }

    public static enum TaskPriority {
        normal,
        background
    }
}
