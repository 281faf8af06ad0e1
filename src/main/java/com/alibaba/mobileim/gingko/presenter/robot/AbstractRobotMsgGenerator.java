/*
 * Sorts robot message generators by ascending getLevel(): compareTo returns the level difference,
 * or 0 when the other object is not such a generator.
 */
package com.alibaba.mobileim.gingko.presenter.robot;

import android.support.annotation.NonNull;

public abstract class AbstractRobotMsgGenerator implements IRobotMsgGenerator, Comparable {
    @Override
    public int compareTo(@NonNull Object obj) {
        if (obj instanceof AbstractRobotMsgGenerator){
            int level = ((AbstractRobotMsgGenerator) obj).getLevel();
            return this.getLevel()-level;
        }
        return 0;
    }
}
