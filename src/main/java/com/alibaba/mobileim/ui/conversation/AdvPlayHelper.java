/*
 * Runs a rotating banner at the top of a ListView. addAdvHeader inflates the header, attaches it
 * to the list and registers an account listener; event 3 with an IAdv goes to updateAdvHeader,
 * which drops banners whose unique key the user already closed and otherwise makes it currentAdv
 * and calls playAdv. playAdv posts to the handler, fetches each item's static or GIF image in an
 * AsyncTask, then fills the ViewFlipper and shows it. Taps on the flipper open the displayed
 * item's action, the close button stores the key as dismissed and detaches the banner, and recycle
 * unregisters and drops references.
 */
package com.alibaba.mobileim.ui.conversation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.graphic.GifDecoder;
import com.alibaba.mobileim.fundamental.graphic.GifFrame;
import com.alibaba.mobileim.fundamental.widget.GifView;
import com.alibaba.mobileim.gingko.plugin.action.ActionUtils;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount.IAccountListener;
import com.alibaba.mobileim.gingko.presenter.adv.IAdv;
import com.alibaba.mobileim.gingko.presenter.adv.IAdvItem;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.wxlib.util.WXFileTools;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AdvPlayHelper implements OnClickListener {
    private static final String TAG = "AdvPlayHelper";
    /**
     * The banner being shown: written by updateAdvHeader, read on the background thread, in
     * onPostExecute and in onClick, and set to null when the user closes the banner.
     */
    private IAdv currentAdv;
    /**
     * Root of the inflated header; closing the banner detaches the flipper and the close button
     * from it.
     */
    private View adv;
    private ViewFlipper viewFlipper;
    private View cancelAdv;
    private ImageView mEmptyImage;
    private TextView mEmptyText;
    private ListView mListView;
    private IWangXinAccount mAccount;
    /**
     * Only event type 3 that carries an IAdv triggers a banner update; other events and payloads
     * are ignored.
     */
    private IAccountListener mAccountListener = new IAccountListener() {
        @Override
        public void onAccountListener(int eventType, Object valueObject) {
            // event 3 delivers advertisement data
            if(eventType == 3){
                if(valueObject instanceof IAdv){//广告
                    IAdv newAdv = (IAdv) valueObject;
                    updateAdvHeader(newAdv);
                }
            }
        }
    };
    private Activity mContext;
    /**
     * Bound to the Looper of the thread that constructs the helper; playAdv posts its work through
     * it.
     */
    private Handler handler = new Handler();

    /**
     * A null account is allowed, but addAdvHeader then registers no listener and currentAdv is
     * never set, so no banner appears.
     */
    public AdvPlayHelper(IWangXinAccount account, ListView listView, Activity context) {
        mAccount = account;
        mListView = listView;
        mContext = context;
    }

    /**
     * 添加广告条
     */
    protected void addAdvHeader() {
        // Start time for the inflate-and-attach duration logged below.
        long begin = System.currentTimeMillis();
        adv = ViewGroup.inflate(mContext, R.layout.message_adv_header, null);
        viewFlipper = (ViewFlipper) adv.findViewById(R.id.viewflipper);
        viewFlipper.setOnClickListener((OnClickListener) this);
        cancelAdv = (View) adv.findViewById(R.id.cancelAdv);
        cancelAdv.setOnClickListener(this);
        // The flipper and close button stay hidden until onPostExecute has built at least one
        // usable item.
        viewFlipper.setVisibility(View.GONE);
        cancelAdv.setVisibility(View.GONE);
        
        viewFlipper.setInAnimation(mContext, R.anim.slide_in_from_top);
        viewFlipper.setOutAnimation(mContext, R.anim.slide_out_to_bottom);
        mEmptyImage = (ImageView) adv.findViewById(R.id.empty_image);
        mEmptyText = (TextView) adv.findViewById(R.id.empty_text);
        
        mListView.addHeaderView(adv);
        WxLog.d(TAG,"addAdvHeader time:"+ (System.currentTimeMillis() - begin));
        // The listener is registered last, so a banner delivered through it finds viewFlipper and
        // cancelAdv already assigned.
        if (mAccount != null) {
            mAccount.addListener(mAccountListener);
        }
    }

    /**
     * 更新广告条，如果该广告已被用户点x关闭过，则不再显示；否则使用新的广告
     *
     * @param adv
     */
    private void updateAdvHeader(IAdv adv) {
        // hasReadList holds a JSON array of the unique keys of banners the user closed, written by
        // the close branch of onClick; it defaults to empty when nothing has been closed.
        String strHasReadList = PrefsTools.getStringPrefs(mContext, "adv", "hasReadList", "");
        try {
            if (!TextUtils.isEmpty(strHasReadList)) {
                JSONArray array = new JSONArray(strHasReadList);
                for (int i = 0; i < array.length(); i++) {
                    String uniqueKey = array.optString(i);
                    // For example, with ["k1","k2"] stored and an incoming key k2, the method
                    // returns here and leaves currentAdv and any banner already on screen
                    // unchanged.
                    if (TextUtils.equals(uniqueKey, adv.getUniqueKey())) {
                        WxLog.d(TAG, "updateAdvHeader: \u8be5\u5e7f\u544a\u6761\u5df2\u8bfb = " + adv.getUniqueKey());
                        return;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        currentAdv = adv;
        playAdv();
    }

    /**
     * Posting moves the null check and the AsyncTask launch onto the handler's thread whatever
     * thread the listener called from; currentAdv is read again in the background and in
     * onPostExecute, so a null set in between stops the update.
     */
    protected void playAdv() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (currentAdv == null) {
                    WxLog.d("test", "currentAdv == null");
                    return;
                }
                new AsyncTask<Void, Void, Void>() {
                    // One cache instance serves both the background download and onPostExecute, so
                    // bitmaps saved in doInBackground are found when the views are built.
                    BitmapCache bitmapCache = BitmapCache.getInstance(2);

                    @Override
                    protected Void doInBackground(Void... params) {
                        if (currentAdv != null && currentAdv.getAdvList() != null) {

                            // Iterates a copy so that removals made on the live list while images
                            // download cannot disturb this loop.
                            ArrayList<IAdvItem> advItems = new ArrayList<IAdvItem>(currentAdv.getAdvList());
                            for (IAdvItem advItem : advItems) {// 下载广告图像
                                if (advItem == null)
                                    continue;
                                // Type 1 is a static image: the memory cache is checked first,
                                // then the file named by the URL's MD5 under imageRootPath, and
                                // only if both miss is it downloaded, written to that file and
                                // decoded from it.
                                if (advItem.getImageType() == 1) {
                                    String imageUrl = advItem.getImageUrl();
                                    if (imageUrl != null && bitmapCache.get(imageUrl) == null) {
                                        String md5FileName = WXUtil.getMD5FileName(imageUrl);
                                        Bitmap valueBitmap = FileTools.readBitmap(Constants.imageRootPath + File.separator + md5FileName);
                                        if (valueBitmap != null) {
                                            bitmapCache.save(imageUrl, valueBitmap);
                                        } else {
                                            byte[] bitmapData = HttpChannel.getInstance().syncRequestResource(imageUrl);
                                            // A failed or empty download saves nothing, so
                                            // onPostExecute finds no bitmap and drops the item.
                                            if (bitmapData != null && bitmapData.length > 0) {
                                                FileTools.writeFile(Constants.imageRootPath, md5FileName, bitmapData);
                                                valueBitmap = FileTools.readBitmap(Constants.imageRootPath + File.separator + md5FileName);
                                                bitmapCache.save(imageUrl, valueBitmap);
                                            }
                                        }
                                    }
                                } else if (advItem.getImageType() == 2) {// gif图片
                                    // Type 2 is a GIF: the file is downloaded only if it is
                                    // absent, then decoded into frames that are saved in
                                    // IMSmilyCache, and later runs skip it while those frames stay
                                    // cached.
                                    String imageUrl = advItem.getImageUrl();
                                    if (imageUrl != null && IMSmilyCache.getInstance().getGif(imageUrl) == null) {
                                        String md5FileName = WXUtil.getMD5FileName(imageUrl);
                                        File cacheFile = new File(Constants.imageRootPath, md5FileName);
                                        if (!cacheFile.exists()) {
                                            byte[] bitmapData = HttpChannel.getInstance().syncRequestResource(imageUrl);
                                            if (bitmapData != null && bitmapData.length > 0) {
                                                FileTools.writeFile(Constants.imageRootPath, md5FileName, bitmapData);
                                            }
                                        }
                                        GifDecoder gifDecoder = new GifDecoder();
                                        InputStream inputStream = WXFileTools.readFile(Constants.imageRootPath + File.separator + md5FileName);
                                        if (inputStream != null) {
                                            gifDecoder.read(inputStream);
                                            List<GifFrame> gifFrames = gifDecoder.getFrames();
                                            if (gifFrames != null)
                                                IMSmilyCache.getInstance().saveGif(imageUrl, gifFrames);
                                            try {
                                                inputStream.close();
                                            } catch (IOException e) {
                                                WxLog.w(TAG, e);
                                            }
                                        }
                                    }

                                }
                            }
                        } else {
                            WxLog.d("test", "currentAdv = null");
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // Stops here if the activity is finishing or recycle has already cleared
                        // mContext, so no view is touched after teardown.
                        if (mContext == null || mContext.isFinishing()) {
                            return;
                        }
                        // The old banner is stopped and hidden before its children are replaced,
                        // and it stays hidden on every early return below.
                        if (viewFlipper.isFlipping()) {
                            viewFlipper.stopFlipping();
                        }
                        viewFlipper.setVisibility(View.GONE);
                        cancelAdv.setVisibility(View.GONE);
                        if (currentAdv != null && currentAdv.getAdvList() != null) {

                            // Unlike the background copy, this is what getAdvList returns;
                            // removing items that yield no view keeps its positions in step with
                            // the flipper's children, which onClick indexes by displayed child.
                            List<IAdvItem> advList = currentAdv.getAdvList();

                            if (advList != null && advList.size() > 0) {
                                try {
                                    // Each banner fills the screen width, and its height is scaled
                                    // from that width.
                                    int windowWidth = mContext.getWindowManager().getDefaultDisplay().getWidth();// 取得手机的宽度
                                    viewFlipper.removeAllViews();
                                    for (Iterator<IAdvItem> iterator = advList.iterator(); iterator.hasNext(); ) {
                                        IAdvItem adv = iterator.next();
                                        if (adv.getImageType() == 1) {
                                            Bitmap bitmap = bitmapCache.get(adv.getImageUrl());
                                            if (bitmap != null) {
                                                ImageView ima = new ImageView(mContext);
                                                ima.setImageBitmap(bitmap);
                                                ima.setScaleType(ScaleType.CENTER_CROP);
                                                if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0 && bitmap.getRowBytes() > 0) {
                                                    // Keeps the image's aspect ratio at full width: on a
                                                    // 1080-pixel-wide screen a 720 by 120 bitmap gets
                                                    // 1080 / 720 * 120 = 180 pixels of height, and the
                                                    // 1.0 factor keeps the division in floating point.
                                                    int advHeight = (int) (1.0 * windowWidth / bitmap.getWidth() * bitmap.getHeight());
                                                    viewFlipper.addView(ima, new LayoutParams(LayoutParams.MATCH_PARENT, advHeight));
                                                } else {
                                                    // Bitmaps with a zero width, height or row byte
                                                    // count are dropped from the list.
                                                    iterator.remove();
                                                }
                                            } else {
                                                iterator.remove();
                                            }

                                        } else if (adv.getImageType() == 2) {
                                            // The frames were decoded into IMSmilyCache by
                                            // doInBackground; with no frames the item is dropped.
                                            List<GifFrame> gifFrames = IMSmilyCache.getInstance().getGif(adv.getImageUrl());
                                            if (gifFrames != null && gifFrames.size() > 0) {
                                                GifView gifView = new GifView(mContext);
                                                gifView.setFrames(gifFrames);
                                                gifView.setScaleType(ScaleType.CENTER_CROP);
                                                gifView.startPlay();
                                                if (gifFrames.size() > 0) {
                                                    // The first frame sets the height, using the same
                                                    // width scaling as static images.
                                                    Bitmap bitmap = gifFrames.get(0).getImage();
                                                    if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                                                        int advHeight = (int) (1.0 * windowWidth / bitmap.getWidth() * bitmap.getHeight());
                                                        viewFlipper.addView(gifView, new LayoutParams(LayoutParams.MATCH_PARENT, advHeight));
                                                    } else {
                                                        iterator.remove();
                                                    }
                                                }
                                            } else {
                                                iterator.remove();
                                            }
                                        } else {
                                            // Items of any type other than 1 or 2 are dropped.
                                            iterator.remove();
                                        }
                                    }
                                } catch (Throwable throwable) {
                                    // Any error while building views abandons the update, and the
                                    // banner stays hidden from the step above.
                                    return;
                                }

                                // Every item was dropped, so the banner stays hidden.
                                if (advList.size() == 0) {
                                    viewFlipper.setVisibility(View.GONE);
                                    cancelAdv.setVisibility(View.GONE);
                                    return;
                                }

                                // Intervals of 100 ms or less are replaced by 3000 ms, so 50
                                // becomes 3000 while 5000 is kept.
                                if (currentAdv.getFlipInterval() > 100) {// 轮播频率不大于100认为是非法频率
                                    viewFlipper.setFlipInterval(currentAdv.getFlipInterval());
                                } else {
                                    viewFlipper.setFlipInterval(3000);
                                }
                                // The first child appears at once without the in animation.
                                viewFlipper.setAnimateFirstView(false);

                                // A single item is shown still; flipping starts only with two or
                                // more.
                                if (advList.size() > 1) {
                                    viewFlipper.startFlipping();
                                }
                                viewFlipper.setVisibility(View.VISIBLE);
                                cancelAdv.setVisibility(View.VISIBLE);
                            } else {
                                viewFlipper.setVisibility(View.GONE);
                                cancelAdv.setVisibility(View.GONE);
                                return;
                            }
                        }
                        super.onPostExecute(result);
                    }

                }.execute();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One listener serves both the flipper and the close button, which are told apart by view
        // id.
        int i = v.getId();
        if (i == R.id.viewflipper) {
            TBS.Adv.ctrlClicked("Conversation", CT.Button, "Banner");
            if (viewFlipper != null) {
                // The displayed child's index is used as the position in the item list, which
                // works because onPostExecute removed each item it made no view for.
                int curChild = viewFlipper.getDisplayedChild();
                if (currentAdv != null && currentAdv.getAdvList() != null) {
                    IAdvItem advItem = currentAdv.getAdvList().get(curChild);
                    if (advItem != null) {
                        // Type 1 opens the action as a URI with ACTION_VIEW; an empty action does
                        // nothing, and a missing handler is ignored.
                        if (advItem.getType() == 1) {// 网页链接
                            String action = advItem.getAction();
                            if (!TextUtils.isEmpty(action)) {
                                try {
                                    Uri uri = Uri.parse(action);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    mContext.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                }
                            }
                        } else if (advItem.getType() == 2) {// 客户端功能
                            try {
                                Intent intent = new Intent();
                                // Type 2 treats the action as a class name relative to the app
                                // package: package com.example with action ui.Main starts
                                // com.example.ui.Main.
                                intent.setClassName(mContext.getPackageName(), mContext.getPackageName() + "." + advItem.getAction());
                                mContext.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                            }
                        } else if (advItem.getType() == 3) {// 单条广告协议
                            // Type 3 hands the action to ActionUtils together with the account's
                            // context.
                            ActionUtils.callSingleAction(mContext, advItem.getAction(), mAccount.getWXContext());
                        }
                    }

                }
            }
        } else if (i == R.id.cancelAdv) {
            TBS.Adv.ctrlClicked("Conversation", CT.Button, "CloseBanner");
            // The closed banner's key is appended to hasReadList, so updateAdvHeader ignores it
            // from then on; nothing is stored when no banner is current.
            if (currentAdv != null) {
                String strHasReadList = PrefsTools.getStringPrefs(mContext, "adv", "hasReadList", "");
                JSONArray array;
                try {
                    if (TextUtils.isEmpty(strHasReadList)) {
                        array = new JSONArray();
                    } else {
                        array = new JSONArray(strHasReadList);
                    }
                    WxLog.d(TAG, "onClick: uniqueKey = " + currentAdv.getUniqueKey());
                    array.put(currentAdv.getUniqueKey());
                    PrefsTools.setStringPrefs(mContext, "adv", "hasReadList", array.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The views are removed from the header rather than hidden, so later playAdv runs only
            // change detached views and nothing reappears in this header.
            ViewGroup viewGroup = (ViewGroup) adv;
            viewGroup.removeView(cancelAdv);
            viewGroup.removeView(viewFlipper);
            // Clearing currentAdv stops a task that is already posted or running from filling the
            // views.
            currentAdv = null;
        }
    }

    /**
     * Visibility is set only when it differs from the current value; before addAdvHeader both
     * views are null and the call does nothing.
     */
    protected void setEmptyViewVisible(int visibility) {
        if (mEmptyText != null && mEmptyText.getVisibility() != visibility) {
            mEmptyText.setVisibility(visibility);
        }
        if (mEmptyImage != null && mEmptyImage.getVisibility() != visibility) {
            mEmptyImage.setVisibility(visibility);
        }
    }

    /**
     * Unregisters the listener and stops flipping; with mContext null afterwards, a task still in
     * flight returns in onPostExecute without touching views.
     */
    public void recycle() {
        if (mAccount != null) {
            mAccount.removeListener(mAccountListener);
        }
        if (viewFlipper != null) {
            viewFlipper.stopFlipping();
            viewFlipper.clearAnimation();
        }
        mAccount = null;
        mListView = null;
        mContext = null;
    }
}
