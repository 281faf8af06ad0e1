/*
 * A one-shot latch: lwait blocks every caller until lnotify clears needwait and wakes them all,
 * after which lwait returns at once. result carries the outcome, with 0 meaning normal.
 */
package android.taobao.windvane.cache;

import com.alibaba.mobileim.xblink.util.TaoLog;

public class LockObject {
    private boolean needwait = true;
    public int result = 0; // 0 normal
    private String url;
    public LockObject(String url){
        this.url = url;
    }
    public synchronized void lwait() {
        // The loop rechecks the flag after spurious wakeups; an interrupt is swallowed and waiting
        // resumes.
        while (needwait) {
            try {
                if (TaoLog.getLogStatus()){
                    TaoLog.d("LockObject", "wait " + url);
                }
                wait();
            } catch (InterruptedException e) {
            }
        }
    }


    public synchronized void lnotify() {
        needwait = false;
        if (TaoLog.getLogStatus()){
            TaoLog.d("LockObject", "notify " + url);
        }
        notifyAll();
    }
}
