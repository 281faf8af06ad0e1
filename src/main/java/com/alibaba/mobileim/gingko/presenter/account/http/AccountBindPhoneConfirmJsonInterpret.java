/*
 * Interprets the server's JSON reply to a phone-binding confirmation. A code of 200 stores the new
 * phone number, restarts the session with the returned token by quitting and logging in again,
 * saves the account and notifies the presenter callback and the account listeners. Any other code
 * reports error 255 with the server's msg, after first saving a returned token when the roaming
 * flag is set. Unparsable replies report 254, and a reply without exactly one argument reports 11.
 */
package com.alibaba.mobileim.gingko.presenter.account.http;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.account.ILoginResult;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount.IAccountListener;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;
import com.alibaba.mobileim.login.YWPwdType;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBindPhoneConfirmJsonInterpret implements IWxCallback {
	private static final String TAG = "AccountAddressUpdateJsonInterpret";
	protected WangXinAccount mAccount;
	private IWxCallback mPresenterResult;
	private Set<IAccountListener> mAccountListeners;
	private String mNewPhone;
	/**
	 * Defaults to false and is read only inside onSuccess, so setIsRoaming must run before the
	 * reply is delivered.
	 */
	private boolean mIsRoaming;

	public AccountBindPhoneConfirmJsonInterpret(WangXinAccount account,
			IWxCallback presenterResult,
			Set<IAccountListener> accountListeners,
			String newPhone) {
		mAccount = account;
		mPresenterResult = presenterResult;
		mAccountListeners = accountListeners;
		mNewPhone = newPhone;
	}
	
	private void success() {
		if (mPresenterResult != null) {
			mPresenterResult.onSuccess();
		}

		if (mAccountListeners != null) {
			for (IAccountListener accountListener : mAccountListeners) {
				accountListener.onAccountListener(1, null);
			}
		}
	}
	
	@Override
	public void onSuccess(Object... args) {
		if ( args != null && args.length == 1)
		{
			try {
				JSONObject json = new JSONObject((String)args[0]);
				int code = json.getInt("code");
				// Any code other than 200 is a failure, and that path ends by reporting error 255
				// and returning.
				if (code != 200) {
					// When roaming, a token in the failure reply is still written to the login
					// parameters and the context and saved before the error is reported. A missing
					// data object or token is only logged.
					if (mIsRoaming) {
						JSONObject data;
						try {
							data = json.getJSONObject("data");
							if (data != null) {
								String token = data.getString("token");
								mAccount.getWXContext().getLoginParam().setToken(token);
								mAccount.getWXContext().resetToken(token);
								mAccount.saveAccountInfo();
							}
						} catch (JSONException e) {
							WxLog.e(TAG, json.toString());
						}
					}
					// If msg is absent, getString throws before onError runs, so the outer catch
					// takes over and the caller sees error 254 instead of 255.
					onError(255,json.getString("msg"));
					return;
				}else {
				    // The phone number is set before token handling, so it is kept and saved even
				    // when the reply carries no usable token.
				    mAccount.interSetPhoneNum(mNewPhone);
	                try {
	                    JSONObject data = json.getJSONObject("data");
	                    if (data != null) {
	                        String token = data.getString("token");
	                        // The login parameter pairs the short form of the account's id with
	                        // the new token and marks it as a token password.
	                        YWLoginParam param = YWLoginParam.createLoginParam(AccountUtils.getShortUserID(mAccount.getLid()), token);
	                        param.setPwdType(YWPwdType.token);
	                        mAccount.getWXContext().resetToken(token);
	                        // log out and log in again with the new token
	                        mAccount.quit();
	                        mAccount.login(new ILoginResult() {
	                            @Override
	                            public void onSuccess() {
	                            }
	                            @Override
	                            public void onFailed(int code, String info) {
	                                // Only a failed re-login has an effect here: it sends a local
	                                // broadcast with this action.
	                                Intent intent = new Intent("com.alibaba.mobileim.accountout");
	                                LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(intent);
	                            }
	                        }, param, 0L);
	                    }
	                } catch (JSONException e) {
	                    WxLog.w(TAG, "onSuccess", e);
	                }
				    mAccount.saveAccountInfo();
		            success();				
				}
			} catch (JSONException e) {
				// Reached when the reply is not valid JSON, lacks an integer code, or has a
				// non-200 code with no msg.
				WxLog.w(TAG, "bulkInsertImpl", e);
                onError(254, "");
			}
		} else {
		    // Error 11 covers a null argument array or any argument count other than one.
		    onError(11, "");
        }
	}

	@Override
	public void onError(int errorCode, String errorMessage) {
		if (mPresenterResult != null) {
			mPresenterResult.onError(errorCode, errorMessage);
		}
	}

	@Override
	public void onProgress(int currentProgress) {	
	}
	
	public void setIsRoaming(boolean roaming) {
		mIsRoaming = roaming;
	}

}
