/*
 * Binds the code "im.config" to a WWConfig snapshot and passes it, with the kit given at
 * construction, to the base class's executeCommand.
 */
package com.alibaba.mobileim.utility.assisttool;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.assisttool.handlers.user.ConfigCollection;

public class UWWConfigCollection extends ConfigCollection<WWConfig> {
    private YWIMKit imKit;

    public UWWConfigCollection(YWIMKit imKit) {
        this.imKit = imKit;
    }

    @Override
    public String getOperationCode() {
        return "im.config";
    }

    @Override
    public WWConfig collectInfo() {
        return new WWConfig();
    }

    @Override
    public void executeCommand(String command) {
        // Each command builds a new WWConfig, which re-reads the preferences at that moment.
        WWConfig config = collectInfo();
        super.executeCommand(imKit, command, config);
    }
}
