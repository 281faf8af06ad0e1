/*
 * Shows a product card for a scanned barcode: title, image, offline price and online price, with a
 * hint comparing the two prices. The product travels as a Serializable argument. The card is built
 * in onCreateView from prices parsed out of strings by dropping their last character.
 * setImageBinder and setOnClickListener must be called before the view is created or shown. A
 * click anywhere on the root view goes to the listener from setOnClickListener. It extends the
 * support Fragment directly, not KaDialogFragment.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.taobao.imagebinder.ImageBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.cyrarex.kakalib.api.beans.TBBarcodeResult;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;

public class Product4TaobaoDialogFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "ProductDialogFragment";
    private TBBarcodeResult mProductInfo;
    /**
     * Receives root-view clicks through onClick. If it is null, clicks are ignored.
     */
    private View.OnClickListener onClickListener;
    
    public void setOnClickListener (View.OnClickListener onClickListener)
    {
        this.onClickListener = onClickListener;
    }
    
    /**
     * Loads the remote product image. Without it, a local placeholder icon is shown.
     */
    private ImageBinder mImageBinder;
    public void setImageBinder(ImageBinder binder) {
        this.mImageBinder =  binder;
    }
    public Product4TaobaoDialogFragment() {

    }

    /**
     * Returns null for a null product, so callers must check the result before using it.
     */
    public static Product4TaobaoDialogFragment newInstance(TBBarcodeResult product) {
        
        if(product == null){
            return null;
        }
        
        Product4TaobaoDialogFragment dialog = new Product4TaobaoDialogFragment();        
        Bundle arg = new Bundle();
        arg.putSerializable("product", product);
        dialog.setArguments(arg);        
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mProductInfo = (TBBarcodeResult) getArguments().getSerializable("product");
        float offlinePrice = 0;
        try {
            // Drops the last character before parsing, e.g. "25.00X" gives 25.0. A null, empty or
            // non-numeric string throws, and the price stays 0, which hides it below.
            offlinePrice = Float.valueOf(mProductInfo.getOffline().substring(0, mProductInfo.getOffline().length()-1));
        } catch (Exception e) {

        }
        float onlinePrice = 0;
        try {
            onlinePrice = Float.valueOf(mProductInfo.getOnline().substring(0, mProductInfo.getOnline().length()-1));
        } catch (Exception e) {

        }

        View view = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_product_4_taobao_info_dialog", R.layout.alimember_au_checkcode_geter_layout), container, false);
        View offlineContainer = view.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "offlinepricecontainer", R.id.relativeLayout_webview));
        // Only a positive offline price shows its row. A price of 0 also stands for "unparsed".
        if (offlinePrice > 0) {
        TextView offlinePriceView = (TextView) view.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "product_offline_price", R.id.wave));
        offlinePriceView.setText("￥" + offlinePrice);
        offlineContainer.setVisibility(View.VISIBLE);
        } else {
            offlineContainer.setVisibility(View.GONE);
        }
        
        TextView onlinePriceHint = (TextView) view.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "product_online_price_hint", R.id.pullDownFromTop));
        // The hint needs both prices. For example, offline 30 and online 18 give a saving of 12,
        // which is over 10, so it shows "12". Offline 10 and online 7.5 give "2.50". Offline 10
        // and online 25 reach twice the offline price and show the other hint. Equal prices, or an
        // online price under twice the offline one, hide it.
        if (onlinePrice > 0 && offlinePrice > 0) {
            onlinePriceHint.setVisibility(View.VISIBLE);
            if (onlinePrice < offlinePrice) {
                float save = offlinePrice - onlinePrice;
                String saveString = null;
                if (save > 10) {
                    saveString = String.format("%.0f", save);
                    
                } else {
                    saveString = String.format("%.2f", save);
                }
                onlinePriceHint.setText(String.format(getResources().getString(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_save", R.dimen.alimember_item_left_icon_small)), saveString));
            } else if (onlinePrice >= offlinePrice * 2) {
                onlinePriceHint.setText(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_pieces", R.dimen.alimember_letters_item_fontsize));
            } else {
                onlinePriceHint.setVisibility(View.GONE);
            }
        } else {
            onlinePriceHint.setVisibility(View.GONE);
        }

        TextView onlinePriceView = (TextView) view.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "product_online_price", R.id.both));
        // An online price of exactly 0, including an unparsed one, hides the whole online row
        // instead of showing a zero price.
        if (onlinePrice == 0) {
            View onlineContainer = view.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "onlinepricecontainer", R.id.zipper));
            onlineContainer.setVisibility(View.GONE);
        }
        else {
            onlinePriceView.setText("￥" + onlinePrice);
        }

        ImageView productImageView = ((ImageView) view.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "product_loadingImageView", R.id.tilt)));        
        String pic = mProductInfo.getPic();
        if(pic != null && mImageBinder !=null) {
        	  // Asks for the larger variant by swapping the size suffix. A URL without
        	  // "_60x60.jpg" is passed through unchanged.
        	  pic=pic.replace("_60x60.jpg", "_170x170.jpg");
              KakaLibLog.Logi(TAG, "pic is =" + pic);
              mImageBinder.setImageDrawable(pic, productImageView);
        } else {
            productImageView.setImageResource(KakaLibResourceUtil.getDrawableIdByName(getActivity(), "kakalib_goods_icon", R.drawable.alimember_btn_subsub_bg));
        }
        
        TextView productTitleView = ((TextView) view.findViewById(KakaLibResourceUtil
                .getIdByName(getActivity(), "dialog_product_title", R.id.twirl)));
        productTitleView.setText(String.valueOf(mProductInfo.getKeyword()));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The listener goes on the root view, so a tap anywhere on the card reaches onClick.
        if(view != null)
            view.setOnClickListener(this);
        super.onViewCreated(view, savedInstanceState);
    }
    
    @Override
    public void onClick(View v) {
        if(onClickListener != null)
            onClickListener.onClick(v);
    }
}
