package com.alibaba.mobileim.channel;

public class YWEnum {

    /**
     * Where a message is shown: in the list as usual, without a bubble, as a dialog, pinned on
     * top of the chat, or above or below the input bar.
     */
    public enum MessageShowType {
        DEFAULT(0),
        WITHOUT_BUBBLE(1),
        DIALOG(2),
        CHATTOP(3),
        UNDERINPUT(4),
        UPONINPUT(5);

        private final int value;

        MessageShowType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static MessageShowType valueOf(int value) {
            for (MessageShowType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return DEFAULT;
        }
    }

    public enum SendImageResolutionType {
        BIG_IMAGE,
        ORIGINAL_IMAGE
    }

    public enum ShowImageResolutionType {
        THUMNAIL_IMAGE,
        BIG_IMAGE,
        ORIGINAL_IMAGE
    }
}
