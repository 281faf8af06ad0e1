/*
 * Caches one WebView per message id. The first createView call for a message starts loading its
 * URL and returns null; when loading finishes, the id is recorded once and the adapter refreshed,
 * so the next call receives the loaded view. destroy releases every view and empties both
 * collections.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 网页类插件消息的WebView，每条消息一个。加载完成前返回null，完成后刷新列表并复用
 */
public class PluginWebViewManager {

    private final Context mContext;

    private final BaseAdapter mAdapter;

    private final Map<String, WebView> mViews = new HashMap<String, WebView>();

    private final Set<String> mLoaded = new HashSet<String>();

    public PluginWebViewManager(Context context, BaseAdapter adapter) {
        mContext = context;
        mAdapter = adapter;
    }

    /**
     * @param msg 内容为网页地址
     */
    public View createView(PluginMessage msg) {
        final String key = msg.getMsgId();
        WebView view = mViews.get(key);
        if (view == null) {
            view = new WebView(mContext);
            view.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView v, String url) {
                    // add returns false for a repeated finish, for example after a redirect, so
                    // the list is refreshed only once per message.
                    if (mLoaded.add(key)) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
            mViews.put(key, view);
            view.loadUrl(msg.getContent());
            return null;
        }
        if (!mLoaded.contains(key)) {
            return null;
        }
        // A view may have only one parent, so the cached view is detached from its old row before
        // the adapter adds it again.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    public void destroy() {
        for (WebView view : mViews.values()) {
            view.destroy();
        }
        mViews.clear();
        mLoaded.clear();
    }
}
