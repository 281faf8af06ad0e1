/*
 * Shows the scanned barcode in a dialog, with a localized label placed before it. The code arrives
 * through the arguments and is joined as label + ": " + code.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;

public class UgcWillUpdateDialog extends KaDialogFragment {

    /**
     * Filled from the arguments when the view is created. A null code shows as "null" after the
     * label, because string concatenation turns null into that text.
     */
    private String mCode;
    public static UgcWillUpdateDialog newInstance(String code) {
        UgcWillUpdateDialog dialog = new UgcWillUpdateDialog();        
        Bundle arg = new Bundle();
        arg.putString("code", code);
        dialog.setArguments(arg);        
        return dialog;
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        // Read here so that a recreated fragment gets the code back from its arguments.
        mCode = getArguments().getString("code");
        View view = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_dialog_ugc_will_update", R.layout.activity_personal_center), container, false);
        ((TextView)view.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "barCode", R.id.textDecimal))).setText(getResources().getString(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_ugc_bar", R.dimen.alimember_title_bar_icon_margin_right))+": "+mCode);
        return view;
    }   
}
