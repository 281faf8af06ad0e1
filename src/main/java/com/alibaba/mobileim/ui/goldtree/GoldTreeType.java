package com.alibaba.mobileim.ui.goldtree;

import java.io.Serializable;

/**
 * A kind of prize of the gold tree, as the server names it.
 */
public class GoldTreeType implements Serializable {

    private static final long serialVersionUID = 1L;

    private int type;
    private String name;

    public GoldTreeType() {
    }

    public GoldTreeType(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
