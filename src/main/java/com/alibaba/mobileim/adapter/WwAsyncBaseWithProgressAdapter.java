package com.alibaba.mobileim.adapter;

import com.alibaba.mobileim.gingko.utility.imageload.IProgressUpdate;

/**
 * 带有异步解析数据数据的BaseAdapter
 */
public abstract class WwAsyncBaseWithProgressAdapter extends WwAsyncBaseAdapter implements IProgressUpdate{
	
}
