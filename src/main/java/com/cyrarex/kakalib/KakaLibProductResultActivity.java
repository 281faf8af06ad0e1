/*
 * Shows the product found for a scanned barcode. The TBBarcodeResult passed in the intent under
 * KEY_OF_PRODUCT is shown in a product dialog fragment placed in this activity's container.
 * Clicking that fragment launches a search-list activity for the product keyword. The activity
 * creates an ImagePoolBinder in onCreate, hands it to the fragment and destroys it in onDestroy. A
 * promotional text read through KaKaLibUtils.readHuoyanPRMsg is shown only when it is non-empty.
 * Each onResume relabels and rewires a button that either opens an installed app or opens a
 * download URL in the browser.
 */
package com.cyrarex.kakalib;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.taobao.imagebinder.ImagePoolBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.cyrarex.kakalib.api.beans.TBBarcodeResult;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibCallTaoBaoClientUtil;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.UserTrackHelper;
import com.cyrarex.kakalib.views.Product4TaobaoDialogFragment;

public class KakaLibProductResultActivity extends BaseFragmentActivity {

    protected static final String TAG = "KakaLibProductResultActivity";

    public static final String KEY_OF_PRODUCT = "KEY_OF_PRODUCT";

    private ImagePoolBinder mImageBinder;

    /**
     * Stays null until onCreate has passed the null-result check.
     */
    public ImagePoolBinder getmImageBinder() {
        return mImageBinder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setPageName("BarcodeProductMsg");
        super.onCreate(savedInstanceState);
        setContentView(KakaLibResourceUtil.getLayoutIdByName(this, "kakalib_product_result_activity", R.layout.alimember_au_title_bar));

        // If the extra is missing, the activity finishes before the image binder is made.
        // onDestroy then sees a null binder and skips destroy.
        TBBarcodeResult barcodeResult = (TBBarcodeResult) getIntent().getSerializableExtra(
                KEY_OF_PRODUCT);

        if (barcodeResult == null) {
            finish();
            return;
        }

        // Created only once a product is known, and shared with the fragment through
        // showProductMessageFragment.
        mImageBinder = new ImagePoolBinder(getClass().getName(), getApplication(), 1, 0);

        showProductMessageFragment(barcodeResult);

        // Both promo views start hidden, and checkHuoyanPRMsg makes them visible again only when a
        // stored message is non-empty.
        findViewById(KakaLibResourceUtil.getIdByName(this, "viewHuoyanLine2", R.id.listView)).setVisibility(View.GONE);
        findViewById(KakaLibResourceUtil.getIdByName(this, "textViewMsgFromKakaServer", R.id.table_arrow)).setVisibility(
                View.GONE);

        checkHuoyanPRMsg();
    }

    @Override
    protected void onResume() {

        // This setup runs on every resume, so the button label and action follow the install state
        // found at that moment, not only the state found at creation.
        Button downloadButton = (Button) findViewById(KakaLibResourceUtil.getIdByName(this, "buttonDownloadHuoyan", R.id.full_screen_goods_container));

        // Captured as a final local, so the click listener acts on the install state checked at
        // this resume rather than at click time.
        final boolean isHuoyanInstalled = KaKaLibUtils.isAppInstalled(this,
                this.getString(KakaLibResourceUtil.getStringIdByName(this, "kakalib_kaka_package_name", R.dimen.account_arrow_size)));
        if (isHuoyanInstalled) {
            downloadButton
                    .setText(KakaLibResourceUtil.getStringIdByName(this, "kakalib_huoyan_ad_open", R.dimen.aliwx_common_checkbox_size));
        } else {
            downloadButton.setText(KakaLibResourceUtil.getStringIdByName(this,
                    "kakalib_huoyan_ad_download", R.dimen.aliwx_common_half_safe_margin));
        }

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KakaLibLog.Logd(TAG, "huoyan button clicked");
                if (isHuoyanInstalled) {
                    KaKaLibUtils.openApp(
                            KakaLibProductResultActivity.this,
                            KakaLibProductResultActivity.this
                                    .getString(KakaLibResourceUtil.getStringIdByName(KakaLibProductResultActivity.this, "kakalib_kaka_package_name", R.dimen.account_arrow_size)));
                } else {
                    // Records the download click before handing the download URL to the browser.
                    UserTrackHelper.onButtonClick("huoyansdk_barcode_tb_down");
                    KaKaLibUtils
                            .openAnUrlByBrowser(
                                    KakaLibProductResultActivity.this,
                                    KakaLibProductResultActivity.this
                                            .getString(KakaLibResourceUtil.getStringIdByName(KakaLibProductResultActivity.this, "kakalib_url_huoyan_apk_download", R.dimen.activity_horizontal_margin)));
                }
            }
        });

        super.onResume();
    }

    /**
     * Any exception while finding or filling the views is swallowed, which leaves the views in
     * whatever state they reached.
     */
    private void checkHuoyanPRMsg() {
        String huoyanPRMsg = KaKaLibUtils.readHuoyanPRMsg(this);
        KakaLibLog.Logd(TAG, "系统当前宣传文案" + huoyanPRMsg);
        if (!TextUtils.isEmpty(huoyanPRMsg)) {
            try {
                findViewById(KakaLibResourceUtil.getIdByName(this, "viewHuoyanLine2", R.id.listView)).setVisibility(View.VISIBLE);
                findViewById(KakaLibResourceUtil.getIdByName(this, "textViewMsgFromKakaServer", R.id.table_arrow)).setVisibility(
                        View.VISIBLE);
                ((TextView) findViewById(KakaLibResourceUtil.getIdByName(this, "textViewMsgFromKakaServer", R.id.table_arrow)))
                        .setText(huoyanPRMsg);
            } catch (Exception e) {
                // do nth
            }
        }
    }

    @Override
    protected void onDestroy() {
        KakaLibLog.Logi(TAG, "------onDestroy");
        super.onDestroy();

        // The binder is null when onCreate finished early because no product was passed.
        if (getmImageBinder() != null) {
            getmImageBinder().destroy();
        }
    }

    private void showProductMessageFragment(final TBBarcodeResult productInfo) {

        // With a null product, no fragment is created and the container stays empty.
        if (productInfo == null)
            return;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Product4TaobaoDialogFragment productFragment = Product4TaobaoDialogFragment
                .newInstance(productInfo);
        productFragment.setImageBinder(getmImageBinder());
        // The listener records the click, then starts the search with the product keyword. If no
        // activity can handle the search, the ActivityNotFoundException is only printed and this
        // page stays open.
        productFragment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserTrackHelper.onButtonClick("huoyansdk_barcode_tb_search");
                try {
                    KakaLibCallTaoBaoClientUtil.goTaobaoClientSearchListActivity(
                            KakaLibProductResultActivity.this, productInfo.getKeyword());
                } catch (ActivityNotFoundException e) {

                    e.printStackTrace();
                }
            }
        });

        // replace removes the fragments already added to the container before adding this one
        // under the KEY_OF_PRODUCT tag.
        ft.replace(
                KakaLibResourceUtil.getIdByName(this, "containerOfProductMsg", R.id.bindConfirm),
                productFragment,
                KakaLibProductResultActivity.KEY_OF_PRODUCT);

        ft.commit();
    }

}
