/*
 * Gives every caller the same ExpressionPkgCustomizer, which is created once with the class, so
 * the expression package screens share one set of images, colors and custom expression screen.
 */
package com.alibaba.mobileim.expressionpkg.utils;

/**
 * Holds the look of the expression package screens.
 */
public class ExpressionPkgManager {

    private static final ExpressionPkgManager sInstance = new ExpressionPkgManager();

    private final ExpressionPkgCustomizer mExpressionPkgCustomizer = new ExpressionPkgCustomizer();

    private ExpressionPkgManager() {
    }

    public static ExpressionPkgManager getInstance() {
        return sInstance;
    }

    public ExpressionPkgCustomizer getExpressionPkgCustomizer() {
        return mExpressionPkgCustomizer;
    }
}
