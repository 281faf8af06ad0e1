package com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.local;

import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the user's downloaded packages as stored under USER_EXPRESSION_PKGS, one object per
 * package with packageId, title, size, price, downloadUrl, logoUrl, bannerUrl and description.
 */
public class UserExpressionPkgListApiParser {
    private final String userId;

    public UserExpressionPkgListApiParser(String userId) {
        this.userId = userId;
    }

    public List<ExpressionPkg> parse(JSONArray array) {
        List<ExpressionPkg> list = new ArrayList<ExpressionPkg>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object == null) {
                continue;
            }
            ExpressionPkg pkg = new ExpressionPkg();
            ExpressionPkg.fromDBJSONObj(pkg, object);
            pkg.setUserId(userId);
            list.add(pkg);
        }
        return list;
    }
}
