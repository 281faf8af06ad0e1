/*
 * One received packet in a list: amount, sender, status, type, timestamp, unique id, size and
 * taken count. QueryReceivedHongbaosResponse holds a list of these.
 */
package com.alibaba.mobileim.lib.model.hongbao;

public class ReceivedHongbaosModel {

    /**
     * A double, like the amount in SentHongbaosModel, unlike OpenHongbaosModel's int.
     */
    private double amount;
    /**
     * This class gives sender a getter and no setter.
     */
    private String sender;
    private int status;
    private long timestamp;
    private int type;
    private String unique_id;
    /**
     * size and taken_num have setters here but no getters.
     */
    private int size;
    private int taken_num;

    public double getAmount() {
        return amount;
    }

    public String getSender() {
        return sender;
    }

    public int getStatus() {
        return status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getType() {
        return type;
    }

    public String getUnique_id() {
        return unique_id;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTaken_num(int taken_num) {
        this.taken_num = taken_num;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }
}
