/*
 * Marker interface for a tribe-typed system conversation; it declares no members of its own.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

public interface ITribeSysConversation extends ISysConversation {

}
