package com.alibaba.mobileim.imserver;

import com.alibaba.mobileim.channel.itf.mimsc.ImReqFwdMsg;

/**
 * The IM server's voip signalling proxy (the receiver that voip messages are forwarded to): it hands
 * each message on, under the same command, to the signed-in account that the message's To header
 * names, by its sip id (the account's id with the cntaobao prefix) or its own id. An INVITE for an
 * account that is signed in nowhere is answered to the caller with 480 Temporarily Unavailable.
 */
final class SipProxy {
    private static final String HUPAN = "cnhhupan";
    private static final String TAOBAO = "cntaobao";
    private static final String PROXY = "cntaobaowangxinsipprx";

    private final ImServer mServer;

    SipProxy(ImServer server) {
        mServer = server;
    }

    /** the sender gets an empty answer; a message for an account signed in nowhere is dropped, an INVITE answered 480 */
    Object forward(String fromId, ImReqFwdMsg req) {
        String to = receiver(req.getContent());
        if (to == null) {
            return null;
        }
        if (to.startsWith(TAOBAO) && mServer.nick(to) == null) {
            to = HUPAN + to.substring(TAOBAO.length());
        }
        if (mServer.loginState(to) != ImServer.LOGINED) {
            if (req.getContent().startsWith("INVITE ")) {
                send(PROXY, fromId, req.getCmd(), "SIP/2.0 480 Temporarily Unavailable\r\n"
                        + req.getContent().substring(req.getContent().indexOf("\r\n") + 2).split("\r\n\r\n", 2)[0] + "\r\n\r\n");
            }
            return new byte[0];
        }
        send(fromId, to, req.getCmd(), req.getContent());
        return new byte[0];
    }

    private void send(String fromId, String to, int cmd, String content) {
        ImReqFwdMsg fwd = new ImReqFwdMsg();
        fwd.setFromId(fromId);
        fwd.setMsgId(mServer.nextId());
        fwd.setToId(to);
        fwd.setCmd(cmd);
        fwd.setContent(content);
        mServer.push(to, ImReqFwdMsg.CMD_ID, PackerCodec.pack(fwd));
    }

    /** the id in the To header's "sip:id@domain" */
    private static String receiver(String message) {
        if (message == null) {
            return null;
        }
        for (String line : message.split("\r\n")) {
            if (line.startsWith("To: ")) {
                int start = line.indexOf("sip:");
                int end = line.indexOf('@', start);
                return start < 0 || end < 0 ? null : line.substring(start + 4, end);
            }
            if (line.length() == 0) {
                break;
            }
        }
        return null;
    }
}
