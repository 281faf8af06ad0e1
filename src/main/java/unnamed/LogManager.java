/*
 * Singleton that exposes one java.util.logging Logger named mobileim, created once when the class
 * loads.
 */
package unnamed;

import java.util.logging.Logger;

/**
 * 应用日志
 */
public class LogManager {

    private static final LogManager sInstance = new LogManager();

    private final Logger mLogger = Logger.getLogger("mobileim");

    public static LogManager getInstance() {
        return sInstance;
    }

    public Logger getLogger() {
        return mLogger;
    }
}
