package com.alibaba.tcms;

/**
 * Notification ids: one per title for plain pushes, so a sender's pushes replace each other, and
 * a new one for each push that carries an action.
 */
public class Sequence {

    private static final int ACTION_BASE = 0x10000;
    private static int sActionSeq;

    public static int getCurrentSeq(String title) {
        return title == null ? 0 : (title.hashCode() & 0x7fff);
    }

    public static synchronized int getActionNotifySeq(String title) {
        sActionSeq = (sActionSeq + 1) % ACTION_BASE;
        return ACTION_BASE + sActionSeq;
    }
}
