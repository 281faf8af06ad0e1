/*
 * One sent packet in a list: amount, size, taken count, status, type, timestamp and unique id.
 * Each of the seven fields has both a getter and a setter. QuerySentHongbaosResponse holds a list
 * of these.
 */
package com.alibaba.mobileim.lib.model.hongbao;

public class SentHongbaosModel {

    /**
     * A double, matching ReceivedHongbaosModel, while OpenHongbaosModel stores its amount as an
     * int.
     */
    private double amount;
    /**
     * size and taken_num are separate ints; this class does not check that taken_num stays within
     * size.
     */
    private int size;
    private int status;
    private int taken_num;
    private long timestamp;
    private int type;
    private String unique_id;

    public double getAmount() {
        return amount;
    }

    public int getSize() {
        return size;
    }

    public int getStatus() {
        return status;
    }

    public int getTaken_num() {
        return taken_num;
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
