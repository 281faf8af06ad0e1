/*
 * Single-method command interface whose doAction takes no argument and returns nothing.
 */
package com.alibaba.mobileim.gingko.presenter.message;

public interface CloudRequestAction {
    void doAction();
}
