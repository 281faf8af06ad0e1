// Stand-in for the old Taobao client SDK: the handle of one started API request.
package android.taobao.apirequest;

public class ApiID {
    private final String apiName;
    private volatile boolean cancelled;

    public ApiID(String apiName) {
        this.apiName = apiName;
    }

    /** Whether cancelConnect was called: its answer is dropped. */
    public boolean isCancelled() {
        return cancelled;
    }

    void cancel() {
        cancelled = true;
    }
}
