package com.alibaba.tcms;

/**
 * A command pushed to the client: for the app appkey, the function f with its parameters p1 to p3.
 */
public class NtfCommandVO {

    public String appkey;
    public String f;
    public String p1;
    public String p2;
    public String p3;
}
