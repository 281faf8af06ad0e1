/*
 * Turns a chat message URL into a rendered product-card bitmap, off the UI thread. doInBackground
 * passes the URL, minus an optional "trade:" prefix, through the shared matcher to get an
 * item-info URL. createGoodsImg fetches that URL's body and names a cache file after a hash of it;
 * on a cache miss it parses the JSON, downloads the picture and draws one of two layouts, saving
 * the result as a PNG on external storage. onPostExecute puts the bitmap in the memory cache,
 * notifies the adapter or callback, and removes the URL from the static set that isPathInLoading
 * fills. Callers are expected to call isPathInLoading before starting a task, so each URL is
 * loaded by at most one task at a time.
 */
package com.alibaba.mobileim.kit.chat.task;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;

import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.kit.chat.task.item.Container;
import com.alibaba.mobileim.kit.chat.task.item.Image;
import com.alibaba.mobileim.kit.chat.task.item.PriceText;
import com.alibaba.mobileim.kit.chat.task.item.Text;
import com.alibaba.mobileim.ui.common.IWwAsyncBaseAdapter;
import com.alibaba.mobileim.utility.DensityUtil;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.util.WXFileTools;
import com.alibaba.wxlib.util.https.CreateHttpOrHtppsUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes exactly one URL string and yields a Bitmap. The adapter and the memory cache are held
 * through weak references, so a pending task does not stop either from being garbage-collected.
 */
public class AsyncLoadMessageTaobaoItemTask extends AsyncTask<String, Void, Bitmap> {

	private UserContext mUserContext;
	private String mUrl;
	private final  static String TAG = "AsyncLoadMessageTaobaoItemTask";
	/**
	 * Stays null when the task is built with the GetTaobaoImage constructor, which is why
	 * onPostExecute null-checks the reference itself.
	 */
	private WeakReference<IWwAsyncBaseAdapter> mWeakRefAdapter;
	private WeakReference<IMBitmapCache> mWeakRefIMBitmapCache;
	
	private Context context;
    /**
     * Layout codes for createGoodsImg; doInBackground passes the literals 2 and 1, which match
     * these values.
     */
    private final static int Type_Item = 1;
    private final static int Type_TradeFoucs = 2;
    /**
     * Appended to every cache file name, so changing it makes older cached PNGs unreachable.
     */
    public final static String VERSION = "v0";
    /**
     * Set per request in createGoodsImg and then passed to the drawing methods as the output file
     * name.
     */
    private String md5Name ;
    private GetTaobaoImage  mGetImage;
    /**
     * Shared by every task instance. Entries are added only by isPathInLoading and removed only in
     * onPostExecute, keyed by the full URL including any "trade:" prefix.
     */
    private final static Set<String> inLoadPaths = new HashSet <String>( 8 ) ;
	
	 /**
	  * URLs with this prefix get the trade layout. The prefix is stripped before matching but kept
	  * in mUrl, so cache keys for the two layouts stay distinct.
	  */
	 public static final String TRADEFOUCSPREFIX = "trade:";
	  /**
	   * Static, so every task shares one matcher; init is called from each constructor and again
	   * in doInBackground.
	   */
	  public final static TaobaoItemUrlMatch mMatcher =  new TaobaoItemUrlMatch();
		/**
		 * Constructor for list use: on success the adapter is asked to redraw.
		 */
		public AsyncLoadMessageTaobaoItemTask(UserContext userContext,
				IMBitmapCache imBitmapCache,IWwAsyncBaseAdapter adapter,Context context) {
			mMatcher.init(context);
			mWeakRefIMBitmapCache = new WeakReference<IMBitmapCache>(imBitmapCache);
			mWeakRefAdapter = new WeakReference<IWwAsyncBaseAdapter>(adapter);
			this.mUserContext = userContext;
			this.context = context;
		}
		
