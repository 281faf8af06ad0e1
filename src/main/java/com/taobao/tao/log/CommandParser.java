/*
 * Abstract base for command handlers. The four-argument parserCommand records the command, its id
 * and the extras map in private fields, then returns whatever the subclass's three-argument
 * parserCommand returns.
 */
package com.taobao.tao.log;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public abstract class CommandParser {
    private Map<String,String> extras;
    private String command;
    private int commandId;


    public boolean parserCommand(String command, int commandId, JSONObject content,Map<String,String> extras){
        this.extras=extras;
        this.command=command;
        this.commandId=commandId;
    	return parserCommand(command, commandId, content);
    }

    public abstract boolean parserCommand(String command,int commandId, JSONObject content);
}
