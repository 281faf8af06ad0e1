/*
 * Lists the command IDs that the packer classes expose as CMD_ID. Requests use 0x0D00xxxx,
 * responses 0x0D01xxxx and notifications 0x0D02xxxx, so each request and its response differ only
 * in the third byte.
 */
package com.alibaba.mobileim.itfpack.MpcscPacker;

/**
 * For example, MPCS_REQ_CREATEROOM is 0x0D000001 and MPCS_RSP_CREATEROOM is 0x0D010001: only the
 * third byte changes, from 00 to 01. MPCS_NTF_MESSAGE ends in 0005 like the send-message pair, but
 * MPCS_NTF_USERSTS ends in 0101.
 */
public class MpcscCmd {
	// 请求创建会话
	static public final int MPCS_REQ_CREATEROOM = 0x0D000001;
	// 加入
	static public final int MPCS_REQ_JOINROOM = 0x0D000002;
	// 退出
	static public final int MPCS_REQ_EXITROOM = 0x0D000003;
	// 获取会话详细信息
	static public final int MPCS_REQ_GETROOMINFO = 0x0D000004;
	// 发送消息
	static public final int MPCS_REQ_SEND_MSG = 0x0D000005;
	// 获取离线消息个数
	static public final int MPCS_REQ_OFFMSG_COUNT = 0x0D000006;
	// 邀请加入
	static public final int MPCS_REQ_INVITEROOM = 0x0D000007;

	// 创建回话回调
	static public final int MPCS_RSP_CREATEROOM = 0x0D010001;
	// 加入回话回调
	static public final int MPCS_RSP_JOINROOM = 0x0D010002;
	// 退出会话回调
	static public final int MPCS_RSP_EXITROOM = 0x0D010003;
	// 获取会话详细信息回调
	static public final int MPCS_RSP_GETROOMINFO = 0x0D010004;
	// 发送消息回调
	static public final int MPCS_RSP_SEND_MSG = 0x0D010005;
	// 获取离线消息回调
	static public final int MPCS_RSP_OFFMSG_COUNT = 0x0D010006;
	// 邀请加入回调
	static public final int MPCS_RSP_INVITEROOM = 0x0D010007;

	// 主动发起创建会话
	static public final int MPCS_NTF_CREATEROOM = 0x0D020001;
	// 消息通知
	static public final int MPCS_NTF_MESSAGE = 0x0D020005;
	// 用户状态通知
	static public final int MPCS_NTF_USERSTS = 0x0D020101;

}
