package com.alibaba.mobileim.assisttool.handlers.user;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.assisttool.model.BaseConfig;
import com.alibaba.mobileim.channel.util.AccountUtils;

/**
 * A user operation that collects settings and sends them to the one who asked for them.
 */
public abstract class ConfigCollection<T extends BaseConfig> extends UserOperation {

    public abstract T collectInfo();

    /**
     * command is the long id of the one who asked; the config goes back to them in their
     * conversation, when they may see it.
     */
    protected void executeCommand(YWIMKit imKit, String command, T config) {
        if (isValid(imKit, command)) {
            sendResponse(imKit.getConversationService().getConversationByUserId(AccountUtils.getShortUserID(command)), config.toJson());
        }
    }
}
