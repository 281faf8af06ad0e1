/*
 * Fills an AbsListView with two kinds of cell: a normal cell for each plugin item and a manage
 * cell for each null entry in the list. getItemViewType picks the kind from whether the entry is
 * null, and getView dispatches to the matching builder, which inflates or reuses the cell. Plugin
 * cells get a fixed height from resources, an icon set through ContactHeadLoadHelper with a
 * default bitmap, the plugin name, and an unread dot. The dot is driven by a per-account
 * preference or by the item's own new flag.
 */
package com.alibaba.mobileim.ui.plugin.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.gingko.model.plugin.IWXPluginItem;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.utility.PrefsTools;

import java.util.List;

/**
 * 插件adapter
 * 
 */
public class PluginAdapter extends WwAsyncBaseAdapter{

    
    private Activity mContext;
    private List<IWXPluginItem> mList;
    private ContactHeadLoadHelper mHelper;
    private IWangXinAccount mAccount;
    /**
     * Two view types, matching the values getItemViewType returns: 0 for plugin items and 1 for
     * null entries.
     */
    private final int mViewType=2;
    private final int mViewType_1=0;
    private final int mViewType_2=1;
    private int pluginItemHeight = 0;
    public PluginAdapter(Activity context, List<IWXPluginItem> list,IWangXinAccount account) {
        super();
        this.mContext = context;
        this.mList = list;
        this.mAccount = account;
        mHelper = new ContactHeadLoadHelper(mContext, this,
                1);
        // Read once in pixels; handlePluginItemView applies it to every plugin cell.
        pluginItemHeight = (int)context.getResources().getDimension(R.dimen.plugin_item_height);
    }
    
    
    /**
     * Only swaps the list reference; the caller must call notifyDataSetChanged for the view to
     * redraw.
     */
    public void setDateList(List<IWXPluginItem> mList) {
        this.mList = mList;
    }
    


    /**
     * @see android.widget.ListAdapter#getCount()
     */
    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    /**
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {

        return mList != null ? mList.get(position) : null;
    }

    /**
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public int getViewTypeCount() {
        return mViewType;
    }
    
    
    @Override
    public int getItemViewType(int position) {
         // A null entry selects the manage cell type, 1, and any item selects the plugin type, 0.
         return mList.get(position) == null ? mViewType_2:mViewType_1;
    }
    /**
     * @see android.widget.Adapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        if(position >= 0 && position < mList.size()) {
            int iType = getItemViewType(position);
            IWXPluginItem item  = mList.get(position);
            // The cases use the literal type values, so changing the type constants means changing
            // these cases too.
            switch (iType) {
            case 0:
                convertView = handlePluginItemView(convertView, item);
                break;
            case 1:
                convertView = handlePluginManageView(convertView, item);
                break;
            default:
                break;
            }
        }else{
            convertView = null;
        }
        
        return convertView;
    }
    
    
    private View handlePluginItemView(View view, IWXPluginItem item) {
        ViewHolder holder = null;
        if (view == null){
            view = View.inflate(mContext, R.layout.plugin_item, null);
            holder = new ViewHolder();
            holder.mPluginIcon = (ImageView)view.findViewById(R.id.plugin_icon);
            holder.mPluginName = (TextView)view
                    .findViewById(R.id.plugin_name);
            holder.mUnreadIcon = (ImageView)view
                    .findViewById(R.id.unread_icon);
            view.setTag(holder);
        }else {
            holder = (ViewHolder)view.getTag();
        }
        // The height is reapplied on every bind, also for reused cells. Layout params are created
        // when the view has none, since it was inflated without a parent.
        AbsListView.LayoutParams layParams = (AbsListView.LayoutParams)view.getLayoutParams();
        if(layParams == null){
            layParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, pluginItemHeight);
        }else{
            layParams.height = pluginItemHeight;
        }
        view.setLayoutParams(layParams);
        // The default bitmap is decoded on every bind and passed to the helper together with the
        // logo path, after any non-zero bundled logo id has been set.
        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.plugin_default);
        if(item.getPluginLogoId() != 0) {
            holder.mPluginIcon.setImageResource(item.getPluginLogoId());
        }
        mHelper.setHeadViewWithPath(holder.mPluginIcon, item.getPluginLogo(), bm);
        holder.mPluginName.setText(item.getPluginName());
        
        //是否显示未读红点：有新消息，或插件自身带红点
        boolean plugin_new_msg= PrefsTools.getBooleanPrefs(mContext, "plugin_new_msg" + mAccount.getLid()+item.getPluginId());
        boolean hasRedPoint = item.getPluginIsNew() != 0;
        if(plugin_new_msg||hasRedPoint){
            holder.mUnreadIcon.setVisibility(View.VISIBLE);
        }else{
            holder.mUnreadIcon.setVisibility(View.GONE);
        }
        
        return view;
    }
    
    private View handlePluginManageView(View view, IWXPluginItem item) {
        // The manage cell has no per-item data, so it is inflated once and returned unchanged when
        // reused; its holder is stored but not read here.
        if (view == null){
            view = View.inflate(mContext, R.layout.plugin_item_more, null);
            ViewHolder1 holder = new ViewHolder1();
            holder.mPluginManageIcon = (ImageView)view.findViewById(R.id.plugin_manage_icon);
            view.setTag(holder);
        }
        return view;
    }
    
    private class ViewHolder {
        ImageView mPluginIcon;
        TextView mPluginName;
        ImageView mUnreadIcon;
    }
    
    private class ViewHolder1 {
        ImageView mPluginManageIcon;
    }


    @Override
    public void loadAsyncTask() {
        
    }
}
