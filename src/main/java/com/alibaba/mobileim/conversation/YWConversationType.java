/*
 * Conversation kinds, each paired with the integer code used to store and exchange it.
 */
package com.alibaba.mobileim.conversation;

/**
 * 会话类型
 */
public enum YWConversationType {
    unknow(-1),
    P2P(1),
    Tribe(3),
    HJTribe(8),
    SHOP(16),
    Custom(100),
    /** 列表项由应用自己画的会话 */
    CustomViewConversation(101);

    private final int value;

    YWConversationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * This overloads the built-in valueOf(String). It scans all seven constants, and an unmatched
     * code such as 2 returns unknow instead of throwing.
     */
    public static YWConversationType valueOf(int value) {
        for (YWConversationType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return unknow;
    }
}
