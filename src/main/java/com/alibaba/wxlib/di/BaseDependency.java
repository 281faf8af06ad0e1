package com.alibaba.wxlib.di;

/**
 * Something a host app plugs into the SDK (see DependencyObjectInitUtil).
 */
public interface BaseDependency {
}
