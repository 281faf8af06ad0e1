package com.alibaba.mobileim.lib.presenter.message;

/**
 * Told when a message arrives that the list keeps but does not show.
 */
public interface IMessageInvisibleListener {
    void OnInvisibleItemComing();
}
