/*
 * Backs a contact picker list in which each row is a CoDoubleLineItemView showing avatar, name,
 * signature, an alphabetic group title and, optionally, a checkbox. Section lookups for fast
 * scrolling go to a FriendsModelIndexer built over the same contact list, so updateIndexer must be
 * called after that list changes or the group titles will not line up. Online state comes from a
 * map keyed by contact lid, where 1 means online. Selection state comes from a caller-owned map
 * keyed the same way. The adapter only reads both maps and never writes to them.
 */
package com.alibaba.mobileim.ui.selectfriend.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.image.load.YWImageLoadHelper;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.taobao.qui.component.listitem.CoDoubleLineItemView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectContactsAdapter extends WwAsyncBaseAdapter  implements SectionIndexer{
	private static final String TAG = "SelectContactsAdapter";
    private List<AbstractContact> mContactlist;
    private Map<String, Boolean> checkMap;
    private Context mContext;
    private boolean checked;
    private ContactHeadParser mHelper;
    private FriendsModelIndexer shortNameIndexer;
    private YWIMKit ywimKit;
    /**
     * Replaced by the caller's map in the constructor; getView calls size() on it for every row,
     * so the map passed in must not be null.
     */
    private HashMap<String,Integer>  mContactOnlineStatus = new HashMap<String,Integer>();

    public SelectContactsAdapter(Activity context, List<AbstractContact> contactlist, Map<String, Boolean> checkMap,
                                 boolean checked, YWIMKit ywimKit,HashMap<String,Integer>  contactOnlineStatus) {
        mContactlist = contactlist;
        this.checkMap = checkMap;
        this.checked = checked;
        shortNameIndexer = new FriendsModelIndexer(contactlist);
        this.ywimKit = ywimKit;
        // The parser receives this adapter and the kit's user context; getView later hands it each
        // IWxContact through addForceUpdate.
        mHelper = new ContactHeadParser(context, this,this.ywimKit.getUserContext());
        this.mContactOnlineStatus = contactOnlineStatus;
        this.mContext = context;
    }

    /**
     * 通知指示器更新索引数据
     */
    public void updateIndexer(){
        shortNameIndexer.updateIndexer();
    }

    @Override
	public int getPositionForSection(int section) {
        return shortNameIndexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return shortNameIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return shortNameIndexer.getSections();
	}

    /**
     * 根据指定字符获取该字符对应联系人所在索引
     * @param  alpha
     */
    public int getSectionForAlpha(String alpha){
        return shortNameIndexer.getSectionForItem(alpha);
    }

    @Override
    public int getCount() {
        // A null list yields an empty list view instead of an exception.
        return mContactlist != null ? mContactlist.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Only a null list is guarded; a position outside the list still throws from List.get.
        return mContactlist != null ? mContactlist.get(position) : null;
    }

	@Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list is reordered.
        return position;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CoDoubleLineItemView coDoubleLineItemView;
        // Recycled views are cast directly, which holds only because this adapter creates no row
        // type other than CoDoubleLineItemView.
        if (convertView != null) {
            coDoubleLineItemView = (CoDoubleLineItemView) convertView;
        } else {
            coDoubleLineItemView= new CoDoubleLineItemView(mContext);
            coDoubleLineItemView.showDividerMargin(true);
          convertView = coDoubleLineItemView;
        }
        WxLog.i(TAG, "getView: "+mContactOnlineStatus.size());
        if(mContactlist != null){
        	 final IContact contact = (IContact) mContactlist.get(position);
        	if(contact != null){
        		String name = contact.getShowName();
        		
        		// A contact counts as online only if the map holds exactly 1 for its lid; a
        		// missing entry or any other value such as 0 means offline.
        		boolean isOnline = mContactOnlineStatus.get(contact.getLid())!=null && mContactOnlineStatus.get(contact.getLid()) == 1;

        			// The online flag goes to the image helper along with the avatar path.
        			new YWImageLoadHelper(mContext, coDoubleLineItemView.getHeadImageView()).setImageUrl(contact.getAvatarPath(), isOnline);

        		if (contact instanceof IWxContact){
        			mHelper.addForceUpdate((IWxContact)contact);
				}
        		
        		// A group title appears only on the first row of its section. For example, if
        		// section "B" starts at position 5, row 5 shows "B" and rows 6 onward hide the
        		// title. The else branch is needed because a recycled row may still show an old
        		// title.
        		int section = getSectionForPosition(position);
                if(getPositionForSection(section) == position){
                	coDoubleLineItemView.setGroupTitle((String)(shortNameIndexer.getSections()[section]));
                }else{
                	coDoubleLineItemView.mGroupTitleView.setVisibility(View.GONE);
                }
                coDoubleLineItemView.setTitleText(name);

                // A null or empty signature hides the second text line.
                if (!TextUtils.isEmpty(contact.getSignatures())) {
                    coDoubleLineItemView.setContentText(contact.getSignatures());
                } else {
                    coDoubleLineItemView.mContentTextView.setVisibility(View.GONE);
                }
        		
        		
        		// In checking mode each row's box is set explicitly, both to true and to false. A
        		// recycled row could otherwise keep the previous contact's check. A lid missing
        		// from checkMap counts as unchecked.
        		if(checked){
        			coDoubleLineItemView.showCheckBox(true);
        			if(checkMap.get(contact.getLid()) != null  && checkMap.get(contact.getLid())){
                        coDoubleLineItemView.mCheckBox.setChecked(true);
                    }else{
                        coDoubleLineItemView.mCheckBox.setChecked(false);
                    }
        		} else{
        			coDoubleLineItemView.showCheckBox(false);
        		}
        	}
        }
        return convertView;
    }

    @Override
    public void loadAsyncTask() {
    }

    private class ViewHolder {
        TextView title;
        TextView name;
        TextView selfDesc;
        TextView nameInSelect;
        CheckBox selectBox;
        WXNetworkImageView headView;
    }
}
