/*
 * Loads banner advertisements for an account on a background thread and hands each result to the
 * account through pushAdv. run picks between the cached JSON file and a network banner query,
 * based on a preference timestamp that is written whenever a network query returns data; a static
 * flag guarded by the class lock keeps a second query from starting while one is pending. Network
 * results are filtered to the stored city and current time window, saved as JSON to app-private
 * storage on a pool thread, and pushed; when the response has no data, the saved file is read
 * instead. Each Adv's unique key is the MD5 of the JSON text it was built from. A second path
 * posts to an HTTP endpoint, parses a different JSON layout with readAdvJson and caches it in the
 * separate file "adv".
 */
package com.alibaba.mobileim.gingko.presenter.adv;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.http.HttpPostWebTokenCallback;
import com.alibaba.mobileim.channel.http.HttpTokenManager;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.banner.BannerList;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.banner.DataList;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;
import com.alibaba.mobileim.gingko.presenter.lightservice.LsCardPresenter;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvThread extends Thread{

	/**
	 * Shared by every instance, so at most one network fetch starts while it is set. The fetch's
	 * callback clears it; the finally block in run clears it when no fetch was started.
	 */
	private static transient boolean isRunning = false;
	private Context context;
	/**
	 * Receives every Adv built here through pushAdv; only the network callbacks check it for null.
	 */
	private WangXinAccount account;
	private static final String TAG = "AdvThread";
	/**
	 * App-private file holding the last banner response as JSON; the network callback writes it
	 * and the cached path reads it.
	 */
	public static final String MTOP_ADV_FILE_NAME = "adv_mtop";

	public AdvThread(Context context, WangXinAccount account){
		this.context = context;
		this.account = account;
	}

	@Override
	public void run() {
		// True only while this run owns isRunning; it is reset once a fetch is handed off, because
		// the fetch's callback then clears the flag.
		boolean acquired = false;
		try {
			// Use the cached banners if they were fetched within the last hour
			if(System.currentTimeMillis() - PrefsTools.getLongPrefs(context, "adv_info_access_time_new") <= 3600000L) {
				WxLog.d(TAG, "run: loadAdvFromMtopAdvFile");
				loadAdvFromMtopAdvFile();
			} else {
				// Test-and-set under the class lock, so two threads can never both see the flag
				// clear and both start a fetch.
				synchronized (AdvThread.class) {
					acquired = !isRunning;
					isRunning = true;
				}
				if(acquired){
					// With a null context acquired stays true, so the finally block releases the
					// flag without a fetch.
					if(context!=null){
						WxLog.d(TAG, "run: loadAdvFromNetWork");
						fetchAdvByMtopRequest();
						acquired = false;
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// Only the run that set the flag clears it, also after any exception, so a failed run
			// never leaves the flag stuck.
			if(acquired){
				synchronized (AdvThread.class) {
					isRunning = false;
				}
			}
		}
	}

	private void loadAdvFromMtopAdvFile() throws IOException, JSONException{
		// Throws FileNotFoundException when no response has been saved yet; it propagates to run.
		FileInputStream fin = context.openFileInput(MTOP_ADV_FILE_NAME);
		BufferedReader in = new BufferedReader(new InputStreamReader(fin));
		StringBuilder builder = new StringBuilder();
		String line = in.readLine();
		while(line != null) {
			builder.append(line);
			line = in.readLine();
		}
		in.close();
		// Lines are joined without their breaks, so the MD5 key below equals the one set at fetch
		// time only when the saved JSON has no line breaks.
		String advJsonString = builder.toString();
		Adv adv;
		// Conversion errors are caught here, so unlike read errors they do not reach run.
		try {
			adv = getAdvFromBannerList(JSONWrapper.fromJson(advJsonString, BannerList.class));
			// false marks banners replayed from the cache; the network callback marks fresh ones
			// true.
			adv.setNew(false);
			adv.setUniqueKey(WXUtil.getMD5Value(advJsonString));
			if(adv.getAdvList()!=null && adv.getAdvList().size() > 0){
				account.pushAdv(adv);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void loadAdvFromAdvFile() throws IOException, JSONException{
		// Reads the HTTP-layout file; unlike the mtop path, a JSONException from parsing
		// propagates to the caller.
		FileInputStream fin = context.openFileInput("adv");
		BufferedReader in = new BufferedReader(new InputStreamReader(fin));
		StringBuilder builder = new StringBuilder();
		String line = in.readLine();
		while(line != null) {
			builder.append(line);
			line = in.readLine();
		}
		in.close();
		String advJsonString = builder.toString();
		Adv adv = readAdvJson(new JSONObject(advJsonString));
		adv.setUniqueKey(WXUtil.getMD5Value(advJsonString));
		if(adv.getAdvList()!=null && adv.getAdvList().size() > 0){
			account.pushAdv(adv);
		}
	}

	private void fetchAdvByMtopRequest(){
		// Empty when no city is stored; the same preference drives the city filter in
		// getAdvFromBannerList.
		String city = PrefsTools.getPreferences(IMChannel.getApplication(), "lightServiceNewFile").getString("ls_city", "");
		LsCardPresenter.getInstance().queryBannerList("4", city, 1L, 10L, new OnAsyncMtopUICallback<BannerList>() {
			@Override
			public void onUpdateUI(BannerList obj) {
				// Cleared as soon as any response arrives, before inspecting it, so a later run
				// can query again whatever the outcome.
				synchronized (AdvThread.class) {
					isRunning = false;
				}
				if(obj != null && obj.getDataList() != null) {
					// Only a response with data moves the timestamp, so after an empty response
					// the next run goes to the network again.
					PrefsTools.setLongPrefs(context, "adv_info_access_time_new", System.currentTimeMillis());
					// Serialized once so the text that is hashed and the text that is saved are
					// identical.
					final String jsonString = JSONWrapper.toJson(obj);
					Adv adv = getAdvFromBannerList(obj);
					adv.setNew(true);
					adv.setUniqueKey(WXUtil.getMD5Value(jsonString));
					// The write runs on a pool thread and may complete after pushAdv below.
					WXThreadPoolMgr.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							FileOutputStream out = null;
							try {
								out = context.openFileOutput(MTOP_ADV_FILE_NAME, Context.MODE_PRIVATE);
								out.write(jsonString.getBytes());
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								if(out != null) {
									try {
										out.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}
					});
					if(account != null) {
						account.pushAdv(adv);
					}
				} else {
					try {
						// A missing file here surfaces as FileNotFoundException and is caught by
						// the IOException branch.
						loadAdvFromMtopAdvFile();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@NonNull
	private Adv getAdvFromBannerList(BannerList obj) {
		Adv adv = new Adv();
		String city = PrefsTools.getPreferences(IMChannel.getApplication(), "lightServiceNewFile").getString("ls_city", "");
		if(TextUtils.isEmpty(city)) {
			city = "全国";
		}
		List<IAdvItem> advList = new ArrayList<IAdvItem>();
		// A null data list throws here; on the file path that is caught by the Throwable handler
		// in loadAdvFromMtopAdvFile.
		for(DataList dataList: obj.getDataList()){
			long startTime = 0;
			if(dataList.getStartTime() != null) {
				try {
					startTime = Long.parseLong(dataList.getStartTime());
				} catch (NumberFormatException e) {
					startTime = 0;
				}
			}

			long expiredTime = Long.MAX_VALUE;
			if(dataList.getExpiredTime() != null) {
				try {
					expiredTime = Long.parseLong(dataList.getExpiredTime());
				} catch (NumberFormatException e) {
					expiredTime = Long.MAX_VALUE;
				}
			}

			long curTime = System.currentTimeMillis();
			if((TextUtils.equals(dataList.getCity(), city)) &&
							curTime <= expiredTime && curTime >= startTime) {
				AdvItem advItem = new AdvItem();
				advItem.setAction(dataList.getContentUrl());
				advItem.setImageUrl(dataList.getMainPic());
				advItem.setImageType(1);
				advItem.setType(3);
				advList.add(advItem);
			}
		}
		adv.setAdvList(advList);
		adv.setFlipInterval(60000);
		return adv;
	}

	private void fetchAdvByHttpUrl(){
		String httpUrl = HttpChannel.getWxapiDomain() + "api/promo/flipAdv.json?";
		// The last modified time the account saw; onSuccess updates it only when the returned list
		// is non-empty.
		long lastTime = account.getAdvTimeStamp();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", account.getLid());
		String token = HttpTokenManager.getInstance().getWxWebToken(account.getWXContext());
		params.put("wx_web_token", token);
		params.put("clientType", "android");
		params.put("time", String.valueOf(lastTime));

		HttpChannel.getInstance().syncPostRequest(httpUrl, params, null,
				new HttpPostWebTokenCallback(account.getWXContext(), httpUrl, params,
						new IWxCallback() {
							@Override
							public void onSuccess(Object... result) {
								// Written before the result is checked, so it moves even when the
								// response fails to parse.
								PrefsTools.setLongPrefs(context,"adv_info_access_time", System.currentTimeMillis());
								if (result != null && result.length == 1) {
									String advJsonString = (String)result[0];
									try {
										JSONObject jsonObject = new JSONObject(advJsonString);
										Adv adv = readAdvJson(jsonObject);
										if(adv != null && adv.getAdvList()!=null && adv.getAdvList().size() > 0){
											account.setAdvTimeStamp(adv.getTime());
											adv.setNew(true);
											adv.setUniqueKey(WXUtil.getMD5Value(advJsonString));
											FileOutputStream out = context.openFileOutput("adv", Context.MODE_PRIVATE);
											out.write(advJsonString.getBytes());
											out.close();
											account.pushAdv(adv);

										}else if(adv != null && adv.getAdvList()!=null && adv.getAdvList().size() == 0){ //没有数据需要清空缓存
											// An empty list is still saved and pushed, replacing
											// the cached file and the account's banners, but the
											// account timestamp is left unchanged.
											adv.setNew(true);
											adv.setUniqueKey(WXUtil.getMD5Value(advJsonString));
											FileOutputStream out = context.openFileOutput("adv", Context.MODE_PRIVATE);
											out.write(advJsonString.getBytes());
											out.close();
											account.pushAdv(adv);
										}
										// Skips onError; only a result that is not exactly one
										// element or a thrown exception falls through to it.
										return;
									} catch (JSONException e) {
										WxLog.w(TAG, "fetchAdvByHttpUrl", e);
									} catch (FileNotFoundException e) {
										WxLog.w(TAG, "fetchAdvByHttpUrl", e);
									} catch (IOException e) {
										WxLog.w(TAG, "fetchAdvByHttpUrl", e);
									}
								}
								onError(11, "");
							}
							@Override
							public void onError(int errCode, String info) {
								FileInputStream in = null;
								Adv adv = null;
								try {
									try{
										in = context.openFileInput("adv");
									}catch(FileNotFoundException e){
										e.printStackTrace();
										WxLog.w(TAG, "fetchAdvByHttpUrl", e);
									}catch(IOException e){
										WxLog.w(TAG, "fetchAdvByHttpUrl", e);
									}
									if(in != null){
										try{
											// Sizes the buffer from available() and fills it with
											// a single read call.
											byte[] buffer = new byte[in.available()];
											in.read(buffer);
											String jsonStr = new String(buffer);
											// The String overload returns an empty Adv instead of
											// null on bad JSON, so adv is set whenever the file
											// was opened and read.
											adv = AdvThread.readAdvJson(jsonStr);
											adv.setUniqueKey(WXUtil.getMD5Value(jsonStr));
										} catch (FileNotFoundException e) {
											e.printStackTrace();
											WxLog.w(TAG, "fetchAdvByHttpUrl", e);
										} catch(IOException e){
											WxLog.w(TAG, "fetchAdvByHttpUrl", e);
										}

									}
								}finally{
									if(in != null){
										try {
											in.close();
										} catch (IOException e) {
											WxLog.w(TAG, "fetchAdvByHttpUrl", e);
										}
									}
								}

								// Null when the cache file was missing or reading it failed, in
								// which case nothing is pushed.
								if(adv != null){
									adv.setNew(false);
									account.pushAdv(adv);
								}
							}
							@Override
							public void onProgress(int progress) {
							}
						}));

	}

	/**
	 * Never returns null: unparseable text yields a fresh Adv with no fields set.
	 */
	private static Adv readAdvJson(String advJsonString){
		Adv adv = new Adv();
		try {
			JSONObject advJsonObject = new JSONObject(advJsonString);
			adv = readAdvJson(advJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return adv;
	}

	/**
	 * Expects {"data": {...}}; getJSONObject throws when data is absent, which lands in the catch
	 * and returns an Adv with no list set.
	 */
	private static Adv readAdvJson(JSONObject advJsonObject){
		Adv adv = new Adv();
		try{
			JSONObject responseJson = advJsonObject.getJSONObject("data");
			if(null != responseJson){
				if(responseJson.has("modifiedTime")){
					adv.setTime(responseJson.getLong("modifiedTime"));
				}
				if(responseJson.has("flipInterval")){
					adv.setFlipInterval(responseJson.getInt("flipInterval"));
				}
				List<IAdvItem> advList = new ArrayList<IAdvItem>();
				if(responseJson.has("advs")){
					JSONArray contentArray = responseJson.getJSONArray("advs");
					// Every array element becomes an item; fields missing from an element keep the
					// AdvItem defaults.
					for(int i = 0; i < contentArray.length(); i++){
						JSONObject obj = contentArray.getJSONObject(i);
						AdvItem advItem = new AdvItem();
						if(obj.has("image")){
							advItem.setImageUrl(obj.getString("image"));
						}
						if(obj.has("imageType")){
							advItem.setImageType(obj.getInt("imageType"));
						}
						if(obj.has("type")){
							advItem.setType(obj.getInt("type"));
						}
						if(obj.has("actionAndroid")){
							advItem.setAction(obj.getString("actionAndroid"));
						}
						advList.add(advItem);
					}
				}
				adv.setAdvList(advList);
			}
		}catch(Exception e){
			WxLog.e("WXRuntimeException",e.getMessage(),e);
		}

		return adv;
	}
}
