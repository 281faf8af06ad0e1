package com.alibaba.mobileim;

/**
 * 会话条目点击的监听，由{@link YWUIAPI#registerConversationClickListener(IYWConversationItemClickListener)}注册
 *
 * @deprecated 已废弃，注册后不再回调
 */
@Deprecated
public interface IYWConversationItemClickListener {
}
