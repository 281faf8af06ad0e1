/*
 * Shows a generic List in a wheel as text: CharSequence elements are used as they are and all
 * others through toString(). A null list counts as empty.
 */
package com.alibaba.mobileim.fundamental.widget.wheel.adapter;

import android.content.Context;

import java.util.List;

public class ListWheelAdapter<T> extends AbstractWheelTextAdapter {
	
	// items
	private List<T> list;

	/**
	 * Constructor
	 * @param context the current context
	 * @param list the items
	 */
	public ListWheelAdapter(Context context, List<T> list) {
		super(context);
		
		this.list = list;
	}

	@Override
	public CharSequence getItemText(int index) {
		CharSequence result = null;
		// An index outside 0..size-1, or a null list, gives null text instead of throwing.
		if (list != null && 0 <= index && index < list.size()){
			T item = list.get(index);
			result =  item instanceof CharSequence ?  (CharSequence) item : item.toString();
		}
		return result;
	}

	@Override
	public int getItemsCount() {
		return list != null ? list.size() : 0;
	}

}
