package com.alibaba.mobileim.channel.message.profilecard;

/**
 * A card message sent to a tribe; written as in a P2P chat.
 */
public class TribeProfileCardMessagePacker extends ProfileCardMessagePacker {

    public TribeProfileCardMessagePacker(IProfileCardPackerMessage msg) {
        super(msg);
    }
}
