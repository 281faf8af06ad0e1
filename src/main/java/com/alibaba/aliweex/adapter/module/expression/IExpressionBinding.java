/*
 * Declares the calls a page makes on the expression binding module; each binding is keyed by
 * element reference and event type, and one call disables all of them.
 */
package com.alibaba.aliweex.adapter.module.expression;

import com.taobao.weex.bridge.JSCallback;

import java.util.List;
import java.util.Map;

/**
 * The expression binding module's methods that pages call.
 */
interface IExpressionBinding {

  void enableBinding(String ref, String eventType);

  void createBinding(String ref, String eventType, String exit, List<Map<String, String>> args, JSCallback callback);

  void disableBinding(String ref, String eventType);

  void disableAll();
}
