/*
 * Unpacks a tribe's member list from the server response and turns each member into a cached
 * Contact carrying its tribe nickname and role tag. Each member id is fetched or created through
 * the contact manager's cache. The nickname comes from the member record or, if blank, from the
 * contact's display name. Explicit nicknames are also saved in the TribeCache under the tribe id
 * given at construction. The listener gets the filled list, or null on error or when no members
 * came back.
 */
package com.alibaba.mobileim.gingko.presenter.contact.callback;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspTribe;
import com.alibaba.mobileim.channel.itf.tribe.TribeMember;
import com.alibaba.mobileim.itfpack.Tribe.TribeMembersPacker;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.contact.WxContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.cache.TribeCache;
import com.alibaba.mobileim.lib.model.contact.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取群成员
 */
public class GetTribeMemberCallback implements IWxCallback {

	private WxContactManager mContactManaget;
    private TribeCache mCache;
    /**
     * The tribe under which nicknames are saved in the TribeCache.
     */
    private long mTribeId;
    private GetTribeMemberListener mListener;

    public GetTribeMemberCallback(WxContactManager mContactManaget, TribeCache mCache, long mTribeId,
                                  GetTribeMemberListener mListener) {
        this.mContactManaget = mContactManaget;
        this.mCache = mCache;
        this.mTribeId = mTribeId;
        this.mListener = mListener;
    }



    @Override
	public void onSuccess(Object... results) {
        if (results != null && results.length == 1) {
            // Filled only when members are present. An empty member list falls through and reports
            // null rather than an empty list.
            List<IWxContact> members = new ArrayList<IWxContact>();
            if (results[0] instanceof ImRspTribe) {
                ImRspTribe imRspTribe = (ImRspTribe) results[0];
                TribeMembersPacker packer = new TribeMembersPacker();
                packer.unpackData(imRspTribe.getRspData());
                List<TribeMember> tribeMembers = packer.getMembers();
                if (tribeMembers != null && tribeMembers.size() > 0) {
                    for (TribeMember tribeMember : tribeMembers) {
                        if (tribeMember == null) {
                            continue;
                        }
                        String memberId = tribeMember.getUid();
                        // Passes an empty nickname and false. The returned contact is the object
                        // that gets modified and handed to the listener.
                        Contact contact = mContactManaget.getContactsCache().getUserOrSave(memberId, "", false);
                        if (TextUtils.isEmpty(tribeMember.getNick())) {
                            //没有群昵称时，群昵称设置为用户昵称
                            contact.setTribeNick(contact.getShowName());
                        } else {
                            contact.setTribeNick(tribeMember.getNick());
                            // Only explicit nicknames are stored in the tribe cache; the fallback
                            // to the display name is not saved.
                            mCache.saveNewNick(memberId, mTribeId, tribeMember.getNick());
                        }
                        // The spelling is rebuilt after every nickname assignment so it matches
                        // the tribe nickname.
                        contact.generalTribeNickSpell();
                        // Role strings map to tags: manager to 2, host to 4, and any other or null
                        // role to 0.
                        if ("manager".equals(tribeMember.getRole())) {
                            contact.setIdTag(2);
                        } else if ("host".equals(tribeMember.getRole())) {
                            contact.setIdTag(4);
                        } else {
                            contact.setIdTag(0);
                        }
                        members.add(contact);
                    }
                    if (mListener != null) {
                        mListener.onFinish(members);
                    }
                    return;
                }
            }
        }
        // Reached for a wrong result count or type, or for an empty or null member list.
        if (mListener != null) {
            mListener.onFinish(null);
        }
	}

	@Override
	public void onError(int errCode, String info) {
        if (mListener != null) {
            mListener.onFinish(null);
        }
    }

    @Override
    public void onProgress(int progress) {
    }

    public interface GetTribeMemberListener {
        void onFinish(List<IWxContact> members);
    }
}
