/*
 * Integer command words for the group client protocol, grouped by the second byte: requests use
 * 0x0D00, their responses 0x0D01 with the same low 16 bits, and server pushes 0x0D02.
 */
package com.alibaba.mobileim.channel.itf.mpcsc;

/**
 * 群客户端协议的命令字。
 *
 */
public class MpcscCmd {
	/**
	 * A response id equals its request id plus 0x00010000, e.g. 0x0D000001 + 0x00010000 =
	 * 0x0D010001.
	 */
	public final static int MPCS_REQ_CREATEROOM = 0x0D000001;
    public final static int MPCS_RSP_CREATEROOM = 0x0D010001;
    public final static int MPCS_REQ_JOINROOM = 0x0D000002;
    public final static int MPCS_RSP_JOINROOM = 0x0D010002;
    public final static int MPCS_REQ_EXITROOM = 0x0D000003;
    public final static int MPCS_RSP_EXITROOM = 0x0D010003;
    public final static int MPCS_REQ_GETROOMINFO = 0x0D000004;
    public final static int MPCS_RSP_GETROOMINFO = 0x0D010004;
    public final static int MPCS_REQ_SEND_MSG = 0x0D000005;
    public final static int MPCS_RSP_SEND_MSG = 0x0D010005;
    public final static int MPCS_REQ_OFFMSG_COUNT = 0x0D000006;
    public final static int MPCS_RSP_OFFMSG_COUNT = 0x0D010006;
    public final static int MPCS_REQ_INVITEROOM = 0x0D000007;
    public final static int MPCS_RSP_INVITEROOM = 0x0D010007;
    public final static int MPCS_REQ_ROOMIDLIST = 0x0D000008;
    public final static int MPCS_RSP_ROOMIDLIST = 0x0D010008;
    /* 服务器推送命令字 */
    public final static int MPCS_NTF_CREATEROOM = 0x0D020001;
    /**
     * Shares low bits 0x0005 with MPCS_REQ_SEND_MSG; the user-status push at 0x0101 has no
     * matching request.
     */
    public final static int MPCS_NTF_MESSAGE = 0x0D020005;
    public final static int MPCS_NTF_USERSTS = 0x0D020101;
}
