/*
 * Sends analytics events, page visits, clicks, error logs and monitor stats to tracking libraries
 * that may or may not be present at runtime. On first use, checkInit loads each library class by
 * name and caches one flag per library, so later calls cost only a flag check. The event, page,
 * click and error methods report only when Config.CURRENT_TYPE is 0 and their flag is set. The
 * stat, alarm and counter methods check only the AppMonitor flag and swallow any Throwable the
 * monitor throws, so reporting can never fail the caller.
 */
package com.im.av.logic.manage;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.im.Config;
import com.taobao.statistic.TBS;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.UTPageHitHelper;

import java.util.Properties;

/*
commit pve日志上传

***/
public class IMCommitManager{

    private static String TAG = "IMCommitManager";
    /**
     * Page names, event labels and property keys for callers of commitEvent; nothing in this class
     * reads these constants itself.
     */
    public class CPSV{
        public static final String PAGE_CHAT = "Page_WangXin_Chat";
        public static final String PAGE_RECORD = "Page_WangXin_VideoRecord";
        public static final String EVENTLABEL_BUTTON_SHORTVIDEO = "Button_Shortvideo";
        public static final String EVENTLABEL_VIDEORECORDING = "Video_Recording";
        public static final String EVENTLABEL_VIDEORECORDING_V2 = "ShortVideo_Record";
        public static final String EVENTLABEL_FINISH_RECORD = "Finish_Record";
        public static final String EVENTLABEL_VIDEO_SEND = "Video_Send";
        public static final String EVENTLABEL_VIDEO_SEND_V2 = "ShortVideo_Send";
        public static final String EVENTLABEL_VIDEO_RETURN = "Video_Return";
        public static final String EVENTLABEL_VIDEO_FLASH = "Video_Flash";
        public static final String EVENTLABEL_VIDEO_FRONTBACK = "Video_FrontBack";
        public static final String EVENTLABEL_VIDEO_DELETELAST = "Video_DeleteLast";
        public static final String EVENTLABEL_VIDEO_CONFIRM = "Video_Confirm";
        public static final String EVENTLABEL_VIDEO_PLAY = "Video_Play";
        public static final String EVENTLABEL_VIDEO_UPLOAD_FAIL = "Video_Upload_Fail";
        public static final String EVENTLABEL_VIDEO_UPLOAD_SUCCESS = "Video_Upload_Success";
        public static final String EVENTLABEL_VIDEO_DOWNLOAD_SUCCESS = "Video_Download_Success";
        public static final String EVENTLABEL_VIDEO_DOWNLOAD_FAIL = "Video_Download_Fail";
        public static final String PROPERTY_SIZE = "size";
        public static final String PROPERTY_URL = "url";
    }

    /**
     * Builds one custom hit that carries the duration and the page. It is sent only when the
     * UTAnalytics probe succeeded (sUTMiniEnable). The property is attached only when both key and
     * value are non-null, so passing a null key or value still sends the event, just without a
     * property.
     */
    public static void  commitEvent(String eventName, String page,long durationMs, String propertyKey, String propertyValue){
        if(Config.CURRENT_TYPE == 0){
            checkInit();
            if(sUTMiniEnable){
                UTHitBuilders.UTCustomHitBuilder customHitBuilder = new UTHitBuilders.UTCustomHitBuilder(eventName);
                customHitBuilder.setDurationOnEvent(durationMs);
                customHitBuilder.setEventPage(page);
                if(propertyKey!=null&&propertyValue!=null)
                    customHitBuilder.setProperty(propertyKey, propertyValue);
                UTAnalytics.getInstance().getDefaultTracker().send(customHitBuilder.build());
            }
        }
    }
    /**
     * 页面埋点
     * @param handle
     */
    public static void pageAppear(Object handle){
        // Gated on sUTEnable, the flag set by the TBS class probe, even though the call itself
        // goes to UTPageHitHelper.
        if(Config.CURRENT_TYPE == 0){
        checkInit();
        if(sUTEnable){
            UTPageHitHelper.getInstance().pageAppear(handle);
        }}
    }

    /**
     * 页面埋点
     * @param handle
     */
    public static void  pageDisappear(Object handle){
        // Should receive the same handle that was passed to pageAppear, so the helper can close
        // the visit that call opened.
        if(Config.CURRENT_TYPE == 0){
        checkInit();
        if(sUTEnable){
            UTPageHitHelper.getInstance().pageDisAppear(handle);
        }}
    }

