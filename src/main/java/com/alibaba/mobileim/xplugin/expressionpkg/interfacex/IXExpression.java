package com.alibaba.mobileim.xplugin.expressionpkg.interfacex;

/**
 * One expression of a package: the package it belongs to, its image and the image's type and
 * size.
 */
public interface IXExpression {
    long getPid();

    String getDynamicPath();

    String getMineType();

    int getWidth();

    int getHeight();
}
