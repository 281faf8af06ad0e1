/*
 * One pick of a packet: an integer amount, a flag, a message, the receiver and a timestamp.
 * QueryHongbaoDetailsResponse holds a list of these.
 */
package com.alibaba.mobileim.lib.model.hongbao;

public class OpenHongbaosModel {

    /**
     * An int here, while the amounts in the query responses and the other list models are double
     * or long, so values passed between them need conversion.
     */
    private int amount;
    /**
     * The only field with a getter but no setter in this class.
     */
    private int is_most;
    private String message;
    private String receiver;
    private long timestamp;

    public int getAmount() {
        return amount;
    }

    public int getIs_most() {
        return is_most;
    }

    public String getMessage() {
        return message;
    }

    public String getReceiver() {
        return receiver;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
