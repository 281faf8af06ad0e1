package com.alibaba.mobileim.xplugin.expressionpkg.interfacex;

import java.util.List;

/**
 * An expression package: its id, name, logo and expressions.
 */
public interface IXExpressionPkg {
    long getPid();

    String getName();

    String getLogoUrl();

    List<IXExpression> getExpressionList();
}
