package com.alibaba.mobileim.channel.itf.subscribemsg;

import java.util.ArrayList;
import java.util.List;

/**
 * What a tap does: the commands (URLs) to run in order.
 */
public class TAction {

    public List<String> mCommands = new ArrayList<String>();
}