    /**
     * Derives a page name from the activity's simple class name by dropping a trailing "activity"
     * suffix, e.g. "VideoRecordActivity" (19 chars) becomes substring(0, 11) = "VideoRecord". A
     * null activity yields null.
     */
    public static String getActivityPageName(Activity activity){
        String pageName = null;
        if(activity!=null){
            pageName = activity.getClass().getSimpleName();
            // The 8 is the length of "activity". The suffix test is case-insensitive, so
            // "ChatACTIVITY" becomes "Chat", and a class named exactly "Activity" becomes "".
            if(pageName!=null&&pageName.toLowerCase().endsWith("activity"))
                pageName = pageName.substring(0,pageName.length()-8);
        }
        return pageName;
    }
    public static void commitClick(String page, String arg) {
        if(Config.CURRENT_TYPE == 0){
        checkInit();
        // Needs both the TBS probe and the UTWrapper field probe to have succeeded; either one
        // alone is not enough.
        if(sUTEnable&&sUTWrapperEnabled){
            UTWrapper.controlClick(page, arg);
        }
        }
    }

    /**
     * Packs tag, msg and crash text into Properties and commits them under the given type.
     * Properties, as a Hashtable, throws on null values, which is why a null or empty tag or msg
     * is stored as "".
     */
    private static final void addLogTrack(String type,String tag, String msg, Throwable throwable){
        if(Config.CURRENT_TYPE == 0){
        checkInit();
        if(sUTEnable){
        Properties properties = new Properties();
        if(TextUtils.isEmpty(tag))
            properties.put("tag",  "");
        else
            properties.put("tag", tag);
        if(TextUtils.isEmpty(msg))
            properties.put("msg",  "");
        else
            properties.put("msg", msg);
        // Crash text examples: a throwable with message "boom" gives "boom " plus its trace; a
        // throwable without a message gives " " plus its trace; no throwable gives the trace of a
        // freshly made RuntimeException, which records the caller's stack.
        String crash = "";
        if(throwable!=null&&throwable.getMessage()!=null)
            crash = throwable.getMessage();
        if(throwable!=null)
        crash = crash+" "+Log.getStackTraceString(throwable);
        else
            crash = crash+ Log.getStackTraceString(new RuntimeException("callstack"));
        properties.put("crash", crash);
        TBS.Ext.commitEvent(type,  properties);
        }}
    }


    /**
     * Reports under the event type "ErrorLog". The CURRENT_TYPE test repeats the one inside
     * addLogTrack, so the result is the same either way.
     */
    public static void addErrorTrack(String tag, String msg, Throwable throwable){
        if(Config.CURRENT_TYPE == 0){
            addLogTrack("ErrorLog", tag, msg, throwable);
        }
    }
    /**
     * Becomes true after the first probe run even when every probe fails, so failed probes are
     * never retried for the life of the process.
     */
    private static boolean isInited = false;
    private static boolean sUTMiniEnable;
    private static boolean sUTEnable;
    private static boolean sUTWrapperEnabled = false;
    /**
     * Synchronized so that concurrent first calls run the probes only once. Catching Throwable
     * covers both ClassNotFoundException and linkage errors raised while loading a class.
     */
    private static synchronized void checkInit(){
        if(!isInited){
            try {
                Class.forName("com.ut.mini.UTAnalytics");
                sUTMiniEnable  = true;
            } catch (Throwable e) {
                Log.i(TAG, "UTAnalytics not found e="+e.getMessage());
                sUTMiniEnable = false;
            }
            try {
                Class.forName("com.taobao.statistic.TBS");
                sUTEnable  = true;
            } catch (Throwable e) {
                Log.i(TAG, "TBS not found e="+e.getMessage());
                sUTEnable = false;
            }

            //appmonitornable
            if(SysUtil.sAPPID == 2){
                // AppMonitor is probed only when SysUtil.sAPPID equals 2. For any other value,
                // sAppMonitornable keeps its initial false, and every stat, alarm and counter
                // method does nothing.
                try {
                    Class.forName("com.alibaba.mtl.appmonitor.AppMonitor");
                    sAppMonitornable  = true;
                } catch (Throwable e) {
                    sAppMonitornable = false;
                }
            }
            try {
                // touching the field fails if UTWrapper is not available
                int i = UTWrapper.UT_MINI;
                sUTWrapperEnabled = true;
            }catch (Throwable e){
                sUTWrapperEnabled = false;
            }
            isInited = true;
        }
    }
    /**
     * Declared after checkInit but initialised when the class loads, so it reads false until a
     * probe sets it.
     */
    private static boolean sAppMonitornable = false;
    /**
     * Unlike the event methods, these monitor methods ignore Config.CURRENT_TYPE; only the
     * AppMonitor flag decides whether anything is sent.
     */
    public static void statCommit(String module, String monitorPoint, DimensionValueSet dimensionValueSet,
                                  MeasureValueSet measureValueSet){
        checkInit();
        if(sAppMonitornable){
            try{
                AppMonitor.Stat.commit(module,monitorPoint,dimensionValueSet,measureValueSet);
            }catch(Throwable throwable){

            }
        }
    }

