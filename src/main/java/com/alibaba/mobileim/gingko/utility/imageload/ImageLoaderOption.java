/*
 * Holds the per-bind display settings for ImageLoader in final fields: placeholder bitmap or
 * resource, memory cache handler, progress listener, custom ISetImage, list position, decode
 * options and cut size. A fluent Builder collects them and build copies them, and each setter
 * returns the same Builder so calls can be chained. Unset fields stay null or 0; ImageLoader
 * treats a null bitmap together with a 0 resource as no placeholder.
 */
package com.alibaba.mobileim.gingko.utility.imageload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageLoaderOption {
	/**
	 * Boxed so it stays null when setPosition is never called; passed as is to the IProgressUpdate
	 * methods.
	 */
	private final Integer position;
	private final Bitmap defaultBitmap;
	private final BitmapFactory.Options decodeOption;
	private final IProgressUpdate progressUpdate;
	private final ImageHandler imageHandler;
	private final ISetImage mySetImage;
	private final int defaultResource;
	private final int cutWidth;
	private final int cutHeight;
	Integer getPosition() {
		return position;
	}
	Bitmap getDefaultBitmap() {
		return defaultBitmap;
	}
	
	public BitmapFactory.Options getDecodeOptions() {
		return decodeOption;
	}
	

	
	public IProgressUpdate getProgressUpdate() {
		return progressUpdate;
	}
	public ImageHandler getImageHandler() {
		return imageHandler;
	}
	public  int getDefaultResource() {
		return defaultResource;
	}
	public ISetImage getSetImage() {
		return mySetImage;
	}
	
	
	public int getCutWidth() {
		return cutWidth;
	}
	

	public int getCutHeight() {
		return cutHeight;
	}
	/**
	 * Private, so instances come only from Builder.build or the two factory methods below; the
	 * Builder's current values are copied, so later changes to the Builder do not affect this
	 * object.
	 */
	private ImageLoaderOption(Builder builder){
		this.position=builder.buildPosition;
		this.progressUpdate = builder.progressUpdate;
		this.defaultBitmap=builder.bitmap;
		this.imageHandler=builder.handler;
		this.defaultResource=builder.resourceId;
		this.mySetImage=builder.setImage;
		this.cutWidth=builder.width;
		this.cutHeight=builder.height;
		
		this.decodeOption=builder.getDecodeOptions();
		
	}
	public static class Builder {
		private Integer buildPosition=null;
		private BitmapFactory.Options decodeOptions;
		private Bitmap bitmap=null;
		private IProgressUpdate progressUpdate;
		private ImageHandler handler;
		private int resourceId;
		private ISetImage setImage;
		private int width;
		private int height;
		
		public BitmapFactory.Options getDecodeOptions() {
			return decodeOptions;
		}

		public Builder setDecodeOptions(BitmapFactory.Options decodeOptions) {
			this.decodeOptions = decodeOptions;
			return this;
		}
		
		/**
		 * The int is boxed here, which is what makes a non-null position.
		 */
		public Builder setPosition(int position){
			this.buildPosition=position;
			return this;
		}
		
		public Builder setImageHandler(ImageHandler handler){
			this.handler=handler;
			return this;
		}

		
		public Builder setProgressListner(IProgressUpdate progressUpdate){
			this.progressUpdate=progressUpdate;
			return this;
		}
		
		public Builder setDefaultBitmap(Bitmap bitmap){
			this.bitmap=bitmap;
			return this;
		}
		
		public Builder setDefaultResource(int resId) {
			this.resourceId = resId;
			return this;
		}
		
		public Builder setImage(ISetImage setImage) {
			this.setImage = setImage;
			return this;
		}
		
		public Builder setCutWidth(int cutWidth){
			this.width=cutWidth;
			return this;
		}
		public Builder setCutHeight(int cutHeight){
			this.height=cutHeight;
			return this;
		}
		
		public ImageLoaderOption build(){
		
			return new ImageLoaderOption(this);
		}
		
		
	}
	
	/**
	 * Every setting at its default, so there is no memory cache, no placeholder and no progress.
	 */
	public static ImageLoaderOption createSimple(){
		
		return new Builder().build();
	}
	
	/**
	 * Only the default resource is set; this builds through the private constructor and gives the
	 * same result as build().
	 */
	public static ImageLoaderOption createDefaultResourceSimple(int resourceId){
		Builder builder = new Builder();
		builder.setDefaultResource(resourceId);
		return new ImageLoaderOption(builder);
	}
}
