/*
 * Shows one line of text in a dialog, with an optional colour and size set on the fragment before
 * it is shown. The text arrives through the arguments, while colour and size live in plain fields.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;

public class KakaLibTextDialogFragment extends KaDialogFragment {
    /**
     * 0 means "not set", so a fully transparent black colour cannot be requested this way.
     */
    private int textColor;
    
    public void setTextColor (int color){
        textColor = color;
    }
    
    /**
     * Applied through TextView.setTextSize(float), which reads the value in scaled pixels.
     */
    private int textSize;
    
    public void setTextSize (int size){
        textSize = size;
    }

    /**
     * Only the text goes into the arguments. Colour and size are fields, so they are lost if the
     * fragment is recreated from its arguments.
     */
    public static KakaLibTextDialogFragment newInstance(String text) {
        KakaLibTextDialogFragment dialog = new KakaLibTextDialogFragment();        
        Bundle arg = new Bundle();
        arg.putString("Text", text);
        dialog.setArguments(arg);        
        return dialog;
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        String text = getArguments().getString("Text");
        View view = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_one_text_msg_dialog", R.layout.alimember_activity_webview), container, false);
        TextView textView = ((TextView) view.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "aaa", R.id.city)));
        // The setters only take effect if called before the view is created. A color of zero or a
        // size of zero or less keeps the layout's own color or size.
        if(textColor != 0){
            textView.setTextColor(textColor);
        }
        if(textSize > 0){
            textView.setTextSize(textSize);
        }
        textView.setText(text);
        return view;
    }
}
