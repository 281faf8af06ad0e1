package com.alibaba.mobileim.ui.plugin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.IPluginNotifyMessage;
import com.alibaba.mobileim.gingko.plugin.action.ActionUtils;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.utility.imageload.ImageLoaderOption;
import com.alibaba.mobileim.gingko.utility.imageload.ImageWorker;
import com.alibaba.mobileim.ui.common.imagehandler.AvatarImageHandler;
import com.alibaba.mobileim.ui.common.imagehandler.NormalImageHandler;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.Util;
import com.taobao.qui.cell.CeBubble;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 插件内新消息列表的adapter
 * 
 * 
 */
public class PluginItemAdapter extends PluginBaseAdapter {
    
    /**
     * Views of a PLUGIN_COMMON_TYPE row, built by createPluginCommonView.
     */
    static class ViewHolder {
        ImageView itemIconImageView;
        TextView itemNameTextView;
        TextView itemTitleTextView;
        TextView itemContentTextView;
        TextView itemUnReadTextView;
        TextView itemTimeTextView;
    }
    
    /**
     * Views of a LIGHT_SERVICE_TYPE row, built by createLightServiceNoticeView.
     */
    static class MultiViewHolder {
        TextView itemTitleTextView;
        ImageView activityPicView;
        ImageView itemIconImageView;
        TextView itemContentTextView;
        CeBubble itemUnReadTextView;
        TextView dateView;
    }
    
    private Context context;
    private List<IMessage> msglist;//消息列表
    private Bitmap headIcon;//默认头像
    private Bitmap defaultPluginIcon;
    private BitmapCache headCache;
    
    private String mPluginIconPath;
    private IWangXinAccount mAccount;
    private static final int PLUGIN_COMMON_TYPE = 0;
    private static final int LIGHT_SERVICE_TYPE = 1;
    private ImageWorker mImageWork;
    
    public PluginItemAdapter(Context context, List<IMessage> msglist,String PluginIconPath) {
        super();
        this.context = context;
        this.msglist = msglist;
        this.defaultPluginIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.picture_loading_default);
        
