/*
 * Binds comment entries to list rows: each row shows a relative time, an avatar, a poster image,
 * and either a feel icon or a text title depending on the entry's type. Images load through a
 * Volley ImageLoader built in the constructor over a disk cache under the image root path. The
 * rows come from the list passed to the constructor until setDsCommentList replaces it with a copy
 * and refreshes the view. getCount, getItem and getView all read that list, and getCount and
 * getItem treat a null list as empty.
 */
package com.alibaba.mobileim.ui.corner;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.corner.DsComment;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.gingko.presenter.corner.IDeseManager;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.mobileim.utility.DiskImageCache;

import java.util.ArrayList;
import java.util.List;

public class DeseMsgListAdapter extends WwAsyncBaseAdapter implements View.OnClickListener {
    
    private List<DsComment> dsComments;
    
    private Context context;
    
    protected IWangXinAccount mWxAccount;
    
    private IDeseManager mDeseCommentMgr;
    
    private IConversationManager mConversationManager;
    
    private ImageLoader mImageLoader;
    
    /**
     * Each adapter instance creates its own request queue and image loader. The account is read
     * once here and is later used for server time in every row.
     */
    public DeseMsgListAdapter(Context con,List<DsComment> list){
        context = con;
        dsComments = list;
        mWxAccount = WangXinApi.getInstance().getAccount();
        RequestQueue mRequestQueue = Volley.newRequestQueue(IMChannel.getApplication());
        DiskImageCache imageCache = DiskImageCache.findOrCreateCache(con, Constants.newImageRootPath);
        mImageLoader = new ImageLoader(mRequestQueue, imageCache);
        // A zero batch delay delivers each decoded image as soon as it is ready instead of
        // grouping responses.
        mImageLoader.setBatchedResponseDelay(0);
        IWangXinAccount account = WangXinApi.getInstance().getAccount();
        if(account!=null){
           mConversationManager = account.getConversationManager(); 
        }
        
    }
    
    /**
     * A null list is ignored and the current rows stay. Otherwise the ArrayList is shallow-copied,
     * so later adds or removes on the caller's list do not change the rows. The DsComment objects
     * themselves are still shared.
     */
    public void setDsCommentList(ArrayList<DsComment> list){
        if(list!=null){
            dsComments = (List<DsComment>) list.clone(); 
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return dsComments==null?0:dsComments.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end return null instead of throwing; onItemClick in the list activity
        // checks the range before calling this.
        return dsComments!=null&&position<dsComments.size()?dsComments.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.dese_msg_list_item, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.dese_msg_item_title);
            holder.timeView = (TextView) convertView
                    .findViewById(R.id.dese_msg_time);
            holder.posterView = (WXNetworkImageView) convertView
                    .findViewById(R.id.dese_poster_pic);
            holder.avatarView = (WXNetworkImageView) convertView
                    .findViewById(R.id.msg_item_pic);
            holder.avatarView.setEnable(true);
            
            /**feel图片**/
            holder.feelView  = (WXNetworkImageView) convertView
                    .findViewById(R.id.dese_feel_pic);
            
            holder.feelView.setEnable(true);
            holder.posterView.setEnable(true);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Each bind first hides the feel icon and title, because a recycled row may still show
        // them from an entry of another type. The type branches below re-show the one that
        // applies, and any type other than 1 or 2 shows neither.
        if(dsComments!=null){
            DsComment comment = dsComments.get(position);
            if (comment != null) {
                holder.feelView.setVisibility(View.INVISIBLE);
                holder.titleView.setVisibility(View.INVISIBLE);
                holder.timeView.setText(Util.getFormatTimeNew(
                        comment.getLastModified(),mWxAccount.getServerTime()));
                if(comment.getAvatar()!=null && !TextUtils.isEmpty(comment.getAvatar().getIcon())){
                    String avatarUrl = comment.getAvatar().getIcon();
                    // Every whitespace character becomes %20, e.g. "a b.png" turns into
                    // "a%20b.png", so the loader receives a URL without spaces.
                    avatarUrl = avatarUrl.replaceAll("\\s", "%20");
                    holder.avatarView.setImageUrl(avatarUrl,mImageLoader);
                    holder.avatarView.setDefaultImageResId(R.drawable.head_default);
                    holder.avatarView.setErrorImageResId(R.drawable.head_default);
                }else{
                    holder.avatarView.setDefaultImageResId(R.drawable.head_default);
                    // With no avatar icon, the default drawable is set and the URL is cleared, so
                    // a recycled row is given no URL instead of keeping its previous item's
                    // avatar.
                    holder.avatarView.setImageUrl(null,mImageLoader);
                }
                
                if(comment.getType()==1){// 感想类型
                    holder.feelView.setVisibility(View.VISIBLE);
                    if(comment.getFeel()!=null && !TextUtils.isEmpty(comment.getFeel().getIcon())){
                        String feelIcon = comment.getFeel().getIcon();
                        feelIcon = feelIcon.replaceAll("\\s", "%20");
                        holder.feelView.setImageUrl(feelIcon,mImageLoader);
                        holder.feelView.setDefaultImageResId(R.drawable.aliwx_default_photo);
                        holder.feelView.setErrorImageResId(R.drawable.aliwx_fail_photo_left);
                    }
                }else if(comment.getType()==2){// 文字类型
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleView.setText(comment.getContent());
                }
                
                // Unlike the avatar and feel icons, the poster URL is passed on without whitespace
                // replacement; a missing poster clears the view's URL.
                if(!TextUtils.isEmpty(comment.getPoster())){
                    holder.posterView.setImageUrl(comment.getPoster(),mImageLoader);
                }else{
                    holder.posterView.setImageUrl(null,mImageLoader);
                }
            }
        }

        return convertView;
    }

    /**
     * Caches the five child views of an inflated row and is stored as the row's tag, so recycled
     * rows skip findViewById.
     */
    private static class ViewHolder {
        TextView titleView;

        TextView timeView;
        
        WXNetworkImageView posterView;
        
        WXNetworkImageView avatarView;
        
        WXNetworkImageView feelView;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void loadAsyncTask() {
        WxLog.d("desexq", "loadAsyncTask");
    }
}
