package com.alibaba.mobileim.kit.chat.widget;

public class GridViewAdapter extends android.widget.BaseAdapter {
}
