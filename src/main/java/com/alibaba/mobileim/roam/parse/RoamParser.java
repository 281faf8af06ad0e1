/*
 * Converts roam data between objects and strings through a packer and an unpacker, and compares or
 * reconciles two versions of the same data. mergeRoamDir and mergeRoamPackage follow one pattern:
 * index the local side by id, walk the server side in order while keeping local copies and
 * dropping locally deleted ones, then append local items still marked STATUS_ADD_LOCAL. Both
 * merges set matched local items to STATUS_SAVE, and the package merge also replaces the server
 * object's expression list. The two different overloads index each side by id and share diff.
 */
package com.alibaba.mobileim.roam.parse;

import com.alibaba.mobileim.expressionpkg.base.domain.model.Expression;
import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;
import com.alibaba.mobileim.roam.bean.RoamPackageList;
import com.alibaba.mobileim.roam.constant.RoamConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 漫游数据的打包、解析、合并和比较。
 * 表情包以roamId区分，表情以md5区分。
 * different返回的map中，"ADD"为to中有而from中没有的，"DELETE"为from中有而to中没有的，"UPDATE"为两边都有的（取to中的）
 */
public class RoamParser {

    public static final String ADD = "ADD";
    public static final String DELETE = "DELETE";
    public static final String UPDATE = "UPDATE";

    private final IRoamPack packer = new RoamPacker();
    private final IRoamUnPack unPacker = new RoamUnPacker();

    public String packDir(RoamPackageList packList) {
        return packer.packDir(packList);
    }

    public RoamPackageList unpackDir(String jsonData) {
        return unPacker.unpackDir(jsonData);
    }

    public String packRoamPackage(ExpressionPkg itemPack) {
        return packer.packRoamPackage(itemPack);
    }

    public ExpressionPkg unpackRoamPackage(String jsonData) {
        return unPacker.unpackRoamPackage(jsonData);
    }

    /**
     * 合并目录：以服务端顺序为准，本地删除的不再保留；本地新加的追加在后；本地已同步过而服务端没有的视为在别处删除
     */
    public RoamPackageList mergeRoamDir(RoamPackageList server, RoamPackageList local) {
        // LinkedHashMap keeps local order for the append pass; when a roamId repeats, the later
        // package replaces the earlier value.
        Map<String, ExpressionPkg> localMap = new LinkedHashMap<String, ExpressionPkg>();
        for (ExpressionPkg pkg : local.list) {
            if (pkg != null && pkg.getRoamId() != null) {
                localMap.put(pkg.getRoamId(), pkg);
            }
        }
        RoamPackageList result = new RoamPackageList();
        // Tracks the ids already in the result, so a roamId repeated on the server is kept only
        // once, at its first position.
        HashMap<String, ExpressionPkg> added = new HashMap<String, ExpressionPkg>();
        for (ExpressionPkg pkg : server.list) {
            if (pkg == null || pkg.getRoamId() == null || added.containsKey(pkg.getRoamId())) {
                continue;
            }
            ExpressionPkg localPkg = localMap.get(pkg.getRoamId());
            if (localPkg != null && localPkg.getRoamStatus() == RoamConstants.STATUS_DELETE) {
                continue;
            }
            // The local object replaces the server one and its status becomes STATUS_SAVE, so a
            // later merge no longer appends it as a local addition.
            ExpressionPkg merged = localPkg != null ? localPkg : pkg;
            if (localPkg != null) {
                localPkg.setRoamStatus(RoamConstants.STATUS_SAVE);
            }
            result.list.add(merged);
            added.put(merged.getRoamId(), merged);
        }
        // Example: server [A, B, C], local [B deleted, C, D added locally, E saved] gives [A, C,
        // D]; B is skipped as deleted, and E is dropped because it is neither on the server nor
        // STATUS_ADD_LOCAL.
        for (ExpressionPkg pkg : localMap.values()) {
            if (!added.containsKey(pkg.getRoamId()) && pkg.getRoamStatus() == RoamConstants.STATUS_ADD_LOCAL) {
                result.list.add(pkg);
                added.put(pkg.getRoamId(), pkg);
            }
        }
        return result;
    }

