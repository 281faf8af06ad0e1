package com.alibaba.mobileim.expressionpkg.datasource.dao;

/**
 * A key and its JSON text in the ExpressionPkgUnion table.
 */
public class ExpressionPkgUnionDaoEntity {
    private final String key;
    private final String value;

    public ExpressionPkgUnionDaoEntity(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
