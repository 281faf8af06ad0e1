/*
 * Keeps one manager per lid in a static map; each starts with its back door closed and one
 * developer operation, a DWWConfigCollection. reInit binds every operation to a conversation and
 * reset unbinds them. Nothing is saved, so state lasts only for the process.
 */
package com.alibaba.mobileim.assisttool;

import com.alibaba.mobileim.assisttool.handlers.developer.DeveloperOperation;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.utility.assisttool.DWWConfigCollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The diagnose tool of one account: whether its back door is open, and the developer operations
 * that send commands through the open conversation.
 */
public class AssistToolManager {

    /**
     * Touched only inside the synchronized getInstance; entries are never removed.
     */
    private static final Map<String, AssistToolManager> sInstances = new HashMap<String, AssistToolManager>();

    /**
     * False until openBackDoor; no method sets it back.
     */
    private boolean mBackDoorOpened;
    /**
     * The live list that getDeveloperOperations hands out, not a copy.
     */
    private final List<DeveloperOperation> mDeveloperOperations = new ArrayList<DeveloperOperation>();

    /**
     * Private, so getInstance is the only way to create one.
     */
    private AssistToolManager() {
        mDeveloperOperations.add(new DWWConfigCollection());
    }

    /**
     * Same lid, same instance; a null lid is a valid HashMap key and gets its own manager.
     */
    public static synchronized AssistToolManager getInstance(String lid) {
        AssistToolManager manager = sInstances.get(lid);
        if (manager == null) {
            manager = new AssistToolManager();
            sInstances.put(lid, manager);
        }
        return manager;
    }

    public void openBackDoor() {
        mBackDoorOpened = true;
    }

    public boolean isSupportAssistTool() {
        return mBackDoorOpened;
    }

    /**
     * Binds every developer operation to the conversation now shown.
     */
    public void reInit(YWConversation conversation) {
        // Does not call unBindConversation first; pair it with reset when the conversation
        // changes.
        for (DeveloperOperation operation : mDeveloperOperations) {
            operation.bindConversation(conversation);
        }
    }

    public void reset() {
        for (DeveloperOperation operation : mDeveloperOperations) {
            operation.unBindConversation();
        }
    }

    /**
     * Callers get the internal list, so adding or removing here changes what reInit and reset
     * reach.
     */
    public List<DeveloperOperation> getDeveloperOperations() {
        return mDeveloperOperations;
    }
}
