/*
 * Top of the division tree: a province's division id, name and the City objects under it, each of
 * which holds its own District list.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifedivision;

import java.util.ArrayList;
import java.util.List;

public class Province {

    private String divisionId;
    private String name;
    /**
     * Empty by default so callers can iterate a fresh Province; the setter may still swap in null.
     */
    private ArrayList<City> cityArrayList = new ArrayList<City>();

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

    public ArrayList<City> getCityArrayList() {
        return cityArrayList;
    }

    public void setCityArrayList(ArrayList<City> cityArrayList) {
        this.cityArrayList = cityArrayList;
    }
}
