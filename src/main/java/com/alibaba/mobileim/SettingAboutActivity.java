/*
 * About screen showing the logo, the app version, and license and homepage buttons. init decodes
 * the logo bitmap, which onDestroy recycles, and shows the version cut before any "_ANDROID"
 * suffix. Touches on the homepage button are routed through onTouch, which forwards them to the
 * button and catches ActivityNotFoundException.
 */
package com.alibaba.mobileim;

import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.HomepageClickListener;
import unnamed.LicenseClickListener;
import unnamed.LogoClickListener;
import unnamed.VersionUtil;

/**
 * “关于”界面，展示版本信息
 */
public class SettingAboutActivity extends BaseActivity implements OnTouchListener{

	/**
	 * Public, so code outside this class can read and change it.
	 */
	public int mClickCount;
	/**
	 * Kept as a field so onDestroy can recycle it.
	 */
	private Bitmap logo;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_about);
		init();
	}

	private void init() {
		setTitle(R.string.setting_about_yiliao);
		logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
		ImageView girl = (ImageView) findViewById(R.id.wx_logo);
		girl.setImageBitmap(logo);
		girl.setOnClickListener(new LogoClickListener(this));
		Button licenseButton = (Button) findViewById(R.id.title_button);
		licenseButton.setOnClickListener(new LicenseClickListener(this));
		licenseButton.setVisibility(View.VISIBLE);
		licenseButton.setText(R.string.license);

		ViewGroup.LayoutParams layoutParams = licenseButton.getLayoutParams();
		// The width comes from a dimension resource, replacing the layout's width for this button.
		layoutParams.width = getResources().getDimensionPixelSize(R.dimen.title_btn_forth_width);
		licenseButton.setLayoutParams(layoutParams);
		
		setBackListener();
		TextView wxVersion = (TextView) findViewById(R.id.wx_version);
		String version = VersionUtil.getVersion(this);
		// Example: "2.1.0_ANDROID_X" is cut to "2.1.0" and shown as "v2.1.0"; a version without
		// the suffix is shown whole.
		if (version != null && version.indexOf("_ANDROID") != -1) {
			version = version.substring(0, version.indexOf("_ANDROID"));
		}
		wxVersion.setText("v" + version);

		Button homepageBtn = (Button) findViewById(R.id.btn_homepage);
		homepageBtn.setOnTouchListener(this);
		homepageBtn.setOnClickListener(new HomepageClickListener(this));
	}
	
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if(v.getId() == R.id.btn_homepage)
        {
            try
            {
                Button btn=(Button)v;
                // Forwards the event to the button's own touch handling; an
                // ActivityNotFoundException thrown from it is swallowed.
                return btn.onTouchEvent(event);
            }
            catch (ActivityNotFoundException e)
            {
            }
        }
        
        // True marks the event as consumed, both for other views and after a caught exception.
        return true;
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycling frees the bitmap's pixels, so the logo must not be drawn after this.
		if (logo != null) {
			logo.recycle();
		}
	}
}
