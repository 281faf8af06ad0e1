package com.alibaba.mobileim.expressionpkg.base.domain.model.response;

/**
 * 全部自定义表情
 */
public class ResponseLoadAllCustomExpression {
}
