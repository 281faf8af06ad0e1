/*
 * Shows a full-screen translucent promotional dialog whose one button either opens an installed
 * app or sends the user to a download page. onResume checks the install state from the package
 * name in the string resources, labels the button to match, and wires a click handler that
 * captures that same state. The click dismisses the dialog before it launches the app or the
 * browser. Layout, view and string ids are all looked up by name through KakaLibResourceUtil.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alibaba.mobileim.R;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.UserTrackHelper;

public class KakaLibHuoyanADDialogFragment extends KaDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frameless, translucent, full-screen theme leaves all visible chrome to the inflated
        // layout.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_huoyan_ad_layout", R.layout.activity_third_app_wait), container,
                false);
        // setOnClickListener marks the view clickable even with a null listener, so taps on the
        // background are consumed instead of reaching the views behind it.
        view.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "relativeLayoutHuoyanADBg", R.id.round_corner)).setOnClickListener(null);

        return view;
    }

    @Override
    public void onResume() {

        Button huoyanDownloadButton = (Button) getView().findViewById(
                KakaLibResourceUtil.getIdByName(getActivity(), "buttonDownloadHuoyan", R.id.full_screen_goods_container));
        // This is checked again on every resume, so after the user comes back from installing the
        // app the button switches from download to open.
        final boolean isHuoyanInstalled = KaKaLibUtils.isAppInstalled(getActivity(),
                getActivity().getString(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_kaka_package_name", R.dimen.account_arrow_size)));
        if (isHuoyanInstalled) {
            huoyanDownloadButton.setText(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_huoyan_ad_open", R.dimen.aliwx_common_checkbox_size));
        } else {
            huoyanDownloadButton.setText(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_huoyan_ad_download",
                    R.dimen.aliwx_common_half_safe_margin));
        }
        huoyanDownloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KakaLibLog.Logd("TAG", "huoyanDownloadButton  clicked,isHuoyanInstalled" + isHuoyanInstalled);
                // Dismissal comes first so the dialog is gone whichever branch runs; the download
                // branch also records a tracking event before it opens the URL.
                dismiss();
                if (isHuoyanInstalled) {
                    KaKaLibUtils
                            .openApp(
                                    getActivity(),
                                    getActivity().getString(
                                            KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_kaka_package_name", R.dimen.account_arrow_size)));

                } else {
                    UserTrackHelper.onButtonClick("huoyansdk_main_down");
                    KaKaLibUtils.openAnUrlByBrowser(getActivity(),
                            getActivity().getString(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_url_huoyan_apk_download", R.dimen.activity_horizontal_margin)));
                }

            }
        });
        super.onResume();

    }
}
