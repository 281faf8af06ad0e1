package com.alibaba.aliweex.adapter;

/**
 * What the user module of a Weex page hands its calls to; the app gives none.
 */
public interface IUserModuleAdapter {
}
