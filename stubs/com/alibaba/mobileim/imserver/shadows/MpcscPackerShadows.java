package com.alibaba.mobileim.imserver.shadows;

import com.alibaba.mobileim.itfpack.MpcscPacker.MpcsNtfCreateroom;
import com.alibaba.mobileim.itfpack.MpcscPacker.MpcsNtfMessage;
import com.alibaba.mobileim.itfpack.MpcscPacker.MpcsNtfUsersts;
import com.alibaba.mobileim.itfpack.MpcscPacker.MpcsReqCreateroom;
import com.alibaba.mobileim.itfpack.MpcscPacker.MpcsReqExitroom;
import com.alibaba.mobileim.itfpack.MpcscPacker.MpcsReqGetroominfo;
import com.alibaba.mobileim.itfpack.MpcscPacker.MpcsReqInviteroom;
import com.alibaba.mobileim.itfpack.MpcscPacker.MpcsReqSendMsg;
import com.alibaba.mobileim.itfpack.MpcscPacker.MpcsRspCreateroom;
import com.alibaba.mobileim.itfpack.MpcscPacker.MpcsRspExitroom;
import com.alibaba.mobileim.itfpack.MpcscPacker.MpcsRspGetroominfo;
import com.alibaba.mobileim.itfpack.MpcscPacker.MpcsRspInviteroom;
import com.alibaba.mobileim.itfpack.MpcscPacker.MpcsRspSendMsg;

import com.alibaba.mobileim.imserver.PackerCodec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand in for the native packData/unpackData of the protocol classes in
 * com.alibaba.mobileim.itfpack.MpcscPacker (the channel's native library, libtcmsjni): each hands its
 * object to PackerCodec.
 */
public class MpcscPackerShadows {

    @Implements(MpcsNtfCreateroom.class)
    public static class ShadowMpcsNtfCreateroom {

        @RealObject
        private MpcsNtfCreateroom real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(MpcsNtfMessage.class)
    public static class ShadowMpcsNtfMessage {

        @RealObject
        private MpcsNtfMessage real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(MpcsNtfUsersts.class)
    public static class ShadowMpcsNtfUsersts {

        @RealObject
        private MpcsNtfUsersts real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(MpcsReqCreateroom.class)
    public static class ShadowMpcsReqCreateroom {

        @RealObject
        private MpcsReqCreateroom real;

        @Implementation
        public byte[] packData() {
            return PackerCodec.pack(real);
        }
    }

    @Implements(MpcsReqExitroom.class)
    public static class ShadowMpcsReqExitroom {

        @RealObject
        private MpcsReqExitroom real;

        @Implementation
        public byte[] packData() {
            return PackerCodec.pack(real);
        }
    }

    @Implements(MpcsReqGetroominfo.class)
    public static class ShadowMpcsReqGetroominfo {

        @RealObject
        private MpcsReqGetroominfo real;

        @Implementation
        public byte[] packData() {
            return PackerCodec.pack(real);
        }
    }

    @Implements(MpcsReqInviteroom.class)
    public static class ShadowMpcsReqInviteroom {

        @RealObject
        private MpcsReqInviteroom real;

        @Implementation
        public byte[] packData() {
            return PackerCodec.pack(real);
        }
    }

    @Implements(MpcsReqSendMsg.class)
    public static class ShadowMpcsReqSendMsg {

        @RealObject
        private MpcsReqSendMsg real;

        @Implementation
        public byte[] packData() {
            return PackerCodec.pack(real);
        }
    }

    @Implements(MpcsRspCreateroom.class)
    public static class ShadowMpcsRspCreateroom {

        @RealObject
        private MpcsRspCreateroom real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(MpcsRspExitroom.class)
    public static class ShadowMpcsRspExitroom {

        @RealObject
        private MpcsRspExitroom real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(MpcsRspGetroominfo.class)
    public static class ShadowMpcsRspGetroominfo {

        @RealObject
        private MpcsRspGetroominfo real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(MpcsRspInviteroom.class)
    public static class ShadowMpcsRspInviteroom {

        @RealObject
        private MpcsRspInviteroom real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(MpcsRspSendMsg.class)
    public static class ShadowMpcsRspSendMsg {

        @RealObject
        private MpcsRspSendMsg real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }
}
