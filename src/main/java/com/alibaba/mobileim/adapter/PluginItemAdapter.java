package com.alibaba.mobileim.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.PluginSecondPageActivity;
import com.alibaba.mobileim.R;

import java.util.LinkedHashSet;
import java.util.List;

import unnamed.AccountManager;
import unnamed.AsyncImageLoader;
import com.alibaba.mobileim.utility.BitmapCache;
import unnamed.BitmapUtils;
import unnamed.PluginItemHolder;
import unnamed.PluginMessage;

/**
 * 插件的列表项 跟message 一样 这就是简单的列表实现 可根据需求重写
 */
public class PluginItemAdapter extends PluginBaseAdapter {

	private Context context;
	private List msglist = null;
	private Bitmap defaultPluginIcon;
	private LinkedHashSet<String> headSet;
	private BitmapCache headCache;
	private String mPluginIconPath;

	/**
	 * iconPath is the plugin's default icon path. Messages without an icon of their own use it.
	 */
	public PluginItemAdapter(Context context, List msglist, String iconPath) {
		this.context = context;
		this.msglist = msglist;
		Bitmap temp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.plugin_defaulticon);
		defaultPluginIcon = BitmapUtils.roundBitmap(temp, (float) (temp.getWidth() / 2));
		temp.recycle();
		headSet = new LinkedHashSet<String>();
		headCache = BitmapCache.getInstance(4);
		mPluginIconPath = iconPath;
	}

	@Override
	public void loadAsyncTask() {
		// The load limit comes from PluginSecondPageActivity.Max_visible_item_count rather than
		// from this adapter.
		AsyncImageLoader.loadHeads(headSet, PluginItemAdapter.this,
				context, headCache, 2,
				PluginSecondPageActivity.Max_visible_item_count);
	}

	@Override
	public int getCount() {
		return msglist != null ? msglist.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return (msglist != null && position >= 0 && position < msglist.size()) ? msglist
				.get(position) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		PluginItemHolder holder = null;
		if (view == null) {
			view = View.inflate(context, R.layout.message_item, null);
			// The row is inflated without a parent, so its height is set explicitly from
			// message_item_height. Otherwise the list would size it with default parameters.
			AbsListView.LayoutParams itemLayoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, context.getResources()
							.getDimensionPixelSize(R.dimen.message_item_height));
			view.setLayoutParams(itemLayoutParams);
			holder = new PluginItemHolder();
			holder.head = (ImageView) view.findViewById(R.id.head);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.content = (TextView) view.findViewById(R.id.content);
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.unread = (TextView) view.findViewById(R.id.unread);
			view.setTag(holder);
		} else {
			holder = (PluginItemHolder) convertView.getTag();
		}

		// Returns null for a missing holder or list, or for a position outside the list.
		if (holder == null || msglist == null || position < 0 || position >= msglist.size())
			return null;

		PluginMessage m = (PluginMessage) msglist.get(position);// 根据position获取相对应的Item

		// 没有图标时使用插件默认图标路径
		if (TextUtils.isEmpty(m.getIcon())) {
			// The fallback is written into the message itself, so later calls see the plugin path
			// as its icon.
			m.setIcon(mPluginIconPath);
		}
		SetPluginItemIcon(m.getIcon(), holder.head);
		holder.name.setText(m.getName());
		// For content type 1, empty content is shown as an empty string.
		if(m.getContentType() == 1){
			String icon = m.getContent();
			if(TextUtils.isEmpty(icon)){
				holder.content.setText("");
			}else{
				holder.content.setText(icon);
			}	
		}else{
			holder.content.setText(m.getContent());
		}
		// A count of zero shows the badge with "1"; any other count hides it.
		if (m.getUnreadCount() == 0) {
			holder.unread.setVisibility(View.VISIBLE);
			holder.unread.setText("1");
		} else {
			holder.unread.setVisibility(View.GONE);
		}
		long msec = m.getTime();
		String time = "";
		// The time is stored in seconds and multiplied by 1000 for milliseconds; for example,
		// 1,500,000,000 s becomes 1,500,000,000,000 ms. Zero or negative shows no time.
		if(msec > 0){
			time = AccountManager.formatTime(msec * 1000);
		}
		holder.time.setText(time);

		return view;
	}

	/**
	 * 从缓存设置插件图标，未命中时显示默认图标并记录待加载的地址
	 * 
	 * @param sUrl
	 * @param img
	 */
	private void SetPluginItemIcon(String sUrl, ImageView img) {

		Bitmap icon = headCache.get(sUrl);
		if (icon != null) {
			img.setImageBitmap(icon);
		} else {
			// An empty URL is not queued, so that row keeps the default icon.
			if (!TextUtils.isEmpty(sUrl)) {
				headSet.add(sUrl);
			} 
			img.setImageBitmap(defaultPluginIcon);
		}
	}

	@Override
	public void refresh() {
	}

	@Override
	public void recyle() {

	}
}
