/*
 * Backs a list of discussion rooms, tribes and enterprise tribes taken from a TribeAndRoomList,
 * showing either the created lists (mType 1) or the joined lists (any other value). Rows run in
 * three sections in the order rooms, tribes, enterprise tribes. getView works out each section
 * boundary from the list sizes to place group titles and to drop the divider margin on the last
 * row of each section. A refresh goes through notifyDataSetChangedWithAsyncLoad, which rebuilds
 * the list data before the base adapter redraws.
 */
package com.alibaba.mobileim.tribeinfo.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.mobileim.YWExtraActivity;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.fundamental.widget.image.load.YWImageLoadHelper;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.utility.DensityUtil;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.widget.TribeHeadLoadHelper;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeItem;
import com.alibaba.sdk.android.tribe.R;
import com.taobao.qui.component.listitem.CoSingleLineItemView;

public class TribeAndRoomAdapter extends WwAsyncBaseAdapter {
    private static final String TAG = "TribeAndRoomAdapter";
    private Context mContext;
    private TribeAndRoomList mTribeAndRoomList;
    private YWIMKit mIMKit;
    private final TribeHeadLoadHelper mTribeHeadLoadHelper;
    private final UserContext mUserContext;
    private boolean mIsEnterprise = true;
    /**
     * Selects the data set: getView reads the created lists when this is 1 and the joined lists
     * otherwise, and the same value is passed to size and getItem.
     */
    private int mType = 1;

    /**
     * imkit must be non-null, because its user context is read here to build the head load helper.
     */
    public TribeAndRoomAdapter(Context context, TribeAndRoomList tribeAndRoomList, YWIMKit imkit, UserContext userContext) {
        this.mContext = context;
        this.mTribeAndRoomList = tribeAndRoomList;
        this.mIMKit = imkit;
        mTribeHeadLoadHelper = new TribeHeadLoadHelper(context, mIMKit.getUserContext());
        mUserContext = userContext;
        if (mUserContext.getAppid() == 164738) {
            mIsEnterprise = true;
        }
    }

    @Override
    public void notifyDataSetChangedWithAsyncLoad() {
        // The list is rebuilt first so that getCount and getItem, read during the redraw, already
        // see the new data.
        mTribeAndRoomList.updateList();
        super.notifyDataSetChangedWithAsyncLoad();
    }

    @Override
    public void loadAsyncTask() {
    }

    @Override
    public int getCount() {
        // The count follows mType, so after setType the adapter must be refreshed for the list to
        // match.
        return mTribeAndRoomList.size(mType);
    }

