package com.alibaba.tcms;

/**
 * A command pushed to the client: for the app appkey, the function f with its parameter p1.
 */
public class NtfCommandVO {

    public String appkey;
    public String f;
    public String p1;
}
