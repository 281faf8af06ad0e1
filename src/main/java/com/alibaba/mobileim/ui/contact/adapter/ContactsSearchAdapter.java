/*
 * Renders a mixed search-result list in which each item may be a Contact, WxTribe, ColShop,
 * PubContact or WxExtraInfo, and the runtime type of the item picks how its row is filled. getView
 * keeps the item on the row's head image under the R.id.name tag key, and onClick reads it back to
 * open a profile screen suited to that type. Avatar loading goes to helper objects, and
 * loadAsyncTask tells the contact helper to run the head loads it has queued. tempSB is one text
 * buffer shared by all getView calls.
 */
package com.alibaba.mobileim.ui.contact.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.gingko.model.contact.PubContact;
import com.alibaba.mobileim.gingko.model.contact.WxExtraInfo;
import com.alibaba.mobileim.gingko.model.contact.WxTribe;
import com.alibaba.mobileim.gingko.model.order.ColShop;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.ui.contact.FriendProfileActivity;
import com.alibaba.mobileim.ui.contact.RoomChatHeadLoadHelper;
import com.alibaba.mobileim.ui.contact.TribeHeadLoadHelper;
import com.alibaba.mobileim.ui.pub.PublicPlatformAccountInfoActivity;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.IMPrefsTools;

import java.util.List;

/**
 * 搜索联系人列表使用的adapter
 *
 */
