/*
 * Keeps one shared login session for the mtop gateway and makes the account and order calls that
 * depend on it. login and refreshSession write the sid, ecode and session token into both this
 * object and SecurityInfo, and the order queries read that state through orderApi. Every network
 * call runs in a loop of at most two attempts. A failed response can trigger init() to rebuild the
 * environment, or refreshSession() to renew an expired token, before the next attempt. The login
 * handshake must come first: fetchPubKeyAndToken supplies the RSA key and one-time token that
 * login uses to encrypt and send the password.
 */
package com.alibaba.mobileim.mtop;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.model.Order;
import com.alibaba.mobileim.model.OrderDetail;
import com.taobao.cli.util.Environment;
import com.taobao.cli.util.RSAUtil;
import com.taobao.cli.util.SecurityInfo;
import com.taobao.cli.vo.ApiResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.AutoLoginTask;
import unnamed.BitmapStore;
import unnamed.LoginApi;
import unnamed.LoginCallback;
import unnamed.LoginTask;
import unnamed.MessengerAppHelper;
import unnamed.OrderApi;
import unnamed.OrderListResult;
import unnamed.PluginManager;
import unnamed.RetCodes;
import unnamed.SettingPrefs;
import unnamed.TokenInvalidListener;

public class MtopServiceManager {
	/**
	 * Lazily created singleton; getInstance is the only way to build one, because the constructor
	 * is private.
	 */
	private static MtopServiceManager instance = null;
	private LoginApi loginApi = null;
	private OrderApi orderApi = null;
	/**
	 * RSA public key and handshake token from fetchPubKeyAndToken; login encrypts the password
	 * with pubKey and sends token alongside it.
	 */
	private String pubKey = null;
	private String token = null;
	/**
	 * Token issued by a successful login and later sent to autoLogin by refreshSession; it is
	 * separate from the handshake token above.
	 */
	private String sessionToken = null;
	private String sid = "";
	private String ecode;
	private String checkCodeId;
	private String checkCodeUrl;
	/**
	 * Outcome of the latest login, refresh or order query; callers read it through getLoginState
	 * to choose the next screen or action.
	 */
	private LoginState loginState;
	/**
	 * Context used to rebuild the environment when a call fails with an environment error; it must
	 * be set with setContext for those retries to work.
	 */
	private Context context;

	public enum LoginState {
		FailUnknown, PasswordWrong, NeedCheckCode, Success
	}

	private MtopServiceManager() {
		loginApi = new LoginApi();
		orderApi = new OrderApi();
		if (AppConfig.DEBUG) {
			Environment.openLog();
		}
	}

	public static MtopServiceManager getInstance() {
		synchronized (PluginManager.class) {
			if (instance == null) {
				instance = new MtopServiceManager();
			}
		}
		return instance;
	}

	public void setContext(Context c) {
		context = c;
	}

	/**
	 * Picks app credentials from the stored environment selection: 0 and 2 use the production
	 * pair, and 1 uses the test pair and turns logging on. Any other value skips Environment.init
	 * but still initializes the helper and resets both APIs. A null context does nothing at all.
	 */
	public void init(Context c) {
		if (c != null) {
			int selectedMtop = SettingPrefs.getMtopEnv(c);
			if (selectedMtop == 0) {
				Environment.init(c, "YOUR_APP_KEY", "YOUR_APP_SECRET",
						BitmapStore.getClientTag(c));
			} else if (selectedMtop == 1) {
				Environment.init(c, "YOUR_TEST_APP_KEY",
						"YOUR_TEST_APP_SECRET", BitmapStore.getClientTag(c));
				Environment.openLog();
			} else if (selectedMtop == 2) {
				Environment.init(c, "YOUR_APP_KEY", "YOUR_APP_SECRET",
						BitmapStore.getClientTag(c));
			}
			MessengerAppHelper.initialize(c);

			// Resetting the existing API objects, rather than replacing them, keeps the same
			// instances that other calls already reference.
			if (null != loginApi) {
				loginApi.reset();
			} else {
				loginApi = new LoginApi();
			}
			if (null != orderApi) {
				orderApi.reset();
			} else {
				orderApi = new OrderApi();
			}
		}
	}

