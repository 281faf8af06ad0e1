/*
 * Serializes the roam directory or one expression package; RoamParser forwards its two pack calls
 * here.
 */
package com.alibaba.mobileim.roam.parse;

import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;
import com.alibaba.mobileim.roam.bean.RoamPackageList;

/**
 * 漫游数据打包成json
 */
public interface IRoamPack {

    String packDir(RoamPackageList packList);

    String packRoamPackage(ExpressionPkg itemPack);
}
