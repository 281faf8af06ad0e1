/*
 * Static helper layer for red packets in the chat screen. Status, claim, config and enable checks
 * go to HongbaoManager, and the config and enable results are cached in the shared preference file
 * "HongbaoPrefs" under keys built from the account id. Other helpers build the dialogs shown after
 * binding or opening a packet and start the packet screens with the user context as an extra. A
 * lazily created global DI center is kept in one static field.
 */
package com.alibaba.mobileim.lib.presenter.hongbao;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMRedPackageGlobalDICenter;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.lib.custom.HongbaoCustomManager;
import com.alibaba.mobileim.lib.custom.HongbaoCustomOperation;
import com.alibaba.mobileim.lib.model.hongbao.CheckHongbaoEnabledResponse;
import com.alibaba.mobileim.lib.model.hongbao.QueryHongbaoConfigResponse;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.ui.hongbao.MyHongbaoActivity;
import com.alibaba.mobileim.ui.hongbao.OpenHongbaoActivity;
import com.alibaba.mobileim.ui.hongbao.OpenHongbaoMediator;
import com.alibaba.mobileim.ui.hongbao.carehongbao.CareHongBaoHandler;
import com.alibaba.mobileim.ui.web.CustomHybridActivity;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.taobao.qui.component.CoAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天页面红包模块处理类
 */

public class HongbaoKitProcesser {

	/**
	 * volatile so the double-checked creation in getHongbaoGlobalDICenter publishes a fully built
	 * object to other threads.
	 */
	private volatile static IMRedPackageGlobalDICenter mIMHongbaoGlobalDICenter = null;
	
	/**
	 * 查询红包状态
	 * @param account
	 * @param uniqueId
	 * @param userNick
	 * @param callback
	 */
	public static void queryHongbaoStatus(Account account, String uniqueId,String userNick, IWxCallback callback) {
		// Pure delegation; the result, or any error, arrives only through callback.
		HongbaoManager.getInstance().queryHongbaoStatus(account, uniqueId, userNick, callback);
	}


	/**
	 * 去领取红包
	 * @param imAccount
	 * @param uniqueId
	 * @param mUserNick
	 * @param callback
	 */
	public static void tryGetHongbao(Account imAccount, String uniqueId,String mUserNick, IWxCallback callback) {
		// Pure delegation to the manager's claim request.
		HongbaoManager.getInstance().tryGetHongbao(imAccount, uniqueId,mUserNick, callback);
	}

	/**
	 * 获取userid
	 * @param userId
	 * @param userContext
	 * @return
	 */
	public static String[] getUserIdAndAppkey(String userId, UserContext userContext) {

		// Slot 0 holds the short user id and slot 1 the appkey, both taken from the same full user
		// id.
		String[] strArr = new String[2];
		strArr[0] = AccountInfoTools.getShortUserID(userId);
		String targetAppkey = AccountInfoTools.getAppkeyFromUserId(userId);
		strArr[1] = targetAppkey;
		return strArr;
	}

