package com.alibaba.mobileim.channel.event;

import com.alibaba.mobileim.itfpack.MimscPacker.NotifyPlugin;

/**
 * Plugin, operation and system messages (see WXType.WXPluginMsgType); returns whether it was taken.
 */
public interface IPluginCallback {

    boolean onPluginNotify(NotifyPlugin plugin, int pluginMsgType, boolean dingdong);
}
