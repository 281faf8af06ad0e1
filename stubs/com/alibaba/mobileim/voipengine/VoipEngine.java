// Stand-in for the voice engine behind VoipIO (a device: its native library is not here). It keeps
// the calls of one sip id and speaks a small SIP-like signalling, handed out as type-10 events for
// the app to carry through the IM channel; it carries no audio: an answered call only counts the
// voice packets that would have arrived.
package com.alibaba.mobileim.voipengine;

import android.os.SystemClock;

import com.alibaba.mobileim.ui.voip.event.SipEventAlerting;
import com.alibaba.mobileim.ui.voip.event.SipEventConnecting;
import com.alibaba.mobileim.ui.voip.event.SipEventDisconnect;
import com.alibaba.mobileim.ui.voip.event.SipEventEstablished;
import com.alibaba.mobileim.ui.voip.event.SipEventRegistration;
import com.alibaba.mobileim.ui.voip.event.SipEventTurning;
import com.alibaba.mobileim.ui.voip.service.VoipStatistic;
import com.alibaba.mobileim.ui.voip.util.VoipDefine;

import java.util.HashMap;
import java.util.Map;

public class VoipEngine {

    /** hears the engine's events: VoipIO.onCallback's types and SipEvent data */
    public interface Listener {
        void onEvent(int type, Object data);
    }

    /** 20 ms voice frames, as the engine would receive them */
    private static final int PACKETS_A_SECOND = 50;

    private static class Call {
        int id;
        String callId;
        String peer;
        boolean outgoing;
        long answeredAt;
    }

    private final String mSelf;
    private final String mDisplayName;
    private final String mDomain;
    private final Listener mListener;
    private final Map<Integer, Call> mCalls = new HashMap<Integer, Call>();
    private int mNextId;

    public VoipEngine(String self, String displayName, String domain, Listener listener) {
        mSelf = self;
        mDisplayName = displayName;
        mDomain = domain == null ? "" : domain;
        mListener = listener;
    }

    /** the account is registered at once: the signalling needs no server of its own */
    public void register() {
        mListener.onEvent(8, new SipEventRegistration(VoipDefine.EN_REGISTER_EVNT_REG_SUCCESS));
    }

    /** places a call to "sip:id@domain"; {0, callID}, or {-1, -1} for a malformed target */
    public synchronized int[] call(String to) {
        String peer = idOf(to);
        if (peer == null) {
            return new int[] {-1, -1};
        }
        Call call = newCall(mSelf + "-" + System.nanoTime(), peer, true);
        send("INVITE sip:" + peer + "@" + mDomain + " SIP/2.0", call, "");
        mListener.onEvent(0, new SipEventConnecting(call.id));
        return new int[] {0, call.id};
    }

    public synchronized void answer(int callID) {
        Call call = mCalls.get(callID);
        if (call != null && !call.outgoing && call.answeredAt == 0) {
            call.answeredAt = SystemClock.elapsedRealtime();
            send("SIP/2.0 200 OK", call, "");
            mListener.onEvent(2, new SipEventEstablished(call.id, 1));
        }
    }

    public synchronized void reject(int callID) {
        Call call = mCalls.remove(callID);
        if (call != null) {
            send("SIP/2.0 603 Decline", call, "");
        }
    }

    /**
     * ends a call: a bye once answered, else a cancel of one's own invite or a decline of the other's;
     * a call that has ended already (the other side's end, which the app may not have handled yet) is done
     */
    public synchronized int hangup(int callID) {
        Call call = mCalls.remove(callID);
        if (call == null) {
            return callID > 0 && callID <= mNextId ? 0 : -1;
        }
        send(call.answeredAt != 0 ? "BYE sip:" + call.peer + "@" + mDomain + " SIP/2.0"
                : call.outgoing ? "CANCEL sip:" + call.peer + "@" + mDomain + " SIP/2.0" : "SIP/2.0 603 Decline", call, "");
        return 0;
    }

