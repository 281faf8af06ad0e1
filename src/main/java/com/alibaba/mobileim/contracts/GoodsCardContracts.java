/*
 * Declares the contract for loading a goods card image: the presenter loads a URL into an
 * ImageView, and the view receives either the bitmap or a failure.
 */
package com.alibaba.mobileim.contracts;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class GoodsCardContracts {
	public interface BaseView{

		void onLoadImageSuccess(ImageView imageView,Bitmap bitmap,String url);

		void onLoadImageFail(ImageView imageView);

	}
	public interface Presenter {

		void loadImage(ImageView imageView,String url);

	}
	
}
