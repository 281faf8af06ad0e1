/*
 * Backs a list of full-text search results, where each SearchResultData's type picks one of four
 * row layouts: normal result, section header, "more" row or bought-item row. Normal rows are drawn
 * by the runtime type of the item's searchable (contact, tribe, room chat, shop, public account).
 * When there is no searchable, the row shows a message match, resolving the sender or tribe from
 * the conversation id. Avatars go through the head-load helpers, and loadAsyncTask and
 * setMaxVisibleCount drive the contact helper. Clicking a head reads the searchable stored on the
 * head view's tag and opens the matching profile screen.
 */
package com.alibaba.mobileim.ui.search;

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
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.gingko.model.contact.PubContact;
import com.alibaba.mobileim.gingko.model.contact.WxTribe;
import com.alibaba.mobileim.gingko.model.order.ColShop;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IRoomChatInfo;
import com.alibaba.mobileim.gingko.presenter.search.SearchResultData;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.ui.contact.FriendProfileActivity;
import com.alibaba.mobileim.ui.contact.RoomChatHeadLoadHelper;
import com.alibaba.mobileim.ui.contact.ShopProfileActivity;
import com.alibaba.mobileim.ui.contact.TribeHeadLoadHelper;
import com.alibaba.mobileim.ui.pub.PublicPlatformAccountInfoActivity;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.IMPrefsTools;

import java.util.List;

