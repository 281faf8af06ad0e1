package com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.remote.jdy;

import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the shop's package list: one {"emoticonDO": {...}, "visible": 0|1, "purchased": 0|1}
 * per package. Elements that are no object are skipped.
 */
public class ExpressionPkgListApiParser {
    private final String userId;

    public ExpressionPkgListApiParser(String userId) {
        this.userId = userId;
    }

    public List<ExpressionPkg> parse(JSONArray array) {
        List<ExpressionPkg> list = new ArrayList<ExpressionPkg>();
        for (int i = 0; i < array.length(); i++) {
            ExpressionPkg pkg = ExpressionPkg.fromApiJson(array.optJSONObject(i));
            if (pkg != null) {
                pkg.setUserId(userId);
                list.add(pkg);
            }
        }
        return list;
    }
}
