/*
 * Fills a room-chat avatar view from member heads already held in the bitmap cache, falling back
 * to a group icon or a default head. The constructor takes the current account's contact manager
 * and own id. setMultiHeadView first scans the members for any cached avatar. Only if it finds one
 * does it assign a head to each slot of the view by index. Offline members, other than public
 * accounts and self, are drawn in grayscale.
 */
package com.alibaba.mobileim.ui.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.fundamental.widget.CircleImageView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.utility.imageload.ImageLazyLoader;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.ImageUtils;

import java.util.Iterator;
import java.util.List;

public class RoomChatHeadLoadHelper {
    private Bitmap defaultHead;
    private Bitmap defaultRoomChatHead;
    private BitmapCache headCache;
    private ImageLazyLoader mImageLoader;
    private String selfId;
    private IContactManager usersMap;

    public RoomChatHeadLoadHelper(Context context) {
        this.defaultHead = BitmapCache.getDefaultHead(true);
        // Group icon, shown whenever no member has a cached avatar and by
        // setDefaultRoomChatHeadView.
        this.defaultRoomChatHead = BitmapFactory.decodeResource(WangXinApi.getApplication().getResources(), R.drawable.lxr_icon_discussion_group);
        this.headCache = BitmapCache.getInstance(1);
        IWangXinAccount acc = WangXinApi.getInstance().getAccount();
        this.mImageLoader = new ImageLazyLoader(context, acc);
        // With no account, usersMap and selfId stay null, so setMultiHeadView skips every member
        // in its scan and always falls back to the group icon.
        if (acc != null) {
            this.usersMap = acc.getContactManager();
            this.selfId = acc.getLid();
        }
    }

    public void loadAyncHead() {
    }

    public void setMultiHeadView(CircleImageView headView, List<String> ids) {
        // A null or empty list leaves headView untouched.
        if ((ids != null) && (ids.size() != 0)) {
            // Only draw member heads when at least one of them is already cached
            boolean hasCachedHead = false;
            Iterator<String> iterator = ids.iterator();
            while (iterator.hasNext()) {
                String id = iterator.next();
                // Skip self unless self is the only member
                if (this.selfId != null && this.selfId.equals(id) && ids.size() != 1) {
                    continue;
                }
                // An empty id, or a missing contact manager, cannot count as a cached head.
                if (TextUtils.isEmpty(id) || this.usersMap == null) {
                    continue;
                }
                IWxContact contact = this.usersMap.getContact(id);
                if (contact == null) {
                    continue;
                }
                String avatarPath = contact.getAvatarPath();
                if (this.headCache.get(avatarPath) != null) {
                    hasCachedHead = true;
                    break;
                }
            }
            // For example, three members with none cached show the single group icon, and no slot
            // is filled.
            if (!hasCachedHead) {
                headView.setImageBitmap(this.defaultRoomChatHead);
                return;
            }
            // idx counts slots, and a skipped self does not use one: ids [self, a, b] put a in
            // slot 0 and b in slot 1, while ids [self] alone puts self in slot 0.
            int idx = 0;
            for (String id : ids) {
                if (this.selfId != null && this.selfId.equals(id) && ids.size() != 1) {
                    continue;
                }
                if (!TextUtils.isEmpty(id) && this.usersMap != null) {
                    IWxContact contact = this.usersMap.getContact(id);
                    if (contact != null) {
                        String avatarPath = contact.getAvatarPath();
                        Bitmap head = this.headCache.get(avatarPath);
                        // An empty avatar path or a cache miss gives the default head in this
                        // slot; no download is started here.
                        if (!TextUtils.isEmpty(avatarPath) && head != null) {
                            // Offline contacts (other than public accounts and self) are shown in gray
                            if (contact.getOnlineStatus() != 0 && !AccountUtils.isCnPublicUserId(contact.getLid())
                                    && !contact.getLid().equals(this.selfId)) {
                                head = ImageUtils.toGrayscale(head);
                            }
                            headView.setImageBitmap(head, idx);
                        } else if (contact.isNeedRequestServer()) {
                            headView.setImageBitmap(this.defaultHead, idx);
                        } else {
                            headView.setImageBitmap(this.defaultHead, idx);
                        }
                    }
                    // idx advances even when the contact lookup returned null, so that slot is
                    // skipped without being set.
                    ++idx;
                    continue;
                }
                // Reached for an empty id or a missing contact manager, and the slot gets the
                // default head.
                headView.setImageBitmap(this.defaultHead, idx);
                ++idx;
            }
        }
    }

    public void loadLazyImage() {
        // Hands any queued avatar requests to the lazy loader built in the constructor.
        this.mImageLoader.flushRequests();
    }

    public void recycle() {
    }

    public void setMaxVisible(int maxVisible) {
    }

    public void setDefaultRoomChatHeadView(CircleImageView head) {
        // Shows the group icon without looking at any members.
        head.setImageBitmap(this.defaultRoomChatHead);
    }
}