	/**
	 * Restores a saved session without a network call. init runs first so that the APIs are reset
	 * before the stored values are used. The token argument becomes sessionToken, not the
	 * handshake token.
	 */
	public void setSessionInfo(Context c, String token, String sid,
			String ecode, String checkCodeId, String checkCodeUrl,
			LoginState loginState) {
		init(c);
		this.sessionToken = token;
		this.sid = sid;
		this.ecode = ecode;
		this.checkCodeId = checkCodeId;
		this.checkCodeUrl = checkCodeUrl;
		this.loginState = loginState;
		// SecurityInfo gets both the ecode alone and the sid/ecode pair, so request signing uses
		// the restored session.
		SecurityInfo.getSecurityInfo().setEcode(ecode);
		SecurityInfo.getSecurityInfo().updateEcode(sid, ecode);
	}

	/**
	 * Clears credentials here and in SecurityInfo. checkCodeId, checkCodeUrl and loginState keep
	 * their values, so getLoginState still reports the previous outcome.
	 */
	public void clearSession() {
		pubKey = null;
		token = null;
		sessionToken = null;
		sid = null;
		ecode = null;
		SecurityInfo.getSecurityInfo().setSid(null);
		SecurityInfo.getSecurityInfo().setEcode(null);
	}

	/**
	 * Only checks that the three values are present locally; the server is not contacted, so an
	 * expired session still counts as valid.
	 */
	public boolean isSessionValid() {
		if (sessionToken == null || sid == null || ecode == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Makes up to two attempts. A null response from an exception uses up an attempt. A
	 * non-success code rebuilds the environment from the saved context before the second attempt.
	 * The data is parsed even if the last code was not success. If parsing fails, pubKey and token
	 * keep their earlier values.
	 */
	public void fetchPubKeyAndToken(String loginId) {
		int retryCount = 0;
		ApiResponse response = null;
		while (retryCount < 2) {
			response = null;
			try {
				response = loginApi.requestPubKey(loginId);
			} catch (Exception e) {

			}
			if (response == null) {
				retryCount++;
				continue;
			}
			List<String> mtopResultCode = response.getRet();
			if (RetCodes.isSuccess(mtopResultCode)) {
				break;
			} else {
				Context c = context;
				init(c);
			}
			retryCount++;
		}
		if (response != null && response.getData() != null) {
			String dataResult = response.getData().toString();
			try {
				JSONObject obj = new JSONObject(dataResult);
				pubKey = obj.getString("pubKey");
				token = obj.getString("token");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reports through callback.onFail with a code: 0 for an unknown failure, 1 for a wrong or
	 * empty password, 2 when a check code is now required, 3 when the given check code was wrong.
	 * A null checkcode selects the plain login call; otherwise the checkCodeId saved from the
	 * earlier failure is sent with it.
	 */
	public void login(String username, String password, String qrsig,
			String checkcode, LoginCallback callback) throws JSONException {
		if (callback != null) {
			callback.onStart();
		}
		ApiResponse response = null;
		boolean isMtopOK = false;
		String appKey = SecurityInfo.getSecurityInfo().getAppKey();
		// The handshake runs only when no key or token is cached, so one fetched pair serves
		// repeated attempts until clearSession.
		if (token == null || pubKey == null) {
			fetchPubKeyAndToken(username);
		}
		if (!TextUtils.isEmpty(password)) {
			password = RSAUtil.encode(password, pubKey);
			// Login time in whole seconds; for example 1234567 ms becomes "1234".
			String ltime = String
					.valueOf(System.currentTimeMillis() / (long) 1000);
			int retryCount = 0;
			while (retryCount < 2) {
				response = null;
				try {
					if (checkcode == null) {
						response = loginApi.login(username, password, token,
								null, appKey, ltime);
					} else {
						response = loginApi.loginWithCheckCode(username,
								password, token, null, appKey, ltime,
								checkCodeId, checkcode);
					}
				} catch (Exception e) {

				}
				if (response == null) {
					retryCount++;
					continue;
				}
				List<String> mtopResultCode = response.getRet();
				if (RetCodes.isSuccess(mtopResultCode)) {
					break;
				} else {
					// An environment error rebuilds the environment and, unless one of the cases
					// below matches, uses up an attempt before the retry.
					if (RetCodes.isEnvironmentError(mtopResultCode)) {
						init(context);
					}
					if (RetCodes.isPasswordWrong(mtopResultCode)) {
						loginState = LoginState.PasswordWrong;
						if (callback != null) {
							callback.onFail(1);
							// Clearing response and setting isMtopOK marks the failure as already
							// reported, so the block after the loop neither parses data nor sends
							// a second onFail(0).
							response = null;
							isMtopOK = true;
						}
						break;
					} else if (RetCodes.isNeedCheckCode(mtopResultCode)) {
						JSONObject obj = new JSONObject(response.getData()
								.toString());
						// The check-code id and image URL from the server are kept so the next
						// login call can send checkCodeId and the UI can show getCheckCodeUrl.
						checkCodeId = obj.getString("checkCodeId");
						checkCodeUrl = obj.getString("checkCodeUrl");
						loginState = LoginState.NeedCheckCode;
						if (callback != null) {
							callback.onFail(2);
							response = null;
							isMtopOK = true;
						}
						break;
					} else if (RetCodes.isCheckCodeError(mtopResultCode)) {
						JSONObject obj = new JSONObject(response.getData()
								.toString());
						checkCodeId = obj.getString("checkCodeId");
						checkCodeUrl = obj.getString("checkCodeUrl");
						loginState = LoginState.NeedCheckCode;
						if (callback != null) {
							callback.onFail(3);
							response = null;
							isMtopOK = true;
						}
						break;
					}
				}
				retryCount++;
			}

			// Success needs all three of ecode, sid and token in the data. If any is missing, the
			// whole session is cleared, including SecurityInfo, so no half-filled session remains.
			if (response != null && response.getData() != null) {
				JSONObject obj = new JSONObject(response.getData().toString());
				if (obj == null || !obj.has("ecode") || !obj.has("sid")
						|| !obj.has("token")) {
					ecode = null;
					SecurityInfo.getSecurityInfo().setEcode(ecode);
					sid = null;
					sessionToken = null;
					SecurityInfo.getSecurityInfo().updateEcode(sid, ecode);
					loginState = LoginState.FailUnknown;
					if (callback != null) {
						callback.onFail(0);
					}

				} else {
					ecode = obj.getString("ecode");
					SecurityInfo.getSecurityInfo().setEcode(ecode);
					sid = obj.getString("sid");
					sessionToken = obj.getString("token");
					SecurityInfo.getSecurityInfo().updateEcode(sid, ecode);
					loginState = LoginState.Success;
					if (callback != null) {
						callback.onSuccess();
					}
				}
			} else {
				// 检查另一种error情况
				if (callback != null && !isMtopOK) {
					callback.onFail(0);
				}
			}

		} else {
			if (callback != null) {
				loginState = LoginState.PasswordWrong;
				callback.onFail(1);
			}
		}
	}

	/**
	 * Returns at once; the work runs on a new thread named loginAsync, so the callback must not
	 * assume the caller's thread.
	 */
	public void loginAsync(final String username, final String password,
			final String qrsig, final String checkcode,
			final LoginCallback callback) {
		Thread thread = new Thread(new LoginTask(this, username, password,
				qrsig, checkcode, callback));
		thread.setName("loginAsync");
		thread.start();
	}

	/**
	 * Renews sid and ecode from sessionToken with autoLogin, in at most two attempts. It returns
	 * true only when a response carried a success code. A rejected refresh stops retrying at once.
	 * loginState becomes Success only if the last response's data has both ecode and sid. It
	 * becomes PasswordWrong when there is no response or when the data lacks either field.
	 */
	public boolean refreshSession() throws JSONException {
		boolean isMtopOK = false;
		String appKey = SecurityInfo.getSecurityInfo().getAppKey();
		String ltime = String
				.valueOf(System.currentTimeMillis() / (long) 1000);
		ApiResponse response = null;
		int retryCount = 0;
		while (retryCount < 2) {
			response = null;
			try {
				// The same ltime is used for both attempts because it is computed once before the
				// loop.
				response = loginApi.autoLogin(sessionToken, null, appKey, ltime);
			} catch (Exception e) {

			}
			if (response == null) {
				retryCount++;
				continue;
			}
			List<String> mtopResultCode = response.getRet();
			if (RetCodes.isRefreshRejected(mtopResultCode)) {
				loginState = LoginState.PasswordWrong;
				break;
			} else if (RetCodes.isSuccess(mtopResultCode)) {
				isMtopOK = true;
				break;
			}
			retryCount++;
		}

		if (response != null && response.getData() != null) {
			JSONObject obj = new JSONObject(response.getData().toString());
			if (obj == null || !obj.has("ecode") || !obj.has("sid")) {
				loginState = LoginState.PasswordWrong;

			} else {
				ecode = obj.getString("ecode");
				sid = obj.getString("sid");
				SecurityInfo.getSecurityInfo().setEcode(ecode);
				SecurityInfo.getSecurityInfo().updateEcode(sid, ecode);
				loginState = LoginState.Success;
			}
		} else {
			loginState = LoginState.PasswordWrong;
		}
		return isMtopOK;
	}

	/* 自动登录 */
	public void startAutoLoginAsync() {
		Thread thread = new Thread(new AutoLoginTask(this));
		thread.setName("autoLoginAsync");
		thread.start();
	}

	/* 交易订单 */
	public OrderListResult queryOrderList(int pageNo, boolean islistShipped,
			int pageSzie, int identityType, String searchMeg,
			WeakReference<TokenInvalidListener> listener) {
		ApiResponse response = null;
		int retryCount = 0;
		while (retryCount < 2) {
			response = null;
			try {
				if (TextUtils.isEmpty(searchMeg)) {
					response = orderApi.queryOrderList(pageNo, islistShipped,
							pageSzie, identityType);
				} else {
					response = orderApi.searchOrderList(pageNo, islistShipped,
							pageSzie, identityType, searchMeg, 0);
				}
			} catch (Exception e) {

			}
			if (response == null) {
				retryCount++;
				continue;
			}
			List<String> mtopResultCode = response.getRet();
			// A no-retry error or a success ends the loop. An environment error rebuilds the
			// environment, then falls through to the token and session checks below.
			if (RetCodes.isNoRetryError(mtopResultCode)) {
				break;
			} else if (RetCodes.isSuccess(mtopResultCode)) {
				break;
			} else if (RetCodes.isEnvironmentError(mtopResultCode)) {
				Context c = context;
				init(c);
			}
			// When the token is invalid, a failed refresh notifies the listener, if it is still
			// alive, and stops. A successful refresh uses up an attempt. For example, if the first
			// call is rejected and the refresh works, the second call is the last one.
			if (RetCodes.isTokenInvalid(mtopResultCode)) {
				try {
					if (this.refreshSession() == false) {

						if (listener != null) {
							TokenInvalidListener listen = listener.get();
							if (listen != null) {
								listen.nofityMtopTokenInvalid();
							}
						}
						loginState = LoginState.PasswordWrong;
						break;
					}
					retryCount++;
					continue;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// An expired session is refreshed whatever the refresh returns, and the request is
			// retried once more if an attempt remains.
			if (RetCodes.isSessionExpired(mtopResultCode)) {
				try {
					this.refreshSession();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				retryCount++;
				continue;
			}
			retryCount++;
		}

		if (response != null && response.getData() != null) {
			JSONObject obj = null;
			try {
				obj = new JSONObject(response.getData().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (obj != null) {
				OrderListResult result = new OrderListResult();
				List<Order> orderList = new ArrayList<Order>();
				try {
					final JSONObject orderListObj = obj;
					int totalCount = 0;
					// Missing fields fall back to defaults: total 0, lastStartRow null, and null
					// strings for the order fields below.
					if (orderListObj.has("total")) {
						totalCount = orderListObj.getInt("total");
					}
					String lastStartRow = null;
					if (orderListObj.has("lastStartRow")) {
						lastStartRow = orderListObj.getString("lastStartRow");
					}
					result.setTotal(totalCount);
					result.setLastStartRow(lastStartRow);
					final JSONArray arrayOrderInfo;
					if (orderListObj.has("cell")) {
						arrayOrderInfo = orderListObj.getJSONArray("cell");
					} else {
						arrayOrderInfo = null;
					}

					if (null != arrayOrderInfo) {
						final int orderCount = arrayOrderInfo.length();
						for (int i = 0; i < orderCount; i++) {
							Order order = new Order();
							final JSONObject orderObj = arrayOrderInfo
									.getJSONObject(i);
							String orderId = null;
							if (orderObj.has("orderId")) {
								orderId = orderObj.getString("orderId");
							}
							String payPrice = null;
							if (orderObj.has("payPrice")) {
								payPrice = orderObj.getString("payPrice");
							}
							JSONArray jsonPayDescs = null;
							if (orderObj.has("payDesc")) {
								jsonPayDescs = orderObj.getJSONArray("payDesc");
							}

							String createTime = null;
							if (orderObj.has("createTime")) {
								createTime = orderObj.getString("createTime");
							}
							String orderStatus = null;
							if (orderObj.has("orderStatus")) {
								orderStatus = orderObj.getString("orderStatus");
							}
							String sellerNick = null;
							if (orderObj.has("sellerNick")) {
								sellerNick = orderObj.getString("sellerNick");
							}
							JSONArray detailsObj = null;
							if (orderObj.has("boughtItem")) {
								detailsObj = orderObj.getJSONArray("boughtItem");
							}

							order.setOrderId(orderId);
							order.setCreateTime(createTime);

							// A payDesc array is flattened to its JSON text with all quotes
							// removed; for example ["a","b"] becomes [a,b]. A missing or empty
							// array gives "".
							if (jsonPayDescs == null
									|| jsonPayDescs.length() == 0) {
								order.setPayDesc("");
							} else if (jsonPayDescs != null
									&& jsonPayDescs.length() > 0) {
								order.setPayDesc(jsonPayDescs.toString()
										.replaceAll("\"", ""));
							}

							order.setPayPrice(payPrice);
							order.setSellerNick(sellerNick);
							order.setOrderStatus(orderStatus);

							List<OrderDetail> details = new ArrayList<OrderDetail>();
							if (null != detailsObj) {
								final int detailsCount = detailsObj.length();
								for (int j = 0; j < detailsCount; j++) {
									OrderDetail detail = new OrderDetail();
									final JSONObject detailObj = detailsObj
											.getJSONObject(j);
									String skuDesc = null;
									if (detailObj.has("skuDesc")) {
										skuDesc = detailObj.getString("skuDesc");
									}
									String itemId = null;
									if (detailObj.has("itemId")) {
										itemId = detailObj.getString("itemId");
									}
									String price = null;
									if (detailObj.has("price")) {
										price = detailObj.getString("price");
									}
									String title = null;
									if (detailObj.has("title")) {
										title = detailObj.getString("title");
									}

									String pic = null;
									if (detailObj.has("pic")) {
										pic = detailObj.getString("pic");
									}

									// Quantity defaults to 0 when the key is absent; getInt throws
									// if the value is not numeric, which sends the whole page to
									// the catch below.
									int quantity = 0;
									if (detailObj.has("quantity")) {
										quantity = detailObj.getInt("quantity");
									}
									detail.setItemId(itemId);
									detail.setPic(pic);
									detail.setPrice(price);
									detail.setQuantity(quantity);
									detail.setSkuDesc(skuDesc);
									detail.setTitle(title);

									details.add(detail);
								}
								order.setDetails(details);
								orderList.add(order);
							}
						}
						result.setOrders(orderList);
						loginState = LoginState.Success;
					}
				} catch (JSONException e) {
					// A malformed element anywhere in the page discards the whole result, so the
					// caller gets null rather than a partial list.
					result = null;
				}
				return result;
			}
		}
		return null;
	}

	/* 查询订单详情 */
	public Order queryOrderDetail(boolean isBuyerView, long orderId,
			WeakReference<TokenInvalidListener> listener) {
		ApiResponse response = null;
		int retryCount = 0;
		while (retryCount < 2) {
			response = null;
			try {
				response = orderApi.queryOrderDetail(isBuyerView, orderId);
			} catch (Exception e) {

			}
			if (response == null) {
				retryCount++;
				continue;
			}
			List<String> mtopResultCode = response.getRet();
			if (RetCodes.isNoRetryError(mtopResultCode)) {
				break;
			} else if (RetCodes.isSuccess(mtopResultCode)) {
				break;
			} else if (RetCodes.isEnvironmentError(mtopResultCode)) {
				Context c = context;
				init(c);
			}
			if (RetCodes.isTokenInvalid(mtopResultCode)) {
				try {
					if (this.refreshSession() == false) {
						if (listener != null) {
							TokenInvalidListener listen = listener.get();
							if (listen != null) {
								listen.nofityMtopTokenInvalid();
								return null;
							}
						}
						loginState = LoginState.PasswordWrong;
						break;
					}
					retryCount++;
					continue;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (RetCodes.isSessionExpired(mtopResultCode)) {
				try {
					this.refreshSession();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				retryCount++;
				continue;
			}
			retryCount++;
		}
		if (response != null && response.getData() != null) {
			JSONObject obj = null;
			try {
				obj = new JSONObject(response.getData().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (obj != null) {
				// Detail field names differ from the list call. totalPrice fills payPrice,
				// bizOrderId fills orderId (on the order and on each detail), sPrice fills price,
				// and itemProperty fills skuDesc.
				Order order = new Order();
				List<OrderDetail> details = new ArrayList<OrderDetail>();
				try {
					if (obj.has("orderInfo")) {
						JSONObject orderObj = obj.getJSONObject("orderInfo");
						if (orderObj != null) {
							String createTime = null;
							if (orderObj.has("createTime")) {
								createTime = orderObj.getString("createTime");
							}
							order.setCreateTime(createTime);
							String orderStatus = null;
							if (orderObj.has("orderStatus")) {
								orderStatus = orderObj.getString("orderStatus");
							}
							order.setOrderStatus(orderStatus);

							JSONArray jsonPayDescs = null;
							if (orderObj.has("payDesc")) {
								jsonPayDescs = orderObj.getJSONArray("payDesc");
							}
							if (jsonPayDescs == null
									|| jsonPayDescs.length() == 0) {
								order.setPayDesc("");
							} else if (jsonPayDescs != null
									&& jsonPayDescs.length() > 0) {
								order.setPayDesc(jsonPayDescs.toString()
										.replaceAll("\"", ""));

							}

							String totalPrice = null;
							if (orderObj.has("totalPrice")) {
								totalPrice = orderObj.getString("totalPrice");
							}
							order.setPayPrice(totalPrice);

							String bizOrderId = null;
							if (orderObj.has("bizOrderId")) {
								bizOrderId = orderObj.getString("bizOrderId");
							}
							order.setOrderId(bizOrderId);

							JSONArray detailsObj = null;
							if (orderObj.has("orderCell")) {
								detailsObj = orderObj.getJSONArray("orderCell");
							}
							if (null != detailsObj) {
								final int detailsCount = detailsObj.length();
								for (int j = 0; j < detailsCount; j++) {
									OrderDetail detail = new OrderDetail();
									final JSONObject detailObj = detailsObj
											.getJSONObject(j);

									String title = null;
									if (detailObj.has("title")) {
										title = detailObj.getString("title");
									}
									String sPrice = null;
									if (detailObj.has("sPrice")) {
										sPrice = detailObj.getString("sPrice");
									}

									int quantity = 0;
									if (detailObj.has("quantity")) {
										quantity = detailObj.getInt("quantity");
									}

									String pic = null;
									if (detailObj.has("pic")) {
										pic = detailObj.getString("pic");
									}

									String itemId = null;
									if (detailObj.has("itemId")) {
										itemId = detailObj.getString("itemId");
									}

									String itemProperty = null;
									if (detailObj.has("itemProperty")) {
										itemProperty = detailObj
												.getString("itemProperty");
									}

									detail.setTitle(title);
									detail.setPrice(sPrice);
									detail.setQuantity(quantity);
									detail.setPic(pic);
									detail.setItemId(itemId);
									detail.setOrderId(bizOrderId);
									detail.setSkuDesc(itemProperty);

									details.add(detail);
								}
							}
						}
					}
					// The details list is always set, even when orderInfo is absent, so callers
					// get an empty list rather than null.
					order.setDetails(details);

					if (obj.has("sellerInfo")) {
						JSONObject sellerObj = obj.getJSONObject("sellerInfo");
						if (sellerObj != null) {
							String sellerNick = null;
							if (sellerObj.has("sellerNick")) {
								sellerNick = sellerObj.getString("sellerNick");
							}
							order.setSellerNick(sellerNick);
						}
					}

					// Any parsed detail response counts as proof of a live session and sets
					// Success.
					loginState = LoginState.Success;
					return order;
				} catch (JSONException e) {
					return null;
				}
			}
		}
		return null;
	}

	public String getSid() {
		return sid;
	}

	public String getCheckCodeUrl() {
		return checkCodeUrl;
	}

	public LoginState getLoginState() {
		return loginState;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	public String getEcode() {
		return ecode;
	}

	/**
	 * Lets callers override the stored outcome, for example after handling a state outside this
	 * class.
	 */
	public void setLoginState(LoginState loginState) {
		this.loginState = loginState;
	}

}
