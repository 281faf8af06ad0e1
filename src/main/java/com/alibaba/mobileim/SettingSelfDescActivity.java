/*
 * Shows the signed-in user's avatar and current signature in an editable field, with a live count
 * of characters left, and saves the edited signature to the server. init loads the user from
 * SessionManager and fills the views. The Save title button sends the trimmed text as a URL query
 * string through ApiClient, and UpdateProfileCallback handles the result. The rounded default
 * avatar belongs to this activity and is recycled in onDestroy.
 */
package com.alibaba.mobileim;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.model.MySelf;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import unnamed.AppConfig;
import unnamed.BitmapUtils;
import unnamed.BitmapCache;
import unnamed.ImageLoadTask;
import unnamed.SessionManager;
import unnamed.ApiClient;
import unnamed.NetworkUtil;
import unnamed.ToastUtil;
import unnamed.SelfDescTextWatcher;
import unnamed.UpdateProfileCallback;

/**
 * @ClassName: SettingSelfDescActivity
 * @Description: 设置用户签名 界面
 */
public class SettingSelfDescActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 输入签名的EditText
	 */
	public EditText selfDescText;

	/**
	 * 用户的个人信息类
	 */
	public MySelf userinfo;
    /**
     * 默认头像
     */
    private Bitmap defaultHead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Page statistics are registered, with the title as page name, only when
		// AppConfig.tbsDisabled is false.
		if(!AppConfig.tbsDisabled) {
			setNeedTBS(true);
			createPage("签名");
		}
		setContentView(R.layout.setting_selfdesc);
		// init looks views up by id, so it must run after setContentView.
		init();
	}

	private void init() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head_default);
        // The radius is half the width, using integer division, so a 100-pixel-wide image gets
        // radius 50 and a circular result. The source bitmap is recycled once the rounded copy
        // exists.
        defaultHead = BitmapUtils.getRoundedBitmap(bitmap, (float)(bitmap.getWidth()/2) );
        bitmap.recycle();

		userinfo = SessionManager.getInstance().getMySelf();
		setTitle(R.string.setting_selfdesc_title);
		setBackListener();
		setButtonListener(this, getResources().getString(R.string.save));

		selfDescText = (EditText) findViewById(R.id.selfDesc);
		ImageView head = (ImageView)findViewById(R.id.head);
		BitmapCache cache = BitmapCache.getInstance(4);
		// With no session user, the default head is shown, the text stays empty and no counter
		// text is set.
		if (userinfo != null) {
			//显示用户头像
            Bitmap cachedHeadBitmap = cache.getBitmap(userinfo.getIconUrl());
            if(cachedHeadBitmap != null) {
                head.setImageBitmap(cachedHeadBitmap);
            } else {
                head.setImageBitmap(defaultHead);
                new ImageLoadTask(cache, head, userinfo, true, 2);
            }
			selfDescText.setText(userinfo.getSelfDesc());
		} else {
			head.setImageBitmap(defaultHead);
		}

		//把光标移到末尾
		selfDescText.setSelection(selfDescText.length());
		//显示签名的剩余字数
		int length = getResources().getInteger(R.integer.max_selfDesc_length);
		TextView countView = (TextView) findViewById(R.id.setting_profile_selfdesc_count);
		int one;
		// The count is the resource maximum minus the signature length, floored at 0. With a
		// maximum of 30, a 12-character signature shows 18 and a 35-character one shows 0.
		if (userinfo != null && userinfo.getSelfDesc() != null) {
			one = length - userinfo.getSelfDesc().length();
			countView.setText("" + (one < 0 ? 0 : one));
		}
		//监听签名的输入框的输入事件 监听输入字数
		selfDescText.addTextChangedListener(new SelfDescTextWatcher(this, length, countView));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_button:
			// 0 表示当前没有网络
			if (NetworkUtil.getNetworkType() == 0) {
				ToastUtil.show(R.string.net_null, this);
				break;
			}
			String temp = selfDescText.getText().toString();
			if (temp == null) {
				break;
			}
			if (userinfo != null) {
				// Trimming makes a whitespace-only signature empty, which sends clear_self_desc=1
				// instead of self_desc.
				String selfDesc = temp.trim();
				String userId = userinfo.getUserId();
				String token = userinfo.getTokenForWeb();
				// For example, "  hi there " gives
				// PUT=true&userId=...&token=...&self_desc=hi+there, since URLEncoder turns spaces
				// into '+'. The token is appended without encoding.
				StringBuilder jsonParam = new StringBuilder();
				jsonParam.append("PUT=true");
				try {
					jsonParam.append("&userId=").append(URLEncoder.encode(userId, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				jsonParam.append("&token=")	.append(token);
				if (!TextUtils.isEmpty(selfDesc)) {
					try {
						jsonParam.append("&self_desc=").append(URLEncoder.encode(selfDesc, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					jsonParam.append("&clear_self_desc=1");
				}
                ApiClient apiClient = ApiClient.getInstance();
                StringBuilder sb = new StringBuilder();
                sb.append(ApiClient.getBaseUrl());
                sb.append(getResources().getString(R.string.update_profile_path));
                // The query string is appended straight after the path resource, with no separator
                // added here.
                apiClient.request(sb.toString() + jsonParam.toString(), new UpdateProfileCallback(this, null));
			}
			break;
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(defaultHead != null) {
            defaultHead.recycle();
        }
    }
}
