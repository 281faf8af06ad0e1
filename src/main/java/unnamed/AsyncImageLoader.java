/*
 * Drains a batch of pending head-image URLs from a shared set, downloads them on one background
 * thread into the cache, and refreshes the adapter on the main thread when at least one download
 * succeeds.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;

import com.alibaba.mobileim.utility.BitmapCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 在后台下载列表待加载的头像，存入缓存后刷新列表
 */
public class AsyncImageLoader {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * @param urls 待加载的地址，取出的会从中移除
     * @param style 2为圆形
     * @param maxCount 一次最多加载几张，0为不限
     */
    public static void loadHeads(Set<String> urls, final BaseAdapter adapter, Context context,
            final BitmapCache cache, final int style, int maxCount) {
        final List<String> batch = new ArrayList<String>();
        // Synchronizes on the set while draining it; each taken URL is removed, so a later call
        // does not fetch it again.
        synchronized (urls) {
            Iterator<String> it = urls.iterator();
            // E.g. maxCount 3 with 5 URLs takes 3 and leaves 2; maxCount 0 or below takes all of
            // them.
            while (it.hasNext() && (maxCount <= 0 || batch.size() < maxCount)) {
                batch.add(it.next());
                it.remove();
            }
        }
        if (batch.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean loaded = false;
                for (String url : batch) {
                    // A failed download gives null and is skipped, and that URL is not put back in
                    // the set.
                    Bitmap bitmap = ImageLoadTask.download(url, style, true);
                    if (bitmap != null) {
                        cache.save(url, bitmap);
                        loaded = true;
                    }
                }
                // No refresh is posted when every download failed.
                if (loaded) {
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }, "AsyncImageLoader").start();
    }
}
