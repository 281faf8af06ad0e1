/*
 * Keeps per-key traffic totals across process restarts and hands a finished day's totals to an
 * uploader once the day of year changes. The constructor records today's day and starts a
 * background restore, and persistTrafficStats starts a background save; both go through
 * TrafficStatisticsTask, whose Boolean argument picks the step. In the config store group
 * TRAFFIC_STATS_STORE., ITEM_DATE holds the last recorded day, and a key equal to a day number
 * holds that day's TrafficStatsDO as JSON. PERSIST_TRAFFIC_THRESHOLD is reloaded from RemoteConfig
 * at construction and after every save.
 */
package anetwork.channel.traffic;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import mtopsdk.common.util.ConfigStoreManager;
import mtopsdk.common.util.RemoteConfig;
import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.TBSdkLog;

public class TrafficStatistics {
    /**
     * Static and shared by all instances; each refreshPersistThreshold call overwrites the default
     * of 20.
     */
    public static int PERSIST_TRAFFIC_THRESHOLD = 20;
    private Context context;
    /**
     * Day of year from Calendar, set at construction and again at each save; it is compared with
     * the stored ITEM_DATE to detect a new day.
     */
    private int lastDate;
    private IUploadTrafficStats uploader;

    // region 构造函数
    public TrafficStatistics(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("[TrafficStatistics] mContext can not be null.");
        }
        // Keeping the application context avoids holding on to a shorter-lived context that was
        // passed in.
        this.context = context.getApplicationContext();
        this.uploader = new TrafficStatsUploader();
        this.lastDate = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        this.refreshPersistThreshold();
        // 冷启动 恢复TrafficStats
        new TrafficStatisticsTask().execute(new Boolean[]{false});
    }

    // 持久化TrafficStats
    public void persistTrafficStats() {
        new TrafficStatisticsTask().execute(new Boolean[]{true});
    }

    private void persistTrafficStatsTask() {
        TBSdkLog.d("ANet.TrafficStatistics", "[persistTrafficStatsTask] called");
        this.lastDate = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // Takes a key-to-traffic snapshot of the registry before any reset below.
        Map<String, Long> bizIdDomainStats = new HashMap();
        Iterator iter = anetwork.channel.traffic.TrafficStatisticsRegistry.getTrafficStatsMap().entrySet().iterator();

        while (iter.hasNext()) {
            Entry trafficStatsDO1 = (Entry) iter.next();
            bizIdDomainStats.put((String) trafficStatsDO1.getKey(), ((anetwork.channel.traffic.TrafficStatisticsRegistry.TrafficStats) trafficStatsDO1.getValue()).getTraffic());
        }

        TrafficStatsDO trafficStatsDO = new TrafficStatsDO();
        trafficStatsDO.bizIdDomainStats = bizIdDomainStats;
        int recordedDate = this.readLastDate();
        int newCachedDate = this.lastDate;
        // Day rolled over: with stored day 40 and today 41, this writes ITEM_DATE=41, clears the
        // registry, stamps the snapshot with day 40, uploads it and saves it under key 40.
        if (recordedDate >= 0 && recordedDate != this.lastDate) {
            ConfigStoreManager.getInstance().saveConfigItem(this.context, "MtopConfigStore", "TRAFFIC_STATS_STORE.", "ITEM_DATE", String.valueOf(this.lastDate));
            anetwork.channel.traffic.TrafficStatisticsRegistry.reset();
            trafficStatsDO.setDate(recordedDate);
            this.uploadTrafficStats(trafficStatsDO);
            newCachedDate = recordedDate;
        } else {
            trafficStatsDO.setDate(this.lastDate);
            // With no stored day (-1), today is written as ITEM_DATE; when the stored day equals
            // today, newCachedDate ends up as today either way.
            if (recordedDate < 0) {
                ConfigStoreManager.getInstance().saveConfigItem(this.context, "MtopConfigStore", "TRAFFIC_STATS_STORE.", "ITEM_DATE", String.valueOf(this.lastDate));
            } else {
                newCachedDate = recordedDate;
            }
        }

        String trafficStatsDOStr = this.serializeToJson(trafficStatsDO);
        // serializeToJson returns an empty string for null input and null on failure, and both
        // skip the save.
        if (StringUtils.isNotBlank(trafficStatsDOStr)) {
            ConfigStoreManager.getInstance().saveConfigItem(this.context, "MtopConfigStore", "TRAFFIC_STATS_STORE.", String.valueOf(newCachedDate), trafficStatsDOStr);
        }

        this.refreshPersistThreshold();
    }

    private void recoveryTrafficStatsTask() {
        TBSdkLog.d("ANet.TrafficStatistics", "[recoveryTrafficStatsTask] called");
        // Without a readable ITEM_DATE nothing is restored.
        int cachedDate = this.readLastDate();
        if (cachedDate >= 0) {
            // ITEM_DATE moves to today before the record is read, so the read below still uses the
            // previously stored day held in cachedDate.
            ConfigStoreManager.getInstance().saveConfigItem(this.context, "MtopConfigStore", "TRAFFIC_STATS_STORE.", "ITEM_DATE", String.valueOf(this.lastDate));
            String trafficStatsDOStr = ConfigStoreManager.getInstance().getConfigItem(this.context, "MtopConfigStore", "TRAFFIC_STATS_STORE.", String.valueOf(cachedDate));
            Object trafficStatsDO = null;

            // A parse failure is logged and treated like a missing record.
            try {
                if (StringUtils.isNotBlank(trafficStatsDOStr)) {
                    trafficStatsDO = JSON.parseObject(trafficStatsDOStr, TrafficStatsDO.class);
                }
            } catch (Exception e) {
                TBSdkLog.e("ANet.TrafficStatistics", "[recoveryTrafficStats] parse trafficStatsDOStr error. ---" + e.toString());
            }

            if (trafficStatsDO != null) {
                // A record from another day is uploaded as it is and not merged; one from today is
                // added back into the registry key by key through addAndGet, so a stored 500 for a
                // key adds 500 to what that key already counted.
                if (cachedDate != this.lastDate) {
                    this.uploadTrafficStats((TrafficStatsDO) trafficStatsDO);
                } else if (((TrafficStatsDO) trafficStatsDO).bizIdDomainStats != null) {
                    Iterator iterator = ((TrafficStatsDO) trafficStatsDO).bizIdDomainStats.entrySet().iterator();

                    while (iterator.hasNext()) {
                        Entry bizIdDomainAllTrafficStats = (Entry) iterator.next();
                        anetwork.channel.traffic.TrafficStatisticsRegistry.addAndGet((String) bizIdDomainAllTrafficStats.getKey(), ((Long) bizIdDomainAllTrafficStats.getValue()).longValue());
                    }
                }
            }
        }

    }

    private void uploadTrafficStats(TrafficStatsDO trafficStatsDO) {
        if (this.uploader != null) {
            this.uploader.upload(trafficStatsDO);
        }

    }

    private int readLastDate() {
        String lastDateStr = ConfigStoreManager.getInstance().getConfigItem(this.context, "MtopConfigStore", "TRAFFIC_STATS_STORE.", "ITEM_DATE");
        // -1 means no stored day or an unparsable value; callers test for it with >= 0.
        int lastDate = -1;
        if (!StringUtils.isBlank(lastDateStr)) {
            try {
                lastDate = Integer.parseInt(lastDateStr);
            } catch (Exception e) {
                TBSdkLog.e("ANet.TrafficStatistics", "[parseLastDate] parse mLastDateStr error ---", e);
            }
        }

        return lastDate;
    }

    private String serializeToJson(TrafficStatsDO trafficStatsDO) {
        if (trafficStatsDO == null) {
            return "";
        } else {
            String jsonStr = null;

            try {
                jsonStr = JSON.toJSONString(trafficStatsDO);
            } catch (Exception e) {
                TBSdkLog.e("ANet.TrafficStatistics", "[serializeToJson] Serialieze TrafficStatsDO to Json error . ---" + e.toString());
            }

            return jsonStr;
        }
    }

    // 从RemoteConfig中获取阈值
    private void refreshPersistThreshold() {
        PERSIST_TRAFFIC_THRESHOLD = RemoteConfig.getInstance().persistTrafficThreshold;
    }

    interface IUploadTrafficStats {
        void upload(TrafficStatsDO trafficStatsDO);
    }

    /**
     * Runs on an AsyncTask background thread; args[0] true saves and false restores, so args must
     * hold at least one non-null Boolean.
     */
    class TrafficStatisticsTask extends AsyncTask<Boolean, Void, Void> {
        TrafficStatisticsTask() {
        }

        @Override
        protected Void doInBackground(Boolean... args) {
            return runTask(args);
        }

        protected Void runTask(Boolean... args) {
            if (args[0]) {
                TrafficStatistics.this.persistTrafficStatsTask();
            } else {
                TrafficStatistics.this.recoveryTrafficStatsTask();
            }

            return null;
        }
    }

    /**
     * fastjson reads and writes date through getDate/setDate and bizIdDomainStats as a public
     * field.
     */
    static class TrafficStatsDO implements Serializable {
        private static final long serialVersionUID = 826010711592549463L;
        public Map<String, Long> bizIdDomainStats = null;
        private int date;

        public TrafficStatsDO() {
        }

        public int getDate() {
            return this.date;
        }

        public void setDate(int date) {
            this.date = date;
        }

        public String toString() {
            StringBuilder builder = new StringBuilder("TrafficStatsDO [");
            builder.append(" date=").append(this.date);
            builder.append(", bizIdDomainStats=").append(this.bizIdDomainStats);
            builder.append("]");
            return builder.toString();
        }

        /**
         * Valid only with a non-negative date and at least one stats entry; an empty or null map
         * fails.
         */
        public boolean isValid() {
            return this.date >= 0 && this.bizIdDomainStats != null && !this.bizIdDomainStats.isEmpty();
        }
    }

}
