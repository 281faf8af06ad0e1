/*
 * Shows a static help dialog for scanning. It takes no arguments and only inflates a layout found
 * by name.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.R;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;

public class KakaLibScanHelpDialogFragment extends KaDialogFragment {

    /**
     * No arguments are needed, so no Bundle is attached.
     */
    public static KakaLibScanHelpDialogFragment newInstance() {
        KakaLibScanHelpDialogFragment dialog = new KakaLibScanHelpDialogFragment();         
        return dialog;
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        View view = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_scan_help_dialog", R.layout.alimember_autocompletetextview), container, false);
        return view;
    } 
    
    /**
     * Empty, so clicks routed to this fragment do nothing.
     */
    @Override
    public void onClick(View v) {
        
    }
}
