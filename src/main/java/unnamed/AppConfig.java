/*
 * Compile-time flags all derived from isDebug, which is false, so every debug flag here is off.
 */
package unnamed;

/**
 * 编译期开关：发布版关闭调试
 */
public class AppConfig {

    public static final boolean isDebug = false;

    public static final boolean DEBUG = isDebug;

    public static final boolean isDebugMode = isDebug;

    /**
     * 调试版不打点
     */
    public static final boolean TBS_DISABLED = isDebug;

    /**
     * 调试版把网络服务的日志写到文件
     */
    public static final boolean logcatEnabled = isDebug;
}
