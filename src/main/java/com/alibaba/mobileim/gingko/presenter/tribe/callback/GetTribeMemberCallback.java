/*
 * Turns a tribe-member query response into WXTribeMember objects for a GetTribeMemberListener.
 * onSuccess unpacks the single ImRspTribe argument with TribeMembersPacker. It converts each
 * non-null member's uid through Base64Util.fetchDecodeLongUserId and copies the member's nick and
 * role. onError passes the code and message through. The listener is optional, and every report is
 * skipped when it is null.
 */
package com.alibaba.mobileim.gingko.presenter.tribe.callback;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspTribe;
import com.alibaba.mobileim.channel.itf.tribe.TribeMember;
import com.alibaba.mobileim.itfpack.Tribe.TribeMembersPacker;
import com.alibaba.mobileim.tribe.WXTribeMember;
import com.alibaba.mobileim.gingko.presenter.contact.cache.TribeCache;
import com.alibaba.wxlib.util.Base64Util;

import java.util.ArrayList;
import java.util.List;

public class GetTribeMemberCallback implements IWxCallback {

	private TribeCache mCache;
	private long mTribeId;
	private GetTribeMemberListener mListener;

	public GetTribeMemberCallback(TribeCache cache, long tribeId, GetTribeMemberListener listener) {
		super();
		mCache = cache;
		mTribeId = tribeId;
		mListener = listener;
	}

	@Override
	public void onSuccess(Object... arg0) {
		if (arg0 != null && arg0.length == 1 ) {
			List<WXTribeMember> retList = new ArrayList<WXTribeMember>();
			if (arg0[0] instanceof ImRspTribe) {
				ImRspTribe rsp = (ImRspTribe) arg0[0];
				TribeMembersPacker packer = new TribeMembersPacker();
				packer.unpackData(rsp.getRspData());
				List<TribeMember> tribeMemberlist = packer.getMembers();
				// Only a non-empty member list returns through the success path. An empty or null
				// list, a non-ImRspTribe argument, or a wrong argument count all fall through to
				// the "rsp error" report with a null list and code 0.
				if (tribeMemberlist != null && tribeMemberlist.size() > 0) {
					for (TribeMember tribeMember : tribeMemberlist) {
						if (tribeMember != null ) {
							String userId = tribeMember.getUid();
							WXTribeMember wxTribeMember = new WXTribeMember(Base64Util.fetchDecodeLongUserId(userId));
							// Nicks of uids that start with "u" are Base64-decoded, and all other
							// nicks are used as received.
							if(userId != null && userId.startsWith("u")){
								String tribeNick = Base64Util.decode(tribeMember.getNick());
								wxTribeMember.setTribeNick(tribeNick);
							}else{
								wxTribeMember.setTribeNick(tribeMember.getNick());
							}
							wxTribeMember.setRole(tribeMember.getRole());
							retList.add(wxTribeMember);
						}
					}
					if(mListener != null){
						mListener.onFinish(retList,0,"");
					}
					return;
				}
			}
		}
		if(mListener!= null){
			mListener.onFinish(null,0,"rsp error");
		}
	}

	@Override
	public void onError(int arg0, String arg1) {
		if(mListener != null)
			mListener.onFinish(null,arg0,arg1);
	}
	
	@Override
	public void onProgress(int arg0) {
	}

	public interface GetTribeMemberListener{
		public void onFinish(List<WXTribeMember> list,int error,String info);
	}
}
