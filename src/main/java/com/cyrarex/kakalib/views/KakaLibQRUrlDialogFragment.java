/*
 * Shows a scanned URL in a dialog and reports whether a lookup judged it blacklisted, whitelisted
 * or unknown. newInstance puts the URL into the arguments, and onCreateView reads it back and
 * checks the network once. It then shows either a running loading animation or a network-error
 * badge. A caller then passes the lookup result to updateStatusUrlResult, which stops the
 * animation, may replace the shown URL, and picks the status text, colour and icons. The copy
 * button and onClick both use the url field, so they follow any replacement made by that result.
 */
package com.cyrarex.kakalib.views;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.cyrarex.kakalib.api.beans.DBarcodeInfoResult;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.ToastUtil;
import com.cyrarex.kakalib.util.common.NetWork;

public class KakaLibQRUrlDialogFragment extends KaDialogFragment {

    /**
     * Main icon. It starts as the text icon, changes to the web icon while checking, and to the
     * black icon for a blacklisted URL.
     */
    private ImageView qrUrlImg;

    /**
     * Status badge next to the icon. It is visible only for a white or unknown result, or on a
     * network error.
     */
    private ImageView qrUrlSafeStatusImageView;

    private ImageView loadingImageView;

    private String url;

    private TextView qrURlSafeStatusTextView;

    private TextView qrUrlTextView;

    /**
     * Set once per view creation from the network check. It chooses between the checking state and
     * the network-error state.
     */
    private boolean networkError;
    
    /**
     * True between onDestroyView and the next onCreateView. updateStatusUrlResult uses it to drop
     * results that arrive after the view fields point at a destroyed hierarchy.
     */
    private boolean destroyView;

