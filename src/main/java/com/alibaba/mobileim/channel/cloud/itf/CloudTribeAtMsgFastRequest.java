/*
 * Each setter writes one field through put, which stores it as text in params and as a typed value
 * in the JSON; e.g. addTribeId(5) writes "tid" as "5" and as 5.
 */
package com.alibaba.mobileim.channel.cloud.itf;

/**
 * Fetches the tribe messages around a message that mentioned the user.
 */
public class CloudTribeAtMsgFastRequest extends CloudFieldRequest {

    public void addTribeId(long tribeId) {
        put("tid", tribeId);
    }

    public void addUid(String uid) {
        put("uid", uid);
    }

    public void addUUid(long uuid) {
        put("uuid", uuid);
    }

    public void addTime(long time) {
        put("time", time);
    }

    public void addCount(int count) {
        put("count", count);
    }

    public void addRangeFlag(int rangeFlag) {
        put("rangeflag", rangeFlag);
    }
}
