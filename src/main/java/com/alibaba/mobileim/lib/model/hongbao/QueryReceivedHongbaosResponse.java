/*
 * One page of received packets: the list of ReceivedHongbaosModel, their total amount and count, a
 * message and a paging key. The list and both totals have setters, while msg and next_key can only
 * be read.
 */
package com.alibaba.mobileim.lib.model.hongbao;

import java.util.ArrayList;

public class QueryReceivedHongbaosResponse {

    private String msg;
    private String next_key;
    /**
     * Null until setReceivedHongbaoList runs. The getter returns the same list object that was
     * set, not a copy.
     */
    private ArrayList<ReceivedHongbaosModel> receivedHongbaoList;
    /**
     * A double, unlike the long totals in QueryHongbaoDetailsResponse.
     */
    private double total_amount;
    private int total_num;

    public String getMsg() {
        return msg;
    }

    public String getNext_key() {
        return next_key;
    }

    public ArrayList<ReceivedHongbaosModel> getReceivedHongbaoList() {
        return receivedHongbaoList;
    }

    public double getTotal_amount() {
        return total_amount;
    }

    public int getTotal_num() {
        return total_num;
    }

    public void setReceivedHongbaoList(ArrayList<ReceivedHongbaosModel> receivedHongbaoList) {
        this.receivedHongbaoList = receivedHongbaoList;
    }

    public void setTotal_amount(double total_amount) {
        this.total_amount = total_amount;
    }

    public void setTotal_num(int total_num) {
        this.total_num = total_num;
    }
}
