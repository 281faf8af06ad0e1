/*
 * Renders a map of threads to stack traces as a text thread dump, one block per thread with its
 * name, priority, id, state, group, class and context class loader, followed by its stack frames.
 * Both methods read thread and frame limits from the reporter configuration, falling back to 200
 * threads and 64 frames when no configuration is set. Both skip threads named MainLooper_Monitor
 * or in the system group. serializationStuck can also drop RUNNABLE threads and, unlike
 * serialization, runs without the shared lock.
 */
package com.alibaba.motu.crashreporter.builder.crashThreadService;

import com.alibaba.motu.crashreporter.MotuCrashReporter;
import com.alibaba.motu.crashreporter.ReporterConfigure;
import com.alibaba.motu.crashreporter.logger.MotuLogger;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Crash thread序列化
 */
public class CrashThreadSerialization {
    /**
     * Static, so every instance shares it and calls to serialization never run concurrently;
     * serializationStuck does not take it.
     */
    private static Lock lock = new ReentrantLock();

    /**
     * Returns an empty string for a null map, when the configured thread limit is 0, or when any
     * exception is thrown; the finally block releases the lock on each of these paths.
     */
    public String serialization(Map<Thread, StackTraceElement[]> map) {
        lock.lock();
        try {
            if (map == null) {
                return "";
            }
            StringBuffer stringBuffer = new StringBuffer();
            int currentThreadIndex = 0;
            int maxThreadNumber = 200, maxThreadStackTraceNumber = 64;
            ReporterConfigure config = MotuCrashReporter.getInstance().getConfigure();
            if(null != config) {
                // Configured values replace both defaults; when the configuration is null the
                // defaults stay.
                maxThreadNumber = config.enableMaxThreadNumber;
                maxThreadStackTraceNumber = config.enableMaxThreadStackTraceNumber;
                if(0 == maxThreadNumber) {
                    /**
                     * do not collect any thread dump if maxThreadNumber equals 0
                     */
                    return "";
                }
            }
            Iterator iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Thread, StackTraceElement[]> entry = (Map.Entry<Thread, StackTraceElement[]>) iterator.next();
                // A null entry or thread writes nothing but still falls through to the counter
                // below, so it uses up one slot of maxThreadNumber.
                Thread thread = null != entry ? entry.getKey() : null;
                if (null != thread) {
                    // skipped threads do not count towards maxThreadNumber
                    String name = thread.getName();
                    if (name != null) {
                        if (name.equals("MainLooper_Monitor")) {
                            continue;
                        }
                    }
                    int prio = thread.getPriority();
                    long tid = thread.getId();
                    // State stays empty when getState returns null, and the thread is still
                    // written.
                    String state = "";
                    Thread.State threadState = thread.getState();
                    if(null != threadState) {
                        state = threadState.name();
                    }
                    String group = "";
                    ThreadGroup tg = thread.getThreadGroup();
                    if (tg != null) {
                        group = tg.getName();
                        // Threads with a null group are kept and printed with an empty group name.
                        if (group.equals("system")) {
                            continue;
                        }
                    }
                    String currentClass = thread.getClass().getName();
                    ClassLoader cl = thread.getContextClassLoader();
                    // A null context class loader prints as an empty classLoader field.
                    String classLoader = cl != null ? cl.toString() : "";
                    // Each thread block starts with a line holding name, priority and id; every
                    // following header line begins with |, e.g. |state:WAITING.
                    stringBuffer.append(String.format("name:%s prio:%d tid:%d \n|state:%s \n|group:%s \n|class:%s \n|classLoader:%s\n",
                            name, prio, tid, state, group, currentClass, classLoader));

                    StackTraceElement[] stackTraceElementArray = entry.getValue();
                    int currentThreadStackTraceIndex = 0;
                    // A frame limit of 0 leaves out both the stackTrace header and all frames; a
                    // null array does the same.
                    if(null != stackTraceElementArray && 0 != maxThreadStackTraceNumber) {
                        stringBuffer.append("|stackTrace:\n ");
                        for(int i = currentThreadStackTraceIndex; i < stackTraceElementArray.length; i ++) {
                            StackTraceElement stackTraceElement = stackTraceElementArray[i];
                            if(null != stackTraceElement) {
                                stringBuffer.append(String.format("%s\n", stackTraceElement.toString()));
                            }
                            // Null frames are not printed but still count toward the limit, so
                            // with a limit of 64 a 100-frame trace stops after index 63.
                            currentThreadStackTraceIndex ++;
                            if(currentThreadStackTraceIndex >= maxThreadStackTraceNumber) {
                                break;
                            }
                        }
                    }

                    // The empty line separates one thread block from the next.
                    stringBuffer.append("\n");
                }
                currentThreadIndex ++;
                // With the default limit, the loop stops once 200 entries have been counted, even
                // if more remain in the map.
                if(currentThreadIndex >= maxThreadNumber) {
                    break;
                }
            }
            return stringBuffer.toString();
        } catch (Exception e) {
            // The partial output built so far is dropped; the method falls through to return an
            // empty string.
            MotuLogger.e("serialization failed.", e);
        } finally {
            lock.unlock();
        }
        return "";
    }

    /**
     * Same output format, limits and skip rules as serialization, but it takes no lock, so its
     * calls are not serialized against each other or against serialization.
     */
    public String serializationStuck(Map<Thread, StackTraceElement[]> map, boolean needRunnable) {
        try {
            if (map == null) {
                return "";
            }
            StringBuffer stringBuffer = new StringBuffer();
            int currentThreadIndex = 0;
            int maxThreadNumber = 200, maxThreadStackTraceNumber = 64;
            ReporterConfigure config = MotuCrashReporter.getInstance().getConfigure();
            if(null != config) {
                maxThreadNumber = config.enableMaxThreadNumber;
                maxThreadStackTraceNumber = config.enableMaxThreadStackTraceNumber;
                if(0 == maxThreadNumber) {
                    /**
                     * do not collect any thread dump if maxThreadNumber equals 0
                     */
                    return "";
                }
            }
            Iterator iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Thread, StackTraceElement[]> entry = (Map.Entry<Thread, StackTraceElement[]>) iterator.next();
                Thread thread = null != entry ? entry.getKey() : null;
                if (null != thread) {
                    // skipped threads do not count towards maxThreadNumber
                    String name = thread.getName();
                    if (name != null) {
                        if (name.equals("MainLooper_Monitor")) {
                            continue;
                        }
                    }
                    int prio = thread.getPriority();
                    long tid = thread.getId();
                    String state = "";
                    Thread.State threadState = thread.getState();
                    if(null != threadState) {
                        // With needRunnable false, RUNNABLE threads are left out and, like the
                        // other skipped threads, do not count toward maxThreadNumber.
                        if(!needRunnable) {
                            if(threadState.name().equals("RUNNABLE")) {
                                continue;
                            }
                        }
                        state = threadState.name();
                    }
                    String group = "";
                    ThreadGroup tg = thread.getThreadGroup();
                    if (tg != null) {
                        group = tg.getName();
                        if (group.equals("system")) {
                            continue;
                        }
                    }
                    String currentClass = thread.getClass().getName();
                    ClassLoader cl = thread.getContextClassLoader();
                    String classLoader = cl != null ? cl.toString() : "";
                    stringBuffer.append(String.format("name:%s prio:%d tid:%d \n|state:%s \n|group:%s \n|class:%s \n|classLoader:%s\n",
                            name, prio, tid, state, group, currentClass, classLoader));
                    StackTraceElement[] stackTraceElementArray = entry.getValue();
                    int currentThreadStackTraceIndex = 0;
                    if(null != stackTraceElementArray && 0 != maxThreadStackTraceNumber) {
                        stringBuffer.append("|stackTrace:\n ");
                        for(int i = currentThreadStackTraceIndex; i < stackTraceElementArray.length; i ++) {
                            StackTraceElement stackTraceElement = stackTraceElementArray[i];
                            if(null != stackTraceElement) {
                                stringBuffer.append(String.format("%s\n", stackTraceElement.toString()));
                            }
                            currentThreadStackTraceIndex ++;
                            if(currentThreadStackTraceIndex >= maxThreadStackTraceNumber) {
                                break;
                            }
                        }
                    }
                    stringBuffer.append("\n");
                }
                currentThreadIndex ++;
                if(currentThreadIndex >= maxThreadNumber) {
                    break;
                }
            }
            return stringBuffer.toString();
        } catch (Exception e) {
            // Any failure is logged and an empty string is returned in place of the partial dump.
            MotuLogger.e("serialization failed.", e);
        }
        return "";
    }
}
