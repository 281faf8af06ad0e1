/*
 * Decides whether the light-service feature is switched on for the user's current city and caches
 * the answer, with the city names and check times, in one shared-preferences file.
 * isLightServiceEnabled and asyncFetchLightServiceEnable read the cached flag and, only when it is
 * false, start a background fetch. checkCityChanged runs a similar check at most once a day. Each
 * path gets a location, either the last known one or a fresh city fix from LBSManager that is
 * handed back to the thread pool, and passes it to callCityChanged. That method queries the server
 * and gives any non-null city to a callback that rewrites the preferences.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsActRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.LightServiceCity;
import com.alibaba.mobileim.ui.common.lbs.LBSLocationNotify;
import com.alibaba.mobileim.ui.common.lbs.LBSManager;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.amap.api.location.AMapLocation;

public class LightServiceEnableManager {

    private static final String TAG = "LsEnableManager";

    /**
     * Eager singleton, so every caller shares the same in-memory enabled and inited state.
     */
    private static final LightServiceEnableManager instance = new LightServiceEnableManager();

    public static final String LS_CITY_KEY = "ls_city";
    public static final String LS_CITY_CHECK_TIME = "ls_city_check_time";

    /**
     * The cached on/off flag, defaulting to false when it was never written.
     */
    public static final String LS_CITY_ENABLED = "ls_city_enabled";

    /**
     * Holds 1 if the flag was true before the latest checkCityChanged run, otherwise 2.
     */
    public static final String LS_CITY_LAST_ENABLED = "ls_city_last_check_enabled";
    /**
     * The city that was stored under LS_CITY_KEY before the latest check.
     */
    public static final String LS_CITY_LAST_KEY = "ls_server_last_city";

    public static final String LS_CITY_SERVER_KEY = "ls_server_city";

    /**
     * Daily throttle timestamp for fetchLightServiceEnable, kept apart from LS_CITY_CHECK_TIME,
     * which throttles checkCityChanged.
     */
    public static final String LS_CITY_VISTOR_TIME = "ls_city_vistor_time_new";
    public static final String LS_PREF_FILE = "lightServiceNewFile";

    /**
     * 86,400,000 ms, which still fits in an int.
     */
    private static final int ONE_DAY_TIME = 1000 * 60 * 60 * 24;
    private static final int ONE_TIME_TIME = 1000 * 60 * 60;

    /**
     * Filled lazily by checkCityChanged; the other methods fetch the preferences themselves.
     */
    private SharedPreferences mSp;

    public static LightServiceEnableManager getInstance() {
        return instance;
    }

    /**
     * Once set, isLightServiceEnabled returns the in-memory flag without rereading preferences
     * until setInited(false).
     */
    private boolean inited;
    private boolean enabled;

    /**
     * A true flag is returned at once. A false flag starts one async fetch and still returns false
     * now, since that fetch writes only to preferences and not to the enabled field.
     */
    public boolean isLightServiceEnabled() {
        if (!inited){
            enabled = PrefsTools.getPreferences(IMChannel.getApplication(), LS_PREF_FILE)
                    .getBoolean(LS_CITY_ENABLED, false);
            if (enabled) {
                Log.i(TAG, "lightService enabled-----1");
                inited = true;
                return enabled;
            }
            WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "execute lightService enabled check!");
                    fetchLightServiceEnable(IMChannel.getApplication());
                }
            });
            // Set before the fetch ends so that repeated calls do not start more fetches.
            inited = true;
        }
        return enabled;
    }

    public void setInited(boolean inited){
        this.inited = inited;
    }

    public void checkCityChanged(){
        if (mSp == null){
            mSp = PrefsTools.getPreferences(IMChannel.getApplication(), LS_PREF_FILE);
        }
        long lastCheckTime = mSp.getLong(LS_CITY_CHECK_TIME, 0);
        // The default of 0 makes the first call run. With a last check at time T, a call at T+23h
        // skips and a call at T+24h runs.
        if (System.currentTimeMillis() - lastCheckTime >= ONE_DAY_TIME){
            // Read before the async work so the callback compares against the city as it was when
            // the check began.
            final String lastCityString = mSp.getString(LS_CITY_KEY, "");
            WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                @Override
                public void run() {
                    final AMapLocation currentLocation = LBSManager.getInstance().getCurrentLocation();
                    final CityCallback cc = new CityCallback() {
                        @Override
                        public void onCallback(LightServiceCity city) {
                            // callCityChanged calls this only with a non-null city.
                            boolean wasEnabled = mSp.getBoolean(LS_CITY_ENABLED, false);
                            SharedPreferences.Editor editor = mSp.edit();
                            editor.putLong(LS_CITY_CHECK_TIME, System.currentTimeMillis());
                            // The flag is turned off only for a closed city that comes with a
                            // non-empty open-city list and positive coordinates. A closed city
                            // without these leaves both the flag and the field unchanged.
                            if(city!=null &&
                                    city.getOpenCities() != null && !city.isOpenedCity() && city.getOpenCities().size() > 0 && city.lat > 0 && city.lng > 0){
                                editor.putBoolean(LS_CITY_ENABLED, false);
                                enabled = false;
                            }else if(city != null && city.isOpenedCity()){
                                editor.putBoolean(LS_CITY_ENABLED, true);
                                enabled = true;
                            }
                            if (wasEnabled){
                                editor.putInt(LS_CITY_LAST_ENABLED, 1);
                            }else {
                                editor.putInt(LS_CITY_LAST_ENABLED, 2);
                            }
                            editor.putString(LS_CITY_LAST_KEY, lastCityString);
                            // The stored city is replaced when the city is closed or differs from
                            // the last one; an open city equal to the last one keeps its value.
                            if (!city.isOpenedCity() || !TextUtils.equals(city.currentCity, lastCityString)) {
                                editor.putString(LS_CITY_KEY, city.currentCity);
                            }
                            editor.putString(LS_CITY_SERVER_KEY, city.currentCity);
                            // A synchronous write, made on a pool thread.
                            editor.commit();
                        }
                    };
                    if (currentLocation != null){
                        callCityChanged(cc, lastCityString, currentLocation);
                    }else {
                        LBSManager.getInstance().requestCityLocation(new LBSLocationNotify() {
                            @Override
                            public void onLocationFind(final AMapLocation aMapLocation) {
                                // Runs the server query on the pool instead of on the thread that
                                // delivers the location.
                                WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                                    @Override
                                    public void run() {
                                        callCityChanged(cc, lastCityString, aMapLocation);
                                    }
                                });
                            }
                        });
                    }

                }
            });
        }
    }

    /**
     * With a null location or a null server reply the callback never runs. No check time is then
     * written, so the next call tries again.
     */
    private void callCityChanged(CityCallback callback, String lastCity, AMapLocation location){
        if (location != null){
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            WxLog.i(TAG, "lat:" + latitude + "---lng:" + longitude);
            LightServiceCity city = LsActRest.queryIlifeLocation("", latitude, longitude);
            if(city == null){
                WxLog.i(TAG, "mtop call city with back is empty!");
            }else if(callback != null){
                WxLog.i(TAG, "callback with city------------"+city);
                callback.onCallback(city);
            }
        }
    }

    /**
     * Reads the flag synchronously and, when it is false, fetches on a new plain thread instead of
     * the pool. It does not touch inited.
     */
    public void asyncFetchLightServiceEnable(final Context context) {
        enabled = PrefsTools.getPreferences(context, LS_PREF_FILE).getBoolean(LS_CITY_ENABLED, false);
        if (enabled) {
            WxLog.i(TAG, "lightService enabled-----1");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                WxLog.i(TAG, "execute lightService enabled check!");
                fetchLightServiceEnable(context);
            }
        }).start();
    }

    /**
     * Throttled by LS_CITY_VISTOR_TIME. Unlike checkCityChanged, its callback leaves the in-memory
     * enabled field and LS_CITY_LAST_ENABLED alone.
     */
    private void fetchLightServiceEnable(final Context context) {
        final SharedPreferences sp = PrefsTools.getPreferences(context, LS_PREF_FILE);
        long lastVisitTime = sp.getLong(LS_CITY_VISTOR_TIME, 0);
        if (System.currentTimeMillis() - lastVisitTime >= ONE_DAY_TIME){
            WxLog.d(TAG, "fetchLightServiceEnable: "+LBSManager.getInstance());
            final AMapLocation currentLocation = LBSManager.getInstance().getCurrentLocation();
            // The literal is the same key as LS_CITY_KEY.
            final String lastCityString = sp.getString("ls_city", "");
            final CityCallback cc = new CityCallback() {
                @Override
                public void onCallback(LightServiceCity city) {
                    SharedPreferences.Editor editor = sp.edit();
                    if(city.isOpenedCity()){
                        editor.putBoolean(LS_CITY_ENABLED, true);
                    }else if(city.getOpenCities() != null && city.getOpenCities().size() > 0 && city.lat > 0 && city.lng > 0){
                        editor.putBoolean(LS_CITY_ENABLED, false);
                    }
                    editor.putLong(LS_CITY_VISTOR_TIME, System.currentTimeMillis());
                    if(city != null){
                        editor.putString(LS_CITY_LAST_KEY, lastCityString);
                        if (!city.isOpenedCity() || !TextUtils.equals(city.currentCity, lastCityString)) {
                            editor.putString(LS_CITY_KEY, city.currentCity);
                        }
                        editor.putString(LS_CITY_SERVER_KEY, city.currentCity);
                    }
                    // apply writes asynchronously and exists from API 9; older releases fall back
                    // to the blocking commit.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        editor.apply();
                    } else {
                        editor.commit();
                    }
                }
            };
            if (currentLocation != null){
                callCityChanged(cc, lastCityString, currentLocation);
            }else {
                LBSManager.getInstance().requestCityLocation(new LBSLocationNotify() {
                    @Override
                    public void onLocationFind(final AMapLocation aMapLocation) {
                        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                            @Override
                            public void run() {
                                callCityChanged(cc, lastCityString, aMapLocation);
                            }
                        });
                    }
                });
            }
        }


    }

    public interface CityChanged {
        void onCityChanged(String lastCity, String currentCity);
    }

    /**
     * Gets the server's answer for a location; callCityChanged passes only non-null cities.
     */
    public interface CityCallback{
        void onCallback(LightServiceCity city);
    }

}
