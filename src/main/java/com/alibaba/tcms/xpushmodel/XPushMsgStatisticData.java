/*
 * Carries one app's push delivery figures for a day and converts them between a database row and
 * an object. The Cursor constructor reads each column by name and turns the four JSON text columns
 * into duration lists. getContentValues writes the same columns back, with the lists serialised
 * again as JSON arrays. The row id is read from "recordId" but is not put into the written values.
 * isInCurDay decides whether a loaded record still belongs to today by comparing latestTime, in
 * seconds, with the start of the current day.
 */
package com.alibaba.tcms.xpushmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.wxlib.util.TimeUtils;

/**
 * One app's push arrival counts for one day, as a row of the statistics table.
 */
public class XPushMsgStatisticData {

    private long id;
    private String appKey;
    /**
     * Starts as an empty string so a fresh record writes "" rather than null to the xpushVersion
     * column.
     */
    private String xpushVersion = "";
    /**
     * The four lists start empty, so a new record serialises each as "[]" without null checks.
     */
    private PowerOnOffDurationList powerOnOffDurationList = new PowerOnOffDurationList();
    private NetworkOnOffDurationList networkOnOffDurationList = new NetworkOnOffDurationList();
    private TcmsAliveDurationList tcmsAliveDurationList = new TcmsAliveDurationList();
    private TcmsConnectDurationList tcmsConnectDurationList = new TcmsConnectDurationList();
    /**
     * Seconds since the epoch, the unit isInCurDay compares against.
     */
    private long latestTime;
    private int msgTotalCount;
    private int msgToAppCount;
    private int msgTotalCountIncPowerOnOff;
    private int msgToAppCountIncPowerOnOff;
    private int msgToNativeCountNetOff;
    private int msgToAppCountNetOff;
    private int msgInTimeCount;
    private int msgInTimeCountNetOff;
    private int monitorDataHasSend;

    public XPushMsgStatisticData() {
        // Dividing milliseconds by 1000 keeps latestTime in seconds, and a record made now counts
        // as today.
        latestTime = System.currentTimeMillis() / 1000;
    }

    public XPushMsgStatisticData(Cursor c) {
        id = c.getLong(c.getColumnIndex("recordId"));
        appKey = c.getString(c.getColumnIndex("appKey"));
        xpushVersion = c.getString(c.getColumnIndex("xpushVersion"));
        // fromJson swallows a null or malformed column and returns an empty list, so a bad value
        // loses that day's spans instead of failing the whole row.
        powerOnOffDurationList = PowerOnOffDurationList.fromJson(c.getString(c.getColumnIndex("powerOnOffDuration")));
        networkOnOffDurationList = NetworkOnOffDurationList.fromJson(c.getString(c.getColumnIndex("networkOnOffDuration")));
        tcmsAliveDurationList = TcmsAliveDurationList.fromJson(c.getString(c.getColumnIndex("tcmsAliveOnOff")));
        tcmsConnectDurationList = TcmsConnectDurationList.fromJson(c.getString(c.getColumnIndex("tcmsConnectOnOff")));
        latestTime = c.getLong(c.getColumnIndex("latestTime"));
        msgTotalCount = c.getInt(c.getColumnIndex("msgTotalCount"));
        msgToAppCount = c.getInt(c.getColumnIndex("msgToAppCount"));
        msgTotalCountIncPowerOnOff = c.getInt(c.getColumnIndex("msgTotalCountIncPowerOnOff"));
        msgToAppCountIncPowerOnOff = c.getInt(c.getColumnIndex("msgToAppCountIncPowerOnOff"));
        msgToNativeCountNetOff = c.getInt(c.getColumnIndex("msgToNativeCountNetOff"));
        msgToAppCountNetOff = c.getInt(c.getColumnIndex("msgToAppCountNetOff"));
        msgInTimeCount = c.getInt(c.getColumnIndex("msgInTimeCount"));
        msgInTimeCountNetOff = c.getInt(c.getColumnIndex("msgInTimeCountNetOff"));
        monitorDataHasSend = c.getInt(c.getColumnIndex("monitorHasSend"));
    }

