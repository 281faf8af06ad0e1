/*
 * Declares one no-argument method, nofityMtopTokenInvalid, for implementers to receive the notice.
 */
package com.alibaba.mobileim.gingko.presenter.mtop;

/**
 * token失效回调接口,mtop产生的。
 */
public interface mtopInvalidTokenNotify
{
    void nofityMtopTokenInvalid();
}
