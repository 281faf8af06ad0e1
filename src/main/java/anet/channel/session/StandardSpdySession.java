/*
 * Runs a standard SPDY session in which a ping answered while connected counts as successful
 * authentication. When the session becomes ready, it records a result of 1 and reports AUTH_SUCC
 * straight away. A receive-timeout task reads the shared pingUnRcv flag, which the ping callback
 * clears. If the ping is still unanswered, the task reports a failure and closes the session.
 */
package anet.channel.session;

import android.content.Context;

import anet.channel.Session;
import anet.channel.entity.ConnectionInfo;
import anet.channel.entity.EventType;

import org.android.spdy.SpdySession;

/**
 * 标准spdy协议
 */
public class StandardSpdySession extends AbstractSession {
    private static String TAG = "awcn.StandardSpdySession";

    public StandardSpdySession(Context context, ConnectionInfo connEntity){
        super(context,connEntity,connEntity.getConnType());
    }

    @Override
    protected Runnable getRecvTimeOutRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                // If a ping reply has already cleared pingUnRcv, this timeout run does nothing.
                if (!pingUnRcv) {
                    return;
                }

                if(anet.channel.util.LogUtil.isPrintLog(1)) {
                    anet.channel.util.LogUtil.e(TAG, "getRecvTimeOutRunnable", logId, "send msg time out! pingUnRcv:" + pingUnRcv);
                }
                try {
                    // A connected session whose ping went unanswered becomes AUTH_FAIL; any other
                    // status raises a DATA_TIMEOUT event instead.
                    if (status == Session.Status.CONNECTED) {
                        notifyStatus(Session.Status.AUTH_FAIL, null);
                    } else {
                        notifyEvent(EventType.DATA_TIMEOUT,null);
                    }

                    if (mSessionStat != null) {
                        mSessionStat.closeReason = "ping time out";
                    }

                    close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void spdyPingRecvCallback(SpdySession session, long uniId, Object o) {
        // On a connected session, a ping reply means authentication succeeded. Clearing pingUnRcv
        // makes a later timeout run return early, and other statuses use the base handling.
        if (status == Session.Status.CONNECTED) {
            notifyStatus(Session.Status.AUTH_SUCC,null);
            pingUnRcv = false;
        } else {
            super.spdyPingRecvCallback(session,uniId,o);
        }
    }

    @Override
    protected void onSessionReady() {
        // Success is reported without waiting for any ping reply.
        mSessionStat.ret = 1;
        notifyStatus(Session.Status.AUTH_SUCC,null);
    }
}
