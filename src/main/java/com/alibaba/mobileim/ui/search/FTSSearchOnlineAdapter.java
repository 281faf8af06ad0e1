/*
 * Builds the rows of the online search list from the SearchResultData list handed in by
 * FTSSearchOnlineActivity. The reference is stored, so the activity's refills show up after
 * notifyDataSetChanged. Each row shows the profile's userId, matched against the search keyword,
 * its avatar loaded through ContactHeadLoadHelper, and a site label with icon. The label is chosen
 * from the prefix that the activity's static map gives for the profile's appkey.
 */
package com.alibaba.mobileim.ui.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.gingko.presenter.search.SearchResultData;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;

import java.util.List;

public class FTSSearchOnlineAdapter extends WwAsyncBaseAdapter {
    private Activity mContext;
    private LayoutInflater mlayoutInflater;
    private List<SearchResultData> mSearchResultData;
    private ContactHeadLoadHelper mHelper;

    public FTSSearchOnlineAdapter(Activity context, List<SearchResultData> result) {
        mContext = context;
        mSearchResultData = result;
        mlayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The helper receives this adapter and loads avatars for it; loadAsyncTask below triggers
        // that loading.
        mHelper = new ContactHeadLoadHelper(mContext, this, 1);
    }

    @Override
    public void loadAsyncTask() {
        mHelper.loadAyncHead();
    }

    @Override
    public int getCount() {
        // A null list is treated as empty rather than failing.
        return mSearchResultData != null ? mSearchResultData.size() : 0;
    }

    @Override
    public SearchResultData getItem(int position) {
        return mSearchResultData != null ? mSearchResultData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchResultData resultData = getItem(position);
        // New rows are inflated once and tagged with a holder; recycled rows reuse the holder, so
        // both paths end in the same fill step.
        if (convertView == null) {
            convertView = mlayoutInflater.inflate(R.layout.fts_search_result_normal_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.headView = (ImageView) convertView.findViewById(R.id.head);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.middleContent = (TextView) convertView.findViewById(R.id.middle_content);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.rightText = (TextView) convertView.findViewById(R.id.right_text);
            holder.shopDesc = (ImageView) convertView.findViewById(R.id.shop_desc);
            convertView.setTag(holder);
        }
        handleSearchPeopleItem( position, convertView);
        return convertView;
    }

    private void handleSearchPeopleItem( int position, View convertView) {
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        // Recycled rows may carry another row's visibility, so the text views are reset before
        // only the needed ones are shown again.
        hideAllView(holder);
        SearchResultData resultData = getItem(position);
        YWProfileInfo info = (YWProfileInfo)resultData.getExtra();
        holder.middleContent.setVisibility(View.VISIBLE);
        // Uses the keyword stored on the result by the activity when it built the list.
        holder.middleContent.setText(resultData.matcherSearchTitle(info.userId));
        holder.headView.setVisibility(View.VISIBLE);
        mHelper.setHeadViewWithPath(holder.headView, info.icon);
        
        holder.shopDesc.setVisibility(View.GONE);
        holder.rightText.setVisibility(View.VISIBLE);
        // Despite its name, this holds the site prefix mapped from the profile's appkey. It is
        // tested as a Chinese-site id first, then as an international-site id; anything else gets
        // the Taobao label.
        String appkey = FTSSearchOnlineActivity.mPrefixMap.get(info.appkey);
        if(AccountUtils.isCnAliChnUserId(appkey)){
            holder.rightText.setText("中文站");
            Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.alibaba_icon);
            // setCompoundDrawables draws with the bounds already set on the drawable, so they are
            // fixed to its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.rightText.setCompoundDrawables(drawable, null, null, null);
        } else if(AccountUtils.isEnAliIntUserId(appkey)){
            holder.rightText.setText("国际站");
            Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.alibaba_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.rightText.setCompoundDrawables(drawable, null, null, null);
        } else {
            holder.rightText.setText("淘宝站");
            Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.taobao_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.rightText.setCompoundDrawables(drawable, null, null, null);
            holder.rightText.setCompoundDrawablePadding(18);
        }
    }

    /**
     * Leaves headView and shopDesc alone; the fill step sets those two itself.
     */
    private void hideAllView(ViewHolder holder) {
        holder.content.setVisibility(View.GONE);
        holder.middleContent.setVisibility(View.GONE);
        holder.name.setVisibility(View.GONE);
        holder.rightText.setVisibility(View.GONE);
    }

    private static class ViewHolder {
        ImageView headView;
        TextView sectionName;
        TextView name;
        TextView content;
        TextView middleContent;
        TextView rightText;
        ImageView shopDesc;
    }

}