        this.headIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_default);
        headCache = BitmapCache.getInstance(1);
        mPluginIconPath = PluginIconPath;
        mAccount = WangXinApi.getInstance().getAccount();
        mImageWork = new ImageWorker(context, mAccount.getWXContext());
    }

    /**
     * @see android.widget.ListAdapter#getCount()
     */
    @Override
    public int getCount() {
        return msglist != null ? msglist.size() : 0;
    }

    /**
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return msglist != null && position >= 0 && position < msglist.size() ? msglist.get(position) : null;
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
    	// Must cover both type constants, 0 and 1, returned by getItemViewType.
    	return 2;
    }
    
    @Override
    public int getItemViewType(int position) {
    	if(msglist != null && position >= 0 && position < msglist.size()) {
	    	// The list is shown newest first: position p reads index size-1-p. With 5 messages,
	    	// position 0 reads index 4. Every entry must be an IPluginNotifyMessage.
	    	IPluginNotifyMessage message = (IPluginNotifyMessage)msglist.get(
	                msglist.size() - 1 - position);
	    	// 1001为轻服务消息
	    	if(message != null && message.getDetailContentType() == 1001) {
	    		return LIGHT_SERVICE_TYPE;
	    	}
    	}
    	// Out-of-range positions fall back to the common type.
    	return PLUGIN_COMMON_TYPE;
   }
    /**
     * @see android.widget.Adapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	int viewType = getItemViewType(position);
        
        // ListView hands back only a view created for the same view type. That is why the holder
        // casts in the handle methods match.
        if (convertView == null) {
        	switch(viewType){
        	case PLUGIN_COMMON_TYPE:
        		convertView = createPluginCommonView(parent);
        		break;
        	// Every type other than PLUGIN_COMMON_TYPE uses the light-service layout.
        	default:
        		convertView = createLightServiceNoticeView();
        		break;
        	
        	}
        }
        
        switch(viewType){
    	case PLUGIN_COMMON_TYPE:
    		handlePluginCommonView(convertView, position);
    		break;
    	default:
    		handleLightServiceNoticeView(convertView, position);
    		break;
    	}
        
        return convertView;
    }
    /**
     * 处理类型为PLUGIN_COMMON_TYPE的View
     * @param convertView
     * @param position
     */
    private void handlePluginCommonView(View convertView,int position){
    	final ViewHolder holder = (ViewHolder) convertView.getTag();
        // Without a holder or a valid index, the row is left as it was last bound.
        if (holder == null || msglist == null || position < 0 || position >= msglist.size()) {
            return;
        }

        IPluginNotifyMessage message = (IPluginNotifyMessage)msglist.get(
                msglist.size() - 1 - position);
        // LogoUrl如果是taobaocdn或alicdn，要加_120x120
        if (!TextUtils.isEmpty(message.getLogoUrl())) {
            // The '.' in the pattern is unescaped, so it matches any character. For example,
            // "x.alicdn.com/a.png" becomes "x.alicdn.com/a.png_120x120.jpg", while a URL already
            // containing "_60x60.jpg" is left unchanged.
            Pattern p = Pattern.compile("_\\d+x\\d+.jpg");
            Matcher m = p.matcher(message.getLogoUrl());
            if ((message.getLogoUrl().contains("taobaocdn") || message
                    .getLogoUrl().contains("alicdn")) && !m.find()) {
                // This writes the new URL back into the message, so later binds find the suffix
                // and do not append it again.
                message.setLogoUrl(message.getLogoUrl() + "_120x120.jpg");
            }
        }
        SetPluginItemIcon(message.getLogoUrl(),
                holder.itemIconImageView, defaultPluginIcon, 0);
        holder.itemNameTextView.setVisibility(View.GONE);
        holder.itemTitleTextView.setVisibility(View.VISIBLE);

        if (message.getDetailContentType() == 1) {
            
            holder.itemTitleTextView.setText(message.getTitle());
            SetPluginItemIcon(message.getLogoUrl(),
                    holder.itemIconImageView, defaultPluginIcon, 0);
                        
            String contentStr = message.getContent();
            if (TextUtils.isEmpty(contentStr)) {
                holder.itemContentTextView.setText("");
            } else {
                holder.itemContentTextView.setText(contentStr);
                }
        } else {
            holder.itemTitleTextView.setText(message.getTitle());
            SetPluginItemIcon(message.getLogoUrl(),
                    holder.itemIconImageView, defaultPluginIcon, 0);
            
            holder.itemContentTextView.setText(message.getContent());
        }
        if (!message.isReaded()) {
            holder.itemUnReadTextView.setVisibility(View.VISIBLE);
            holder.itemUnReadTextView.setText("\u65b0");
        } else {
            holder.itemUnReadTextView.setVisibility(View.GONE);
        }
        
        // Receive time is in seconds and is converted to milliseconds; for example, 1,700,000 s
        // becomes 1,700,000,000 ms. A zero or negative time, or no account, leaves the time blank.
        long timestamp = message.getReceiveTime();

        String time = "";
        if (timestamp > 0L && mAccount != null) {
            time = Util.getFormatTime(timestamp * 1000L, mAccount.getServerTime());            

        }
        holder.itemTimeTextView.setText(time);
    }
    /**
     * 处理类型为LIGHT_SERVICE_TYPE的View
     * @param convertView
     * @param position
     */
    private void handleLightServiceNoticeView(View convertView,int position){
    	final MultiViewHolder holder = (MultiViewHolder) convertView.getTag();
    	if(holder == null || msglist == null || position < 0 || position >= msglist.size() ) {
    		return;
    	}
    	
    	IPluginNotifyMessage message = (IPluginNotifyMessage)msglist.get(
                msglist.size() - 1 - position);
    	final LsNoticeVO vo = new LsNoticeVO();
    	// getDetailContent must be non-null. If parsing fails, the icon, title, content and
    	// activity picture keep whatever the recycled row showed before; only the unread bubble
    	// and the date are updated.
    	int code = vo.unpackData(message.getDetailContent().getBytes());
    	if(code == 0) {
    		String icon = vo.icon;
    		//修改头像地址不带http问题
    		if(!TextUtils.isEmpty(icon) && !icon.startsWith("http")) {
    			icon = "http:"+icon;
    		}
    		SetPluginItemIcon(icon, holder.itemIconImageView, BitmapFactory.decodeResource(
    				context.getResources(), R.drawable.ls_msg_default_icon), 0);
    		holder.itemContentTextView.setText(vo.content);
    		holder.itemTitleTextView.setText(vo.title);
    		// A new listener is attached on every bind, so a recycled row always acts on the
    		// notice it shows now.
    		holder.itemIconImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String action = vo.avatarAction;
					if(!TextUtils.isEmpty(action)) {
						ActionUtils.callSingleAction(IMChannel.getApplication(), action, mAccount.getWXContext());
					}
				}
			});
    		String activityIcon = vo.image;
    		//给活动图标加上http头
    		if(!TextUtils.isEmpty(activityIcon) && !activityIcon.startsWith("http")) {
    			activityIcon = "http:"+activityIcon;
    		}
    		setActivityPic(activityIcon, holder.activityPicView);
    	}
    	
    	// Light-service rows never show the unread bubble.
    	holder.itemUnReadTextView.setVisibility(View.GONE);
    	long time = message.getReceiveTime();
    	// The date uses the device's default time zone and locale, down to the second.
    	SimpleDateFormat formatter = new SimpleDateFormat(
    			"yyyy-MM-dd HH:mm:ss");
    	Date date = new Date(time * 1000L);
    	String dateString = formatter.format(date);
    	holder.dateView.setText(dateString);
    	
    }
    /**
     * 加载活动图标
     * 
     * @param url
     * @param activityPicView
     */
    private void setActivityPic(String url, ImageView activityPicView) {

        // An empty URL shows the default photo, so a recycled row cannot keep an earlier picture.
        if (!TextUtils.isEmpty(url)) {
            mImageWork.bind(
                    activityPicView,
                    url,
            		new ImageLoaderOption.Builder()
            		.setImageHandler(new NormalImageHandler(BitmapCache.getInstance(2)))
                    .setDefaultResource(R.drawable.aliwx_default_photo)
                    .build());              
        } else {
            activityPicView.setImageResource(R.drawable.aliwx_default_photo);
        }
    }
    /**
     * 创建LIGHT_SERVICE_TYPE的布局View
     * @return
     */
    private View createLightServiceNoticeView() {
    	View convertView = View.inflate(context, R.layout.ls_msg_item, null);
    	MultiViewHolder holder = new MultiViewHolder();
    	holder.activityPicView = (ImageView)convertView.findViewById(R.id.activity_pic);
        holder.itemIconImageView = (ImageView) convertView.findViewById(R.id.head);
        holder.itemTitleTextView = (TextView) convertView.findViewById(R.id.plugin_item_name);
        holder.itemContentTextView = (TextView) convertView.findViewById(R.id.content);
        holder.itemUnReadTextView = (CeBubble) convertView.findViewById(R.id.unread);
        holder.dateView = (TextView)convertView.findViewById(R.id.date);
        convertView.setTag(holder);
        return convertView;
    }
    /**
     * 创建PLUGIN_COMMON_TYPE的布局View
     * @param parent
     * @return
     */
    private View createPluginCommonView(ViewGroup parent){
    	 // Inflating against the parent with attach set to false keeps the layout params from the
    	 // XML root without adding the row to the parent.
    	 View convertView = LayoutInflater.from(context).inflate(R.layout.msg_item, parent, false);
         ViewHolder holder = new ViewHolder();
         holder.itemIconImageView = (ImageView) convertView.findViewById(R.id.head);
         holder.itemNameTextView = (TextView) convertView.findViewById(R.id.name);
         holder.itemTitleTextView = (TextView) convertView.findViewById(R.id.plugin_item_name);
         holder.itemContentTextView = (TextView) convertView.findViewById(R.id.content);
         holder.itemTimeTextView = (TextView) convertView.findViewById(R.id.time);
         holder.itemUnReadTextView = (TextView) convertView.findViewById(R.id.unread);
         convertView.setTag(holder);
         return convertView;
    }
    /**
     * 加载头像
     */
    private void SetPluginItemIcon(String path, ImageView imageView, Bitmap defaultbitmap, int cancel) {
        if (!TextUtils.isEmpty(path)) {
        	mImageWork.bind(
					imageView,
					path,
					new ImageLoaderOption.Builder()
							.setImageHandler(new AvatarImageHandler(headCache, cancel, 4))
							.setDefaultBitmap(defaultbitmap).build());
        } else {
            imageView.setImageBitmap(defaultbitmap);
        }
    }

	/**
	 * Nothing is held that needs releasing here, so the hook does nothing.
	 */
	@Override
	public void recycle() {
		
	}


	@Override
	public void refresh() {
		
	}


	

	@Override
	public void loadAsyncTask() {
		
	}
}
