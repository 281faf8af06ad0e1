/*
 * Serves each item as a single-line TextView of getItemText, styled by the colour, size, gravity
 * and padding set here; subclasses supply the text and the item count. A TextView passed in for
 * reuse is restyled rather than replaced. Blank rows for positions past either end of the wheel
 * get the same text size and padding, so they stay about as tall as text rows. Style changes apply
 * to the views made afterwards.
 */
package com.alibaba.mobileim.fundamental.widget.wheel.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel adapter whose items are text rows, styled by the setters below.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected Context context;
    private int textColor = Color.BLACK;
    /**
     * In sp, as TextView.setTextSize with a bare number takes sp.
     */
    private int textSize = 16;
    private int gravity = Gravity.CENTER;
    /**
     * The four paddings are in pixels, as setPadding takes them.
     */
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /**
     * The text of the item at index.
     */
    protected abstract CharSequence getItemText(int index);

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * The text size in sp.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Out-of-range indices give null; WheelView then puts a blank view in that row.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // Only a TextView can be reused; any other view passed in is left alone.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setText(getItemText(index));
        view.setTextColor(textColor);
        view.setTextSize(textSize);
        view.setGravity(gravity);
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // Keeps each row one line of text tall.
        view.setSingleLine();
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setText("");
        view.setTextSize(textSize);
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // The same observer can be added twice; unregister removes one entry.
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }
}
