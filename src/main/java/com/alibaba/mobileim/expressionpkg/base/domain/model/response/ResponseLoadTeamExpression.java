package com.alibaba.mobileim.expressionpkg.base.domain.model.response;

/**
 * 团队表情
 */
public class ResponseLoadTeamExpression {
}
