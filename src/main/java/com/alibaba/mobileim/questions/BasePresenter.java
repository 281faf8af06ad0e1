/*
 * Marker contract for presenters, exposing one start() entry point.
 */
package com.alibaba.mobileim.questions;

/**
 *
 *  这是Presenter基接口，每一个新的presenter必须继承它
 *
 */
public interface BasePresenter {
    void start();
}
