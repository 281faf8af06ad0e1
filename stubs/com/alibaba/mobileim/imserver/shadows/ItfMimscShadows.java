/*
 * Routes the byte-level encode and decode methods of the protocol message classes through
 * PackerCodec under Robolectric: each nested class is bound to one message class by @Implements,
 * its @Implementation methods run in place of that class's matching methods, and the @RealObject
 * field holds the instance being shadowed. Request-side types (those named Req, plus MsgAck) only
 * get packData, which returns PackerCodec.pack(real); response and notify types only get
 * unpackData, which fills the instance from the given bytes through PackerCodec.unpack(real, data)
 * and passes its int back. ImReqFwdMsg is the one type given both.
 */
package com.alibaba.mobileim.imserver.shadows;

import com.alibaba.mobileim.channel.itf.mimsc.AuthCodeRsp;
import com.alibaba.mobileim.channel.itf.mimsc.CascReqSiteApp;
import com.alibaba.mobileim.channel.itf.mimsc.CascRspSiteApp;
import com.alibaba.mobileim.channel.itf.mimsc.CntReqAddblack;
import com.alibaba.mobileim.channel.itf.mimsc.CntReqDelblack;
import com.alibaba.mobileim.channel.itf.mimsc.CntReqGetblack;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspAddblack;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspDelblack;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspGetblack;
import com.alibaba.mobileim.channel.itf.mimsc.ImDeviceMsg;
import com.alibaba.mobileim.channel.itf.mimsc.ImNtfCommon;
import com.alibaba.mobileim.channel.itf.mimsc.ImNtfConfig;
import com.alibaba.mobileim.channel.itf.mimsc.ImNtfEsSysMsg;
import com.alibaba.mobileim.channel.itf.mimsc.ImNtfMessageRead;
import com.alibaba.mobileim.channel.itf.mimsc.ImNtfStatus;
import com.alibaba.mobileim.channel.itf.mimsc.ImOffmsgNotify;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqDelofflinemsg;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqFwdMsg;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqGetServerTime;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqSearchLatentContact;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqSetMsgReaded;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqTribe;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspDelofflinemsg;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspEhelpChgSrvMode;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspEhelpGetSrvMode;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetLogonInfo;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetServerTime;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspReadTimes;
import com.alibaba.mobileim.channel.itf.mimsc.MiscReqGetRequest;
import com.alibaba.mobileim.channel.itf.mimsc.MiscRspGetRequest;
import com.alibaba.mobileim.channel.itf.mimsc.MsgAck;
import com.alibaba.mobileim.channel.itf.mimsc.NotifyMessage;