		/**
		 * Constructor for a single consumer: the result, including a null, goes to the callback,
		 * and no adapter is set.
		 */
		public AsyncLoadMessageTaobaoItemTask(UserContext userContext,
				IMBitmapCache imBitmapCache, GetTaobaoImage image,
				Context context) {
			mMatcher.init(context);
			mWeakRefIMBitmapCache = new WeakReference<IMBitmapCache>(imBitmapCache);
			mGetImage = image;
			this.mUserContext = userContext;
			this.context = context;
		}

	@Override
	protected Bitmap doInBackground(String... params) {
		
		mMatcher.init(context);
		
		// Anything other than exactly one parameter yields null without touching the network.
		if(params==null || params.length!=1){
			return null;
		}
		
		mUrl=params[0];
		WxLog.i(TAG, "url="+mUrl+" isloading");
        
		String itemUrl;
		// Example: "trade:abc" sends "abc" to the matcher and later selects layout type 2; "abc"
		// alone selects type 1.
		if(mUrl.startsWith(TRADEFOUCSPREFIX)){
			itemUrl = mMatcher.matchItemUrl(mUserContext,mUrl.substring(TRADEFOUCSPREFIX.length()));
		}else{
			itemUrl = mMatcher.matchItemUrl(mUserContext,mUrl);
		}
		
		// An empty match means the URL is not a recognised item link, so no request is made.
		if(TextUtils.isEmpty(itemUrl)){
			 return null ;
		}
		// Results are written to and read from external storage, so without it no request is made
		// at all.
		if (WXFileTools.isSdCardAvailable()) {
			 return createGoodsImg(itemUrl,mUrl.startsWith(TRADEFOUCSPREFIX)?2:1);
		}
	    return null ;     
	}
	
