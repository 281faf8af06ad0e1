package com.alibaba.mobileim.channel.event;

import com.alibaba.mobileim.channel.constant.WXType;

public interface ICommuStateListener {

    void onCommuTypeChange(WXType.WXCommuType type);

    default void onCommuStrengthChange(int strength) {
    }
}
