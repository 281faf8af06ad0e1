/*
 * Holds what one patch load came to: a success flag, a code from the constants below, a message
 * and an optional throwable. All four are fixed at construction and read back through the getters.
 */
package com.taobao.hotpatch.patch;

/**
 * What loading one patch file came to.
 */
public class PatchResult {
    /**
     * These are the values for errocode. PatchMain.load always answers LOAD_NOT_SUPPORTED, with
     * success false and a null throwable.
     */
    public static final int LOAD_SUCCESS = 0;
    public static final int LOAD_NOT_SUPPORTED = 1;
    public static final int LOAD_SO_CRASHED = 2;

    private final boolean success;
    private final int errocode;
    private final String errorInfo;
    private final Throwable throwbale;

    public PatchResult(boolean success, int errocode, String errorInfo, Throwable throwbale) {
        this.success = success;
        this.errocode = errocode;
        this.errorInfo = errorInfo;
        this.throwbale = throwbale;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getErrocode() {
        return errocode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public Throwable getThrowbale() {
        return throwbale;
    }
}