	@Override  
    protected void onPostExecute(Bitmap bitmap) {  
		if(bitmap!=null){
			 //必须先保存起来，再通知adapter更新
			 WxLog.i(TAG, "url="+mUrl+" load success");
			// The cache key is mUrl, the raw parameter, not the matched item URL.
			IMBitmapCache cache = mWeakRefIMBitmapCache.get();
			if (cache != null) {
				cache.save(mUrl, bitmap);
			}
			// 通知界面刷新
			IWwAsyncBaseAdapter adapter = mWeakRefAdapter != null ? mWeakRefAdapter.get() : null;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		// Called even when bitmap is null, so the callback also learns of failures.
		if( mGetImage != null){
			 mGetImage.setBitmap(bitmap);
		}
	    super.onPostExecute(bitmap);  
	    inLoadPaths.remove(mUrl) ;
	    
	}
	
	/**
	 * Check-and-mark in one call. The first caller for a path gets false and the path is recorded;
	 * later callers get true until onPostExecute removes it.
	 */
	public static boolean isPathInLoading(String path)
	{
		if( inLoadPaths.contains(path) )
		{
			return true ;
		}
		else
		{
			inLoadPaths.add(path) ;
			return false ;
		}
	}
	
	private Bitmap createGoodsImg(String url,int type){
		long beforeTime = SystemClock.elapsedRealtime();
		if(TextUtils.isEmpty(url)){
			return null;
		}
		
		// httpRequest returns "" for a non-200 status and null on an exception; TextUtils.isEmpty
		// catches both cases.
		String result = httpRequest(url);
		 if (TextUtils.isEmpty(result)) {
			 WxLog.i(TAG, "get goods info fail url:"+url);
			 long delteTime = SystemClock.elapsedRealtime() - beforeTime;
	         Map<String, String> arg = new HashMap<String, String>();
	         arg.put("url", url);
             // Failure events carry the elapsed milliseconds and the URL; the success event below
             // passes false and "1" in place of true and "0".
             UTWrapper.commitCustomUTEvent("Page_Chat", 65112, true, "0", "0", String.valueOf(delteTime), arg);
	                
			 return null;
		 }
		 
		 // The cache file name is derived from the response body plus VERSION and the layout type,
		 // so a changed response or a bumped VERSION makes a new file, and old files are no longer read.
		 md5Name =  WXUtil.getMD5FileName(result)+VERSION+(type==Type_TradeFoucs?"_t":"");
		 // A hit skips JSON parsing, the image download and all drawing, but the info request
		 // above has still been made.
		 if (WXFileTools.isSdCardAvailable()) {
			    Bitmap bitmap = FileTools.readBitmap(StorageConstant.getFilePath()
						+ File.separator
						+ md5Name);
				if (null != bitmap) {
					return bitmap;
				}
	     }
		 
		 JSONObject  goodsinfo = null ;
		 
		 try {
			// The body must be a single JSON object. The keys read later are picUrl, name,
			// pricingAsString, priceAsString and postFeeAsString.
			goodsinfo = new JSONObject(result);
		} catch (JSONException e) {
			  long delteTime = SystemClock.elapsedRealtime() - beforeTime;
              Map<String, String> arg = new HashMap<String, String>();
              arg.put("url", url);
              arg.put("e", "JSONException");
              UTWrapper.commitCustomUTEvent( "Page_Chat", 65112, true, "0", "0", String.valueOf(delteTime), arg );
			return null;
		}
		 
		// optString gives "" for a missing key, and downResImages returns null for an empty URL,
		// so a missing picUrl ends here.
		Bitmap picbitmap = downResImages(goodsinfo.optString("picUrl"));
		if(picbitmap==null){
			 long delteTime = SystemClock.elapsedRealtime() - beforeTime;
			 Map<String, String> arg = new HashMap<String, String>();
             arg.put("url", url);
             arg.put("picUrl", goodsinfo.optString("picUrl"));
             UTWrapper.commitCustomUTEvent("Page_Chat", 65112, true, "0", "0", String.valueOf(delteTime), arg);
             
			return null;
		}
		 UTWrapper.commitCustomUTEvent("Page_Chat", 65112, false, "0", "1", String.valueOf(SystemClock.elapsedRealtime() - beforeTime), null);
	    
		if(type==Type_TradeFoucs){
			return createTradeFoucsBitmap(picbitmap, goodsinfo,md5Name);
		}else{
			return createGoodBitamp(picbitmap, goodsinfo,md5Name);
		}
	}
	
	
	 /**
	  * Returns null on an empty URL, a connection error, a decode failure or an OutOfMemoryError;
	  * it never throws.
	  */
	 private static Bitmap downResImages(String url) {
		 
		 	Bitmap mBitmap = null;
		 
			HttpURLConnection httpConn = null;
			if(TextUtils.isEmpty(url)){
				return mBitmap;
			}
			
			// Only CDN image URLs are rewritten; all others are fetched unchanged.
			if (url.contains("taobaocdn.com") || url.contains("taobaocdn.net")) { 
        		int index = url.lastIndexOf("_");
        		String suffix = url.substring(index+1);
        		
        		//将png和gif图片的请求改为jpg
        		if ((index != -1) && (Pattern.compile("^\\d+x\\d+.(png|gif)$").matcher(suffix).find())) {
        			// Example: ".../a.jpg_60x60.png" has suffix "60x60.png", which matches, so the
        			// text from the last dot on is replaced, giving ".../a.jpg_60x60.jpg".
        			int dotindex = url.lastIndexOf(".");
        			url = url.substring(0,dotindex) + ".jpg";
        		}	
        		
        		// Example: ".../T1abc_xyz.jpg" has suffix "xyz.jpg", which is not a size suffix
        		// and does not end in "sum.jpg", so "_130x130q90.jpg" is appended. A URL with no
        		// underscore is left alone.
        		if ( (index != -1) && !(Pattern.compile("^\\d+x\\d+.(png|gif|jpg)$").matcher(suffix).find()) && !url.endsWith("sum.jpg")) {
        			url = url + "_130x130q90.jpg";
        		}	
	        }
			
			try {
				
				httpConn = CreateHttpOrHtppsUtil.create(new URL(url));
				httpConn.setConnectTimeout(5000);
				
				InputStream input = httpConn.getInputStream();
		        mBitmap = BitmapFactory.decodeStream(input);
				
			} catch (MalformedURLException e) {
				WxLog.w(TAG, "downResImages", e);
			} catch (OutOfMemoryError e) {
				
			} catch (Exception e) {
				WxLog.w(TAG, "downResImages", e);
			} finally {
				if (httpConn != null) {
					httpConn.disconnect();
				}
			}
			return mBitmap;
			
		}
	
	 
		/**
		 * The parameter is the URL to fetch. Returns the body's lines joined without line breaks,
		 * "" for a non-200 status, or null if anything throws.
		 */
		private static String httpRequest(String result){
			
			InputStream stream = null;
			HttpURLConnection httpConn = null;
			String mString = "";
		    BufferedReader bufReader = null;
			try {
				
				httpConn = CreateHttpOrHtppsUtil.create(new URL(result));
				httpConn.setConnectTimeout(5000);
				int response = httpConn.getResponseCode();
				if (200 == response) {
					stream = httpConn.getInputStream();
					// The body is decoded as GBK, not UTF-8.
					bufReader = new BufferedReader(new InputStreamReader(stream, "GBK"));
					while (true) {
						String previewString = bufReader.readLine();
						if (previewString == null) {
							break;
						}
						mString += previewString;
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				mString = null;
			}  finally {
				
				if (httpConn != null) {
					try {
						httpConn.disconnect();
					} catch (Exception e) {
						
					}
				}
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (bufReader != null) {
					try {
						bufReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}	
			}
			return mString;
		}
		
	/**
	 * Draws the standard item card: a 60dp thumbnail on the left, the title to its right, and the
	 * price below. Example at density 2 on a 1080px screen: if dip2px(40) gives 80, WIDTH = 1080 −
	 * 228 − 80 = 772 and HEIGHT = 168.
	 */
	public  Bitmap createGoodBitamp(Bitmap bitmap, JSONObject goods ,String isbn) {
		  if(bitmap==null) return null;
		  
		  float reality =  Resources.getSystem().getDisplayMetrics().density;
		  
		  int WIDTH = (int) (150*reality); //缺省宽度
		  int HEIGHT = (int) (84*reality);
	      // The branch tests the system display's pixel width, but the wide-screen width is taken
	      // from the context's display metrics.
	      if( Resources.getSystem().getDisplayMetrics().widthPixels < 500){
	    	    WIDTH = (int) (150*reality);
	      }else{
	    	    WIDTH = (int)(context.getResources().getDisplayMetrics().widthPixels - 114*reality-DensityUtil.dip2px(context, 40));
	      }
		  
	   	  Bitmap stemp = null;
		  try {
			  stemp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		  }catch (OutOfMemoryError e) {
			  return stemp;
		  }
		  Canvas canvas = new Canvas(stemp);		  
		  Paint paint = new Paint(); 
		  //绘制背景
		  Container container = new Container(WIDTH, HEIGHT,Color.argb(255, 255, 255, 255), 0,0 ,4*reality);
		  
		  //裁剪位图
		  int BmpWidth = (int)(60*reality);
	      int BmpHeight = (int)(60*reality);
	      // extractThumbnail centre-crops and scales the picture to exactly 60dp square.
	      Bitmap sBmp = ThumbnailUtils.extractThumbnail(bitmap,BmpWidth, BmpHeight);
	      Image image = new Image(BmpWidth,BmpHeight,sBmp,10*reality,12*reality);
	   
	      //绘制文字
	      String goodTitle = goods.optString("name");
	      //第一行显示 宝贝名字的位置 就是图片宽度+距离左边的距离
	      float  paddingLeft1 =   image.x+image.width+12*reality;
	      //最大绘制位置是
	      float maxDrawPx = container.width-(image.x+image.width+12*reality+10*reality);
	       // With the example above, maxDrawPx = 772 − (20 + 120 + 24 + 20) = 588px for the title.
	       Text text = new Text(ContextCompat.getColor(context, R.color.aliwx_common_text_color),paddingLeft1,
						image.y+14*reality,goodTitle,14*reality, 0, maxDrawPx);
		  
	       String priceAsString = goods.optString("pricingAsString");//记价
	       // An empty pricingAsString becomes "0.00" and then falls back to priceAsString, so a
	       // non-zero pricingAsString always takes precedence.
	       if (TextUtils.isEmpty(priceAsString)) {
				priceAsString = "0.00";
			}
		   if("0.00".equals(priceAsString)){
				priceAsString = goods.optString("priceAsString");
		   }
		   
		   // The price shares the title's x and width limit and sits at the bottom edge of the
		   // thumbnail.
		   PriceText priceText=  new PriceText(Color.argb(255, 255, 80, 0), text.x, image.y+image.height,priceAsString, 16*reality, 0, text.maxLineWidth,10*reality,10*reality);
	       
		   container.addWeight(image);
		   container.addWeight(text);
		   container.addWeight(priceText);
		   
		   
		   container.onDraw(canvas, paint);
		   
		   // Saving under md5Name lets a later identical response be served by the readBitmap
		   // check in createGoodsImg.
		   FileTools.writeBitmap(StorageConstant.getFilePath(),
					isbn, stemp, "PNG");

		return stemp;
	   }
	  
	  
	/**
	 * Draws a taller card with a header line, a divider, a rounded 65dp thumbnail, a title of up
	 * to two lines and a price; it saves the result under isbn like the other layouts.
	 */
	public  Bitmap createItemBitmap(Bitmap bitmap, JSONObject goods ,String isbn,int moveDrawStartX) {
	      if( bitmap == null ) 
	    	  return null;
	      
	      float reality =  Resources.getSystem().getDisplayMetrics().density;
	      
	      int WIDTH = (int) (150*reality); //缺省宽度
	      int HEIGHT = (int) (115*reality); //缺省高度
	      int distanceLeft = (int) (10*reality);//描绘起始位置距离左边，右边的距离
	      if( Resources.getSystem().getDisplayMetrics().widthPixels < 500){
	    	    WIDTH = (int) (150*reality);
	      }else{
	    	    WIDTH = (int) (190*reality);
	      }
	    
		  boolean isReachLimit = false;//标题是否需要两行
		   
	   	  Bitmap stemp = null;
		  try {
			  stemp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		  } catch (OutOfMemoryError e) {
			 return stemp;
		  }
		  
		  Canvas canvas = new Canvas(stemp);
		  canvas.drawColor(Color.argb(255, 255, 255, 255));
		 
		  
		  //绘制商品信息四个字
		  Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		  paint.setColor(Color.argb(255, 46, 46, 46));
		  paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,  Resources.getSystem().getDisplayMetrics()));
		  paint.setStyle(Paint.Style.FILL);
		  canvas.drawText("商品信息", distanceLeft, distanceLeft * 2, paint);
		  
		//描绘分割线
			int y_split = (int) (30 * reality); // Y轴的位置
			paint.setColor(Color.argb(255, 221, 221, 221));
			paint.setStrokeWidth(1f);
			canvas.drawLine(distanceLeft, y_split, WIDTH - distanceLeft,
					y_split, paint);
		  
			paint.setColor(Color.argb(255, 46, 46, 46));
			paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,  Resources.getSystem().getDisplayMetrics()));
			paint.setStyle(Paint.Style.FILL);
			Paint.FontMetrics fm = paint.getFontMetrics();

		  //裁剪位图
	      int BmpWidth = (int)(65*reality);
	      int BmpHeight = (int)(65*reality);
	      Bitmap sBmp = ThumbnailUtils.extractThumbnail(bitmap,BmpWidth, BmpHeight);
	      
	        
	      //圆角矩形裁剪位图
			Rect src = new Rect(0, 0, sBmp.getWidth(), sBmp.getHeight());
			
			Rect target = new Rect(distanceLeft, distanceLeft + y_split,
					distanceLeft + BmpWidth, BmpHeight + distanceLeft + y_split);
			RectF targeRF = new RectF(target);
			// The offscreen layer confines the blend to the thumbnail rectangle: the round rect is
			// drawn first, then SRC_IN keeps bitmap pixels only where it was drawn, giving rounded
			// corners.
			int layer = canvas.saveLayer(targeRF, null, Canvas.ALL_SAVE_FLAG);
			canvas.drawRoundRect(targeRF, 7.0f, 7.0f, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(sBmp, src, target, paint);
			// Clearing the xfermode before restoring keeps the later text drawn normally.
			paint.setXfermode(null);
			canvas.restoreToCount(layer);
	      
	      //绘制文字
	      String goodTitle = goods.optString("name");
	      // At density 2 with WIDTH 380, the title may use 380 − 40 − 150 = 190px; if not every
	      // character fits, it is split over two lines.
	      int lens = paint.breakText(goodTitle, true, (float) (WIDTH - distanceLeft * 2 - 75 * reality), null);
	      if(lens<goodTitle.length()){
	    	  drawItemTitle( reality,  WIDTH,  distanceLeft,  canvas,  paint,  fm,goodTitle, lens, distanceLeft * 2 + 8 + y_split);
	    	  isReachLimit = true;
	      }else{
	    	  canvas.drawText(goodTitle, distanceLeft +  75 * reality, distanceLeft * 2 + 8 + y_split,paint);
	      }
	      
	  
	      
		  String price = goods.optString("pricingAsString");// 记价
		  if (TextUtils.isEmpty(price)) {
				price = "0.00";
			}
		  
		  float paddingLeft = 85*reality;

			// At density 2: one title line gives 28 + 40 + 8 + 60 + 12 = 148px, and two lines push
			// the price down 28px to 176.
			float bottomDrawY = (1 + (isReachLimit ? 1 : 0))
					* 14 * reality + 2 * distanceLeft + 4 * reality + y_split
					+ 6 * reality;
		  
		    if("0.00".equals(price)){
				price = goods.optString("priceAsString");
		    }
			  //绘制记价或者一口价
			 int length2 = price.length();
			 paint.setTextSize(TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 12, Resources.getSystem().getDisplayMetrics()));
			 int index = price.indexOf(".");
			 // Prices longer than 8 characters lose their decimals, e.g. "123456.00" becomes
			 // "123456".
			 if(length2>8 && index!=-1 && index<= length2){  //价格过长时去掉小数部分
				price = price.substring(0, index);
			 }
			 paint.setColor(Color.argb(255, 241, 77, 42));
			 canvas.drawText("¥" + price,paddingLeft, bottomDrawY,paint);
		   
		    
		    canvas.save(Canvas.ALL_SAVE_FLAG);
		    canvas.restore();
		    
		    //存文件
		    FileTools.writeBitmap(StorageConstant.getFilePath(),
					isbn, stemp, "PNG");
		return stemp;
	}

