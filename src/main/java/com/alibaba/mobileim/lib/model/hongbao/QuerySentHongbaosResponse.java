/*
 * One page of sent packets: the list of SentHongbaosModel, their total amount and count, a message
 * and a paging key. Setters cover the list and the totals only.
 */
package com.alibaba.mobileim.lib.model.hongbao;

import java.util.ArrayList;

public class QuerySentHongbaosResponse {

    private String msg;
    private String next_key;
    /**
     * Null until setSentHongbaoList runs, and the getter hands back that same list object.
     */
    private ArrayList<SentHongbaosModel> sentHongbaoList;
    private double total_amount;
    /**
     * An int count, separate from the list's size; nothing here keeps the two equal.
     */
    private int total_num;

    public String getMsg() {
        return msg;
    }

    public String getNext_key() {
        return next_key;
    }

    public ArrayList<SentHongbaosModel> getSentHongbaoList() {
        return sentHongbaoList;
    }

    public double getTotal_amount() {
        return total_amount;
    }

    public int getTotal_num() {
        return total_num;
    }

    public void setSentHongbaoList(ArrayList<SentHongbaosModel> sentHongbaoList) {
        this.sentHongbaoList = sentHongbaoList;
    }

    public void setTotal_amount(double total_amount) {
        this.total_amount = total_amount;
    }

    public void setTotal_num(int total_num) {
        this.total_num = total_num;
    }
}
