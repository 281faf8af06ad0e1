/*
 * Describes one packet and who picked it: the total, taken and per-pick amounts, the pick counts,
 * a status and note, and a paging key. The picks are held as a list of OpenHongbaosModel. Some
 * fields have setters and others only getters, so only the fields with setters can be filled from
 * outside through this class.
 */
package com.alibaba.mobileim.lib.model.hongbao;

import java.util.ArrayList;

public class QueryHongbaoDetailsResponse {

    /**
     * A double, while total_amount and taken_amount are long, so amounts here use two number
     * types.
     */
    private double amount;
    /**
     * Null until setDetails runs. The getter returns the stored list itself, so callers that
     * change it change this response's list.
     */
    private ArrayList<OpenHongbaosModel> details;
    private String flow_id;
    private String msg;
    /**
     * Has only a getter. A paging caller reads it to ask for the next page of picks.
     */
    private String next_key;
    private String note;
    private String pick_total_time;
    /**
     * size and taken_num are ints with setters, while status has only a getter.
     */
    private int size;
    private int status;
    private long taken_amount;
    private int taken_num;
    private long total_amount;

    public double getAmount() {
        return amount;
    }

    public ArrayList<OpenHongbaosModel> getDetails() {
        return details;
    }

    public String getFlow_id() {
        return flow_id;
    }

    public String getMsg() {
        return msg;
    }

    public String getNext_key() {
        return next_key;
    }

    public String getNote() {
        return note;
    }

    public String getPick_total_time() {
        return pick_total_time;
    }

    public int getSize() {
        return size;
    }

    public int getStatus() {
        return status;
    }

    public long getTaken_amount() {
        return taken_amount;
    }

    public int getTaken_num() {
        return taken_num;
    }

    public long getTotal_amount() {
        return total_amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setDetails(ArrayList<OpenHongbaosModel> details) {
        this.details = details;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTaken_num(int taken_num) {
        this.taken_num = taken_num;
    }
}
