/*
 * Every int-backed enum here keeps its wire number in a final field and looks it up by scanning
 * values() for an equal number. Unknown numbers are handled in two ways: WXEnvType, WXLoginState,
 * WXOnlineState and WXCommuType fall back to a default constant, while every other valueOf(int)
 * throws WXRuntimeException naming the enum and the number. WXTribeOperation carries no number at
 * all. Because the numbers are what is stored and sent, changing one breaks reading of data
 * already written with the old number.
 */
package com.alibaba.mobileim.channel.constant;

import com.alibaba.wxlib.exception.WXRuntimeException;

/**
 * Enumerations of the IM channel. Each carries the int (or byte) that goes over the wire or into storage:
 * getValue() gives it and valueOf(int) turns it back.
 */
public class WXType {

    /**
     * Unknown numbers map to online, e.g. valueOf(9) returns online, so a bad stored value selects
     * the online environment instead of failing.
     */
    public enum WXEnvType {
        online(0),
        test(1),
        daily(2),
        pre(3),
        onlineReallot(4),
        dailyReallot(5);

        private final int value;

        WXEnvType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear scan; the numbers are distinct, so at most one constant matches.
         */
        public static WXEnvType valueOf(int value) {
            for (WXEnvType e : values()) {
                if (e.value == value) {
                    return e;
                }
            }
            // Reached when no constant matches; the caller cannot tell a real 0 from an unknown
            // number.
            return online;
        }
    }

    /**
     * Unknown numbers, e.g. 6, fall back to idle rather than throwing.
     */
    public enum WXLoginState {
        idle(0),
        success(1),
        logining(2),
        logout(3),
        disconnect_sys(4),
        disconnect_user(5);

        private final int value;

        WXLoginState(int value) {
            this.value = value;
        }

        /**
         * Gives the number to store; valueOf(getValue()) returns the same constant for every
         * WXLoginState.
         */
        public int getValue() {
            return value;
        }

        public static WXLoginState valueOf(int value) {
            for (WXLoginState e : values()) {
                if (e.value == value) {
                    return e;
                }
            }
            // An unknown login state therefore reads as idle, the same as a stored 0.
            return idle;
        }
    }

    /**
     * Only 0 and 1 are valid; valueOf(2) throws.
     */
    public enum WXInitState {
        idle(0),
        success(1);

        private final int value;

        WXInitState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static WXInitState valueOf(int value) {
            for (WXInitState e : values()) {
                if (e.value == value) {
                    return e;
                }
            }
            // Thrown unchecked, so a caller decoding stored data must catch WXRuntimeException
            // itself or let the failure propagate.
            throw new WXRuntimeException("bad WXInitState value:" + value);
        }
    }

    /**
     * Its number is held as a byte, unlike most enums here.
     */
    public enum WXOnlineState {
        offline(0),
        online(1),
        stealth(2);

        private final byte value;

        WXOnlineState(int value) {
            // Narrows the int to a byte; all three numbers fit, so nothing is lost.
            this.value = (byte) value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * The byte field widens to int for the comparison, so valueOf(257) does not match online
         * (1) and falls back to offline.
         */
        public static WXOnlineState valueOf(int value) {
            for (WXOnlineState e : values()) {
                if (e.value == value) {
                    return e;
                }
            }
            // Also reached for negative numbers, since all three constants are non-negative.
            return offline;
        }
    }

    /**
     * Unknown numbers fall back to commu_null, the same constant as 0.
     */
    public enum WXCommuType {
        commu_null(0),
        commu_wifi(1),
        commu_net(2),
        commu_wap(3),
        /** connected or connecting, but neither wifi nor mobile */
        commu_unknown(4);

        private final int value;

        WXCommuType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static WXCommuType valueOf(int value) {
            for (WXCommuType e : values()) {
                if (e.value == value) {
                    return e;
                }
            }
            // Negative numbers also land here.
            return commu_null;
        }
    }

    /**
     * A single constant, so valueOf accepts only 2 and throws for anything else.
     */
    public enum WXDevType {
        androidphone(2);

        private final byte value;

        WXDevType(int value) {
            this.value = (byte) value;
        }

