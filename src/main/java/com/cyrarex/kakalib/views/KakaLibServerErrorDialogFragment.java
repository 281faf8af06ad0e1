/*
 * Shows a product error message and the scanned code in a dialog, with a button that opens a
 * client search. Each lifecycle callback reports the same page name to UserTrackHelper, in the
 * order create, resume, pause, destroy. The search button also reports a click under that name
 * plus a suffix before it leaves the dialog.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.cyrarex.kakalib.util.KakaLibCallTaoBaoClientUtil;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.UserTrackHelper;

public class KakaLibServerErrorDialogFragment extends KaDialogFragment {

    /**
     * Shared tracking key. The lifecycle calls and the button event, which is this plus "_search",
     * all derive from it.
     */
    private String pageName="huoyansdk_barcode_nobarcode";
    /**
     * The error text and the product code travel in the arguments under separate keys, and
     * onCreateView reads them back.
     */
    public static KakaLibServerErrorDialogFragment newInstance(String error, String productCode) {
        KakaLibServerErrorDialogFragment dialog = new KakaLibServerErrorDialogFragment();        
        Bundle arg = new Bundle();
        arg.putString("Error", error);
        arg.putString("productCode", productCode);
        dialog.setArguments(arg);        
        return dialog;
    }
    
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Tracking runs after super.onCreate, and each later callback also calls super first.
		 UserTrackHelper.onCreatePage(pageName);
		
	}    
    @Override
	public void onResume() {
		super.onResume();
		UserTrackHelper.onResumePage(pageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		UserTrackHelper.onPausePage(pageName);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		 UserTrackHelper.onDestroyPage(pageName);
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        String productError = getArguments().getString("Error");
        String productCode = getArguments().getString("productCode");
        View view = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_product_server_error_dialog", R.layout.alimember_auto_account_textview), container, false);
        
        TextView textViewProductErrorTitle = (TextView) view.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "textViewProductErrorTitle", R.id.table_right_text));
        // The error text becomes the dialog title as given. A null argument leaves the view with
        // no text.
        textViewProductErrorTitle.setText(productError);
        
        TextView textViewProductErrorBarcode = (TextView) view.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "textViewProductErrorBarcode", R.id.linearLayout1));
        textViewProductErrorBarcode.setText(productCode);
        
        
        View titleBack = view.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "buttonProductError2Search", R.id.table_left_text));
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserTrackHelper.onButtonClick(pageName+"_search");
                // The search is opened with a null second argument, and before dismiss(), while
                // the fragment still holds its activity.
                KakaLibCallTaoBaoClientUtil.goTaobaoClientSearchListActivity(getActivity(), null);
                KakaLibServerErrorDialogFragment.this.dismiss();
            }
        });
        
        return view;
    }
    
    /**
     * Empty, so only the search button reacts to clicks.
     */
    @Override
    public void onClick(View v) {
        
    } 
}
