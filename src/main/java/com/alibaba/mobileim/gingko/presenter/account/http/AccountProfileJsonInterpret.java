/*
 * Copies a fetched profile onto the account field by field, keeping existing values wherever the
 * profile leaves a field absent or out of range. It then marks the profile as synced, saves the
 * account and notifies the presenter callback, followed by every listener with event 1 and then
 * event 4. A missing or null profile reports error 11 instead.
 */
package com.alibaba.mobileim.gingko.presenter.account.http;

import com.alibaba.mobileim.channel.account.IProfileAccount;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount.IAccountListener;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;

import java.util.Set;

public class AccountProfileJsonInterpret implements IWxCallback {
	private final static String TAG = "AccountProfileJsonInter";
	private WangXinAccount mAccount;
	private IWxCallback mPresenterResult;
	private Set<IAccountListener> mAccountListeners;
	public AccountProfileJsonInterpret(WangXinAccount account, IWxCallback presenterResult, Set<IAccountListener> accountListeners) {
		mAccount = account;
		mPresenterResult = presenterResult;
		mAccountListeners = accountListeners;
	}

	@Override
	public void onSuccess(Object... args) {
		// The single argument is cast to IProfileAccount, and a null profile falls through to
		// error 11.
		if (args != null && args.length == 1) {
			IProfileAccount profile = (IProfileAccount)args[0];
			if (profile != null) {
				if (profile.getProfileName() != null) {
					mAccount.interSetUserName(profile.getProfileName());
				}
				// Only a positive identity replaces the stored one; 0 or a negative value keeps
				// the current identity.
				if (profile.getUserIdentity() > 0) {
					mAccount.interSetUserIdentity(profile.getUserIdentity());
				}
				// "1" sets the employee flag to true and any other non-null value sets it to
				// false, while null leaves it unchanged.
				if(profile.getIsAliEmployee()!=null){
					if("1".equals(profile.getIsAliEmployee())){
						mAccount.setAliEmployee(true);
					}else{
						mAccount.setAliEmployee(false);
					}
				}
				if (profile.getAvatarUrl() != null) {
					mAccount.interSetAvatarPath(profile.getAvatarUrl());
				}
				if (profile.getSelfDesc() != null) {
					mAccount.interSetSignatures(profile.getSelfDesc());
				} 
				// Only genders from -1 to 1 are accepted, so a value of 2 is ignored and the old
				// gender stays.
				if (profile.getGender()>=-1&&profile.getGender()<=1) {
					mAccount.interSetGender(profile.getGender());
				} 
				if (profile.getPhoneNum() != null) {
					mAccount.interSetPhoneNum(profile.getPhoneNum());
				} 
				if (profile.getProvince() != null) {
					mAccount.interSetProvince(profile.getProvince());
				} 
				if (profile.getCity() != null) {
					mAccount.interSetCity(profile.getCity());
				} 
				if (profile.getShopName() != null) {
					mAccount.interSetShopName(profile.getShopName());
				} 
				// A negative rank means the value is unset, while 0 is a valid rank and is stored.
				// The seller rank below follows the same rule.
				if (profile.getBuyerRank() >= 0) {
					mAccount.interSetBuyerRank(profile.getBuyerRank());
				} 
				if (profile.getShopUrl() != null) {
					mAccount.interSetShopUrl(profile.getShopUrl());
				} 
				if (profile.getBuyerRankImg() != null) {
					mAccount.interSetBuyerRankPic(profile.getBuyerRankImg());
				}
				if (profile.getSellerRank() >= 0) {
					mAccount.interSetSellerRank(profile.getSellerRank());
				} 
				if (profile.getSellerRankImg() != null) {
					mAccount.interSetSellerRankPic(profile.getSellerRankImg());
				} 
				
				// These values are copied without checks. getSettings() is dereferenced directly,
				// so the profile must carry settings or this throws.
				mAccount.setTbVipLevel(profile.getTbVipLevel());
				mAccount.interSetVerifyFlag(profile.getSettings().getFriendVerifyFlag());
				mAccount.interSetLogisticsAlarm(profile.getSettings().getLogisticsAlarmFlag());
				mAccount.interSetHotBuyAlarm(profile.getSettings().getHotBuyAlarmFlag());
				
				if (profile.getBgImg() != null) {
					mAccount.interSetProfileCardBg(profile.getBgImg());
				}
				
				mAccount.setSellerChannel(profile.getSellerChannel());
				
				//拉取资料成功
				mAccount.interSetProfileSynced(true);
				mAccount.saveAccountInfo();
				success();
				WxLog.d(TAG, "onSuccess: " + mAccount);
				// Returning here keeps the trailing onError from firing after a successful copy.
				return;
			}
		}
		// Reached for a null argument array, an argument count other than one, or a null profile.
		onError(11, "");
	}

	/**
	 * Runs two separate loops, so every listener receives event 1 before any listener receives
	 * event 4.
	 */
	private void success() {
		if (mPresenterResult != null) {
			mPresenterResult.onSuccess();
		}
		
		if (mAccountListeners != null) {
			for (IAccountListener listener : mAccountListeners) {
				listener.onAccountListener(1, null);
			}
		}
		
		if (mAccountListeners != null) {
			for (IAccountListener listener : mAccountListeners) {
				listener.onAccountListener(4, null);
			}
		}
	}
	
	@Override
	public void onError(int errorCode, String errorMessage) {
		if (mPresenterResult != null) {
			mPresenterResult.onError(errorCode, errorMessage);
		}
		WxLog.d(TAG, "onError: ");
	}

	@Override
	public void onProgress(int currentProgress) {	
	}

}
