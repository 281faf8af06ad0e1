/*
 * Shows scanned plain text in a dialog with a copy-to-clipboard button. The text comes in through
 * the arguments, and KaKaLibUtils.setTextViewFilterUrl places it in the content view together with
 * the activity. The click listener on the copy button copies mText and shows one of two toasts,
 * depending on whether the copy reported success.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.ToastUtil;

public class KakaLibQrTextDialogFragment extends KaDialogFragment implements View.OnClickListener {

    /**
     * Filled from the arguments in onCreateView. It is null until the view is first created.
     */
    private String mText;
    public static KakaLibQrTextDialogFragment newInstance(String text) {
        KakaLibQrTextDialogFragment dialog = new KakaLibQrTextDialogFragment();        
        Bundle arg = new Bundle();
        arg.putString("text", text);
        dialog.setArguments(arg);        
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read here rather than in newInstance, so a recreated fragment gets the text back from
        // its arguments.
        mText = getArguments().getString("text");
        View view = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_dialog_qr_text_result", R.layout.activity_ls_quick_entry_result), container, false);
        ImageView qrProductImageView = (ImageView) view.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "qr_product_img", R.id.right));
        qrProductImageView.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_text_icon", R.drawable.alimember_table_top_press));
        TextView textView = (TextView)view.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "dailog_qr_content", R.id.margin));
        // The text is handed to the helper instead of set directly; the helper receives the
        // activity along with the view.
        KaKaLibUtils.setTextViewFilterUrl(getActivity(), textView,mText);
        ImageButton copyBtn = (ImageButton) view.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "qr_text_copy", R.id.iconfont));        
        copyBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {               
                // The toast reflects the boolean returned by the copy helper: the copied message
                // on true, the error message on false.
                if (KaKaLibUtils.copyTextToClipboard(getActivity(),
                        mText)) {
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
        return view;
    }

    /**
     * Left empty, so clicks routed here do nothing; only the copy button has its own behaviour.
     */
    @Override
    public void onClick(View v) {
        
    }
    
                
}
