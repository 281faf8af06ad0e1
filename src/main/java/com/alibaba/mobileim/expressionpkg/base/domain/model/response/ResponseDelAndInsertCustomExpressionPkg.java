package com.alibaba.mobileim.expressionpkg.base.domain.model.response;

/**
 * 删除并重新插入自定义表情的结果
 */
public class ResponseDelAndInsertCustomExpressionPkg {
}
