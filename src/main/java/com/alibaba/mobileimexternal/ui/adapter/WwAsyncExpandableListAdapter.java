/*
 * Lets expandable-list adapters redraw at once and put off their asynchronous load, which
 * subclasses supply, for 100 ms on a Handler tied to the creating thread's looper.
 */
package com.alibaba.mobileimexternal.ui.adapter;

import android.os.Handler;
import android.widget.BaseExpandableListAdapter;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.ui.common.IWwAsyncBaseAdapter;

public abstract class WwAsyncExpandableListAdapter extends BaseExpandableListAdapter
        implements IWwAsyncBaseAdapter {
    
    private Handler handler = new Handler();
    private Runnable loadTaskRunable = new Runnable() {
        @Override
        public void run() {
            WxLog.d("debug", "loadAsyncTask");
            WwAsyncExpandableListAdapter.this.loadAsyncTask();
        }
    };
    
    @Override
    public void notifyDataSetChangedWithAsyncLoad() {
        notifyDataSetChanged();
        // Removing the pending run before posting again debounces the calls: three calls 40 ms
        // apart lead to one load, 100 ms after the last call.
        handler.removeCallbacks(loadTaskRunable);
        handler.postDelayed(loadTaskRunable, 100);        
    }
}
