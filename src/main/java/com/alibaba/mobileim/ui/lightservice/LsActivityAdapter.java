/*
 * Feeds DataList items to a paging list and renders each one as an LsMiniActivityCard. The
 * constructor builds one image loader with its own request queue and the cache from
 * findOrCreateCache, and every card uses that loader. getView reuses the card stored on a recycled
 * row or creates a new one, converts the item with LsMiniActivityCardData.getActivityCardData, and
 * binds it. The type and page strings are passed on to each card.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.fundamental.widget.paginglistview.PagingBaseAdapter;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.actenrolllist.DataList;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.ui.model.LsMiniActivityCard;
import com.alibaba.mobileim.ui.model.LsMiniActivityCardData;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;

class LsActivityAdapter extends PagingBaseAdapter<DataList> {
    private int mType;
    private String mPage;
    private Activity mContext;
    private LayoutInflater mLocalInflater;
    private CustomImageLoader imageLoader;

    public LsActivityAdapter(Activity context, int type, String page) {
        mLocalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RequestQueue mImageQueue = Volley.newRequestQueue(IMChannel.getApplication());
        IMImageCache cache = IMImageCache.findOrCreateCache(IMChannel.getApplication(), Constants.imageRootPath);
        mContext = context;
        imageLoader = new CustomImageLoader(mImageQueue, cache);
        imageLoader.setBatchedResponseDelay(0);
        mType = type;
        mPage = page;
    }
    
    /**
     * Returns the type given to the constructor.
     */
    public int getType() {
        return mType;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent);
    }

    private View createViewFromResource(int position, View convertView, ViewGroup parent) {
        LsMiniActivityCard vo_card;
        // A recycled row must carry its LsMiniActivityCard as the view tag, because the card is
        // read back by casting getTag.
        if (convertView == null) {
            vo_card = new LsMiniActivityCard(mContext, mLocalInflater, imageLoader, mType, mPage);
        } else {
            vo_card =  (LsMiniActivityCard) convertView.getTag();
        }
        final DataList vo = getItem(position);
        LsMiniActivityCardData vo_data = LsMiniActivityCardData.getActivityCardData(vo);
        if (vo_card != null) {
            vo_card.bindData(vo_data);
            // The row returned is the card's own view; if the tag held no card, convertView is
            // returned unbound.
            convertView = vo_card.getView();
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DataList getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }
}
