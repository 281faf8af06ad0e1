package com.alibaba.mobileim.adapter;

import unnamed.IProgressAdapter;

/**
 * 带有异步解析数据数据的BaseAdapter
 */
public abstract class WwAsyncBaseWithProgressAdapter extends WwAsyncBaseAdapter implements IProgressAdapter{
	
}
