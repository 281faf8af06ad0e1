/*
 * Leaf of the division tree: a division id and a name, with no child list and no link back to its
 * City.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifedivision;

public class District {

    private String divisionId;
    private String name;

    public String getDivisionId() {
        return divisionId;
    }

    public void setDivisionId(String divisionId) {
        this.divisionId = divisionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
