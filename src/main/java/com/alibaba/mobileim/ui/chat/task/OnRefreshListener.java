/*
 * Callback interface that passes a refresh result of type T to a listener.
 */
package com.alibaba.mobileim.ui.chat.task;

public interface OnRefreshListener<T> {
    
    void onRefresh(T retObj);
    
}
