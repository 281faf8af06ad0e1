package com.alibaba.mobileim.expressionpkg.datasource.expressiondetail.remote.jdy;

import com.alibaba.mobileim.expressionpkg.base.domain.model.Expression;
import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;
import com.alibaba.mobileim.expressionpkg.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a package's detail: the first element is the package as in the list, and its
 * "emoticonItems" hold the expressions, each {"name", "desc", "preview_url", "dynamic_url"} as in
 * a package's config file. Returns null for an empty array.
 */
public class ExpressionPkgApiParser {
    private final String userId;

    public ExpressionPkgApiParser(String userId) {
        this.userId = userId;
    }

    public ExpressionPkg parse(JSONArray array) {
        JSONObject object = array.optJSONObject(0);
        ExpressionPkg pkg = ExpressionPkg.fromApiJson(object);
        if (pkg == null) {
            return null;
        }
        pkg.setUserId(userId);
        JSONArray items = object.optJSONArray("emoticonItems");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String dynamicUrl = item.optString("dynamic_url");
            Expression expression = new Expression();
            expression.setName(item.optString("name"));
            expression.setDescription(item.optString("desc"));
            expression.setPreviewPath(item.optString("preview_url"));
            expression.setDynamicPath(dynamicUrl);
            expression.setMineType(Utils.safeGetSuffix(dynamicUrl));
            expression.setMd5(Utils.safeGetMd5(dynamicUrl));
            expression.setWidth(Utils.safeGetWidth(dynamicUrl));
            expression.setHeight(Utils.safeGetHeight(dynamicUrl));
            pkg.expressionList.add(expression);
        }
        pkg.setExpressionCount(pkg.expressionList.size());
        return pkg;
    }
}