    /**
     * Each key matches the column name the Cursor constructor reads, so a record written here
     * reads back with the same values. Keep both sets of names in step.
     */
    public ContentValues getContentValues() {
        ContentValues v = new ContentValues();
        v.put("appKey", appKey);
        v.put("xpushVersion", xpushVersion);
        // If any entry fails to serialise, the whole column becomes "[]".
        v.put("powerOnOffDuration", powerOnOffDurationList.toJson());
        v.put("networkOnOffDuration", networkOnOffDurationList.toJson());
        v.put("tcmsAliveOnOff", tcmsAliveDurationList.toJson());
        v.put("tcmsConnectOnOff", tcmsConnectDurationList.toJson());
        v.put("latestTime", latestTime);
        v.put("msgTotalCount", msgTotalCount);
        v.put("msgToAppCount", msgToAppCount);
        v.put("msgTotalCountIncPowerOnOff", msgTotalCountIncPowerOnOff);
        v.put("msgToAppCountIncPowerOnOff", msgToAppCountIncPowerOnOff);
        v.put("msgToNativeCountNetOff", msgToNativeCountNetOff);
        v.put("msgToAppCountNetOff", msgToAppCountNetOff);
        v.put("msgInTimeCount", msgInTimeCount);
        v.put("msgInTimeCountNetOff", msgInTimeCountNetOff);
        // The field monitorDataHasSend is stored under the shorter column name monitorHasSend.
        v.put("monitorHasSend", monitorDataHasSend);
        return v;
    }

    /**
     * Whether the record's latest time is today.
     */
    public boolean isInCurDay() {
        // With today's midnight at 1,000,000 seconds, a latestTime of 999,999 gives false and
        // 1,000,000 gives true.
        return latestTime >= TimeUtils.getCurDay0ClockInSec();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getXpushVersion() {
        return xpushVersion;
    }

    public void setXpushVersion(String xpushVersion) {
        this.xpushVersion = xpushVersion;
    }

    /**
     * The power and network lists have no setters. Callers change them in place through the
     * returned object, and those changes are saved on the next getContentValues.
     */
    public PowerOnOffDurationList getPowerOnOffDurationList() {
        return powerOnOffDurationList;
    }

    public NetworkOnOffDurationList getNetworkOnOffDurationList() {
        return networkOnOffDurationList;
    }

    public TcmsAliveDurationList getTcmsAliveDurationList() {
        return tcmsAliveDurationList;
    }

    /**
     * Replaces the list object, so the old one is no longer written.
     */
    public void setTcmsAliveDurationList(TcmsAliveDurationList list) {
        tcmsAliveDurationList = list;
    }

    public TcmsConnectDurationList getTcmsConnectDurationList() {
        return tcmsConnectDurationList;
    }

    public void setTcmsConnectDurationList(TcmsConnectDurationList list) {
        tcmsConnectDurationList = list;
    }

    public long getLatestTime() {
        return latestTime;
    }

    /**
     * Expects seconds; a millisecond value would compare as far in the future in isInCurDay.
     */
    public void setLatestTime(long latestTime) {
        this.latestTime = latestTime;
    }

    public int getMsgTotalCount() {
        return msgTotalCount;
    }

    public void setMsgTotalCount(int count) {
        msgTotalCount = count;
    }

    public int getMsgToAppCount() {
        return msgToAppCount;
    }

    public void setMsgToAppCount(int count) {
        msgToAppCount = count;
    }

    public int getMsgTotalCountIncPowerOnOff() {
        return msgTotalCountIncPowerOnOff;
    }

    public void setMsgTotalCountIncPowerOnOff(int count) {
        msgTotalCountIncPowerOnOff = count;
    }

    public int getMsgToAppCountIncPowerOnOff() {
        return msgToAppCountIncPowerOnOff;
    }

    public void setMsgToAppCountIncPowerOnOff(int count) {
        msgToAppCountIncPowerOnOff = count;
    }

    public int getMsgToNativeCountNetOff() {
        return msgToNativeCountNetOff;
    }

    public void setMsgToNativeCountNetOff(int count) {
        msgToNativeCountNetOff = count;
    }

    public int getMsgToAppCountNetOff() {
        return msgToAppCountNetOff;
    }

    public void setMsgToAppCountNetOff(int count) {
        msgToAppCountNetOff = count;
    }

    public int getMsgInTimeCount() {
        return msgInTimeCount;
    }

    public void setMsgInTimeCount(int count) {
        msgInTimeCount = count;
    }

    public int getMsgInTimeCountNetOff() {
        return msgInTimeCountNetOff;
    }

    public void setMsgInTimeCountNetOff(int count) {
        msgInTimeCountNetOff = count;
    }

    public int getMonitorDataHasSend() {
        return monitorDataHasSend;
    }

    public void setMonitorDataHasSend(int sent) {
        monitorDataHasSend = sent;
    }
}
