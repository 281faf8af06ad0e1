/*
 * Group system message naming a recommender and a hint flag.
 */
package com.alibaba.mobileim.gingko.model.message;

public interface ITribeSysMessage extends ISysMessage {

    String getRecommender();
    boolean isHint();
}