    /**
     * The URL goes into the arguments Bundle rather than a field, so onCreateView can read it
     * again when the fragment is recreated.
     */
    public static KakaLibQRUrlDialogFragment newInstance(String url) {
        KakaLibQRUrlDialogFragment dialog = new KakaLibQRUrlDialogFragment();        
        Bundle arg = new Bundle();
        arg.putString("url", url);
        dialog.setArguments(arg);        
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {        
        // Reset because the same instance can build its view again after onDestroyView.
        destroyView = false;
        url = getArguments().getString("url");
        // Connectivity is sampled only here. A network that comes back later does not restart the
        // check from this class.
        networkError = !NetWork.isNetworkAvailable(getActivity());
        View view = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_dialog_qr_url_result", R.layout.activity_mtop_api_response_detail), container, false);
        qrUrlImg = (ImageView) view.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "qr_url_icon", R.id.text));
        qrUrlImg.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_text_icon", R.drawable.alimember_table_top_press));
        qrUrlSafeStatusImageView = (ImageView) view.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "qr_url_icon_safe_status", R.id.bottom));
        // Kept hidden until a result or a network error decides which badge to show.
        qrUrlSafeStatusImageView.setVisibility(View.INVISIBLE);
        loadingImageView = (ImageView) view.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "loadingImageView", R.id.top));
        qrUrlTextView = (TextView) view.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "dailog_qr_content", R.id.margin));
        qrUrlTextView.setText(url);
        qrUrlTextView.setTextColor(Color.BLUE);
        qrURlSafeStatusTextView = (TextView) view.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "dailog_qr_url_status", R.id.normal));
        ImageButton copyBtn = (ImageButton) view.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "qr_text_copy", R.id.iconfont));        
        copyBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Copies the current url field, which may already hold the content returned by the
                // lookup.
                if (KaKaLibUtils.copyTextToClipboard(getActivity(), url)) {
                    ToastUtil.toastShortMsg(
                            getActivity(),
                            KakaLibResourceUtil.getStringIdByName(getActivity(),
                                    "kakalib_copyed", R.dimen.aliwx_column_top_margin));
                } else {
                    ToastUtil.toastShortMsg(
                            getActivity(),
                            KakaLibResourceUtil.getStringIdByName(getActivity(),
                                    "kakalib_copyError", R.dimen.aliwx_column_up_unit_margin));
                }
            }
        });
        
        if(!networkError) {
            updateStatusChecking();
        } else {
            updateStatusNetworkError();
        }
        
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        destroyView = true;
    }

    /**
     * Requires onCreateView to have run, since it touches the view fields. The loading image's
     * drawable must be an AnimationDrawable, or the cast throws.
     */
    @SuppressLint("ResourceAsColor")
    public void updateStatusChecking() {
        qrURlSafeStatusTextView.setText(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_url_safe_checking", R.dimen.aliwx_common_head_size));
        qrURlSafeStatusTextView.setTextColor(KakaLibResourceUtil.getColorByName(getActivity(), "kakalib_color_gray", R.raw.aliwx_play_completed));
        loadingImageView.setVisibility(View.VISIBLE);
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImageView.getDrawable();
        animationDrawable.start();
        qrUrlImg.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_url_web_icon", R.drawable.aliwx_bg_source));
        qrUrlSafeStatusImageView.setVisibility(View.INVISIBLE);        
    }
    
    @SuppressLint("ResourceAsColor")
    public void updateStatusUrlResult(DBarcodeInfoResult barcode) {
        // Ignores results that arrive after the view is destroyed or the fragment has lost its
        // activity, so no widget of a dead layout is touched.
        if(destroyView || getActivity() == null || this == null || this.isDetached()) {
            return;
        }
        
        // The animation is stopped before any branch, so every outcome, including a null result,
        // ends the loading state.
        loadingImageView.setVisibility(View.GONE);
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImageView.getDrawable();
        animationDrawable.stop();
        
        // A null result is shown the same way as having no network.
        if(barcode == null) {
            updateStatusNetworkError();
            return;
        }
        
        // A non-empty content replaces both the shown text and the url field, so copy and the
        // browser open the returned address. An empty or null content keeps the scanned one.
        if(!TextUtils.isEmpty(barcode.getContent())) {
            qrUrlTextView.setText(barcode.getContent());
            url = barcode.getContent();
        }
                
        // The blacklist flag is checked first, so a result marked both black and white is shown as
        // black: red text, black icon, and the badge hidden.
        if(barcode.isUrlBlack()) {
            qrURlSafeStatusTextView.setText(KakaLibResourceUtil.getStringIdByName(getActivity(),
                    "kakalib_url_black", R.dimen.aliwx_common_safe_margin));
            qrURlSafeStatusTextView.setTextColor(Color.RED);
            qrUrlImg.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_url_black_icon", R.drawable.aliwx_at6));
            qrUrlSafeStatusImageView.setVisibility(View.INVISIBLE);
        } else {        
            qrUrlImg.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_url_web_icon", R.drawable.aliwx_bg_source));
            qrUrlSafeStatusImageView.setVisibility(View.VISIBLE);
            KakaLibLog.Logd("TAG", "getActivity() ==" + getActivity());
            qrURlSafeStatusTextView.setTextColor(KakaLibResourceUtil.getColorByName(getActivity(), "kakalib_color_gray", R.raw.aliwx_play_completed));
            // Not black: white gives the white badge, and anything else falls through to the
            // unknown badge.
            if(barcode.isUrlWhite()) {
                qrURlSafeStatusTextView.setText(KakaLibResourceUtil.getStringIdByName(getActivity(),
                        "kakalib_url_white", R.dimen.aliwx_common_small_margin));
                qrUrlSafeStatusImageView.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(),
                        "kakalib_url_white", R.drawable.aliwx_blue_button_bg_nor));
            } else {
                qrURlSafeStatusTextView.setText(KakaLibResourceUtil.getStringIdByName(getActivity(),
                        "kakalib_url_unknow", R.dimen.aliwx_common_text_size));        
                qrUrlSafeStatusImageView.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_url_unknown", R.drawable.aliwx_audio_unread));
            }
        }
        
    }

    /**
     * Shows the unknown badge with a network-failure message. It leaves the main icon and the
     * loading image as they were.
     */
    private void updateStatusNetworkError() {
        qrUrlSafeStatusImageView.setVisibility(View.VISIBLE);
        qrURlSafeStatusTextView.setText(KakaLibResourceUtil.getStringIdByName(getActivity(),
                "kakalib_url_safe_checking_netwrong", R.dimen.aliwx_common_quart_safe_margin));
        qrUrlSafeStatusImageView.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_url_unknown", R.drawable.aliwx_audio_unread));
    }
    
    /**
     * After the base class handles the click, opens the current url in a browser.
     */
    @Override
    public void onClick(View v) {        
        super.onClick(v);
        KaKaLibUtils.openAnUrlByBrowser(getActivity(), url);        
    }      
                           
}