    /** a signalling message from the other side */
    public synchronized void transact(String message) {
        String[] parts = message.split("\r\n\r\n", 2);
        String[] lines = parts[0].split("\r\n");
        String start = lines[0];
        String from = null;
        String fromName = null;
        String callId = null;
        for (String line : lines) {
            if (line.startsWith("From: ")) {
                from = idOf(line.substring(line.indexOf('<') + 1));
                int quote = line.indexOf('"');
                fromName = quote < 0 ? "" : line.substring(quote + 1, line.indexOf('"', quote + 1));
            } else if (line.startsWith("Call-ID: ")) {
                callId = line.substring("Call-ID: ".length());
            }
        }
        if (from == null || callId == null) {
            return;
        }
        Call call = find(callId);
        if (start.startsWith("INVITE ")) {
            if (call != null) {
                return;
            }
            if (!mCalls.isEmpty()) {
                Call busy = new Call();
                busy.callId = callId;
                busy.peer = from;
                send("SIP/2.0 486 Busy Here", busy, "");
                return;
            }
            call = newCall(callId, from, false);
            send("SIP/2.0 180 Ringing", call, "");
            mListener.onEvent(1, new SipEventAlerting(call.id, "\"" + fromName + "\" <sip:" + from + "@" + mDomain + ">",
                    parts.length > 1 ? parts[1] : ""));
        } else if (call == null) {
            return;
        } else if (start.startsWith("SIP/2.0 200") && call.outgoing && call.answeredAt == 0) {
            call.answeredAt = SystemClock.elapsedRealtime();
            mListener.onEvent(2, new SipEventEstablished(call.id, 1));
        } else if (start.startsWith("SIP/2.0 486") || start.startsWith("SIP/2.0 603")) {
            mCalls.remove(call.id);
            mListener.onEvent(3, new SipEventDisconnect(call.id, VoipDefine.CONFIG_LOCALTIP_BUSY, 0));
        } else if (start.startsWith("SIP/2.0 480")) {
            mCalls.remove(call.id);
            mListener.onEvent(3, new SipEventDisconnect(call.id, VoipDefine.CONFIG_LOCALTIP_OFFLINE, 0));
        } else if (start.startsWith("BYE ") || start.startsWith("CANCEL ")) {
            mCalls.remove(call.id);
            mListener.onEvent(3, new SipEventDisconnect(call.id, null, 0));
        }
    }

    /** the voice packets of an answered call: as many as its time in the call would have brought */
    public synchronized void statistic(int callID, VoipStatistic statistic) {
        Call call = mCalls.get(callID);
        if (call != null && call.answeredAt != 0) {
            statistic.setRtpPktCount((int) ((SystemClock.elapsedRealtime() - call.answeredAt) * PACKETS_A_SECOND / 1000) + 1);
        }
    }

    public synchronized void destroy() {
        mCalls.clear();
    }

    private Call newCall(String callId, String peer, boolean outgoing) {
        Call call = new Call();
        call.id = ++mNextId;
        call.callId = callId;
        call.peer = peer;
        call.outgoing = outgoing;
        mCalls.put(call.id, call);
        return call;
    }

    private Call find(String callId) {
        for (Call call : mCalls.values()) {
            if (call.callId.equals(callId)) {
                return call;
            }
        }
        return null;
    }

    /** each message names its sender (From) and its receiver (To), by which the proxy routes it */
    private void send(String start, Call call, String body) {
        String message = start + "\r\nFrom: \"" + (mDisplayName == null ? "" : mDisplayName) + "\" <sip:" + mSelf + "@"
                + mDomain + ">\r\nTo: <sip:" + call.peer + "@" + mDomain + ">\r\nCall-ID: " + call.callId + "\r\n\r\n" + body;
        mListener.onEvent(10, new SipEventTurning(message));
    }

    /** the id in "sip:id@domain..." */
    static String idOf(String uri) {
        int start = uri.indexOf("sip:");
        int end = uri.indexOf('@', start);
        return start < 0 || end < 0 ? null : uri.substring(start + 4, end);
    }
}
