/*
 * Holds one city in an administrative division tree: its division id, name and the districts under
 * it.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifedivision;

import java.util.ArrayList;
import java.util.List;

public class City {

    private String divisionId;
    private String name;
    /**
     * Starts as an empty list, so a new City has no districts rather than null;
     * setDistrictArrayList can replace it, including with null.
     */
    private ArrayList<District> districtArrayList = new ArrayList<District>();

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

    public ArrayList<District> getDistrictArrayList() {
        return districtArrayList;
    }

    public void setDistrictArrayList(ArrayList<District> districtArrayList) {
        this.districtArrayList = districtArrayList;
    }
}
