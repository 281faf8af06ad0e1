/*
 * Builds the screen in code as a padded vertical layout inside a ScrollView. When EXTRA_CONTENT
 * holds a BarcodeSearchItem, it shows the item's picture, title and any online or reference price.
 * Otherwise it shows the extra as plain text. The scanned code from BAR_CODE is appended last when
 * present.
 */
package com.alibaba.mobileim.ui.qrcodecard;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.model.order.BarcodeSearchItem;
import com.alibaba.mobileim.ui.common.BaseActivity;

/**
 * Shows the goods that a scanned bar code stands for: picture, title and prices; or, for a code
 * that was only named, its name.
 */
public class BarcodeResultActivity extends BaseActivity {

	/** The BarcodeSearchItem found, or the name of the code as text. */
	public static final String EXTRA_CONTENT = "extra_content";
	/** The kind of bar code, as the scanner tells it. */
	public static final String EXTRA_SUBTYPE = "extra_subtype";
	/** The scanned code. */
	public static final String BAR_CODE = "bar_code";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 16dp converted to pixels, for example 32 px on a screen with density 2.0.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(padding, padding, padding, padding);
		// A String extra is also Serializable but fails the instanceof test, so it falls through
		// to the text branch below.
		Object extra = getIntent().getSerializableExtra(EXTRA_CONTENT);
		if (extra instanceof BarcodeSearchItem) {
			BarcodeSearchItem item = (BarcodeSearchItem) extra;
			setTitle(item.getTitle());
			if (!TextUtils.isEmpty(item.getPic())) {
				WXNetworkImageView image = new WXNetworkImageView(this);
				image.setEnable(true);
				image.setIMImageUrl(item.getPic());
				// The picture is a square half the screen width: 540 by 540 px on a screen 1080 px
				// wide.
				int side = getResources().getDisplayMetrics().widthPixels / 2;
				content.addView(image, new LinearLayout.LayoutParams(side, side));
			}
			addText(content, item.getTitle(), 18);
			if (!TextUtils.isEmpty(item.getOnline())) {
				addText(content, "网上价格：" + item.getOnline(), 15);
			}
			if (!TextUtils.isEmpty(item.getOffline())) {
				addText(content, "参考价格：" + item.getOffline(), 15);
			}
		} else {
			// The text branch reads the same extra as a string; if it is missing, the TextView is
			// simply left blank.
			addText(content, getIntent().getStringExtra(EXTRA_CONTENT), 18);
		}
		String barcode = getIntent().getStringExtra(BAR_CODE);
		if (!TextUtils.isEmpty(barcode)) {
			addText(content, "条形码：" + barcode, 14);
		}
		// The scroll view lets long titles and price lines scroll instead of being cut off.
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(scrollView);
	}

	private void addText(LinearLayout parent, String text, int sizeSp) {
		TextView view = new TextView(this);
		view.setText(text);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
		// Selectable text lets the user copy the title, prices or code.
		view.setTextIsSelectable(true);
		// Vertical padding in pixels is half the sp size, using integer division, so 18 gives 9 px
		// and 15 gives 7 px above and below.
		view.setPadding(0, sizeSp / 2, 0, sizeSp / 2);
		parent.addView(view);
	}
}
