package com.alibaba.aliweex.adapter;

/**
 * What the share module of a Weex page hands its calls to; the app gives none.
 */
public interface IShareModuleAdapter {
}
