/*
 * Result of a delivery notification: a success flag plus message text.
 */
package com.alibaba.mobileim.gingko.model.order;

public class DeliveryNotify {
    public boolean success;
    public String message;
}
