package com.alibaba.mobileim.utility;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.fundamental.graphic.GifFrame;
import com.alibaba.mobileim.fundamental.model.YWIMSmiley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The smiley panels and the lookup from a smiley's shortcut text to its image, used to draw
 * smileys inside message text; also a small cache of decoded gif frames.
 */
public class IMSmilyCache {

    private static final int DEFAULT_MAX_GIF_COUNT = 10;
    private static IMSmilyCache sInstance;

    /** Built-in gif smileys: their images, the shortcuts typed for them and their URLs. */
    public int[] gifResArray = new int[0];
    private String[] gifShortCuts = new String[0];
    private String[] gifUrls = new String[0];
    private final Map<String, String> md5UrlMap = new HashMap<String, String>();

    private final List<YWIMSmiley> smileyList = new ArrayList<YWIMSmiley>();
    private final Map<String, Integer> shortCutToRes = new HashMap<String, Integer>();
    private LruCache<String, List<GifFrame>> gifCache = new LruCache<String, List<GifFrame>>(DEFAULT_MAX_GIF_COUNT);
    private boolean hasPrepared;

    public static synchronized IMSmilyCache getInstance() {
        if (sInstance == null) {
            sInstance = new IMSmilyCache();
        }
        return sInstance;
    }

    /**
     * Puts the built-in smiley panel (R.array.aliwx_smiley_images and aliwx_smiley_shortcuts) first
     * on the board, once.
     */
    public synchronized void prepare(Context context) {
        if (!hasPrepared) {
            TypedArray images = context.getResources().obtainTypedArray(R.array.aliwx_smiley_images);
            int[] res = new int[images.length()];
            for (int i = 0; i < res.length; i++) {
                res[i] = images.getResourceId(i, 0);
            }
            images.recycle();
            smileyList.add(0, new YWIMSmiley(res, context.getResources().getStringArray(R.array.aliwx_smiley_shortcuts), null));
        }
        initCache();
        hasPrepared = true;
    }

    public boolean isHasPrepared() {
        return hasPrepared;
    }

    /**
     * Rebuilds the shortcut lookup from the smiley panels.
     */
    public synchronized void initCache() {
        shortCutToRes.clear();
        for (YWIMSmiley smiley : smileyList) {
            String[] shortCuts = smiley.getShortCuts();
            int[] res = smiley.getSmileyResArray();
            if (shortCuts == null || res == null) {
                continue;
            }
            for (int i = 0; i < shortCuts.length && i < res.length; i++) {
                shortCutToRes.put(shortCuts[i], res[i]);
            }
        }
    }

    public void reinit() {
        initCache();
    }

    public List<YWIMSmiley> getSmileyList() {
        return smileyList;
    }

    /**
     * Removes the expression-package panels added for the current account.
     */
    public synchronized void clearCustomExpressions() {
        Iterator<YWIMSmiley> it = smileyList.iterator();
        while (it.hasNext()) {
            if (it.next().getType() == YWIMSmiley.SMILEY_TYPE_EXPRESSION) {
                it.remove();
            }
        }
    }

    public CharSequence getSmilySpan(Context context, String text, int size) {
        return getSmilySpan(context, text, size, false);
    }

    /**
     * The text with each smiley shortcut drawn as its image, size pixels square; the plain text
     * when it holds no shortcut.
     */
    public CharSequence getSmilySpan(Context context, String text, int size, boolean enlarge) {
        if (text == null) {
            return null;
        }
        SpannableString span = new SpannableString(text);
        boolean found = false;
        for (Map.Entry<String, Integer> entry : shortCutToRes.entrySet()) {
            String key = entry.getKey();
            if (key == null || key.length() == 0) {
                continue;
            }
            int index = text.indexOf(key);
            while (index >= 0) {
                Drawable drawable = context.getResources().getDrawable(entry.getValue());
                drawable.setBounds(0, 0, size, size);
                span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), index, index + key.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                found = true;
                index = text.indexOf(key, index + key.length());
            }
        }
        if (!found) {
            return text;
        }
        return span;
    }

    /**
     * The image of a smiley given by its shortcut; null for any other text.
     */
    public Drawable getSmilyDrawable(Context context, String shortCut) {
        Integer res = shortCutToRes.get(shortCut);
        if (res == null) {
            return null;
        }
        return context.getResources().getDrawable(res);
    }

    public String[] getGifShortCuts() {
        return gifShortCuts;
    }

    public String getGifSmilyUrl(int index) {
        if (index < 0 || index >= gifUrls.length) {
            return null;
        }
        return gifUrls[index];
    }

    public Map<String, String> getMd5UrlMap() {
        return md5UrlMap;
    }

    /**
     * The built-in gif image whose URL or shortcut is content; 0 when none.
     */
    public int getGifFrame(String content) {
        for (int i = 0; i < gifResArray.length; i++) {
            if ((i < gifUrls.length && gifUrls[i].equals(content))
                    || (i < gifShortCuts.length && gifShortCuts[i].equals(content))) {
                return gifResArray[i];
            }
        }
        return 0;
    }

    public List<GifFrame> getGif(String key) {
        return key == null ? null : gifCache.get(key);
    }

    public boolean containsGif(String key) {
        return getGif(key) != null;
    }

    public void saveGif(String key, List<GifFrame> frames) {
        if (key != null && frames != null) {
            gifCache.put(key, frames);
        }
    }

    public synchronized void setMaxGifCount(int count) {
        if (count > 0) {
            LruCache<String, List<GifFrame>> cache = new LruCache<String, List<GifFrame>>(count);
            for (Map.Entry<String, List<GifFrame>> entry : gifCache.snapshot().entrySet()) {
                cache.put(entry.getKey(), entry.getValue());
            }
            gifCache = cache;
        }
    }

    /**
     * Lets go of the cached gif frames.
     */
    public void recycle() {
        gifCache.evictAll();
    }
}