	/**
	 * Draws the first lens characters at y_first, then the trimmed remainder one font-height
	 * lower. If the remainder still overflows, it is cut before its last fitting character and
	 * "..." is added.
	 */
	private void drawItemTitle(float reality, int WIDTH, int distanceLeft,
			Canvas canvas, Paint paint, Paint.FontMetrics fm, String goodTitle,
			int lens, int y_first) {
		WxLog.d("drawItemTitle","y:"+y_first);
		canvas.drawText(goodTitle.substring(0, lens), distanceLeft + 75 * reality, y_first,  paint);
		
		
		String sub  = goodTitle.substring(lens).trim();
		int count = paint.breakText(sub, true, (float) (WIDTH - distanceLeft*2 - 75 * reality), null);
		if(count<sub.length()){
			sub = sub.substring(0, count-1)+ "...";
		}
		
		
		// ascent is negative, so descent − ascent is the full line height, rounded up to whole
		// pixels.
		int y_second = (int) Math.ceil(fm.descent-fm.ascent);
		canvas.drawText(sub, distanceLeft + 75* reality,y_first+ (y_second),  paint);
		
	}
	
	 /**
	  * Draws the trade card, 293×76dp: the picture stretched into a 76dp square on the left, and
	  * the title, price and postage in a 205dp column starting at 87dp.
	  */
	 private Bitmap createTradeFoucsBitmap(Bitmap bitmap, JSONObject goods ,String isbn){
		 
		if(bitmap==null) return null;
		 
		float reality =  Resources.getSystem().getDisplayMetrics().density;
		int WIDTH = (int) (293*reality); //缺省宽度
		int HEIGHT = (int) (76*reality);
		int textDes = (int) (205*reality);
		Bitmap stemp = null;
		try {
			  stemp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		 }catch ( OutOfMemoryError e) {
			  // On out-of-memory the shared image cache is cleared and the allocation retried
			  // once; a second failure propagates.
			  IMBitmapCache.clearCache();
			  stemp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		 }
		  Canvas canvas = new Canvas(stemp);
		  canvas.drawColor(00000000);
		  
		  //绘制图片
		  Rect rect1=new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
		  Rect rect2=new Rect(0,0,(int) (76*reality),(int) (76*reality));
		  // Scales the whole source into the square without keeping its aspect ratio, unlike
		  // extractThumbnail in the other layouts.
		  canvas.drawBitmap(bitmap,rect1,rect2,null);
		  
		  Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		  paint.setColor(Color.BLACK);
		  paint.setTextSize(TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 13,
					 Resources.getSystem().getDisplayMetrics()));
		  paint.setStyle(Paint.Style.FILL);
		  Paint.FontMetrics fm = paint.getFontMetrics();
		  
