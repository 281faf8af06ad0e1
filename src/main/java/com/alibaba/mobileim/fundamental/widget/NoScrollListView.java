/*
 * Measures the list with a very large AT_MOST height instead of the height its parent offers, so
 * the list sizes itself to the full height of all its rows.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class NoScrollListView extends ListView {

    //解决ScrollView 嵌套ListView 只显示一个item

    public NoScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollListView(Context context) {
        super(context);
    }

    @Override

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /**
         * 重写该方法，达到使ListView适应ScrollView的效果
         */

        int measureSpec = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        // Shifting MAX_VALUE right by two keeps the size within the 30 bits a MeasureSpec leaves
        // beside its two mode bits; the width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, measureSpec);
    }

}
