/*
 * Static logging front end: each i, d or log call passes its tag and message first to the current
 * ILog and then, if one is registered, to a single LogCallback. The session and record queries
 * simply delegate to the current ILog. The logger starts as a DefaultLogger and is replaced by a
 * DebugLogger with its switch on only through setDebugMode(true).
 */
package com.alibaba.mobileim.log;

import java.util.List;

/**
 * 日志接口，提供功能：<br>
 * 输出日志<br>
 * 输出日志的回调
 */
public class LogHelper {

    /**
     * Only one callback is held: a later setLogCallback replaces the earlier one, and passing null
     * stops forwarding.
     */
    private static LogCallback logCallback;

    /**
     * Replaced by setDebugMode(true); every query method below goes to whichever instance is
     * current at call time.
     */
    private static ILog logger = new DefaultLogger();

    /**
     * 设置日志回调
     *
     * @param callback
     */
    public static void setLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    /**
     * 设置debug模式，调试使用
     *
     * @param isDebug
     */
    public static void setDebugMode(boolean isDebug) {
        // Passing false leaves the current logger in place, so this method never switches debug
        // mode back off.
        if (isDebug) {
            DebugLogger debugLogger = new DebugLogger();
            debugLogger.setLogSwitcher(true);
            logger = debugLogger;
        }
    }

    /**
     * 普通日志
     *
     * @param classTag 类标记，如类的引用
     * @param msg      消息内容
     */
    public static void i(String classTag, String msg) {
        // A null tag or message drops the call entirely, so neither the logger nor the callback
        // sees it.
        if (null != msg && null != classTag) {
            logger.i(classTag, msg);
            if (null != logCallback) {
                logCallback.log(android.util.Log.INFO, classTag, msg);
            }
        }
    }

    /**
     * 调试日志
     *
     * @param classTag 类标记，如类的引用
     * @param msg      消息内容
     */
    public static void d(String classTag, String msg) {
        if (null != msg && null != classTag) {
            logger.d(classTag, msg);
            if (null != logCallback) {
                logCallback.log(android.util.Log.DEBUG, classTag, msg);
            }
        }
    }

    /**
     * 以方便调用的方式输出日志
     *
     * @param level
     * @param tag
     * @param msg
     */
    public static void log(int level, String tag, String msg) {
        if (null != msg && null != tag) {
            // For the callback, log(android.util.Log.INFO, tag, msg) matches i(tag, msg); the
            // logger, though, receives log rather than i.
            logger.log(level, tag, msg);
            if (null != logCallback) {
                logCallback.log(level, tag, msg);
            }
        }
    }

    /**
     * 获取log session 名字
     *
     * @param level
     * @param tag
     * @return
     */
    public static String getLogSession(int level, String tag) {
        // Results can differ before and after setDebugMode(true), since the logger instance may
        // have changed.
        return logger.getLogSession(level, tag);
    }

    public static String getLogSession(String name) {
        return logger.getLogSession(name);
    }

    public static String getLogSessionByPattern(String pattern) {
        return logger.getLogSessionByPattern(pattern);
    }

    public static String getAllLogSession() {
        return logger.getAllLogSession();
    }

    /**
     * 获取某分类的日志
     *
     * @param tag
     * @return
     */
    public static List<LogRecord> fetchCustomLogs(String tag) {
        return logger.fetchCustomLog(tag);
    }

    /**
     * 日志回调
     */
    public interface LogCallback {
        public void log(int level, String classTag, String msg);
    }

}
