package com.alibaba.mobileim.utils;

import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;

/**
 * Wording of tribe system messages.
 */
public class TribeMessageUtil {

    /**
     * Whether the tribe is a discussion group, whose messages say "讨论组" instead of "群".
     */
    public static boolean isShowRoomMessage(YWTribe tribe) {
        return tribe != null && tribe.getTribeType() == YWTribeType.CHATTING_GROUP;
    }
}
