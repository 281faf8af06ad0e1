/*
 * Runnable that fetches one URL synchronously through HttpConnector, hands the bytes and response
 * headers to a WebListenerEx, and may report timing to user tracking. On success the header map
 * gains "url" and "version" entries. On failure the data stays null and the shared LockObject's
 * result is set to -1 before the callback. Callbacks from all instances are serialised on a static
 * lock.
 */
package android.taobao.windvane.connect;

import android.taobao.windvane.cache.LockObject;
import android.taobao.windvane.stat.UserTrackUtil;
import com.alibaba.mobileim.xblink.util.TaoLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 支持HTTP协议，用于CDN代码下载，以实现独立下载和上报功能
 */
public class ResDownloader implements Runnable{
    private String            url            = null;
    private WebListenerEx     listener       = null;
    private LockObject        lock           = null;
    private String            pageUrl        = null;
    private String            version        = null;
    /**
     * slock is static, so callbacks from downloaders running on different threads never overlap.
     */
    private static Object     slock          = new Object();
    
    /**
     * 下载
     * @param url 下载URL
     * @param ver 下载的版本
     * @param l 监听器
     */
    public ResDownloader(String url, String ver, WebListenerEx l, LockObject lock, String pageUrl) {
        this.listener = l;
        this.url = url;
        this.pageUrl = pageUrl;
        version = ver;
        this.lock = lock;
    }

    public void run() {
        // -1 means no error; it becomes 1 on failure and is sent in the tracking data.
        int onError = -1;
        long req = System.currentTimeMillis();
        HttpConnector conn = new HttpConnector();
        ConnResult cr = conn.syncConnect(url);
        byte[] data = null;
        Map<String,String> head;
        if(cr.isSuccess()){
            head = cr.getResHeaders();
            // The entries are added directly to the map that getResHeaders returned.
            head.put("url", url);
            head.put("version", version);
            data = cr.getByteData();
        }else{
            head = cr.getResHeaders();
            onError = 1; //失败是1
            if(lock != null){
                lock.result = -1;
            }
        }
        long res = System.currentTimeMillis();
        if(TaoLog.getLogStatus())
            TaoLog.d("ResDownloader", "cost time: " + (res - req));

        /**********************数据到达，处理回调************************/
        synchronized(slock){
            if(this.listener != null){
                // ecode is 1 on success and failure alike, so a receiver must check data or
                // lock.result to tell them apart.
                listener.callback(data, head, 1, lock);
            } 
        }
        
        if(UserTrackUtil.isNeedTrack(url)){
            Map<String, Object> data1 = new HashMap<String, Object>();
            data1.put("onError", onError);
            data1.put("name", url);
            data1.put("req", req);
            data1.put("res", res);
            data1.put("code", cr.getResCode());
            UserTrackUtil.webTrack(pageUrl, data1);
        }
        
        // The listener is released after one run, so running the object again skips the callback.
        this.listener = null; //GC
    }
}