        /**
         * Returns a byte; callers needing an int get sign extension, which has no effect here
         * because 2 is positive.
         */
        public byte getValue() {
            return value;
        }

        public static WXDevType valueOf(int value) {
            for (WXDevType e : values()) {
                if (e.value == value) {
                    return e;
                }
            }
            // E.g. valueOf(1) throws with "bad WXDevType value:1".
            throw new WXRuntimeException("bad WXDevType value:" + value);
        }
    }

    /**
     * Numbers start at 1; valueOf(0) throws.
     */
    public enum WXSysEventType {
        net_state(1),
        service_state(2),
        account_login(3),
        account_logout(4),
        /** signal strength changed: wifi RSSI or GSM signal */
        net_strength(5);

        private final int value;

        WXSysEventType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * E.g. valueOf(5) gives net_strength; valueOf(6) throws.
         */
        public static WXSysEventType valueOf(int value) {
            for (WXSysEventType e : values()) {
                if (e.value == value) {
                    return e;
                }
            }
            throw new WXRuntimeException("bad WXSysEventType value:" + value);
        }
    }

    /**
     * Numbers run 0 to 7 without gaps; valueOf(8) throws.
     */
    public enum WXPwdType {
        password(0),
        token(1),
        auth(2),
        ssoToken(3),
        trust_token(4),
        QianNiuBToken(5),
        openimid(6),
        openimToken(7);

        private final int value;

        WXPwdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static WXPwdType valueOf(int value) {
            for (WXPwdType e : values()) {
                if (e.value == value) {
                    return e;
                }
            }
            // valueOf(-1) throws too; there is no default password type.
            throw new WXRuntimeException("bad WXPwdType value:" + value);
        }
    }

    /**
     * Numbers run 1 to 3; 0 is not valid and throws.
     */
    public enum WXAppTokenType {
        bucToken(1),
        mtopSid(2),
        signToken(3);

        private final int value;

        WXAppTokenType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static WXAppTokenType valueOf(int value) {
            for (WXAppTokenType e : values()) {
                if (e.value == value) {
                    return e;
                }
            }
            throw new WXRuntimeException("bad WXAppTokenType value:" + value);
        }
    }

    /**
     * The numbers skip 3, so valueOf(3) throws even though 2 and 4 are valid.
     */
    public enum WXInpuState {
        inputStop(0),
        inputText(1),
        inputAudio(2),
        inputPicture(4);

        private final int value;

        WXInpuState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any number other than exactly 0, 1, 2 or 4, such as 6, throws.
         */
        public static WXInpuState valueOf(int value) {
            for (WXInpuState e : values()) {
                if (e.value == value) {
                    return e;
                }
            }
            throw new WXRuntimeException("bad WXInpuState value:" + value);
        }
    }

    /**
     * Numbers 0 to 3; anything else throws.
     */
    public enum WXAddContactType {
        normal(0),
        needVerify(1),
        chated(2),
        answerQuestion(3);

        private final int value;

        WXAddContactType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static WXAddContactType valueOf(int value) {
            // valueOf(3) gives answerQuestion; valueOf(4) throws.
            for (WXAddContactType e : values()) {
                if (e.value == value) {
                    return e;
                }
            }
            throw new WXRuntimeException("bad WXAddContactType value:" + value);
        }
    }

    /**
     * Same 0-to-3 range as WXAddContactType; other numbers throw.
     */
    public enum WXLatentContactType {
        sns(0),
        lbsNeighbour(1),
        lbsOneKey(2),
        clearGPSData(3);

        private final int value;

        WXLatentContactType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static WXLatentContactType valueOf(int value) {
            for (WXLatentContactType e : values()) {
                if (e.value == value) {
                    return e;
                }
            }
            throw new WXRuntimeException("bad WXLatentContactType value:" + value);
        }
    }

    /**
     * Only 1 is valid; valueOf(0) throws.
     */
    public enum WxContactOperate {
        chgnick_name(1);

        private final int value;

        WxContactOperate(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static WxContactOperate valueOf(int value) {
            for (WxContactOperate e : values()) {
                if (e.value == value) {
                    return e;
                }
            }
            throw new WXRuntimeException("bad WxContactOperate value:" + value);
        }
    }

