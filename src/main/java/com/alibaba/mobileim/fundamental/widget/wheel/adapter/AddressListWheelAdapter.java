/*
 * Supplies wheel item labels from a list of Province, City or District objects, taking each
 * element's name after a runtime type check; any other element type shows as an empty string. The
 * item count is the list size, or 0 when the list is null, so one adapter class serves all three
 * levels of an address picker.
 */
package com.alibaba.mobileim.fundamental.widget.wheel.adapter;

import android.content.Context;

import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifedivision.City;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifedivision.District;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifedivision.Province;

import java.util.List;

/**
 * Wheel adapter for provinces, cities and districts.
 */
public class AddressListWheelAdapter<T> extends AbstractWheelTextAdapter {

    private List<T> list;

    public AddressListWheelAdapter(Context context,
            List<T> list) {
        super(context);

        this.list = list;
    }

    @Override
    protected CharSequence getItemText(int index) {

        // Checks run in the order Province, City, District; a null element matches none of them
        // and falls through to the empty string.
        if (list.get(index) instanceof Province)
            return ((Province) list.get(index)).getName();
        if (list.get(index) instanceof City)
            return ((City) list.get(index)).getName();
        if (list.get(index) instanceof District)
            return ((District) list.get(index)).getName();

        return "";
    }

    @Override
    public int getItemsCount() {
        // A null list reports zero items, so the wheel shows no entries.
        return list!=null?list.size():0;
    }
}