    /**
     * Same gating as the set-based overload. The four String arrays are handed to AppMonitor
     * unchanged.
     */
    public static void statCommit(String module, String monitorPoint,String[] dimensionNames,String[] dimensionValues,String[]  measureNames, String[] measureValues){
        checkInit();
        if(sAppMonitornable){
            try{
                AppMonitor.Stat.commit(module, monitorPoint, dimensionNames, dimensionValues,
                        measureNames, measureValues);
            }catch (Throwable throwable){

            }
        }
    }

    public static void alarmCommitSuccess(String module, String monitorPoint){
        checkInit();
        if(sAppMonitornable){
            try{
                AppMonitor.Alarm.commitSuccess(module, monitorPoint);
            }catch (Throwable t){

            }
        }
    }

    public static void alarmCommitSuccess(String module, String monitorPoint, String value){
        checkInit();
        if(sAppMonitornable){
            try{
                AppMonitor.Alarm.commitSuccess(module, monitorPoint,value);
            }catch (Throwable t){

            }
        }
    }

    public static void alarmCommitSuccessWithNetStatus(String module, String monitorPoint){
        checkInit();
        if(sAppMonitornable){
            try{
                // The value is one of two fixed labels, chosen by SysUtil.checkNetAvailable(), so
                // success points can be split by whether a network was available.
                AppMonitor.Alarm.commitSuccess(module, monitorPoint, SysUtil.checkNetAvailable()?"有网络":"无网络");
            }catch (Throwable throwable){

            }
        }
    }

    /**
     * Reports a failed alarm point with the caller's error code and message; a Throwable from
     * AppMonitor is dropped.
     */
    public static void alarmCommitFail(String module, String monitorPoint, String errorCode, String errorMessage){
        checkInit();
        if(sAppMonitornable){
            try{
                AppMonitor.Alarm.commitFail(module, monitorPoint, errorCode, errorMessage);
            }catch (Throwable t){

            }
        }
    }

    public static void alarmCommitFail(String module, String monitorPoint, String value, String errorCode
            , String errorMessage){
        checkInit();
        if(sAppMonitornable){
            try{
                AppMonitor.Alarm.commitFail(module, monitorPoint, value, errorCode, errorMessage);
            }catch (Throwable t){

            }
        }
    }

    public static void alarmCommitFailWithNetStatus(String module, String monitorPoint, String errorCode
            , String errorMessage){
        // Delegates to the five-argument alarmCommitFail with the network label as its value
        // argument, so it inherits that method's checkInit and flag gating.
        alarmCommitFail(module, monitorPoint, SysUtil.checkNetAvailable()?"有网络":"无网络", errorCode, errorMessage);
    }

    /**
     * Adds the value to a counter point; like the other monitor calls, it is a no-op when the
     * AppMonitor probe failed or was skipped.
     */
    public static void counterCommit(String module,String monitorPoint, double value){
        checkInit();
        if(sAppMonitornable){
            try{
                AppMonitor.Counter.commit(module, monitorPoint, value);
            }catch (Throwable t){

            }
        }
    }

    public static void counterCommit(String module,String monitorPoint, String dimension, double value){
        checkInit();
        if(sAppMonitornable){
            try{
                AppMonitor.Counter.commit(module, monitorPoint, dimension, value);
            }catch (Throwable t){

            }
        }
    }

    public static void counterCommitWithNetStatus(String module,String monitorPoint, double value){
        // Uses the network-availability label as the counter dimension and delegates to the
        // four-argument counterCommit.
        counterCommit(module, monitorPoint, SysUtil.checkNetAvailable()?"有网络":"无网络", value);
    }
}
