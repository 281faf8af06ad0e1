/*
 * Keeps one process-wide in-memory index from expression package name to the addresses of that
 * package's expressions, built from the package data given to init. Each address is the
 * expression's dynamic path with suffix, width and height query parameters added. All public
 * methods synchronize on the single instance, so a lookup sees either the old index or the fully
 * rebuilt one.
 */
package com.alibaba.mobileim.kit.gifseach.presenter;

import android.text.TextUtils;

import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpression;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPkg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 本地表情包里按关键词（表情包名）找表情，不联网。结果地址带上suffix、width、height参数，供发送时使用
 */
public class LocalGifSearchManager {

    private static final LocalGifSearchManager sInstance = new LocalGifSearchManager();

    /**
     * Insertion-ordered sets keep expressions in package order and drop duplicate addresses.
     */
    private final Map<String, Set<String>> mIndex = new HashMap<String, Set<String>>();

    public static LocalGifSearchManager getInstance() {
        return sInstance;
    }

    /**
     * Replaces the whole index, and null leaves it empty. Packages without a name or an expression
     * list, and packages whose expressions all lack a dynamic path, get no entry. A later package
     * with the same name replaces an earlier one.
     */
    public synchronized void init(String userId, ArrayList<IXExpressionPkg> pkgs) {
        mIndex.clear();
        if (pkgs == null) {
            return;
        }
        for (IXExpressionPkg pkg : pkgs) {
            List<IXExpression> expressions = pkg.getExpressionList();
            if (TextUtils.isEmpty(pkg.getName()) || expressions == null) {
                continue;
            }
            Set<String> urls = new LinkedHashSet<String>();
            for (IXExpression expression : expressions) {
                if (!TextUtils.isEmpty(expression.getDynamicPath())) {
                    urls.add(toUrl(expression));
                }
            }
            if (!urls.isEmpty()) {
                mIndex.put(pkg.getName(), urls);
            }
        }
    }

    private static String toUrl(IXExpression expression) {
        String path = expression.getDynamicPath();
        // Removes "image/" from the MIME type, so "image/gif" gives "gif"; a null type gives an
        // empty suffix.
        String suffix = expression.getMineType() == null ? "" : expression.getMineType().replace("image/", "");
        // For example, path "x.gif" at 100 by 80 becomes "x.gif?suffix=gif&width=100&height=80". A
        // path that already holds "?" gets "&" instead.
        return path + (path.contains("?") ? "&" : "?") + "suffix=" + suffix + "&width=" + expression.getWidth()
                + "&height=" + expression.getHeight();
    }

    public synchronized Set<String> getLocalGif(String keyword) {
        Set<String> urls = mIndex.get(keyword);
        // Returns a new set, so callers can change it without touching the index. Unknown keywords
        // give an empty set, never null.
        return urls == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(urls);
    }

    /**
     * @return 命中的第一个表情地址，没有时为null
     */
    public synchronized String searchLocalGif(String keyword) {
        Set<String> urls = mIndex.get(keyword);
        // Returns the first address in insertion order.
        return urls == null || urls.isEmpty() ? null : urls.iterator().next();
    }
}
