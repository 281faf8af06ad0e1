/*
 * Turns JSON arrays of image URLs into image previews. preview builds one PicViewObject per
 * non-empty URL, wraps them with a start index in a MulitImageVO, and returns a MultiImageActivity
 * intent carrying display extras and the logged-in user's context. openPicPreview parses and
 * filters its list the same way but returns only a success flag, with no intent. A JSONException
 * in either method is printed and gives an unsuccessful result.
 */
package com.alibaba.mobileim.gingko.plugin.action.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.base.MulitImageVO;
import com.alibaba.mobileim.gingko.model.base.PicViewObject;
import com.alibaba.mobileim.gingko.plugin.action.ActionResult;
import com.alibaba.mobileim.gingko.plugin.action.WANGWANG;
import com.alibaba.mobileim.gingko.plugin.action.WANGX;
import com.alibaba.mobileim.ui.chat.MultiImageActivity;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.xblink.jsbridge.WVResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class photo {

	@WANGWANG
	@WANGX
	public ActionResult openPicPreview(Context context, Map<String, String> params) {
		ActionResult actionResult = new ActionResult();
		String data = params.get("list");
		try {
			JSONArray jsonArray = new JSONArray(data);
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < jsonArray.length(); i++) {
				String item = jsonArray.optString(i);
				if (!TextUtils.isEmpty(item)) {
					list.add(item);
				}
			}
			actionResult.setSuccess(true);
			WVResult result = new WVResult();
			result.setSuccess();
		} catch (JSONException e) {
			e.printStackTrace();
			actionResult.setSuccess(false);
		}
		return actionResult;
	}

	@WANGWANG
	@WANGX
	public ActionResult preview(Context context, Map<String, String> params) {
		ActionResult actionResult = new ActionResult();
		String data = params.get("urls");
		int startIndex = 0;
		if(params.containsKey("startIndex")){
			// A non-numeric startIndex throws NumberFormatException here, before the try, so the
			// JSONException handler does not catch it.
			startIndex = Integer.parseInt(params.get("startIndex"));
		}
		try {
			JSONArray jsonArray = new JSONArray(data);
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < jsonArray.length(); i++) {
				String item = jsonArray.optString(i);
				// Empty entries are skipped, so positions can shift: ["a","","b"] becomes [a, b],
				// with b at index 1, and startIndex must match those shifted positions.
				if (!TextUtils.isEmpty(item)) {
					list.add(item);
				}
			}
			List<PicViewObject> picViewObjectList = new ArrayList<PicViewObject>();
			Long starCount = 0L;
			for (String itemUrl : list) {
				PicViewObject picViewObject = new PicViewObject();
				// The pre-increment makes ids start at 1: the first URL gets picId 1 and the
				// second gets 2.
				picViewObject.setPicId(++starCount);
				picViewObject.setPicPreViewUrl(itemUrl);
				// The same URL serves as both the preview and the full image.
				picViewObject.setPicUrl(itemUrl);
				picViewObject.setFrom(0);
				picViewObject.setPicType(1);
				picViewObjectList.add(picViewObject);
			}
			MulitImageVO mulitImageVO = new MulitImageVO(startIndex,
					picViewObjectList);

			Intent intent = new Intent(context,
					MultiImageActivity.class);
			Bundle myBundle = new Bundle();
			// The VO travels as a Serializable inside a Bundle, which is itself stored under the
			// mulit_image_vo extra, so the receiver must read the bundle first.
			myBundle.putSerializable("mulit_image_vo", mulitImageVO);
			intent.putExtra("mulit_image_vo",
					myBundle);
			intent.putExtra("mulit_image_pick_mode", 0);
			intent.putExtra("mulit_image_title_button_visable", false);
			intent.putExtra("mulit_image_hide_title", true);
			intent.putExtra("mulit_image_single_touch_back", true);
			intent.putExtra("caller_from", 1);
			intent.putExtra("show_activity_animation", false);
			// The user context is built at call time from the current account's login user id and
			// app key, read through WangXinApi.
			intent.putExtra("user_context", new UserContext(WangXinApi.getInstance().getAccount().getYWIMCore().getLoginUserId(), WangXinApi.getInstance().getAccount().getYWIMCore().getAppKey()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			actionResult.setIntent(intent);
			actionResult.setSuccess(true);
		} catch (JSONException e) {
			e.printStackTrace();
			actionResult.setSuccess(false);
		}
		return actionResult;
	}
}
