package com.alibaba.aliweex.adapter.module.expression;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * Implementations cast result to the exact boxed type their property expects.
 */
interface IExpressionInvoker {

  /**
   * 调用对应方法来执行表达式
   * @param targetView 具体执行此次结果的View
   * @param result 表达式对应的计算结果
   */
  void invoke(@NonNull View targetView, @NonNull Object result);

}
