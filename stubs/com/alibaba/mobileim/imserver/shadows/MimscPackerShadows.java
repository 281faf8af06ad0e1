package com.alibaba.mobileim.imserver.shadows;

import com.alibaba.mobileim.itfpack.MimscPacker.CardMsg;
import com.alibaba.mobileim.itfpack.MimscPacker.ChgContactInfo;
import com.alibaba.mobileim.itfpack.MimscPacker.CntReqChgContact;
import com.alibaba.mobileim.itfpack.MimscPacker.CntRspChgContact;
import com.alibaba.mobileim.itfpack.MimscPacker.FriendRecommendList;
import com.alibaba.mobileim.itfpack.MimscPacker.ImNtfForcedisconnect;
import com.alibaba.mobileim.itfpack.MimscPacker.ImNtfImmessage;
import com.alibaba.mobileim.itfpack.MimscPacker.ImNtfOperationtip;
import com.alibaba.mobileim.itfpack.MimscPacker.ImNtfStatus;
import com.alibaba.mobileim.itfpack.MimscPacker.ImNtfTribe;
import com.alibaba.mobileim.itfpack.MimscPacker.ImOffmsgNotify;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqAddcntackNew;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqAddcontactNew;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqChgstatus;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqDelcontact;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqDelofflinemsg;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqGetContactsFlag;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqGetToken;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqGetUnionContact;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqGetWwGroup;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqOfflinemsg;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqSendimmessage;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqSendmulimmessage;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqTribe;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspAddcntackNew;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspAddcontactNew;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspDelcontact;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspDelofflinemsg;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspGetContactsFlag;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspGetToken;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspGetUnionContact;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspGetWwGroup;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspOfflinemsg;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspSearchLatentContact;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspSendimmessage;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspSendmulimmessage;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspTribe;
import com.alibaba.mobileim.itfpack.MimscPacker.Inputstatus;
import com.alibaba.mobileim.itfpack.MimscPacker.MessageBody;
import com.alibaba.mobileim.itfpack.MimscPacker.MsgStatus;
import com.alibaba.mobileim.itfpack.MimscPacker.NotifyContactOperate;
import com.alibaba.mobileim.itfpack.MimscPacker.NotifyPlugin;
import com.alibaba.mobileim.itfpack.MimscPacker.NotifyPluginAck;