import com.alibaba.mobileim.imserver.PackerCodec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand in for the native packData/unpackData of the protocol classes in
 * com.alibaba.mobileim.channel.itf.mimsc (the channel's native library, libtcmsjni): each hands its
 * object to PackerCodec.
 */
public class ItfMimscShadows {

    @Implements(AuthCodeRsp.class)
    public static class ShadowAuthCodeRsp {

        @RealObject
        private AuthCodeRsp real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(CascReqSiteApp.class)
    public static class ShadowCascReqSiteApp {

        @RealObject
        private CascReqSiteApp real;

        @Implementation
        public byte[] packData() {
            return PackerCodec.pack(real);
        }
    }

    @Implements(CascRspSiteApp.class)
    public static class ShadowCascRspSiteApp {

        @RealObject
        private CascRspSiteApp real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(CntReqAddblack.class)
    public static class ShadowCntReqAddblack {

        @RealObject
        private CntReqAddblack real;

        @Implementation
        public byte[] packData() {
            return PackerCodec.pack(real);
        }
    }

    @Implements(CntReqDelblack.class)
    public static class ShadowCntReqDelblack {

        @RealObject
        private CntReqDelblack real;

        @Implementation
        public byte[] packData() {
            return PackerCodec.pack(real);
        }
    }

    @Implements(CntReqGetblack.class)
    public static class ShadowCntReqGetblack {

        @RealObject
        private CntReqGetblack real;

        @Implementation
        public byte[] packData() {
            return PackerCodec.pack(real);
        }
    }

    @Implements(CntRspAddblack.class)
    public static class ShadowCntRspAddblack {

        @RealObject
        private CntRspAddblack real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(CntRspDelblack.class)
    public static class ShadowCntRspDelblack {

        @RealObject
        private CntRspDelblack real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(CntRspGetblack.class)
    public static class ShadowCntRspGetblack {

        @RealObject
        private CntRspGetblack real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(ImDeviceMsg.class)
    public static class ShadowImDeviceMsg {

        @RealObject
        private ImDeviceMsg real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(ImNtfCommon.class)
    public static class ShadowImNtfCommon {

        @RealObject
        private ImNtfCommon real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(ImNtfConfig.class)
    public static class ShadowImNtfConfig {

        @RealObject
        private ImNtfConfig real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(ImNtfEsSysMsg.class)
    public static class ShadowImNtfEsSysMsg {

        @RealObject
        private ImNtfEsSysMsg real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(ImNtfMessageRead.class)
    public static class ShadowImNtfMessageRead {

        @RealObject
        private ImNtfMessageRead real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(ImNtfStatus.class)
    public static class ShadowImNtfStatus {

        @RealObject
        private ImNtfStatus real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(ImOffmsgNotify.class)
    public static class ShadowImOffmsgNotify {

        @RealObject
        private ImOffmsgNotify real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(ImReqDelofflinemsg.class)
    public static class ShadowImReqDelofflinemsg {

        @RealObject
        private ImReqDelofflinemsg real;

        @Implementation
        public byte[] packData() {
            return PackerCodec.pack(real);
        }
    }

    @Implements(ImReqFwdMsg.class)
    public static class ShadowImReqFwdMsg {

        @RealObject
        private ImReqFwdMsg real;

        @Implementation
        public byte[] packData() {
            return PackerCodec.pack(real);
        }

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(ImReqGetServerTime.class)
    public static class ShadowImReqGetServerTime {

        @RealObject
        private ImReqGetServerTime real;

        @Implementation
        public byte[] packData() {
            return PackerCodec.pack(real);
        }
    }

    @Implements(ImReqSearchLatentContact.class)
    public static class ShadowImReqSearchLatentContact {

        @RealObject
        private ImReqSearchLatentContact real;

        @Implementation
        public byte[] packData() {
            return PackerCodec.pack(real);
        }
    }

    @Implements(ImReqSetMsgReaded.class)
    public static class ShadowImReqSetMsgReaded {

        @RealObject
        private ImReqSetMsgReaded real;

        @Implementation
        public byte[] packData() {
            return PackerCodec.pack(real);
        }
    }

    @Implements(ImReqTribe.class)
    public static class ShadowImReqTribe {

        @RealObject
        private ImReqTribe real;

        @Implementation
        public byte[] packData() {
            return PackerCodec.pack(real);
        }
    }

    @Implements(ImRspDelofflinemsg.class)
    public static class ShadowImRspDelofflinemsg {

        @RealObject
        private ImRspDelofflinemsg real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(ImRspEhelpChgSrvMode.class)
    public static class ShadowImRspEhelpChgSrvMode {

        @RealObject
        private ImRspEhelpChgSrvMode real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(ImRspEhelpGetSrvMode.class)
    public static class ShadowImRspEhelpGetSrvMode {

        @RealObject
        private ImRspEhelpGetSrvMode real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(ImRspGetLogonInfo.class)
    public static class ShadowImRspGetLogonInfo {

        @RealObject
        private ImRspGetLogonInfo real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(ImRspGetServerTime.class)
    public static class ShadowImRspGetServerTime {

        @RealObject
        private ImRspGetServerTime real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(ImRspReadTimes.class)
    public static class ShadowImRspReadTimes {

        @RealObject
        private ImRspReadTimes real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(MiscReqGetRequest.class)
    public static class ShadowMiscReqGetRequest {

        @RealObject
        private MiscReqGetRequest real;

        @Implementation
        public byte[] packData() {
            return PackerCodec.pack(real);
        }
    }

    @Implements(MiscRspGetRequest.class)
    public static class ShadowMiscRspGetRequest {

        @RealObject
        private MiscRspGetRequest real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(MsgAck.class)
    public static class ShadowMsgAck {

        @RealObject
        private MsgAck real;

        @Implementation
        public byte[] packData() {
            return PackerCodec.pack(real);
        }
    }

    @Implements(NotifyMessage.class)
    public static class ShadowNotifyMessage {

        @RealObject
        private NotifyMessage real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }
}
