package com.alibaba.mobileim.expressionpkg.base.domain.model.interfaces;

/**
 * The roaming fields of an expression package, as stored in the ExpressionPkgMain table.
 */
public interface IExpressionPkgMain {
    String getName();

    void setName(String name);

    String getLogoUrl();

    void setLogoUrl(String logoUrl);

    long getModifyTime();

    void setModifyTime(long modifyTime);

    int getExpressionCount();

    void setExpressionCount(int expressionCount);

    String getUserId();

    void setUserId(String userId);

    long getPid();

    void setPid(long pid);

    String getRoamId();

    void setRoamId(String roamId);

    int getRoamStatus();

    void setRoamStatus(int status);
}
