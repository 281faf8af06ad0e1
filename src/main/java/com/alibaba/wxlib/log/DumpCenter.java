/*
 * A process-wide registry of listeners that write their state into a dump. dump() calls each
 * listener in the order it was added, under a header line with its class name.
 */
package com.alibaba.wxlib.log;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the parts of the process that can print their state; a service's dump() hands on here.
 */
public class DumpCenter {

    public interface IDumpListener {
        void dump(FileDescriptor fd, PrintWriter writer, String[] args);
    }

    private static final List<IDumpListener> sListeners = new ArrayList<IDumpListener>();

    public static void addListener(IDumpListener listener) {
        synchronized (sListeners) {
            // Null and an already registered listener are ignored, so each listener prints once.
            if (listener != null && !sListeners.contains(listener)) {
                sListeners.add(listener);
            }
        }
    }

    public static void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        List<IDumpListener> listeners;
        synchronized (sListeners) {
            // Iterating over a copy lets a listener add listeners during a dump without disturbing
            // the loop, and keeps the lock free while the listeners write.
            listeners = new ArrayList<IDumpListener>(sListeners);
        }
        for (IDumpListener listener : listeners) {
            writer.println("---- " + listener.getClass().getSimpleName() + " ----");
            // A null args array is replaced by an empty one, so listeners never see null.
            listener.dump(fd, writer, args == null ? new String[0] : args);
        }
        writer.flush();
    }
}
