package com.alibaba.mobileim.channel;

import com.alibaba.mobileim.channel.helper.SocketMsgPacker;

/**
 * Hands out the channel's shared helpers, so they can be replaced in one place.
 */
public class Injection {

    private static SocketMsgPacker sSocketMsgPacker = new SocketMsgPacker();

    public static SocketMsgPacker provideSocketMsgPacker() {
        return sSocketMsgPacker;
    }

    public static void setSocketMsgPacker(SocketMsgPacker packer) {
        sSocketMsgPacker = packer == null ? new SocketMsgPacker() : packer;
    }
}
