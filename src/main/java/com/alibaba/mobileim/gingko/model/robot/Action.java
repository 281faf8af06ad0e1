/*
 * Plain data holder for one action entry: two string fields with getters, setters and chaining
 * with-setters, plus a map for extra name/value pairs that have no field of their own. Each
 * with-method sets its value and returns this same object, so calls can be strung together, e.g.
 * new Action().withActionType(a).withActionStr(b).
 */
package com.alibaba.mobileim.gingko.model.robot;

import java.util.HashMap;
import java.util.Map;

public class Action {

    private String actionType;
    private String actionStr;
    /**
     * Created empty with the object and never replaced, so getAdditionalProperties never returns
     * null; putting a name that is already present overwrites its earlier value.
     */
    private Map<java.lang.String, Object> additionalProperties = new HashMap<java.lang.String, Object>();

    /**
     * 
     * @return
     *     The actionType
     */
    public String getActionType() {
        return actionType;
    }

    /**
     * 
     * @param actionType
     *     The actionType
     */
    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public Action withActionType(String actionType) {
        this.actionType = actionType;
        return this;
    }

    /**
     * 
     * @return
     *     The actionStr
     */
    public String getActionStr() {
        return actionStr;
    }

    /**
     * 
     * @param actionStr
     *     The actionStr
     */
    public void setActionStr(String actionStr) {
        this.actionStr = actionStr;
    }

    public Action withActionStr(String actionStr) {
        this.actionStr = actionStr;
        return this;
    }

    public Map<java.lang.String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(java.lang.String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public Action withAdditionalProperty(java.lang.String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

}
