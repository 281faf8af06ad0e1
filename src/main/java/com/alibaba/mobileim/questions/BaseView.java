/*
 * Generic view contract through which a view receives its presenter of type T.
 */
package com.alibaba.mobileim.questions;

/**
 * 这是View的基接口，每一个新的View 必须继承它
 */

public interface BaseView<T> {
    void setPresenter(T presenter);
}
