/*
 * Pairs a name with an int, localResourceDefault. The constructor sets both and setters can
 * replace them; with no no-arg constructor, every instance starts with both supplied.
 */
package com.alibaba.mobileim.ui.model;

public class LsHobbyItem {
    private String name;
    private int localResourceDefault;
    public int getLocalResourceDefault() {
        return localResourceDefault;
    }

    public void setLocalResourceDefault(int localResourceDefault) {
        this.localResourceDefault = localResourceDefault;
    }

    public LsHobbyItem(String name,int localResourceDefault){
        this.name = name;
        this.localResourceDefault = localResourceDefault;
    }
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