public class ContactsSearchAdapter extends WwAsyncBaseAdapter implements
		View.OnClickListener {
	/**
	 * List owned by the caller and read in place; when it is null the adapter reports zero rows.
	 */
	private List<ISearchable> mContactlist;
	private LayoutInflater mlayoutInflater;
	private Activity mContext;
	/**
	 * When true, a ColShop with new goods shows its name together with the shopDesc badge;
	 * setShowShopNew changes it.
	 */
	private boolean mShowShopNew = true;

	private BitmapCache mHeadCache;
	private Bitmap mDefBitmap;
	private ContactHeadLoadHelper mHelper;
	private TribeHeadLoadHelper mTribeHeadLoadHelper;
	private RoomChatHeadLoadHelper mRoomChatHeadLoadHelper;
	/**
	 * Passed on to mHelper through setMaxVisibleCount.
	 */
	private int maxVisibleCount;
	private IWangXinAccount mAccount = null;
	/**
	 * Read once in the constructor from the "showTribeMemberNick" preference, default true, so
	 * later changes to the preference do not reach an adapter that already exists.
	 */
	private boolean needShowTribeNick;
	/**
	 * Created the first time a tribe nick is shown and emptied before each later use, so rows do
	 * not allocate a new builder each time.
	 */
	private StringBuilder tempSB;

	public ContactsSearchAdapter(Activity context,
			List<ISearchable> contactlist) {
		this.mContactlist = contactlist;
		this.mContext = context;
		mlayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAccount = WangXinApi.getInstance().getAccount();
		mHeadCache = BitmapCache
				.getInstance(1);
		mDefBitmap = BitmapCache.getDefaultHead(true);
		mHelper = new ContactHeadLoadHelper(context, this,
				1);
		mTribeHeadLoadHelper = new TribeHeadLoadHelper(context,
                1);
		mRoomChatHeadLoadHelper = new RoomChatHeadLoadHelper(context);
		needShowTribeNick = IMPrefsTools.getBooleanPrefs(
				mContext, "showTribeMemberNick", true);
	}

	@Override
	public int getCount() {
		// A null list gives 0, so the list shows nothing.
		return mContactlist != null ? mContactlist.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		// The position is not range-checked, so it must lie between 0 and size minus 1.
		return mContactlist != null ? mContactlist.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so ids change when the list is reordered.
		return arg0;
	}

	@Override
	public View getView(int position, View row, ViewGroup arg2) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as its tag, so its child views are not
		// looked up again.
		if (row == null) {
			row = mlayoutInflater
					.inflate(R.layout.contact_search_item, arg2, false);
			holder = new ViewHolder();
			holder.headView = (ImageView) row.findViewById(R.id.head);
			holder.name = (TextView) row.findViewById(R.id.name);
			holder.shopDesc = (ImageView) row.findViewById(R.id.shop_desc);
			holder.selectName = (TextView) row.findViewById(R.id.select_name);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		if (mContactlist != null) {
			ISearchable contact = mContactlist.get(position);
			// A recycled row may still show the badge or spacer of its last item; both are hidden
			// here and turned on only by the ColShop and WxExtraInfo branches.
			holder.shopDesc.setVisibility(View.GONE);
			row.findViewById(R.id.extra_space).setVisibility(View.GONE);
			// onClick reads the item back from this tag, so the tag must be set before any click
			// listener can fire.
			holder.headView.setTag(R.id.name, contact);
			if (contact != null
					&& (contact instanceof com.alibaba.mobileim.lib.model.contact.Contact)) {
				com.alibaba.mobileim.lib.model.contact.Contact tempContact = (com.alibaba.mobileim.lib.model.contact.Contact) contact;
				holder.headView.setVisibility(View.VISIBLE);
				holder.headView.setTag(R.id.head, position);
				// The default head is shown first so a recycled view does not show the last
				// contact's avatar while the helper loads this one.
				holder.headView.setImageBitmap(mDefBitmap);
				mHelper.setHeadView(holder.headView, tempContact);
				// Example: tribe nick "Tom" and short user id "tom01" give "Tom(tom01)"; when the
				// nick equals the short id, only "Tom" is shown.
				if(needShowTribeNick){
					if(!TextUtils.isEmpty(((Contact)contact).getTribeNick())){
						if(tempSB == null){
							tempSB = new StringBuilder();
						}else{
							tempSB.delete(0, tempSB.length());
						}
						if(!((Contact)contact).getTribeNick().equals(((Contact)contact).getShortUserid())){
							tempSB.append(((Contact)contact).getTribeNick()).append("(")
							.append(((Contact)contact).getShortUserid())
							.append(")");
						}else{
							tempSB.append(((Contact)contact).getTribeNick());
						}
						holder.selectName.setText(tempSB.toString());
					}else{
						holder.selectName.setText(contact.getShowName());
					}
				}else{
					holder.selectName.setText(contact.getShowName());
				}
				holder.selectName.setVisibility(View.VISIBLE);
				holder.name.setVisibility(View.GONE);
				holder.headView.setOnClickListener(this);
			} else if (contact != null
					&& (contact instanceof com.alibaba.mobileim.gingko.model.contact.WxTribe)) {
				WxTribe wxTribetmp = (WxTribe) contact;
				holder.headView.setVisibility(View.VISIBLE);
				mTribeHeadLoadHelper.setHeadView(holder.headView, wxTribetmp);
				holder.selectName.setText(contact.getShowName());
				holder.selectName.setVisibility(View.VISIBLE);
				holder.name.setVisibility(View.GONE);
				// Tribes get no profile click, and onClick also does nothing for a WxTribe.
				holder.headView.setClickable(false);
			} else if (contact != null
					&& (contact instanceof com.alibaba.mobileim.gingko.model.order.ColShop)) {
				ColShop colShop = (ColShop) contact;
				mHelper.setHeadViewWithPath(holder.headView, colShop.getIcon());
				// Both a positive new-goods count and mShowShopNew are needed for the
				// name-plus-badge layout; otherwise the shop shows like a plain contact in
				// selectName.
				if (colShop.getNewGoddsCount() > 0 && mShowShopNew) {
					holder.name.setVisibility(View.VISIBLE);
					holder.name.setText(contact.getShowName());
					holder.selectName.setVisibility(View.GONE);
					holder.shopDesc.setVisibility(View.VISIBLE);
				} else {
					holder.selectName.setVisibility(View.VISIBLE);
					holder.name.setVisibility(View.GONE);
					holder.selectName.setText(contact.getShowName());
				}
				holder.headView.setOnClickListener(this);
			} else if (contact != null
					&& (contact instanceof com.alibaba.mobileim.gingko.model.contact.PubContact)) {
				PubContact tempContact = (PubContact) contact;
				holder.headView.setVisibility(View.VISIBLE);
				holder.headView.setTag(R.id.head, position);
				holder.headView.setImageBitmap(mDefBitmap);
				mHelper.setHeadView(holder.headView, tempContact);
				holder.selectName.setText(contact.getShowName());
				holder.selectName.setVisibility(View.VISIBLE);
				holder.name.setVisibility(View.GONE);
				holder.headView.setOnClickListener(this);
			} else if (contact != null
					&& contact instanceof com.alibaba.mobileim.gingko.model.contact.WxExtraInfo) {
				// 查找联系人，群,店铺之外的选项(搜索网络)
				holder.headView.setVisibility(View.VISIBLE);
				holder.headView.setTag(R.id.head, position);
				// A fixed search icon is set first and is replaced only when the item has a
				// non-empty icon path.
				holder.headView.setImageResource(R.drawable.icon_search_avatar);
				if(!TextUtils.isEmpty(contact.getIcon())){
					mHelper.setHeadViewWithPath(holder.headView, contact.getIcon());
				}
				holder.name.setVisibility(View.GONE);
				holder.selectName.setVisibility(View.VISIBLE);
				row.findViewById(R.id.extra_space).setVisibility(View.VISIBLE);
				// With an empty show name the text becomes the prefix "网络搜索 " followed by
				// getInfo(), for example "网络搜索 abc" for info "abc".
				if(TextUtils.isEmpty(contact.getShowName())){
					holder.selectName.setText("网络搜索 " + ((WxExtraInfo) contact).getInfo());
				}else{
					holder.selectName.setText(((WxExtraInfo) contact).getShowName());
				}
			}
		}
		return row;
	}
	/**
	 * Holds the child views of one row so recycling skips repeated findViewById calls.
	 */
	private class ViewHolder {
		ImageView headView;
		TextView name;
		ImageView shopDesc;
		TextView selectName;
	}
	public int getMaxVisibleCount() {
		return maxVisibleCount;
	}

	/**
	 * Also forwarded to mHelper so the head loader knows how many rows are visible.
	 */
	public void setMaxVisibleCount(int maxVisibleCount) {
		this.maxVisibleCount = maxVisibleCount;
		mHelper.setMaxVisible(maxVisibleCount);
	}

	@Override
	public void loadAsyncTask() {
		// Only mHelper's queued loads are started here; the tribe and room-chat helpers are not
		// called.
		mHelper.loadAyncHead();
	}


	@Override
	public void onClick(View arg0) {
		// The item comes from the tag set in getView; a WxExtraInfo or any other type matches no
		// branch, so the click does nothing.
		Object object = arg0.getTag(R.id.name);
		if (object instanceof com.alibaba.mobileim.lib.model.contact.Contact) {
			com.alibaba.mobileim.lib.model.contact.Contact contact = (com.alibaba.mobileim.lib.model.contact.Contact) object;
			Intent intent = new Intent(mContext, FriendProfileActivity.class);
			intent.putExtra("name", contact.getShowName());
			intent.putExtra("userId", (contact).getId());
			intent.putExtra("iconpath", (contact).getAvatarPath());
			mContext.startActivity(intent);
		}else if(object instanceof com.alibaba.mobileim.gingko.model.contact.WxTribe){
			// 群不打开资料页
		} else if (object instanceof com.alibaba.mobileim.gingko.model.order.ColShop) {
			ColShop colShop = (ColShop) object;
			Intent intent = new Intent(mContext, FriendProfileActivity.class);
			// The profile is opened for the shop owner: the owner nick gets a prefix from
			// AccountUtils to form the userId, and the shop id and raw owner nick go as separate
			// extras.
			intent.putExtra("userId",
					AccountUtils.addCnhHupanPrefix(colShop.getOwnernick()));
			intent.putExtra("extra_shop_id", colShop.getId());
			intent.putExtra("extra_owner_name", colShop.getOwnernick());
			mContext.startActivity(intent);
		} else if (object instanceof com.alibaba.mobileim.gingko.model.contact.PubContact) {
			PubContact contact = (PubContact) object;

			Intent intent = new Intent(mContext,
					PublicPlatformAccountInfoActivity.class);
			// The PubContact itself is put in the intent rather than single fields, together with
			// a flag saying it was opened from the friends list.
			intent.putExtra(
					"public_platform_userinfo",
					contact);
			intent.putExtra(
					"from_friends",
					true);
			mContext.startActivity(intent);
		}
	}



	/**
	 * Affects only rows bound after the call; rows already shown keep their layout until they are
	 * bound again.
	 */
	public void setShowShopNew(boolean mShowShopNew) {
		this.mShowShopNew = mShowShopNew;
	}

}