    @Override
    public Object getItem(int position) {
        return mTribeAndRoomList.getItem(position, mType);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever rows are added or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CoSingleLineItemView view;
        // A new row gets a hidden 15 dp right icon with a fixed id; later binds find it again
        // through that id, and recycled rows keep it.
        if (convertView == null) {
            view = new CoSingleLineItemView(mContext);
            view.setType(CoSingleLineItemView.ItemType.BIG);
            view.showDividerMargin(true);
            //新加一个图标
            ImageView iconRight = new ImageView(mContext);
            iconRight.setId(R.id.aliwx_title_right_icon);
            iconRight.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.aliwx_tribe_work_icon));
            int ImageWidth = DensityUtil.dip2px(mContext, 15);
            final ViewGroup.LayoutParams imageParam = new LinearLayout.LayoutParams(ImageWidth, ImageWidth);
            LinearLayout.LayoutParams iconParam = (LinearLayout.LayoutParams) imageParam;
            // The left margin of 8 is in raw pixels, unlike the dp-converted size above.
            iconParam.setMargins(8,0,0,0);
            iconRight.setLayoutParams(iconParam);
            view.addCustomView(iconRight);
            iconRight.setVisibility(View.GONE);
            convertView = view;
        } else {
            view = (CoSingleLineItemView) convertView;
        }

        // A null list or a position past the current size returns the row unbound, so it may still
        // show its previous content.
        if (mTribeAndRoomList == null || position >= mTribeAndRoomList.size(mType)) {
            return convertView;
        }

        Object item = mTribeAndRoomList.getItem(position, mType);
        // Example with 2 rooms, 3 tribes and 1 enterprise tribe: position 0 gets the discussion
        // title, 2 the tribe title and 5 the enterprise title. The divider margin is turned off at
        // 1, 4 and 5, the last row of each section. An empty section adds no title and no
        // boundary.
        if (mType == 1) {
            if (position == 0 && mTribeAndRoomList
                .getCreatedRoomList().size() > 0) {
                view.setGroupTitle(mContext.getResources().getString(R.string.aliwx_discussion_group));
            } else if (position == mTribeAndRoomList
                .getCreatedRoomList().size() && mTribeAndRoomList
                .getCreatedTribeList().size() > 0) {
                view.setGroupTitle(mContext.getResources().getString(R.string.aliwx_tribes));
            } else if (position == mTribeAndRoomList
                .getCreatedRoomList().size() + mTribeAndRoomList
                .getCreatedTribeList().size() && mTribeAndRoomList
                .getCreatedEnterpriseTribeList().size() > 0) {
                view.setGroupTitle(mContext.getResources().getString(R.string.aliwx_enterprise_tribes));
            } else {
                // Hiding is needed because a recycled row may still carry a title from the
                // position it showed before.
                view.mGroupTitleView.setVisibility(View.GONE);
            }

            if (mTribeAndRoomList
                .getCreatedRoomList().size() > 0 && position == mTribeAndRoomList
                .getCreatedRoomList().size() - 1) {
                view.showDividerMargin(false);
            } else if (mTribeAndRoomList
                .getCreatedTribeList().size() > 0 && position == mTribeAndRoomList
                .getCreatedRoomList().size()
                + mTribeAndRoomList
                .getCreatedTribeList().size() - 1) {
                view.showDividerMargin(false);
            } else if (mTribeAndRoomList
                .getCreatedEnterpriseTribeList().size() > 0 && position == mTribeAndRoomList
                .getCreatedRoomList().size()
                + mTribeAndRoomList
                .getCreatedTribeList().size()
                + mTribeAndRoomList
                .getCreatedEnterpriseTribeList().size() - 1) {
                view.showDividerMargin(false);
            } else {
                // Turning the margin back on resets recycled rows that were last used as a section
                // end.
                view.showDividerMargin(true);
            }
        } else {
            // Joined lists follow the same section and divider rules as the created lists above.
            if (position == 0 && mTribeAndRoomList
                .getJoinedRoomList().size() > 0) {
                view.setGroupTitle(mContext.getResources().getString(R.string.aliwx_discussion_group));
            } else if (position == mTribeAndRoomList
                .getJoinedRoomList().size() && mTribeAndRoomList
                .getJoinedTribeList().size() > 0) {
                view.setGroupTitle(mContext.getResources().getString(R.string.aliwx_tribes));
            } else if (position == mTribeAndRoomList
                .getJoinedRoomList().size() + mTribeAndRoomList
                .getJoinedTribeList().size() && mTribeAndRoomList
                .getJoinedEnterpriseTribeList().size() > 0) {
                view.setGroupTitle(mContext.getResources().getString(R.string.aliwx_enterprise_tribes));
            } else {
                view.mGroupTitleView.setVisibility(View.GONE);
            }

            if (mTribeAndRoomList
                .getJoinedRoomList().size() > 0 && position == mTribeAndRoomList
                .getJoinedRoomList().size() - 1) {
                view.showDividerMargin(false);
            } else if (mTribeAndRoomList
                .getJoinedTribeList().size() > 0 && position == mTribeAndRoomList
                .getJoinedRoomList().size()
                + mTribeAndRoomList
                .getJoinedTribeList().size() - 1) {
                view.showDividerMargin(false);
            } else if (mTribeAndRoomList
                .getJoinedEnterpriseTribeList().size() > 0 && position == mTribeAndRoomList
                .getJoinedRoomList().size()
                + mTribeAndRoomList
                .getJoinedTribeList().size()
                + mTribeAndRoomList
                .getJoinedEnterpriseTribeList().size() - 1) {
                view.showDividerMargin(false);
            } else {
                view.showDividerMargin(true);
            }
        }

        if (item != null && item instanceof IXTribeItem) {
            final IXTribeItem tribe = (IXTribeItem) item;
            // A new loader is made on each bind, with the default tribe head shown until the icon
            // URL loads.
            YWImageLoadHelper imageLoader = new YWImageLoadHelper(mContext, view.getHeadImageView());
            imageLoader.setDefaultImageResource(R.drawable.aliwx_tribe_head_default);
            imageLoader.setImageUrl(tribe.getTribeIcon());
            // The listener is replaced on every bind, so a recycled row opens settings for the
            // tribe it shows now and not an earlier one.
            view.getHeadImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = YWExtraActivity.getTribeSettingActivity(mIMKit.getUserContext(), tribe.getTribeId());
                    mContext.startActivity(intent);
                }
            });

            String name = tribe.getShowName();
            if (!TextUtils.isEmpty(name)) {
                view.setTitleText(name);
            } else {
                // Falls back to the tribe id as the title when the display name is null or empty.
                view.setTitleText(String.valueOf(tribe.getTribeId()));
            }

            //新加一个图标
            if(mIMKit.getUserContext().getAppid() == 164738){
            if(tribe != null && (tribe.getTribeType() == YWTribeType.CHATTING_WORK )){
                View iconRight = view.mCustomLayout.findViewById(R.id.aliwx_title_right_icon);
                if(iconRight != null){
                    iconRight.setVisibility(View.VISIBLE);
                }
            } else {
                View iconRight = view.mCustomLayout.findViewById(R.id.aliwx_title_right_icon);
                if(iconRight != null){
                    iconRight.setVisibility(View.GONE);
                }
            }


            }

            // Receive type 0 shows the mute icon, 1 the sound-off icon, and any other value clears
            // the icon so a recycled row does not keep a stale marker.
            if(tribe.getMsgRecType() == 0) {//免打扰消息
                Drawable muteDrawable = mContext.getResources().getDrawable(R.drawable.aliwx_mute);
                view.setRightImageIcon(muteDrawable);
            }else if(tribe.getMsgRecType() == 1){
                Drawable soundoffDrawable = mContext.getResources().getDrawable(R.drawable.aliwx_soundoff);
                view.setRightImageIcon(soundoffDrawable);
            }else{//可接收消息
                view.setRightImageIcon(null);
            }
        }

        return convertView;
    }

    /**
     * Does not refresh the adapter; the caller must trigger a data change afterwards.
     */
    public void setType(int type) {
        mType = type;
    }

    /**
     * Replaces the data source without refreshing; getView's null check guards against a null list
     * here.
     */
    public void setTribeAndRoomList(TribeAndRoomList tribeAndRoomList) {
        this.mTribeAndRoomList = tribeAndRoomList;
    }
}
