package com.alibaba.mobileim.channel.account;

import java.util.ArrayList;
import java.util.List;

/**
 * One kind of subscribed message the user can switch on or off; a parent (pid 0) groups its
 * children.
 */
public class SubMsgConfig {

    public Integer id;
    public int pid;
    public String title;
    public String logoUrl;
    public boolean isChild;
    public boolean isNew;
    public boolean isSubscribed;
    public boolean canUninstall;

    private final List<SubMsgConfig> childConfigList = new ArrayList<SubMsgConfig>();

    public void addChildConfig(List<SubMsgConfig> children) {
        childConfigList.addAll(children);
    }

    public List<SubMsgConfig> getChildConfigList() {
        return childConfigList;
    }

    /**
     * The titles of the subscribed children, separated by "、".
     */
    public String getSubConfigString() {
        StringBuilder sb = new StringBuilder();
        for (SubMsgConfig child : childConfigList) {
            if (child.isSubscribed && child.title != null) {
                if (sb.length() > 0) {
                    sb.append('、');
                }
                sb.append(child.title);
            }
        }
        return sb.toString();
    }
}
