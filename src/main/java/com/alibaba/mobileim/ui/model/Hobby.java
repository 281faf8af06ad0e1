package com.alibaba.mobileim.ui.model;

/**
 * A hobby to choose: its name and the picture that shows it.
 */
public class Hobby {

    private final String name;
    private final int localResourceDefault;

    public Hobby(String name, int localResourceDefault) {
        this.name = name;
        this.localResourceDefault = localResourceDefault;
    }

    public String getName() {
        return name;
    }

    public int getLocalResourceDefault() {
        return localResourceDefault;
    }
}