		  //写商品名字
	      String goodTitle = goods.optString("name");
	      int lens = paint.breakText(goodTitle, true, (float) textDes, null);
	      
	      if(lens<goodTitle.length()){
	    	 canvas.drawText(goodTitle.substring(0, lens), 87*reality, 15*reality,  paint);
	    	  
			String sub = goodTitle.substring(lens).trim();
			
			int count = paint.breakText(sub, true, (float) textDes, null);
			if(count<sub.length()){
				sub = sub.substring(0, count - 1) + "...";
			}

			// The second title line sits one rounded-up font height below the first baseline.
			canvas.drawText(sub, 87*reality,(float) (15*reality + Math.ceil(fm.descent - fm.ascent)), paint);
		
	       }else{
	    	  canvas.drawText(goodTitle, 87*reality, (int) (15*reality), paint);
	       }
		  
		   //画价格
		   String price = goods.optString("priceAsString");// 绘制一口价
		   float priceTextX =  87*reality;
		   float price_1 = 55 * reality;
		   canvas.drawText("原价: ", priceTextX, price_1, paint);
		   paint.setColor(Color.argb(255, 255, 128, 0));

			// Each amount starts at the measured width of its label, so label and amount stay
			// adjacent whatever the font size.
			canvas.drawText("¥ " + price, priceTextX + paint.measureText("原价: "), price_1, paint);
			//写邮费
	        paint.setColor(Color.BLACK);
			String postFee = goods.optString("postFeeAsString");
			float postFee_1 = 72 * reality;
			canvas.drawText("运费: ", priceTextX, postFee_1, paint);
			paint.setColor(Color.argb(255, 255, 128, 0));
			canvas.drawText("¥ "+postFee, priceTextX + paint.measureText("运费: "), postFee_1, paint);
			
		      canvas.save(Canvas.ALL_SAVE_FLAG);
			   canvas.restore();
			  FileTools.writeBitmap(StorageConstant.getFilePath(),
				isbn, stemp, "PNG");
			return stemp;
	 }
	
	/**
	 * Receives the result on the UI thread from onPostExecute; the bitmap is null whenever loading
	 * failed.
	 */
	public interface GetTaobaoImage{
		public void setBitmap(Bitmap bitmap);
	}
}