public class FTSSearchAdapter extends WwAsyncBaseAdapter implements
        View.OnClickListener {

    private Activity mContext;
    /**
     * Placeholder head set on a row before its avatar loads, so a recycled row does not keep
     * showing the previous item's picture.
     */
    private Bitmap mDefBitmap;
    private List<SearchResultData> mSearchResultData;
    private LayoutInflater mlayoutInflater;
    private BitmapCache mHeadCache;
    /**
     * Kept here and also pushed into mHelper by setMaxVisibleCount.
     */
    private int maxVisibleCount;
    private ContactHeadLoadHelper mHelper;
    private TribeHeadLoadHelper mTribeHeadLoadHelper;
    private RoomChatHeadLoadHelper mRoomChatHeadLoadHelper;
    private boolean mShowShopNew = true;
    /**
     * Read once in the constructor, so a change to the preference made later is not seen by this
     * adapter.
     */
    private boolean needShowTribeNick;
    /**
     * Reused buffer for building the tribe-nick label, created on first use and cleared before
     * each use instead of being allocated per row.
     */
    private StringBuilder tempSB;
    private IWangXinAccount mAccount;

    public FTSSearchAdapter(Activity context,
                            List<SearchResultData> searchResultData, IWangXinAccount account) {
        mSearchResultData = searchResultData;
        mContext = context;
        mlayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHeadCache = BitmapCache.getInstance(1);
        mDefBitmap = BitmapCache.getDefaultHead(true);
        // The contact helper receives this adapter as well as the context, and it also loads shop
        // icons from a path in handleNormalView.
        mHelper = new ContactHeadLoadHelper(mContext, this, 1);
        mTribeHeadLoadHelper = new TribeHeadLoadHelper(mContext, 1);
        mRoomChatHeadLoadHelper = new RoomChatHeadLoadHelper(mContext);
        // The preference defaults to true when it has never been set.
        needShowTribeNick = IMPrefsTools.getBooleanPrefs(mContext, "showTribeMemberNick", true);
        mAccount = account;
    }

    @Override
    public int getCount() {
        // A null result list is treated as an empty list, giving zero rows.
        return mSearchResultData != null ? mSearchResultData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mSearchResultData != null ? mSearchResultData.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list changes.
        return position;
    }

    /**
     * These four values must stay in the range 0 to getViewTypeCount() - 1, since the list view
     * uses them as indexes for its recycled-view pools.
     */
    private static final int ITEM_TYPE_NORMAL = 0;
    private static final int ITEM_TYPE_SECTION = 1;
    private static final int ITEM_TYPE_MORE = 2;
    private static final int ITEM_TYPE_SEARCH_BOUGHT_ITEM = 3;

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside the list are left to the base adapter rather than read from the list.
        if (position < 0 || position >= mSearchResultData.size()) { // 越界的position
            return super.getItemViewType(position);
        }

        // Raw type values map to layouts: 32 gives the more row, 16 a section header, 64 a bought
        // item, and any other value a normal row.
        int type = mSearchResultData.get(position).getType();
        if (type == 32) {
            return ITEM_TYPE_MORE;
        }
        if (type == 16) {
            return ITEM_TYPE_SECTION;
        }
        if (type == 64) {
            return ITEM_TYPE_SEARCH_BOUGHT_ITEM;
        }
        return ITEM_TYPE_NORMAL;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemType = getItemViewType(position);
        // New views are inflated only when nothing is recycled, and the list view hands back only
        // views of the same item type. Each holder therefore fills only the fields its own layout
        // has, and the others stay null.
        if (convertView == null) {
            if (itemType == ITEM_TYPE_NORMAL) {
                convertView = mlayoutInflater.inflate(
                        R.layout.fts_search_result_normal_item, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.headView = (ImageView) convertView
                        .findViewById(R.id.head);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.shopDesc = (ImageView) convertView
                        .findViewById(R.id.shop_desc);
                holder.middleContent = (TextView) convertView
                        .findViewById(R.id.middle_content);
                holder.content = (TextView) convertView
                        .findViewById(R.id.content);
                convertView.setTag(holder);
            } else if (itemType == ITEM_TYPE_SECTION) {
                convertView = mlayoutInflater.inflate(
                        R.layout.fts_search_result_section_item, parent, false);
                ViewHolder holder = new ViewHolder();
                // Section and more rows share the sectionName field, but each points it at its own
                // title view.
                holder.sectionName = (TextView) convertView
                        .findViewById(R.id.section_title);
                convertView.setTag(holder);

            } else if (itemType == ITEM_TYPE_MORE) {
                convertView = mlayoutInflater.inflate(
                        R.layout.fts_search_result_more_item, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.sectionName = (TextView) convertView
                        .findViewById(R.id.more_title);
                convertView.setTag(holder);
            } else if (itemType == ITEM_TYPE_SEARCH_BOUGHT_ITEM) {
                convertView = mlayoutInflater.inflate(
                        R.layout.fts_search_result_bought_item, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.middleContent = (TextView) convertView
                        .findViewById(R.id.middle_content);
                convertView.setTag(holder);
            }
        }

        // Binding runs for new and recycled views alike, so every handler must reset all state it
        // touches.
        if (itemType == ITEM_TYPE_NORMAL) {
            handleNormalView(position, convertView);
        } else if (itemType == ITEM_TYPE_SECTION) {
            handleSectionView(position, convertView);
        } else if (itemType == ITEM_TYPE_MORE) {
            handleMoreView(position, convertView);
        } else if (itemType == ITEM_TYPE_SEARCH_BOUGHT_ITEM) {
            handleBoughtItemView(position, convertView);
        }
        return convertView;
    }

    private void handleNormalView(int position, View contentView) {
        // Rows are recycled, so every optional view is hidden first and each branch below shows
        // only what its item uses.
        ViewHolder holder = (ViewHolder) contentView.getTag();
        holder.shopDesc.setVisibility(View.GONE);
        holder.content.setVisibility(View.GONE);
        holder.middleContent.setVisibility(View.GONE);
        holder.name.setVisibility(View.GONE);
        SearchResultData data = mSearchResultData.get(position);

        ISearchable searchable = data.getSearchable();

        // The searchable is stored even when null, so onClick on a recycled head never sees the
        // item the row showed before.
        holder.headView.setTag(R.id.name, searchable);
        if ((searchable != null) && (searchable instanceof Contact)) {
            final Contact contact = (Contact) searchable;

            holder.headView.setVisibility(View.VISIBLE);
            // The row position is stored under a second tag key next to the searchable, before the
            // helper is given the view.
            holder.headView.setTag(R.id.head, position);
            holder.headView.setImageBitmap(mDefBitmap);
            mHelper.setHeadView(holder.headView, contact);

            if (needShowTribeNick) {
                if (!TextUtils.isEmpty(((Contact) searchable).getTribeNick())) {
                    if (tempSB == null) {
                        tempSB = new StringBuilder();
                    } else {
                        tempSB.delete(0, tempSB.length());
                    }
                    // Example: nick "Bob" with short id "bob1" gives "Bob(bob1)", while a nick
                    // equal to the short id is shown alone. This label is set as a plain string,
                    // unlike the show-name paths that go through matcherSearchTitle.
                    if (!((Contact) searchable).getTribeNick().equals(((Contact) searchable).getShortUserid())) {
                        tempSB.append(((Contact) searchable).getTribeNick());
                        tempSB.append("(").append(((Contact) searchable).getShortUserid()).append(")");
                    } else {
                        tempSB.append(((Contact) searchable).getTribeNick());
                    }
                    holder.middleContent.setText(tempSB.toString());
                } else {
                    holder.middleContent.setText(data.matcherSearchTitle(searchable.getShowName()));
                }
            } else {
                holder.middleContent.setText(data.matcherSearchTitle(searchable.getShowName()));
            }
            holder.middleContent.setVisibility(View.VISIBLE);
            holder.name.setVisibility(View.GONE);
            // Setting the listener also makes the head clickable again after a tribe or room row
            // on this view turned that off.
            holder.headView.setOnClickListener(this);
        } else if ((searchable != null) && (searchable instanceof WxTribe)) { // 群
            final WxTribe tribe = (WxTribe) searchable;
            holder.headView.setVisibility(View.VISIBLE);
            mTribeHeadLoadHelper.setHeadView(holder.headView, tribe);
            holder.middleContent.setText(data.matcherSearchTitle(searchable.getShowName()));
            holder.middleContent.setVisibility(View.VISIBLE);
            holder.name.setVisibility(View.GONE);
            // The head may still carry this adapter as its listener from an earlier contact or
            // shop row; turning clicking off keeps taps from reaching onClick.
            holder.headView.setClickable(false);
        } else if ((searchable != null)
                && (searchable instanceof IRoomChatInfo)) {
            final IRoomChatInfo room = (IRoomChatInfo) searchable;
            if (room != null) {
                String name = room.getRoomChatName();
                // A room with an empty name falls back to showing its id, and every room uses the
                // same fixed icon.
                if (TextUtils.isEmpty(name)) {
                    name = room.getRoomChatID();
                }
                holder.middleContent.setText(name);
                holder.middleContent.setVisibility(View.VISIBLE);
                holder.name.setVisibility(View.GONE);
                holder.headView.setVisibility(View.VISIBLE);
                holder.headView.setImageResource(R.drawable.lxr_icon_discussion_group);
            }
            holder.headView.setClickable(false);
        } else if ((searchable != null) && (searchable instanceof ColShop)) { // 店铺
            final ColShop shop = (ColShop) searchable;
            holder.headView.setVisibility(View.VISIBLE);
            mHelper.setHeadViewWithPath(holder.headView, shop.getIcon());
            // The bold name line with the shop indicator is used only when the shop reports new
            // goods and the mShowShopNew flag is on. Otherwise the name goes on the middle line,
            // like the other types.
            if (shop.getNewGoddsCount() > 0
                    && mShowShopNew) {
                holder.name.setVisibility(View.VISIBLE);
                holder.name.setText(data
                        .matcherSearchTitle(shop.getShowName()));
                holder.middleContent.setVisibility(View.GONE);
                holder.shopDesc.setVisibility(View.VISIBLE);
            } else {
                holder.middleContent.setVisibility(View.VISIBLE);
                holder.name.setVisibility(View.GONE);
                holder.middleContent.setText(data.matcherSearchTitle(shop.getShowName()));
            }
            holder.headView.setOnClickListener(this);
        } else if ((searchable != null) && (searchable instanceof PubContact)) {
            final PubContact contact = (PubContact) searchable;

            holder.headView.setVisibility(View.VISIBLE);
            holder.headView.setTag(R.id.head, position);
            holder.headView.setImageBitmap(mDefBitmap);
            mHelper.setHeadView(holder.headView, contact);
			// The public account name is set without matcherSearchTitle, unlike the contact path.
			holder.middleContent.setText(searchable.getShowName());
            holder.middleContent.setVisibility(View.VISIBLE);
            holder.name.setVisibility(View.GONE);
            holder.headView.setOnClickListener(this);

        } else {
            // With no searchable, the row is a message match: the head stays hidden unless the
            // conversation resolves to a known tribe or contact.
            String conversationId = data.getConversationId();
            holder.headView.setVisibility(View.GONE);
            // A tribe conversation id is "tribe" followed by the numeric group id; for example
            // "tribe12345" looks up group 12345.
            if (conversationId.startsWith("tribe")) {
                try {
                    long groupId =
                            Long.valueOf(conversationId
                                    .substring("tribe".length()));
                    WxTribe moreTribe = ((WxTribe) mAccount.getTribeManager().getSingleTribe(groupId));
                    if (moreTribe != null) {
                        holder.headView.setVisibility(View.VISIBLE);
                        mTribeHeadLoadHelper.setHeadView(holder.headView, moreTribe);
                        holder.headView.setClickable(false);
                        holder.name.setText(moreTribe.getShowName());
                        holder.name.setVisibility(View.VISIBLE);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                // Any id without the tribe prefix is looked up as a contact, and a miss leaves
                // only the matched text.
                AbstractContact contact =
                		mAccount.getContactManager()
                                .getContact(data.getConversationId());
                if (contact != null) {
                    holder.headView.setVisibility(View.VISIBLE);
                    // 异步加载头像
                    holder.headView.setImageBitmap(mDefBitmap);
                    mHelper.setHeadView(holder.headView, contact);
                    holder.name.setText(contact.getShowName());
                    holder.name.setVisibility(View.VISIBLE);
                }
            }
            // 文字
            holder.content.setText(data.getSpannableString());
            // The matched message text is shown on both paths, whether or not the sender or tribe
            // was found.
            holder.content.setVisibility(View.VISIBLE);
        }
    }

    private void handleSectionView(int position, View contentView) {
        ViewHolder holder = (ViewHolder) contentView.getTag();
        SearchResultData data = mSearchResultData.get(position);
        // The title goes straight into the header text, with no match handling.
        holder.sectionName.setText(data.getTitle());
    }

    private void handleMoreView(int position, View contentView) {
        ViewHolder holder = (ViewHolder) contentView.getTag();
        SearchResultData data = mSearchResultData.get(position);
        holder.sectionName.setText(data.getTitle());
    }

    private void handleBoughtItemView(int position, View contentView) {
        ViewHolder holder = (ViewHolder) contentView.getTag();
        SearchResultData data = mSearchResultData.get(position);
        // Unlike section and more rows, the bought-item title is passed through matcherSearchTitle
        // before display.
        holder.middleContent.setText(data.matcherSearchTitle(data.getTitle()));
    }

    /**
     * Holds the child views found at inflate time so binding avoids repeated lookups, and is
     * stored as the row view's tag. Which fields are set depends on the layout, so handlers must
     * only touch the fields their item type filled.
     */
    private static class ViewHolder {
        ImageView headView;
        TextView name;
        ImageView shopDesc;
        TextView content;
        TextView middleContent;
        TextView sectionName;
    }

    public int getMaxVisibleCount() {
        return maxVisibleCount;
    }

    /**
     * The value is stored and also forwarded to the contact helper, which takes it as its
     * max-visible setting.
     */
    public void setMaxVisibleCount(int maxVisibleCount) {
        this.maxVisibleCount = maxVisibleCount;
        mHelper.setMaxVisible(maxVisibleCount);
    }

    @Override
    public void loadAsyncTask() {
        // Starts the contact helper's async head loading; shop icons and the contact and
        // message-row heads are all handed to this helper.
        mHelper.loadAyncHead();
    }

    @Override
    public void onClick(View v) {
        // The searchable comes from the tag set in handleNormalView, so the branch taken depends
        // on the item the row showed when it was last bound.
        Object object = v.getTag(R.id.name);
        if (object instanceof Contact) {
            Contact contact = (Contact) object;
            Intent intent = new Intent(mContext, FriendProfileActivity.class);
            // The friend profile screen receives the display name, id and avatar path as extras.
            intent.putExtra("name", contact.getShowName());
            intent.putExtra("userId", contact.getId());
            intent.putExtra("iconpath", contact.getAvatarPath());
            mContext.startActivity(intent);
        } else if (object instanceof WxTribe) {

        } else if (object instanceof IRoomChatInfo) {

        } else if (object instanceof ColShop) {
            ColShop colShop = (ColShop) object;
            Intent intent = new Intent(mContext, ShopProfileActivity.class);
            // Only the shop id is passed to the shop profile screen.
            intent.putExtra("extra_shop_id", colShop.getId());
            mContext.startActivity(intent);
        } else if (object instanceof PubContact) {
            PubContact pubContact = (PubContact) object;
            Intent intent =
                    new Intent(mContext, PublicPlatformAccountInfoActivity.class);
            // The whole public account object is passed, along with a flag set to true under the
            // "from_friends" key.
            intent.putExtra("public_platform_userinfo", pubContact);
            intent.putExtra("from_friends", true);
            mContext.startActivity(intent);
        }
    }
}
