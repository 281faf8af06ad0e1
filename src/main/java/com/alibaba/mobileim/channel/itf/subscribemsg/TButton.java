package com.alibaba.mobileim.channel.itf.subscribemsg;

/**
 * A button of a subscribed message: its label and its action.
 */
public class TButton {

    public String mLable;
    public TAction mAction = new TAction();
}