    /**
     * 合并表情包内的表情，规则同mergeRoamDir；结果放在服务端的表情包对象中返回，本地对象的表情列表不变
     */
    public ExpressionPkg mergeRoamPackage(ExpressionPkg server, ExpressionPkg local) {
        // When one side is missing, no merge happens and the other object is returned unchanged.
        if (server == null) {
            return local;
        }
        if (local == null) {
            return server;
        }
        Map<String, Expression> localMap = new LinkedHashMap<String, Expression>();
        for (Expression expression : local.expressionList) {
            if (expression != null && expression.getMd5() != null) {
                localMap.put(expression.getMd5(), expression);
            }
        }
        List<Expression> result = new ArrayList<Expression>();
        HashMap<String, Expression> added = new HashMap<String, Expression>();
        for (Expression expression : server.expressionList) {
            if (expression == null || expression.getMd5() == null || added.containsKey(expression.getMd5())) {
                continue;
            }
            Expression localExpression = localMap.get(expression.getMd5());
            if (localExpression != null && localExpression.getRoamStatus() == RoamConstants.STATUS_DELETE) {
                continue;
            }
            Expression merged = localExpression != null ? localExpression : expression;
            if (localExpression != null) {
                localExpression.setRoamStatus(RoamConstants.STATUS_SAVE);
            }
            result.add(merged);
            added.put(merged.getMd5(), merged);
        }
        for (Expression expression : localMap.values()) {
            if (!added.containsKey(expression.getMd5()) && expression.getRoamStatus() == RoamConstants.STATUS_ADD_LOCAL) {
                result.add(expression);
                added.put(expression.getMd5(), expression);
            }
        }
        // The server object itself is changed and returned, so anyone holding it sees the merged
        // list.
        server.expressionList = result;
        return server;
    }

    /**
     * Both lists are indexed by roamId; null entries and null ids are ignored, and for a repeated
     * id the last package is used.
     */
    public HashMap<String, List<ExpressionPkg>> different(RoamPackageList from, RoamPackageList to) {
        Map<String, ExpressionPkg> fromMap = new LinkedHashMap<String, ExpressionPkg>();
        for (ExpressionPkg pkg : from.list) {
            if (pkg != null && pkg.getRoamId() != null) {
                fromMap.put(pkg.getRoamId(), pkg);
            }
        }
        Map<String, ExpressionPkg> toMap = new LinkedHashMap<String, ExpressionPkg>();
        for (ExpressionPkg pkg : to.list) {
            if (pkg != null && pkg.getRoamId() != null) {
                toMap.put(pkg.getRoamId(), pkg);
            }
        }
        return diff(fromMap, toMap);
    }

    public HashMap<String, List<Expression>> different(ExpressionPkg from, ExpressionPkg to) {
        Map<String, Expression> fromMap = new LinkedHashMap<String, Expression>();
        // A null package counts as empty, so different(null, pkg) lists every expression of pkg
        // under ADD.
        if (from != null) {
            for (Expression expression : from.expressionList) {
                if (expression != null && expression.getMd5() != null) {
                    fromMap.put(expression.getMd5(), expression);
                }
            }
        }
        Map<String, Expression> toMap = new LinkedHashMap<String, Expression>();
        if (to != null) {
            for (Expression expression : to.expressionList) {
                if (expression != null && expression.getMd5() != null) {
                    toMap.put(expression.getMd5(), expression);
                }
            }
        }
        return diff(fromMap, toMap);
    }

    /**
     * Example: from {a, b} and to {b, c} give ADD [c], DELETE [a], UPDATE [b as found in to]. Each
     * list follows its map's insertion order, and all three keys are present even when their lists
     * are empty.
     */
    private static <T> HashMap<String, List<T>> diff(Map<String, T> fromMap, Map<String, T> toMap) {
        List<T> adds = new ArrayList<T>();
        List<T> deletes = new ArrayList<T>();
        List<T> updates = new ArrayList<T>();
        for (Map.Entry<String, T> entry : toMap.entrySet()) {
            if (fromMap.containsKey(entry.getKey())) {
                updates.add(entry.getValue());
            } else {
                adds.add(entry.getValue());
            }
        }
        for (Map.Entry<String, T> entry : fromMap.entrySet()) {
            if (!toMap.containsKey(entry.getKey())) {
                deletes.add(entry.getValue());
            }
        }
        HashMap<String, List<T>> result = new HashMap<String, List<T>>();
        result.put(ADD, adds);
        result.put(DELETE, deletes);
        result.put(UPDATE, updates);
        return result;
    }
}
