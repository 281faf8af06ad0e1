/*
 * Turns a chat link into a card bitmap in the background. It first looks for a previously rendered
 * PNG on external storage. Otherwise it extracts an item id or shop seller id from the link,
 * fetches details and the main picture over HTTP, draws one of three card layouts and writes it
 * back to the same directory. doInBackground picks the path, createGoodsImg and createShopImg
 * fetch data and report timing events, and the create*Bitmap methods draw and save. onPostExecute
 * hands the result to the shared BitmapCache and to the adapter or callback given to the
 * constructor, then clears the URL from the static in-loading set that isPathInLoading fills.
 */
package com.alibaba.mobileim.ui.chat.task;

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
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.order.ShopInfo;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.ui.common.IWwAsyncBaseAdapter;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.wxlib.util.https.CreateHttpOrHtppsUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncLoadMessageTaobaoItemTask extends AsyncTask<String, Void, Bitmap>{
	/**
	 * Selects the layout in doInBackground: Type_Item draws the item card, and Type_TradeFoucs
	 * draws the trade card used for links carrying TRADEFOUCSPREFIX.
	 */
	private static final int Type_Item = 1;
	private static final int Type_TradeFoucs = 2;
	private static final String TAG = "AsyncLoadMessageTaobaoItemTask";
	/**
	 * Shared by all tasks. doInBackground calls init on it before each match, and the static
	 * getters hand the same instances to other code.
	 */
	private static final TaobaoItemUrlMatch mMatcher = new TaobaoItemUrlMatch();
	private static final TaobaoShopUrlMatch mShopMatcher = new TaobaoShopUrlMatch();
	private BitmapCache mBitmapCahce;
	private IWwAsyncBaseAdapter mAdapter;
	private GetTaobaoImage mGetImage;
	private String mUrl;
	private String md5Name;
	private Context context;
	/**
	 * Marks a link for the trade card. It is stripped before item-id matching but kept in mUrl, so
	 * the cache key and file name still include it.
	 */
	public static final String TRADEFOUCSPREFIX = "trade:";
	/**
	 * Holds URLs with a load in flight. isPathInLoading adds them and onPostExecute removes mUrl,
	 * so a caller must pass the same string it later executes the task with.
	 */
	private static final Set<String> inLoadPaths = new HashSet<String>(8);
	/**
	 * Appended to the MD5 file name of every cached card, so changing it makes doInBackground
	 * ignore files written under the old suffix.
	 */
	public static final String VERSION="v0";
	
	/**
	 * Use this form for list rows: a non-null result triggers notifyDataSetChanged so the row
	 * redraws from the BitmapCache.
	 */
	public AsyncLoadMessageTaobaoItemTask(BitmapCache cache, IWwAsyncBaseAdapter adapter, Context context){
		this.mBitmapCahce = cache;
		this.mAdapter = adapter;
		this.context = context;
	}
	
	/**
	 * Use this form to receive the bitmap directly. setBitmap is called even when the result is
	 * null, so the callback sees failures too.
	 */
	public AsyncLoadMessageTaobaoItemTask(BitmapCache cache, GetTaobaoImage adapter, Context context){
		this.mBitmapCahce = cache;
		this.mGetImage = adapter;
		this.context = context;
	}

	@Override
	protected Bitmap doInBackground(String... params) {

		// Exactly one URL is expected. Any other count yields null, and onPostExecute then removes
		// a null mUrl from the in-loading set.
		mMatcher.init();
		if(params == null || params.length !=1){
			return null;
		}
		mUrl = params[0];
		// With VERSION "v0" the cache file is the MD5 name of the full URL followed by "v0". It is
		// read from, and later written to, Constants.imageRootPath.
		md5Name = WXUtil.getMD5FileName(mUrl)+VERSION;
		//如果本地缓存有图片直接返回
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Bitmap cachedBitmap = FileTools.readBitmap(Constants.imageRootPath + File.separator + md5Name);//读取缓存目录中的图片
			if(cachedBitmap != null){
				return cachedBitmap;
			}
		}
		
		String goodsId = null;
		if(mUrl.startsWith(TRADEFOUCSPREFIX)){
			
			// The trade prefix is removed so the matcher sees the plain item link.
			goodsId = mMatcher.matchItemUrl(mUrl.substring(TRADEFOUCSPREFIX.length()));
			
		}else{
			goodsId = mMatcher.matchItemUrl(mUrl);
		}
		
		// With no item id the code falls back to a shop link. The shop matcher gets the unstripped
		// mUrl, and the shop card is drawn only when storage is mounted, since it is written to
		// disk.
		if(TextUtils.isEmpty(goodsId)){
			mShopMatcher.init();
			String shopId = mShopMatcher.getShopSellerIDFromUrl(mUrl);
			if(!TextUtils.isEmpty(shopId) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
				return createShopImg(shopId, md5Name); 
			}
			
			return null;
		}
		
        // Item cards are written to external storage too, so without it nothing is fetched.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}

		// The color comes from Util.isSelfItemUrl and is forwarded through createGoodsImg to
		// createItemBitmap. Trade-prefixed links take the trade layout instead.
		int color = Color.BLACK;
		if(Util.isSelfItemUrl(mUrl)){
			color = Color.WHITE;
		}
		int type = Type_Item;
		if(mUrl.startsWith(TRADEFOUCSPREFIX)){
			type = Type_TradeFoucs;
		}
		return createGoodsImg(goodsId, md5Name, type, color);
	}
	
	/**
	 * 进入正在加载
	 * @param path 
	 */
	public static boolean isPathInLoading(String path){
		if(inLoadPaths.contains(path)){
			return true;
		}else{
			inLoadPaths.add(path);
			return false;
		}
	}


	@Override
	protected void onPostExecute(Bitmap result) {
		// Only a non-null bitmap is cached under mUrl and triggers an adapter refresh.
		if(result != null){
			mBitmapCahce.save(mUrl, result);
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
		}
		if(mGetImage != null){
			mGetImage.setBitmap(result);
		}
		super.onPostExecute(result);
		// Runs on success and failure alike, so a link that failed can be requested again.
		inLoadPaths.remove(mUrl);
	}
	
	/**
	 * Fetches item data with httpRequest, parses it as JSON, downloads the picUrl image and draws
	 * the card for the given type. An empty response, a missing picture and bad JSON each return
	 * null after reporting the timing event with the id. On success the same event goes out
	 * without args.
	 */
	private Bitmap createGoodsImg(String goodsId, String imgPath, int type, int color) {
		if (TextUtils.isEmpty(goodsId)) {
			return null;
		}
		long beforeTime = SystemClock.elapsedRealtime();
		long timecost;
		HashMap<String, String> args;
		// An empty string from a non-200 reply and null from an exception both count as failure
		// here.
		String result = httpRequest(goodsId);
		if (TextUtils.isEmpty(result)) {
			WxLog.i(TAG, "get goods info fail url:" + goodsId);
			timecost = SystemClock.elapsedRealtime() - beforeTime;
			args = new HashMap<String, String>();
			args.put("url", goodsId);
			// In these events the fourth argument is "0" on this item path and "1" on the shop
			// path. The fifth is "0" for failure and "1" for success, followed by the elapsed
			// milliseconds.
			UTWrapper.commitTBSEvent(65112,"Page_Chat", 1.0, true, "0", "0", String.valueOf(timecost), args,IMChannel.isWxAppId());
			return null;
		}
		try {
			JSONObject object = new JSONObject(result);
			Bitmap goodsBitmpa = downResImages(object.optString("picUrl"));// 商品主图
			if (goodsBitmpa == null) {
				timecost = SystemClock.elapsedRealtime() - beforeTime;
				args = new HashMap<String, String>();
				args.put("url", goodsId);
				args.put("picUrl", object.optString("picUrl"));
				UTWrapper.commitTBSEvent(65112,"Page_Chat", 1.0, true, "0", "0", String.valueOf(timecost), args,IMChannel.isWxAppId());
				return null;
			}
			timecost = SystemClock.elapsedRealtime() - beforeTime;
			UTWrapper.commitTBSEvent(65112,"Page_Chat", 1.0, "0", "1", String.valueOf(timecost), null,IMChannel.isWxAppId());
			if(type == Type_TradeFoucs){
				return createTradeFoucsBitmap(goodsBitmpa, object, imgPath);
			}
			return createItemBitmap(goodsBitmpa, object, imgPath, color);
		} catch (JSONException e) {
			timecost = SystemClock.elapsedRealtime() - beforeTime;
			args = new HashMap<String, String>();
			args.put("url", goodsId);
			UTWrapper.commitTBSEvent(65112,"Page_Chat", 1.0, true, "0", "0", String.valueOf(timecost), args,IMChannel.isWxAppId());
			return null;
		}
	}
	
	/**
	 * 创建店铺截图
	 */
	private Bitmap createShopImg(String shopId, String shopImgPath){
		if (TextUtils.isEmpty(shopId)) {
			return null;
		}
		long beforeTime = SystemClock.elapsedRealtime();
		ShopInfo shopInfo = MtopServiceManager.getInstance().getWapShopInfo(shopId, null, null, "false");
		long timecost;
		HashMap<String, String> args;
		if (shopInfo == null) {
			timecost = SystemClock.elapsedRealtime() - beforeTime;
			args = new HashMap<String, String>();
			args.put("sellerId", String.valueOf(shopId));
			UTWrapper.commitTBSEvent(65112,"Page_Chat", 1.0, true, "1", "0", String.valueOf(timecost), args,IMChannel.isWxAppId());
			return null;
		}
		
		Bitmap goodsBitmpa = downResImages(shopInfo.getPicUrl()); // 店铺主图
		if (goodsBitmpa == null) {
			timecost = SystemClock.elapsedRealtime() - beforeTime;
			args = new HashMap<String, String>();
			args.put("sellerId", String.valueOf(shopId));
			args.put("picUrl", shopInfo.getPicUrl());
			UTWrapper.commitTBSEvent(65112,"Page_Chat", 1.0, true, "1", "0", String.valueOf(timecost), args,IMChannel.isWxAppId());
			return null;
		}
		timecost = SystemClock.elapsedRealtime() - beforeTime;
		UTWrapper.commitTBSEvent(65112,"Page_Chat", 1.0, "1", "1", String.valueOf(timecost), null,IMChannel.isWxAppId());
		return createShopBitmap(goodsBitmpa, shopInfo ,shopImgPath);
	}

	/**
	 * Downloads and decodes one image with a 5 second connect timeout. It returns null for an
	 * empty URL, a decode failure, any exception or an OutOfMemoryError. Size-suffixed png/gif
	 * links on the matched CDN hosts are first rewritten to jpg: "a.jpg_60x60.png" has suffix
	 * "60x60.png", which matches, and becomes "a.jpg_60x60.jpg".
	 */
	private static Bitmap downResImages(String url) {
		if(!TextUtils.isEmpty(url)){
			// 淘宝CDN上以png/gif结尾的尺寸图地址改为jpg
			if(url.contains("taobaocdn.com") || url.contains("taobaocdn.net")){
				int index = url.lastIndexOf("_");
				String suffix = url.substring(index + 1);
				// With no underscore, index + 1 is 0 and suffix is the whole URL, so the index
				// check simply makes the test fail.
				if(index != -1 && Pattern.compile("^\\d+x\\d+.(png|gif)$").matcher(suffix).find()){
					url = url.substring(0, url.lastIndexOf(".")) + ".jpg";
				}
			}
		}else{
			return null;
		}
		URL imgUrl = null;
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		try {
			imgUrl = new URL(url);
			conn = CreateHttpOrHtppsUtil.create(imgUrl);
			conn.setConnectTimeout(5000);
			// When the data is not an image, decodeStream returns null, which passes through as
			// the result.
			bitmap = BitmapFactory.decodeStream(conn.getInputStream());
		}catch (MalformedURLException e) {
			WxLog.w(TAG, e);
		}catch (OutOfMemoryError e) {
			// 内存不足时放弃加载
		} catch (Exception e) {
			WxLog.w(TAG, e);
		} finally {
			if (conn != null) {
				// The connection is dropped whether decoding succeeded or not.
				conn.disconnect();
			}
        }
		return bitmap;
	}
	
    /**
     * Returns the response body decoded as GBK with line breaks removed. A non-200 status gives
     * the empty string and any exception gives null, and createGoodsImg treats these two cases
     * alike.
     */
    private static String httpRequest(String url) {
        // 发出HTTP请求
        HttpURLConnection connection = null; 
        InputStream is = null;
        BufferedReader reader = null;
        String result = "";
        try {
            connection = CreateHttpOrHtppsUtil.create(new URL(url));
            connection.setConnectTimeout(5000);
            if (200 != connection.getResponseCode()) {
            }else{
                is = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(is, "GBK"));
                String strRead = null;
                
                while((strRead = reader.readLine()) != null){
                    // readLine strips line terminators, so lines are joined with nothing between
                    // them.
                    result += strRead;
                }
            }
        } catch (Exception e) {
            WxLog.w(TAG,e);
            return null;
        } finally {
        	// Each resource is closed in its own try so one failure does not stop the others.
        	if(connection != null) {
                try {
					connection.disconnect();
				} catch (Exception e) {
				}
			}
            if(is != null) {
                try {
					is.close();
				} catch (IOException e) {
					WxLog.w(TAG,e);
				}
            }
            if(reader != null) {
                try {
					reader.close();
				} catch (IOException e) {
					WxLog.w(TAG,e);
				}
            }
        }
        return result;
    }
    /**创建大image消息，包含图片、标题和价格**/
	private Bitmap createItemBitmap(Bitmap goodsBitmpa, JSONObject object,String imgPath,
			int color) {
		Bitmap b = null;
		if (goodsBitmpa == null) {
			return b;
		}
		int leftPadding;
		int topPadding;
		float density = Resources.getSystem().getDisplayMetrics().density;
		int itemWidth = (int) (240 * density);
		int itemHeight = (int) (115 * density);
		leftPadding = (int) (10 * density); 
		topPadding = (int) (10 * density);
		
		try {
			b = Bitmap.createBitmap(itemWidth, itemHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			return b;
		}
		Canvas canvas = new Canvas(b);
		canvas.drawColor(Color.argb(255, 0xf4, 0xf4, 0xf4));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int textSize = 14;
		// 画“商品信息”
		paint.setColor(Color.argb(255, 0x2e, 0x2e, 0x2e));
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize, Resources.getSystem().getDisplayMetrics()));
		paint.setStyle(Paint.Style.FILL);
		String text = "商品信息";
		// The baseline sits at twice the top padding, 20 dp, so the heading stays above the
		// divider drawn at 30 dp.
		canvas.drawText(text, leftPadding, topPadding * 2, paint);
		// 格式：画分割线
		int topBlanksPadding = (int) (30 * density);
		paint.setColor(Color.argb(255, 0xdd, 0xdd, 0xdd));
		paint.setStrokeWidth(1);
		canvas.drawLine(leftPadding  , topBlanksPadding,   itemWidth - leftPadding , topBlanksPadding, paint);

		paint.setColor(Color.argb(255, 0x2e, 0x2e, 0x2e));
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, Resources.getSystem().getDisplayMetrics()));
		paint.setStyle(Paint.Style.FILL);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		
		int goodsPicSize = (int) (65 * density); // 商品图标大小
		Rect srcRect = new Rect(0, 0, goodsBitmpa.getWidth(), goodsBitmpa.getHeight());
		// The picture is a 65 dp square whose top is 10 dp below the divider.
		Rect dstRect = new Rect(leftPadding, topPadding + topBlanksPadding,
				leftPadding + goodsPicSize,
				topPadding + topBlanksPadding + goodsPicSize);
		RectF rectF = new RectF(dstRect);
		// The layer isolates the rounded rectangle, so SRC_IN keeps the picture only where it was
		// painted. This gives 7 px rounded corners without touching the grey ground, and
		// restoreToCount composites the layer back.
		int layer = canvas.saveLayer(rectF, null, Canvas.ALL_SAVE_FLAG);
		canvas.drawRoundRect(rectF, 7, 7, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(goodsBitmpa, srcRect, dstRect, paint);
		paint.setXfermode(null);
		canvas.restoreToCount(layer);

		// 格式：商品标题
		String itemName = object.optString("name");
		// The title column starts 75 dp from the padding edge. At density 2 that leaves 480 - 40 -
		// 150 = 290 px per line.
		float maxTextWidth = itemWidth - 2 * leftPadding - 75 * density;// 标题的最大宽度
		int breakTextNum = paint.breakText(itemName, true, maxTextWidth, null);
		int lines = 1;
		// A title that does not fit goes to drawItemTitle for two lines, and lines then moves the
		// price baseline down one text line.
		if (breakTextNum < itemName.length()) {
			
			drawItemTitle(density, itemWidth, leftPadding, canvas, paint, fontMetrics, itemName, breakTextNum, topBlanksPadding +  topPadding * 2 + 8);
			lines = 2;
		}else {
			canvas.drawText(itemName, leftPadding + 75 * density, topBlanksPadding +  topPadding * 2 + 8, paint);
		}
		
		String price = object.optString("pricingAsString");
		if(TextUtils.isEmpty(price)){
			price = "0.00";
		}
		
		float left = 85 * density;// 价格的位置
		// At density 2 with one title line the price baseline is 28 + 40 + 8 + 12 + 60 = 148 px.
		float top = lines * textSize * density + topPadding * 2 + 4 * density + 6 * density + topBlanksPadding;
		// An empty pricingAsString was turned into "0.00" above, so both empty and zero fall back
		// to priceAsString. optString also gives "" when that key is missing.
		if("0.00".equals(price)){
			price = object.optString("priceAsString");
		}
		// 格式：商品金额
		String priceStr = price;
		int priceLength = priceStr.length();
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, Resources.getSystem().getDisplayMetrics()));
		left = left + 0  * density;
		int index = priceStr.indexOf(".");
		//对超过多少位的价格进行截断
		if(priceLength > 8 && index != -1 && index <= priceLength){
			priceStr = priceStr.substring(0,index);
		}
		paint.setColor(Color.argb(255,241,77,42));
		priceStr = "¥"+priceStr;
		canvas.drawText(priceStr, left, top, paint);
		
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		
		// Item cards are written under Constants.imageRootPath through FileTools, where
		// doInBackground reads the cache. The shop and trade cards are written there too.
		FileTools.writeBitmap(Constants.imageRootPath,
				imgPath, b, "PNG");
		return b;
	}

	/**
	 * Draws prefix and content as drawShopContent does, then appends the currency unit after them
	 * when content is shorter than 8 characters.
	 */
	private void drawContent(Canvas canvas, Paint paint, String content,
			float left, float top, String pricePrefix) {
		drawShopContent(canvas, paint, content, pricePrefix, left, top);
		if(content.length() < 8){
			canvas.drawText("元", left + paint.measureText(pricePrefix) + paint.measureText(content), top, paint);
		}
	}

	/**
	 * 创建大image消息中标题内容画图逻辑
	 */
	private void drawItemTitle(float density, int itemWidth, int leftPadding,
			Canvas canvas, Paint paint, Paint.FontMetrics fontMetrics,
			String itemName, int breakTextNum, int top) {
		// The first line holds the breakTextNum characters that fit. The rest is trimmed and
		// measured against the same width for the second line.
		canvas.drawText(itemName.substring(0, breakTextNum), leftPadding  + 75 * density, top, paint);
		itemName = itemName.substring(breakTextNum).trim();
		
		float maxTextWidth = itemWidth - 2 * leftPadding - 75 * density;// 第二行标题的最大宽度
		breakTextNum = paint.breakText(itemName, true, maxTextWidth, null);
		// If the remainder still overflows, it keeps one fewer character than fits and appends
		// "...". For example, if 12 characters fit, 11 are kept plus the ellipsis.
		if (breakTextNum < itemName.length()) {
			itemName = itemName.substring(0, breakTextNum - 1);
			itemName += "...";
		}
		// The second baseline is one text height (descent minus ascent, rounded up) below the
		// first.
		canvas.drawText(itemName, leftPadding  + 75 * density,
				top  + (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent), paint);
	}

	/**创建shop消息**/
	private Bitmap createShopBitmap(Bitmap shopImg, ShopInfo shopInfo, String shopImgPath) {
		Bitmap b = null;
		if (shopImg == null) {
			return b;
		}
		int leftPadding;// 左边距
		float density = Resources.getSystem().getDisplayMetrics().density;
		int shopWidth = (int) (204 * density);
		int shopHeight = (int) (120 * density);
		leftPadding = (int) (5 * density);
		try {
			b = Bitmap.createBitmap(shopWidth, shopHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			BitmapCache.clearCache();
			b = Bitmap.createBitmap(shopWidth, shopHeight, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(b);
		canvas.drawColor(0);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		paint.setColor(Color.argb(255, 0x0, 0x0, 0x0));
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, Resources.getSystem().getDisplayMetrics()));
		paint.setStyle(Paint.Style.FILL);

		// 格式：第一行店铺名称
		String itemName = "店铺: " + shopInfo.getTitle();
		int maxTextWidth = shopWidth - leftPadding * 2; // 第一行标题的最大宽度
		int breakTextNum = paint.breakText(itemName, true, maxTextWidth, null);
		// Both branches draw the same way. The overflow branch first cuts the text to one
		// character less than fits and adds "...".
		if (breakTextNum < itemName.length()) {
			itemName = itemName.substring(0, breakTextNum - 1);
			itemName += "...";
			// Each text is drawn twice: a 75% opaque white copy one pixel lower, then the dark
			// copy on top, giving a light shadow.
			paint.setColor(Color.argb(191, 0xff, 0xff, 0xff));
			canvas.drawText(itemName, leftPadding, (int)(18.6 * density) + 1,
					paint);
			paint.setColor(Color.argb(255, 0x0, 0x0, 0x0));
			canvas.drawText(itemName, leftPadding, (int)(18.6 * density),
					paint);
		} else {
			paint.setColor(Color.argb(191, 0xff, 0xff, 0xff));
			canvas.drawText(itemName, leftPadding, (int)(18.6 * density) + 1, paint);
			paint.setColor(Color.argb(255, 0x0, 0x0, 0x0));
			canvas.drawText(itemName, leftPadding, (int)(18.6 * density),
					paint);
		}
		// 画一行logo：认证店铺保障或信用等级
		if("true".equals(shopInfo.getIsMall())){
			Bitmap tmall_logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.tmall_logo);
			Rect srcRect = new Rect(0, 0, tmall_logo.getWidth(), tmall_logo.getHeight());
			Rect dstRect = new Rect(leftPadding, (int) (25 * density), 
					tmall_logo.getWidth()+leftPadding, (int) (25 * density) + tmall_logo.getHeight());
			canvas.drawBitmap(tmall_logo, srcRect, dstRect, paint);
		}else{
			Bitmap rankTypeImg = getRankTypeImg(shopInfo.getRankType());
			int i = 0;
			// rankNum should be a numeric string. A missing or non-numeric value draws no icons.
			int rankNum = parseIntOrZero(shopInfo.getRankNum());
			Rect srcRect = new Rect(0, 0, rankTypeImg.getWidth(), rankTypeImg.getHeight());
			// Icons sit side by side 5 px apart. With a 20 px icon and 10 px padding, icon 0 spans
			// 10-30 and icon 1 spans 35-55.
			for(i = 0; i < rankNum; i++){
				Rect dstRect = new Rect((rankTypeImg.getWidth() + 5) * i + leftPadding, (int) (25 * density), 
						rankTypeImg.getWidth()*(i+1) + leftPadding+i*5, (int) (25 * density) + rankTypeImg.getHeight());
				canvas.drawBitmap(rankTypeImg, srcRect, dstRect, paint);
			}
		}

		int goodsPicSize = (int) (70 * density); // 店铺图标大小
		Rect srcRect = new Rect(0, 0, shopImg.getWidth(), shopImg.getHeight());
		Rect dstRect = new Rect(leftPadding, (int) (45 * density),
				leftPadding + goodsPicSize,
				(int) (45 * density) + goodsPicSize);
		RectF rectF = new RectF(dstRect);
		// The ground is transparent, so SRC_IN against the bitmap itself keeps the picture only
		// inside the rounded rectangle just painted. The paint is still opaque black at this
		// point.
		canvas.drawRoundRect(rectF, 7, 7, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(shopImg, srcRect, dstRect, paint);
		paint.setXfermode(null);

		// 格式：宝贝
		float treasures = 87 * density;
		float top = 62 * density;
		String treasuresData = shopInfo.getProductCount();
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, Resources.getSystem().getDisplayMetrics()));
		paint.setColor(Color.argb(191, 0xff, 0xff, 0xff));
		drawShopContent(canvas, paint, treasuresData, "宝贝: ", treasures, top + 1);
		paint.setColor(Color.argb(255, 0x33, 0x33, 0x33));
		drawShopContent(canvas, paint, treasuresData, "宝贝: ", treasures, top);

		// 格式：收藏
		String collects = shopInfo.getCollectorCount();
		top = 84* density;
		paint.setColor(Color.argb(191, 0xff, 0xff, 0xff));
		drawShopContent(canvas, paint, collects, "收藏: ", treasures, top + 1);
		paint.setColor(Color.argb(255, 0x33, 0x33, 0x33));
		drawShopContent(canvas, paint, collects, "收藏: ", treasures, top );

		// 格式：好评率或所在地
		String rates = "";
		String ratesContent = "";
		// Only the exact string "false" shows the positive-rating row. Any other value, null
		// included, shows the city.
		if("false".equals(shopInfo.getIsMall())){
			rates = "好评率: ";
			ratesContent = shopInfo.getShopDSRScore_sellerGoodPercent();
		}else{
			rates = "所在地: ";
			ratesContent = shopInfo.getCity();
		}
		
		top = 106 * density;
		paint.setColor(Color.argb(191, 0xff, 0xff, 0xff));
		drawShopContent(canvas, paint, ratesContent, rates, treasures, top +1);
		paint.setColor(Color.argb(255, 0x33, 0x33, 0x33));
		drawShopContent(canvas, paint, ratesContent, rates, treasures, top );
		
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		FileTools.writeBitmap(Constants.imageRootPath,
				shopImgPath, b, "PNG");
		return b;
	}
	
	/**
	 * Draws prefix, then content starting at the prefix's measured width, using the paint's
	 * current size and color.
	 */
	private void drawShopContent(Canvas canvas, Paint paint, String content,
			String prefix, float left, float top) {
		canvas.drawText(prefix, left, top, paint);
		canvas.drawText(content, left + paint.measureText(prefix), top, paint);
	}
	
	/**
	 * Decodes a fresh resource bitmap on each call, and createShopBitmap calls it once per card.
	 */
	private Bitmap getRankTypeImg(String type){
		Bitmap b = null;
		// type should be a numeric string. 2, 3 and 4 pick their own icon, and any other value uses
		// ranktype_xj.
		switch(parseIntOrZero(type)){
		case 2:
			b = BitmapFactory.decodeResource(context.getResources(), R.drawable.ranktype_zj);
			break;
		case 3:
			b = BitmapFactory.decodeResource(context.getResources(), R.drawable.ranktype_hg);
			break;
		case 4:
			b = BitmapFactory.decodeResource(context.getResources(), R.drawable.ranktype_jg);
			break;
		default:
			b = BitmapFactory.decodeResource(context.getResources(), R.drawable.ranktype_xj);
			break;
		}
		return b;
	}

	/**
	 * Parses a numeric string; a missing or non-numeric value is logged and gives 0.
	 */
	private static int parseIntOrZero(String value) {
		try {
			return Integer.valueOf(value);
		} catch (NumberFormatException e) {
			WxLog.w(TAG, e);
			return 0;
		}
	}
	
	
	/**
	 * Draws a 293x76 dp card on a transparent ground: the picture scaled to a 76 dp square at the
	 * left, a title of up to two lines starting at 87 dp, then the original price and shipping fee
	 * rows. It writes the card as PNG. An allocation failure clears BitmapCache and retries once.
	 */
	private Bitmap createTradeFoucsBitmap(Bitmap goodsBitmpa, JSONObject goodsItem,
			String imgPath) {
		Bitmap b = null;
		if (goodsBitmpa == null) {
			return b;
		}
		
		float density = Resources.getSystem().getDisplayMetrics().density;
		int itemWidth = (int) (293 * density);
		int itemHeight = (int) (76 * density);
		try {
			b = Bitmap.createBitmap(itemWidth, itemHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			BitmapCache.clearCache();
			b = Bitmap.createBitmap(itemWidth, itemHeight, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(b);
		canvas.drawColor(0);
		//画商品图片
		canvas.drawBitmap(goodsBitmpa, new Rect(0, 0, goodsBitmpa.getWidth(), goodsBitmpa.getHeight()), new Rect(0, 0, (int)(76 * density), (int)(76 * density)), null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int textSize = 13;
		// 画标题
		paint.setColor(Color.BLACK);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize, Resources.getSystem().getDisplayMetrics()));
		paint.setStyle(Paint.Style.FILL);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		int maxTextWidth = (int) (205 * density);// 标题的最大宽度
		String itemName = goodsItem.optString("name");
		int breakTextNum = paint.breakText(itemName, true, maxTextWidth, null);
		// Follows the same two-line rule as drawItemTitle but with a fixed 205 dp width. The
		// second baseline is 15 dp plus one text height.
		if (breakTextNum < itemName.length()) {
			canvas.drawText(itemName.substring(0, breakTextNum), 87 * density , 15 * density, paint);
			itemName = itemName.substring(breakTextNum).trim();
			breakTextNum = paint.breakText(itemName, true, maxTextWidth, null);
			if (breakTextNum < itemName.length()) {
				itemName = itemName.substring(0, breakTextNum - 1);
				itemName += "...";
			}
			float top = 30 * density / 2 + (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
			canvas.drawText(itemName, 87 * density, top, paint);
		}else{
			canvas.drawText(itemName, 87 * density, (int)(15 * density), paint);
		}
		
		// 格式：商品金额
		paint.setColor(Color.BLACK);
		// optString yields "" for a missing key, in which case only the currency sign is drawn.
		String priceStr = goodsItem.optString("priceAsString");
		float left = 87 * density;
		float top = 55 * density;
		canvas.drawText("原价: ", left, top, paint);
		paint.setColor(Color.argb(255, 255, 128, 0));
		canvas.drawText("¥ " + priceStr, left + paint.measureText("原价: ")
				, top , paint);
		// 格式：邮费
		paint.setColor(Color.BLACK);
		priceStr = goodsItem.optString("postFeeAsString");
		top = 72 * density;
		canvas.drawText("运费: ", left, top, paint);
		paint.setColor(Color.argb(255, 0xff, 0x80, 0x00));
		canvas.drawText("¥ " + priceStr, left + paint.measureText("运费: ")
				, top, paint);
		
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		
		FileTools.writeBitmap(Constants.imageRootPath,
				imgPath, b, "PNG");
		return b;
	}

	/**
	 * Callback for the second constructor. onPostExecute calls it on the UI thread with the
	 * result, which may be null.
	 */
	public interface GetTaobaoImage{
		void setBitmap(Bitmap bitmap);
	}
	
	/**
	 * Returns the shared static matcher, the same instance doInBackground re-inits on each run.
	 */
	public static TaobaoItemUrlMatch getTaobaoItemUrlMatch(){
		return mMatcher;
	}
	
	public static TaobaoShopUrlMatch getTaobaoShopUrlMatch(){
		return mShopMatcher;
	}
}
