/*
 * Enum of three states: an initial state plus success and failure outcomes.
 */
package com.alibaba.mobileim.gingko.presenter.contact.callback;

public enum CONTACTS_STATE {
    STATE_INIT,
    STATE_SUCCESS,
    STATE_FAILED,
}
