/*
 * Serves an array as wheel items: the count is its length, and each element's text is the element
 * itself if it is a CharSequence, else its toString.
 */
package com.alibaba.mobileim.fundamental.widget.wheel.adapter;

import android.content.Context;

/**
 * A wheel adapter over an array; each item shows as its text.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        // An index outside the array gives null text.
        if (index < 0 || index >= items.length) {
            return null;
        }
        T item = items[index];
        return item instanceof CharSequence ? (CharSequence) item : item.toString();
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