	/**
	 * 构建绑定支付宝对话框
	 * @param mContext
	 * @param mUserContext
	 */
	public static CoAlertDialog buildHongbaobindAlertDialog(Context mContext,
			UserContext mUserContext, boolean isMainAccount) {
		// The flag is stored per short user id and defaults to false when unset, which selects the
		// last help text below.
		boolean isXiaoer = IMPrefsTools.getPreferences(IMChannel.getApplication(),"HongbaoPrefs").getBoolean("HONGBAO_IS_XIAOER"+mUserContext.getShortUserId(),false);
		WxAlertDialog.Builder builder = null;
		String actionStr = "";
		String appKey = mUserContext.getAppkey();
		// One appkey picks its own text, where isMainAccount chooses between an unbind and a bind
		// path; every other appkey chooses by the stored flag.
		if("cnalichn".equals(appKey)) {
			if(isMainAccount) {
				actionStr = "登录1688官方网站->账号管理->交易资料管理->解绑支付宝账号";
			} else {
				actionStr = "登录1688官方网站->账号管理->交易资料管理->绑定支付宝账号";
			}
		} else {
		    if(isXiaoer){
                actionStr = "网页阿里内外->个人主页->拉到底部->工资账号->支付宝->自助绑定";
            }else{
                actionStr = "网页淘宝网->我的淘宝->账户设置->账号绑定->支付宝绑定";
            }
		}
		builder = new WxAlertDialog.Builder(mContext);
		builder.setMessage(actionStr)
				.setCancelable(false)
				.setNegativeButton("我知道了",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		return builder.create();
	}

	/**
	 * Both buttons hide the packet cover first; only the positive one then opens the my-packets
	 * screen to bind a payment account.
	 */
	public static CoAlertDialog buildHongbaoUnPackageSucessNeedBindAlertDialog(
			final Activity ctx,final UserContext mUserContext, final OpenHongbaoMediator mOpenHongbaoMediator) {
		WxAlertDialog.Builder builder = null;
		String actionStr = "红包领取成功，请绑定支付宝提现";
		builder = new WxAlertDialog.Builder(ctx);
		builder.setMessage(actionStr)
				.setCancelable(false)
				.setNegativeButton("我知道了",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								mOpenHongbaoMediator.hideRedPackageWindowCoverDirectly();
							}
						})
				.setPositiveButton("马上绑定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								mOpenHongbaoMediator.hideRedPackageWindowCoverDirectly();
								startMyHongbaoActivity(ctx, mUserContext);
							}
						});
		return builder.create();
	}


	/**
	 * The nick is appended directly after the fixed message with no separator.
	 */
	public static CoAlertDialog buildHongbaoFirtstTimeUnPackageAlertDialog(final Activity ctx, final UserContext mUserContext,final OpenHongbaoMediator mOpenHongbaoMediator,String mUnPackageNick) {
		WxAlertDialog.Builder builder = null;
		StringBuffer unPackSucessWithBindSb = new StringBuffer();
		unPackSucessWithBindSb.append("红包领取成功，已提现默认支付宝帐号" ).append(mUnPackageNick);
		builder = new WxAlertDialog.Builder(ctx);
		builder.setMessage(unPackSucessWithBindSb.toString())
				.setCancelable(false)
				.setNegativeButton("我知道了",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								mOpenHongbaoMediator.hideRedPackageWindowCoverDirectly();
							}
						});
		return builder.create();
	}




	/**
	 * 开启拆红包页面
	 * @param userNick
	 * @param uniqueId
	 * @param ctx
	 * @param mUserContext
	 * @param mHongbaoType
	 */
	public static void startOpenHongbaoActivity(String userNick,
			String uniqueId, Activity ctx, UserContext mUserContext, int mHongbaoType, int hongbaoStatus) {
		// The extras carry the packet id, nick, type, status and user context; the same key
		// strings must be read by the opened screen.
		Intent intent = new Intent(ctx, OpenHongbaoActivity.class);
		intent.putExtra("extraUniqueId", uniqueId);
		intent.putExtra("extraUserNick", userNick);
		intent.putExtra("extraHongbaoType", mHongbaoType);
		intent.putExtra("extraHongbaoStatus", hongbaoStatus);
		intent.putExtra("user_context", mUserContext);
		ctx.startActivity(intent);
		// The click is logged only after the start request has been made.
		UTWrapper.controlClick("", "Hongbao_View");
	}

    /**
     * Care packets go to a single handler with the subtype added to the same arguments used to
     * open a normal packet.
     */
    public static void showCareHongbaoDialogFragment(String userNick, String uniqueId, FragmentActivity ctx, UserContext mUserContext, int mHongbaoType, int hongbaoStatus, int hongbaoSubType) {
        CareHongBaoHandler.getInstance().handle(userNick, uniqueId, ctx,mUserContext, mHongbaoType,hongbaoStatus,hongbaoSubType);
    }

	/**
	 * Needs an Activity; the Context overload below adds the new-task flag for callers without
	 * one.
	 */
	public static void startMyHongbaoActivity(Activity ctx, UserContext userContext) {
		Intent intent = new Intent(ctx, MyHongbaoActivity.class);
		intent.putExtra("user_context", userContext);
		ctx.startActivity(intent);
	}

	/**
	 * 以FLAG_ACTIVITY_NEW_TASK的启动模式打开,使非Activity的Context也可以启动
	 * @param ctx
	 * @param userContext
	 */
	public static void startMyHongbaoActivity(Context ctx,UserContext userContext) {
		Intent intent = new Intent(ctx, MyHongbaoActivity.class);
		intent.putExtra("user_context", userContext);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}
	
	public static void startHongbaoHelpActivity(Activity ctx) {

		// When no custom operation is registered the help page opens in the built-in web screen
		// titled help; otherwise the same URL goes to the custom openUrl.
		HongbaoCustomOperation custom = HongbaoCustomManager.getInstance().getHongbaoCustomOperation();
		if(custom == null){
            Intent intent = new Intent(ctx, CustomHybridActivity.class);
            intent.putExtra("EXTRA_TITLE", "帮助");
            intent.putExtra("EXTRA_URL", "https://alimarket.m.taobao.com/markets/qnww/HongbaoFAQ");
            ctx.startActivity(intent);
        }else{
            custom.openUrl(ctx,"https://alimarket.m.taobao.com/markets/qnww/HongbaoFAQ");
        }
	}

	/**
	 * The outer check skips locking once the center exists; the inner check stops two threads that
	 * both saw null from building it twice.
	 */
	public static IMRedPackageGlobalDICenter getHongbaoGlobalDICenter(){
		if( null == mIMHongbaoGlobalDICenter ) {
			synchronized ( HongbaoKitProcesser.class ) {
				if ( null == mIMHongbaoGlobalDICenter ) {
					mIMHongbaoGlobalDICenter = newIMHongbaoGlobalDICenter();
				}
			}
		}
		return mIMHongbaoGlobalDICenter;
	}

	private static IMRedPackageGlobalDICenter newIMHongbaoGlobalDICenter(){
		// Tries the center supplied through the red-packet pointcut first, and falls back to a
		// default center built with null if none is supplied.
		IMRedPackageGlobalDICenter center = (IMRedPackageGlobalDICenter) AdviceObjectInitUtil.initAdvice(PointCutEnum.REDPACKAGE_GLOBAL_DI_POINTCUT,null);
		if (center == null) {
			center = new IMRedPackageGlobalDICenter(null);
		}
		return center;
	}
	
	/**
	 * 查询红包配置信息
	 * @param account
	 * @param callback
	 */
	public static void queryHongbaoConfig(final Account account, final IWxCallback callback) {
		// A null account returns without calling the callback.
		if (account != null) {
			SharedPreferences settings = IMPrefsTools.getPreferences(IMChannel.getApplication(),"HongbaoPrefs");
			long sLastQueryHongbaoConfigTime = settings.getLong("HongbaoConfigLastTime"+account.getLid(), 0);
			final String hongbaoContent = settings.getString("HongbaoConfigContent"+account.getLid(), "");
			// The cache is used only when it was saved at most 60,000 ms ago and its content is
			// not empty; e.g. a save 59 s ago is served from cache, one 61 s ago goes to the
			// server.
			if (System.currentTimeMillis() - sLastQueryHongbaoConfigTime <= 60 * 1000 && !TextUtils.isEmpty(hongbaoContent)) {
				if (!TextUtils.isEmpty(hongbaoContent)) {
					QueryHongbaoConfigResponse queryHongbaoConfigResponse = new QueryHongbaoConfigResponse();
					try {
						JSONObject jsonObject = new JSONObject(hongbaoContent);
						queryHongbaoConfigResponse.unpackJsonResult(jsonObject);
						if (callback != null) {
							callback.onSuccess(queryHongbaoConfigResponse);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			} else {
				// 上次更新大于1分钟或无缓存，重新向服务器查询
				IWxCallback queryCallback = new IWxCallback() {

					@Override
					public void onSuccess(Object... result) {
						if (result != null && result.length > 0 && result[0] instanceof QueryHongbaoConfigResponse) {
							QueryHongbaoConfigResponse response = (QueryHongbaoConfigResponse) result[0];
							if (callback != null) {
								callback.onSuccess(response);
							}
						} else {
							// A success without a config response object is treated as an error,
							// so it falls back to the cache the same way.
							onError(0, "");
						}
					}

					@Override
					public void onError(int code, String info) {
						// On a server failure any cached content is used whatever its age; the
						// caller sees error 0 only when there is no cache or it fails to parse.
						if (!TextUtils.isEmpty(hongbaoContent)) {
							QueryHongbaoConfigResponse queryHongbaoConfigResponse = new QueryHongbaoConfigResponse();
							try {
								JSONObject jsonObject = new JSONObject(hongbaoContent);
								queryHongbaoConfigResponse.unpackJsonResult(jsonObject);
								if (callback != null) {
									callback.onSuccess(queryHongbaoConfigResponse);
								}
								// Returns so that a successful fallback is not followed by the
								// onError below.
								return;
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
						if (callback != null) {
							callback.onError(0, "");
						}

					}

					@Override
					public void onProgress(int pro) {
					}

				};
				// The server response is passed on as is; nothing in this method writes the time
				// or content keys read above.
				HongbaoManager.getInstance().queryHongbaoConfig(account, queryCallback);
			}
		}
	}

	//获取用户发送红包的开启状态
	public static void checkHongbaoEnabled(final Account account, final IWxCallback callback){
		if(account != null){
			SharedPreferences settings = IMPrefsTools.getPreferences(IMChannel.getApplication(),"HongbaoPrefs");
			// The timestamp key puts the account id before the name, unlike the config keys, which
			// put it after.
			long mHongbaoEnableLastTime = settings.getLong(account.getLid()+"HongbaoEnableLastTime", 0);
			// Refreshes only when more than 86,400,000 ms (24 hours) have passed; within that
			// window the method returns and the callback is never called.
			if(System.currentTimeMillis() - mHongbaoEnableLastTime > 24 * 3600 * 1000){

			IWxCallback queryCallback = new IWxCallback() {
				@Override
				public void onSuccess(Object... result) {
					// Only a single-element result of the enable response type is accepted;
					// anything else reports -1.
					if(result != null && result.length == 1 && result[0] instanceof CheckHongbaoEnabledResponse && account != null){
						CheckHongbaoEnabledResponse response = (CheckHongbaoEnabledResponse) result[0];
						int createEnable = response.getCreateEnable();
						SharedPreferences settings = IMPrefsTools.getPreferences(IMChannel.getApplication(),"HongbaoPrefs");
						SharedPreferences.Editor editor = settings.edit();
						// The states are saved under the account sid, while the refresh time uses
						// the lid, so isHongbaoEnabled must read with the sid.
						editor.putInt(account.getSid()+"HongbaoServerCreateEnableState", createEnable);
						editor.putLong(account.getLid()+"HongbaoEnableLastTime", System.currentTimeMillis());
						editor.putString(account.getSid()+"HongbaoServerCreateMsgState", response.getCreateMsg());
						editor.putInt(account.getSid()+"HongbaoServerPickEnableState", response.getPickEnable());
						editor.putString(account.getSid()+"HongbaoServerPickMsgState", response.getPickMsg());
						// commit writes synchronously, so the cached states are in place before
						// the caller's onSuccess runs.
						editor.commit();

						if(callback != null){
							callback.onSuccess();
						}
					} else {
						if(callback != null)
							callback.onError(-1,"");
					}
				}
				
				@Override
				public void onProgress(int progress) {
				}
				
				@Override
				public void onError(int code, String info) {
					if(callback != null)
						callback.onError(code, info);
				}
			};
			HongbaoManager.getInstance().checkHongbaoEnabled(account, queryCallback);
			}
		}
	}
	
	//获取发送红包是否开启
	public static boolean isHongbaoEnabled(Account imAccount) {
		SharedPreferences settings = IMPrefsTools.getPreferences(IMChannel.getApplication(),"HongbaoPrefs");
		// Only a stored value of 1 counts as enabled; an absent value defaults to 0, so an account
		// never checked reads as disabled.
		return settings.getInt(imAccount.getSid()+"HongbaoServerCreateEnableState", 0) == 1;
	}
}
