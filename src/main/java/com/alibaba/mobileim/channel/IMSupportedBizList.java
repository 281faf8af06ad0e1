package com.alibaba.mobileim.channel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The business message kinds (biz ids) this client can show; messages of other kinds show their
 * degrade text.
 */
public class IMSupportedBizList {

    private static final List<String> sBizList = new CopyOnWriteArrayList<String>();

    public static List<String> getBizList() {
        return sBizList;
    }
}