import com.alibaba.mobileim.imserver.PackerCodec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand in for the native packData/unpackData of the protocol classes in
 * com.alibaba.mobileim.itfpack.MimscPacker (the channel's native library, libtcmsjni): each hands its
 * object to PackerCodec.
 */
public class MimscPackerShadows {

    @Implements(CardMsg.class)
    public static class ShadowCardMsg {

        @RealObject
        private CardMsg real;

        @Implementation
        public byte[] packData() {
            return PackerCodec.pack(real);
        }

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(ChgContactInfo.class)
    public static class ShadowChgContactInfo {

        @RealObject
        private ChgContactInfo real;

        @Implementation
        public byte[] packData() {
            return PackerCodec.pack(real);
        }

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(CntReqChgContact.class)
    public static class ShadowCntReqChgContact {

        @RealObject
        private CntReqChgContact real;

        @Implementation
        public byte[] packData() {
            return PackerCodec.pack(real);
        }

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(CntRspChgContact.class)
    public static class ShadowCntRspChgContact {

        @RealObject
        private CntRspChgContact real;

        @Implementation
        public byte[] packData() {
            return PackerCodec.pack(real);
        }

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(FriendRecommendList.class)
    public static class ShadowFriendRecommendList {

        @RealObject
        private FriendRecommendList real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(ImNtfForcedisconnect.class)
    public static class ShadowImNtfForcedisconnect {

        @RealObject
        private ImNtfForcedisconnect real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(ImNtfImmessage.class)
    public static class ShadowImNtfImmessage {

        @RealObject
        private ImNtfImmessage real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(ImNtfOperationtip.class)
    public static class ShadowImNtfOperationtip {

        @RealObject
        private ImNtfOperationtip real;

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

    @Implements(ImNtfTribe.class)
    public static class ShadowImNtfTribe {

        @RealObject
        private ImNtfTribe real;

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

    @Implements(ImReqAddcntackNew.class)
    public static class ShadowImReqAddcntackNew {

        @RealObject
        private ImReqAddcntackNew real;

        @Implementation
        public byte[] packData() {
            return PackerCodec.pack(real);
        }
    }

    @Implements(ImReqAddcontactNew.class)
    public static class ShadowImReqAddcontactNew {

        @RealObject
        private ImReqAddcontactNew real;

        @Implementation
        public byte[] packData() {
            return PackerCodec.pack(real);
        }
    }

    @Implements(ImReqChgstatus.class)
    public static class ShadowImReqChgstatus {

        @RealObject
        private ImReqChgstatus real;

        @Implementation
        public byte[] packData() {
            return PackerCodec.pack(real);
        }
    }

    @Implements(ImReqDelcontact.class)
    public static class ShadowImReqDelcontact {

        @RealObject
        private ImReqDelcontact real;

        @Implementation
        public byte[] packData() {
            return PackerCodec.pack(real);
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

    @Implements(ImReqGetContactsFlag.class)
    public static class ShadowImReqGetContactsFlag {

        @RealObject
        private ImReqGetContactsFlag real;

        @Implementation
        public byte[] packData() {
            return PackerCodec.pack(real);
        }
    }

    @Implements(ImReqGetToken.class)
    public static class ShadowImReqGetToken {

        @RealObject
        private ImReqGetToken real;

        @Implementation
        public byte[] packData() {
            return PackerCodec.pack(real);
        }
    }

    @Implements(ImReqGetUnionContact.class)
    public static class ShadowImReqGetUnionContact {

        @RealObject
        private ImReqGetUnionContact real;

        @Implementation
        public byte[] packData() {
            return PackerCodec.pack(real);
        }
    }

    @Implements(ImReqGetWwGroup.class)
    public static class ShadowImReqGetWwGroup {

        @RealObject
        private ImReqGetWwGroup real;

        @Implementation
        public byte[] packData() {
            return PackerCodec.pack(real);
        }
    }

    @Implements(ImReqOfflinemsg.class)
    public static class ShadowImReqOfflinemsg {

        @RealObject
        private ImReqOfflinemsg real;

        @Implementation
        public byte[] packData() {
            return PackerCodec.pack(real);
        }
    }

    @Implements(ImReqSendimmessage.class)
    public static class ShadowImReqSendimmessage {

        @RealObject
        private ImReqSendimmessage real;

        @Implementation
        public byte[] packData() {
            return PackerCodec.pack(real);
        }
    }

    @Implements(ImReqSendmulimmessage.class)
    public static class ShadowImReqSendmulimmessage {

        @RealObject
        private ImReqSendmulimmessage real;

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

    @Implements(ImRspAddcntackNew.class)
    public static class ShadowImRspAddcntackNew {

        @RealObject
        private ImRspAddcntackNew real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(ImRspAddcontactNew.class)
    public static class ShadowImRspAddcontactNew {

        @RealObject
        private ImRspAddcontactNew real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(ImRspDelcontact.class)
    public static class ShadowImRspDelcontact {

        @RealObject
        private ImRspDelcontact real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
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

    @Implements(ImRspGetContactsFlag.class)
    public static class ShadowImRspGetContactsFlag {

        @RealObject
        private ImRspGetContactsFlag real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(ImRspGetToken.class)
    public static class ShadowImRspGetToken {

        @RealObject
        private ImRspGetToken real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(ImRspGetUnionContact.class)
    public static class ShadowImRspGetUnionContact {

        @RealObject
        private ImRspGetUnionContact real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(ImRspGetWwGroup.class)
    public static class ShadowImRspGetWwGroup {

        @RealObject
        private ImRspGetWwGroup real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(ImRspOfflinemsg.class)
    public static class ShadowImRspOfflinemsg {

        @RealObject
        private ImRspOfflinemsg real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(ImRspSearchLatentContact.class)
    public static class ShadowImRspSearchLatentContact {

        @RealObject
        private ImRspSearchLatentContact real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(ImRspSendimmessage.class)
    public static class ShadowImRspSendimmessage {

        @RealObject
        private ImRspSendimmessage real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(ImRspSendmulimmessage.class)
    public static class ShadowImRspSendmulimmessage {

        @RealObject
        private ImRspSendmulimmessage real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(ImRspTribe.class)
    public static class ShadowImRspTribe {

        @RealObject
        private ImRspTribe real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(Inputstatus.class)
    public static class ShadowInputstatus {

        @RealObject
        private Inputstatus real;

        @Implementation
        public byte[] packData() {
            return PackerCodec.pack(real);
        }

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(MessageBody.class)
    public static class ShadowMessageBody {

        @RealObject
        private MessageBody real;

        @Implementation
        public byte[] packData() {
            return PackerCodec.pack(real);
        }

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(MsgStatus.class)
    public static class ShadowMsgStatus {

        @RealObject
        private MsgStatus real;

        @Implementation
        public byte[] packData() {
            return PackerCodec.pack(real);
        }

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(NotifyContactOperate.class)
    public static class ShadowNotifyContactOperate {

        @RealObject
        private NotifyContactOperate real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(NotifyPlugin.class)
    public static class ShadowNotifyPlugin {

        @RealObject
        private NotifyPlugin real;

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }

    @Implements(NotifyPluginAck.class)
    public static class ShadowNotifyPluginAck {

        @RealObject
        private NotifyPluginAck real;

        @Implementation
        public byte[] packData() {
            return PackerCodec.pack(real);
        }

        @Implementation
        public int unpackData(byte[] data) {
            return PackerCodec.unpack(real, data);
        }
    }
}
