package com.alibaba.mobileim.channel.cloud.itf;

/**
 * Fetches the cloud messages with one contact between btime and etime, count at a time, from the
 * position nextkey.
 */
public class CloudBinaryLogRequest extends CloudFieldRequest {

    public void addUid(String uid) {
        put("uid", uid);
    }

    public void addBtime(long btime) {
        put("btime", btime);
    }

    public void addEtime(long etime) {
        put("etime", etime);
    }

    public void addCount(int count) {
        put("count", count);
    }

    public void addOrder(String order) {
        put("order", order);
    }

    public void addNextkey(String nextKey) {
        put("nextkey", nextKey);
    }

    public void removeNextKey() {
        remove("nextkey");
    }
}
