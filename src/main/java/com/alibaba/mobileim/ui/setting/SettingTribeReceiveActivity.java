/*
 * Lists the user's tribes, each row showing the tribe name and the text of its current
 * message-receive setting, and opens a per-tribe screen to change that setting. onCreate requires
 * a user-context extra and then builds everything in init, where the presenter loads data,
 * supplies the list and is given the adapter. The activity and its inner adapter read the same
 * list reference, taken from the presenter once in init, so a reload shows only through changes
 * made to that same list object. A tap passes the user context, the current receive type and the
 * tribe id to the edit screen.
 */
package com.alibaba.mobileim.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.gingko.model.contact.WxTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMsgRecType;
import com.alibaba.mobileim.gingko.presenter.contact.ITribe;
import com.alibaba.mobileim.ui.tribe.SetTribeMsgRecTypeActivity;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.ui.setting.presenter.SettingTribeReceivePresenter;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.taobao.qui.component.menuitem.CoMenuNavView;

import java.util.List;

public class SettingTribeReceiveActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView listView;
	private UserContext userContext;
	private SettingTribeReceivePresenter presenter;
	private MyAdapter adapter;
	/**
	 * Assigned once in init from the presenter and then read by both the item-click handler and
	 * the adapter.
	 */
	private List<ITribe> list;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Page tracking is set up only when IMChannel.DEBUG is false.
		if (!IMChannel.DEBUG) {
			this.setNeedTBS(true);
			this.createPage("WangXin_GroupMessage");
		}
		setContentView(R.layout.setting_tribe_msg_receive);
		userContext = getIntent().getParcelableExtra("user_context");
		// A missing user context ends the activity with an exception instead of running without
		// one, because the edit screen it opens is passed the same context.
		if (userContext == null) {
			throw new WXRuntimeException("userContext is null");
		}
		this.init();
	}

	private void init() {
		setTitle(R.string.setting_tribe);
		this.setBackListener();
		presenter = new SettingTribeReceivePresenter(this);
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);

		// setEmptyView only toggles visibility and does not attach the view, so the empty view is
		// added to the list's parent by hand. It is placed below the title and starts GONE until
		// the list reports no items.
		View emptyView = View.inflate(this, R.layout.list_empty_view, null);
		emptyView.setVisibility(View.GONE);
		TextView empty_text = (TextView) emptyView
				.findViewById(R.id.empty_text);
		empty_text.setText(R.string.tribe_list_empty);
		android.widget.RelativeLayout.LayoutParams lpfaf = new android.widget.RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lpfaf.addRule(RelativeLayout.BELOW, R.id.title);
		((ViewGroup) listView.getParent()).addView(emptyView, lpfaf);
		listView.setEmptyView(emptyView);
		// loadInfo runs before getList so that the list field holds the loaded data. The adapter
		// is handed to the presenter last, after it is attached to the list view.
		presenter.loadInfo();
		list = presenter.getList();
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		presenter.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header rows are subtracted to turn the list-view position into an index into list; with
		// no headers the two are equal. Each element must be a WxTribe or the cast fails.
		WxTribe tribe = (WxTribe) list.get(position
				- listView.getHeaderViewsCount());
		Intent intent = new Intent(this, SetTribeMsgRecTypeActivity.class);
		intent.putExtra("user_context", userContext);
		intent.putExtra("tribe_msg_rec_type",
				tribe.getMsgRecType());
		intent.putExtra("tribe_id", tribe.getTribeId());
		startActivity(intent);
	}

	private class MyAdapter extends WwAsyncBaseAdapter {
		private LayoutInflater inflater = (LayoutInflater) SettingTribeReceiveActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			// A null list counts as zero rows, which makes the list view show the empty view.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list != null ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.setting_check_item,
						null);
			}
			// A position past the end of the list leaves the recycled view's old text in place
			// instead of reading out of range.
			if (position < list.size()) {
				WxTribe tribe = (WxTribe) list.get(position);
				((CoMenuNavView) convertView).setText(tribe.getTribeName());
				// The stored receive-type code is mapped to its enum so that its description can
				// be shown as the row's right-hand text.
				YWTribeMsgRecType type = YWTribeMsgRecType.getEnumType(tribe
						.getMsgRecType());
				((CoMenuNavView) convertView).setRightText(type.description);
			}
			// Divider lines depend on position: the first row draws a full-width top line, middle
			// rows an indented top line, and the last row an indented top line plus a full-width
			// bottom line. A one-row list takes the first branch, so that row has no bottom line.
			if (position == 0) {
				((CoMenuNavView) convertView).setNeedTopLine(true);
				((CoMenuNavView) convertView).setNeedBottomLine(false);
				((CoMenuNavView) convertView).needBottomLineLeftMargin(false);
				((CoMenuNavView) convertView).needTopLineLeftMargin(false);
			} else if (position == list.size() - 1) {
				((CoMenuNavView) convertView).setNeedTopLine(true);
				((CoMenuNavView) convertView).setNeedBottomLine(true);
				((CoMenuNavView) convertView).needTopLineLeftMargin(true);
				((CoMenuNavView) convertView).needBottomLineLeftMargin(false);
				
			} else {
				((CoMenuNavView) convertView).setNeedTopLine(true);
				((CoMenuNavView) convertView).setNeedBottomLine(false);
				((CoMenuNavView) convertView).needTopLineLeftMargin(true);
				((CoMenuNavView) convertView).needBottomLineLeftMargin(false);
			}
			return convertView;
		}

		@Override
		public void loadAsyncTask() {
		}
	}

	@Override
	public void onClick(View v) {
		// The rows are redrawn right after the presenter handles the header click, so a change it
		// makes to the shared list during that call shows at once.
		presenter.onHeadViewClick();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the list on every resume, so changes made in the receive-type screen show on return.
		// The presenter, adapter and empty view built in init are reused.
		presenter.loadInfo();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
