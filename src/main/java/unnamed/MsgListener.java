/*
 * Callback contract for one-to-one chat messages, their status updates, and plugin messages and
 * replies together with their packed plugin data.
 */
package unnamed;

import com.alibaba.mobileim.itfpack.MimscPacker.ImNtfImmessage;
import com.alibaba.mobileim.itfpack.MimscPacker.NotifyPlugin;

/**
 * 单聊消息、消息状态和插件消息
 */
public interface MsgListener {

    void onMessage(ImNtfImmessage message);

    void onMessageStatus(ImNtfImmessage message, int status);

    /**
     * @param message 运营提示里的插件消息为null
     */
    void onPluginMessage(ImNtfImmessage message, NotifyPlugin plugin);

    void onPluginReply(ImNtfImmessage message, NotifyPlugin plugin);
}
