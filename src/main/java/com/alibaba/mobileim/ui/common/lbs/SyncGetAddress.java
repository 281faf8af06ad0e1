/*
 * Reverse-geocodes one latitude/longitude pair into a single address string over a blocking HTTP
 * GET to a public geocoding JSON endpoint. The constructor fixes the coordinates, and getAddress
 * does all the work. It builds the query URL, reads the whole response body, and parses it as
 * JSON. It returns the formatted_address of the result with the most components, or null on any
 * failure. Each call creates and shuts down its own HTTP client, so no connection state carries
 * over between calls.
 */
package com.alibaba.mobileim.ui.common.lbs;

import com.alibaba.mobileim.channel.util.WxLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过经纬度获取地理位置的同步类，需要发送http请求操作，因此一定不能在UI线程中调用，否则会出现网络访问异常.
 * 
 */
public class SyncGetAddress {
	private double latitude;
	private double longitude;
	private static final String TAG = "SyncGetAddress";
	private static final String addressURL = "http://maps.googleapis.com/maps/api/geocode/json?sensor=false&region=CN&latlng=";

	public SyncGetAddress(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * 必须在线程中调用此方法
	 */
	public String getAddress() {
        HttpClient httpClient = new DefaultHttpClient();
        // Connect and read timeouts are both 20000 ms, so a stalled network can block the caller
        // for up to about 20 seconds per phase before the resulting IOException becomes a null
        // result.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 20000);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 20000);
		StringBuilder sb = new StringBuilder(addressURL);
		// The URL ends in latlng=, so latitude goes first: for 30.25 and 120.16 the query ends
		// latlng=30.25,120.16.
		sb.append(latitude).append(",").append(longitude);
		HttpResponse response = null;
		InputStream inputStream = null;
		BufferedReader reader = null;
		try {
			HttpGet request = new HttpGet(sb.toString());
			request.setHeader("Accept-Language", "zh-cn");
	         response = httpClient.execute(request);
	        // Any status other than 200 skips parsing and falls through to the final return null.
	        if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				inputStream = entity.getContent();
				reader = new BufferedReader(new InputStreamReader(inputStream,
						"UTF-8"));
				StringBuilder stringBuilder = new StringBuilder();
				String line = reader.readLine();
				// Lines are joined without their line breaks, which only removes whitespace
				// between JSON tokens.
				while (line != null) {
					stringBuilder.append(line);
					line = reader.readLine();
				}
				JSONObject jsonObject = new JSONObject(stringBuilder.toString());
				if (jsonObject != null && jsonObject.has("results")) {
					JSONArray resultArray = (JSONArray) jsonObject
							.get("results");
					int length = resultArray.length();
					if (length <= 0)
						return null;

					// pick the result with the most address components
					int maxCompontentSize = 0;
					int index = 0;
					// Only a strictly larger count replaces the pick, so ties keep the earliest
					// result. Component sizes 5, 8, 8 select index 1, and if no entry has
					// address_components the index stays 0.
					for (int i = 0; i < length; i++) {
						JSONObject jo = resultArray.getJSONObject(i);

						if (jo.has("address_components")) {
							JSONArray address_components = jo
									.getJSONArray("address_components");
							int size = address_components.length();
							if (maxCompontentSize < size) {
								maxCompontentSize = size;
								index = i;
							}
						}
					}
					JSONObject resultObject = resultArray.getJSONObject(index);
					if (resultObject != null
							&& resultObject.has("formatted_address")) {
						String address = resultObject
								.getString("formatted_address");
						return address;
					}
				}
			}
		} catch (ClientProtocolException e) {
			WxLog.w(TAG, e);
		} catch (IOException e) {
			WxLog.w(TAG, e);
		} catch (IllegalStateException e) {
			WxLog.w(TAG, e);
		} catch (JSONException e) {
			WxLog.w(TAG, e);
		} catch (Exception e) {
			// any other failure yields null without logging
		} finally {
			// The reader is closed before the raw stream, and the connection manager is shut down
			// last, so the per-call client is released whether or not parsing succeeded.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					WxLog.w(TAG, e);
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					WxLog.w(TAG, e);
				}
			}
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

		return null;
	}
}