    /**
     * Here the numbers equal declaration order, so ordinal() happens to match getValue(); that is
     * not true of WXTribeMsgType.
     */
    public enum WXMsgState {
        init(0),
        sending(1),
        sended(2),
        received(3),
        readed(4);

        private final int value;

        WXMsgState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * E.g. valueOf(4) gives readed and valueOf(5) throws.
         */
        public static WXMsgState valueOf(int value) {
            for (WXMsgState e : values()) {
                if (e.value == value) {
                    return e;
                }
            }
            throw new WXRuntimeException("bad WXMsgState value:" + value);
        }
    }

    /**
     * Only 0 and 1 are valid.
     */
    public enum WxOrderStatus {
        disabled(0),
        enabled(1);

        private final int value;

        WxOrderStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * E.g. valueOf(1) gives enabled; valueOf(2) throws.
         */
        public static WxOrderStatus valueOf(int value) {
            for (WxOrderStatus e : values()) {
                if (e.value == value) {
                    return e;
                }
            }
            throw new WXRuntimeException("bad WxOrderStatus value:" + value);
        }
    }

    /**
     * Only 0 is valid; any other number throws.
     */
    public enum MsgCollectionType {
        Biz_WX_OTHER(0);

        private final int value;

        MsgCollectionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static MsgCollectionType valueOf(int value) {
            for (MsgCollectionType e : values()) {
                if (e.value == value) {
                    return e;
                }
            }
            throw new WXRuntimeException("bad MsgCollectionType value:" + value);
        }
    }

    /**
     * Numbers 0 to 4 in declaration order; 5 throws.
     */
    public enum WXPluginMsgType {
        plugin_msg(0),
        system_msg(1),
        operation_msg(2),
        template_msg(3),
        operation_special_msg(4);

        private final int value;

        WXPluginMsgType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static WXPluginMsgType valueOf(int value) {
            for (WXPluginMsgType e : values()) {
                if (e.value == value) {
                    return e;
                }
            }
            throw new WXRuntimeException("bad WXPluginMsgType value:" + value);
        }
    }

    /**
     * Declaration order does not follow the numbers (66 comes before 55 and 20), so values() and
     * ordinal() say nothing about the number; valueOf scans by number and is unaffected.
     */
    public enum WXTribeMsgType {
        normal(0),
        image(1),
        audio(2),
        custom(66),
        shareTransparent(55),
        tribeTemplateMsg(20),
        /**
         * The 101 to 117 run has no gaps; the next valid number above it is 215.
         */
        sysAdd2Tribe(101),
        sysCloseTribe(102),
        sysDelMember(103),
        sysQuitTribe(104),
        sysManagerChanged(105),
        sysDelManager(106),
        sysTribeInfoChanged(107),
        updateMemberNick(108),
        sysAskJoinTribe(109),
        sysRefuseJoin(110),
        sysRefuseJoinSpam(111),
        sysRefuseAsk(112),
        joinTribeMulti(113),
        atMsgAck(114),
        syncAtMsgReadAck(115),
        withdraw(116),
        securityNotify(117),
        Oxd7(215);

        private final int value;

        WXTribeMsgType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * E.g. valueOf(118) throws, as does any number from 118 to 214.
         */
        public static WXTribeMsgType valueOf(int value) {
            for (WXTribeMsgType e : values()) {
                if (e.value == value) {
                    return e;
                }
            }
            throw new WXRuntimeException("bad WXTribeMsgType value:" + value);
        }
    }

    /**
     * Tribe operations go over the wire by name.
     */
    public enum WXTribeOperation {
        /**
         * No number and no int lookup; turning a received name back into a constant needs
         * Enum.valueOf(String), which throws IllegalArgumentException for an unknown name.
         */
        create,
        join,
        invite,
        inviteTribe,
        onInviteTribe,
        expel,
        quitTribe,
        closeTribe,
        getTribeInfo,
        getTribeList,
        getMembers,
        getMemberNick,
        updateMemberNick,
        getMySelfInfoInTribe,
        setMemberLevel,
        updateInfo,
        sendTribeMsg,
        tribeMsg,
        tribeAck,
        atReadAck,
        examAskJoinTribe,
        PCStatusNotify,
        PCOnlineStatusNotify
    }
}
