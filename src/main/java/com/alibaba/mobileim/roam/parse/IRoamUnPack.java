/*
 * Parses a string back into the roam directory or one package; RoamParser forwards its two unpack
 * calls here.
 */
package com.alibaba.mobileim.roam.parse;

import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;
import com.alibaba.mobileim.roam.bean.RoamPackageList;

/**
 * 从json解析漫游数据
 */
public interface IRoamUnPack {

    RoamPackageList unpackDir(String jsonData);

    ExpressionPkg unpackRoamPackage(String jsonData);
}
