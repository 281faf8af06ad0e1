/*
 * Describes one rule entry by group name, rule name, icon, url and a parameters string. All fields
 * are plain text with no checks, and each reads null until it is set.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.rule;

public class DataList {

    private String groupName;
    private String ruleName;
    private String ruleIcon;
    private String ruleUrl;
    /**
     * A single raw string; nothing here splits or decodes it into separate parameters.
     */
    private String parameters;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public String getRuleIcon() {
        return ruleIcon;
    }

    public void setRuleIcon(String ruleIcon) {
        this.ruleIcon = ruleIcon;
    }

    public String getRuleUrl() {
        return ruleUrl;
    }

    public void setRuleUrl(String ruleUrl) {
        this.ruleUrl = ruleUrl;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }
}
