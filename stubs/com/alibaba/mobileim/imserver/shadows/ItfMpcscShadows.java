package com.alibaba.mobileim.imserver.shadows;

import com.alibaba.mobileim.channel.itf.mpcsc.MpcsReqRoomidlist;
import com.alibaba.mobileim.channel.itf.mpcsc.MpcsRspRoomidlist;

import com.alibaba.mobileim.imserver.PackerCodec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand in for the native packData/unpackData of the protocol classes in
 * com.alibaba.mobileim.channel.itf.mpcsc (the channel's native library, libtcmsjni): each hands its
 * object to PackerCodec.
 */
public class ItfMpcscShadows {

    @Implements(MpcsReqRoomidlist.class)
    public static class ShadowMpcsReqRoomidlist {

        @RealObject
        private MpcsReqRoomidlist real;

        @Implementation
        public byte[] packData() {
            return PackerCodec.pack(real);
        }
    }

    @Implements(MpcsRspRoomidlist.class)
    public static class ShadowMpcsRspRoomidlist {

        @RealObject
        private MpcsRspRoomidlist real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }
}
