/*
 * Queries a remote GIF service for keyword matches and for trending items, and parses the JSON
 * replies into GifModel lists handed to an IWxCallback. A single eager instance is reached through
 * getInstance and holds no mutable state. Each public method posts its whole job to
 * WXThreadPoolMgr, from building a signed URL through the blocking HTTP GET to the callback. The
 * method returns at once, and the callback fires on the thread that runs that job. Every request
 * carries a signature parameter computed as the uppercased MD5 of the base address, path and
 * parameters.
 */
package com.alibaba.mobileim.kit.gifseach.presenter;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.kit.gifseach.model.GifModel;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.http.HttpRequestGet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GifSearchManager
{
    private static final String APPID ="YOUR_APP_ID";
    private static final String sGifSearchDomain = "https://open-api.biaoqingmm.com/open-api";
    private static final String TAG = "GifSearchManager";
    private static GifSearchManager instance = new GifSearchManager();

    private GifSearchManager()
    {
    }

    public static GifSearchManager getInstance()
    {
        return instance;
    }

    //请求搜索gif
    public void searchGif(final String query,final int p,final int size, final String fs,final long timestamp,final int fs_limit, final IWxCallback callback)
    {
      // Sends a signed search for query, page p and page size, along with fs and timestamp;
      // fs_limit is included only when it is positive. A readable reply always ends in onSuccess
      // with a possibly empty list. A null HTTP result or a decoding or JSON failure ends in
      // onError(-1, "").
      WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
        @Override
        public void run() {

          String value = "";
          StringBuilder builder = new StringBuilder();
          // The signed string is not the sent URL. It joins the path and parameters without a '?'
          // and uses the raw query, while the URL below has '?' and the UTF-8 encoded query. In
          // both, the parameters are in the same alphabetical order and partner is empty.
          builder.append(sGifSearchDomain).append("/gifs/search")
              .append("app_id=").append(APPID)
              .append("&fs=").append(fs);
          if(fs_limit > 0) {
            builder.append("&fs_limit=").append(fs_limit);
          }
          builder.append("&p=")
              .append(p)
              .append("&partner=").append("")
              .append("&q=").append(query)
              .append("&size=").append(size)
              .append("&ssl_res=").append("false")
              .append("&timestamp=").append(timestamp);
          value = builder.toString();
          // Appended below as the final signature parameter, after all signed parameters.
          String sign = WXUtil.getMD5Value(value).toUpperCase();

          StringBuilder urlBuild = new StringBuilder();
          urlBuild.append(sGifSearchDomain).append("/gifs/search?")
              .append("app_id=").append(APPID)
              .append("&fs=").append(fs);
          // Uses the same condition as the signed string, so both carry fs_limit or neither does.
          if(fs_limit > 0) {
            urlBuild.append("&fs_limit=").append(fs_limit);
          }
          urlBuild.append("&p=")
              .append(p)
              .append("&partner=").append("")
              .append("&q=");
          try {
            // Only the query is URL-encoded; fs and the numeric values are appended as given.
            urlBuild.append(URLEncoder.encode(query, "UTF-8"));
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          }
          urlBuild.append("&size=").append(size)
              .append("&ssl_res=").append("false")
              .append("&timestamp=").append(timestamp);

          urlBuild.append("&signature=").append(sign);

          //通过网络请求查询gif
          HttpRequestGet httpRequestGet = new HttpRequestGet(urlBuild.toString(), false, null);
          // Blocking call that runs on the pool thread. A null result skips parsing and ends in
          // onError.
          byte[] httpResult = httpRequestGet.requestResource();
          if (httpResult != null) {
            try {
              String s = new String(httpResult, "UTF-8");
              WxLog.d(TAG, "searchGif:" + s);
              List<GifModel> modelList = new ArrayList<GifModel>();
              JSONObject jsonObject = new JSONObject(s);
              // optJSONArray returns null rather than throwing when gifs is absent or not an
              // array.
              JSONArray gifs = jsonObject.optJSONArray("gifs");
              if (gifs != null && gifs.length() > 0) {
                int length = gifs.length();

                for (int i = 0; i < length; i++) {
                  GifModel model = new GifModel();
                  JSONObject object = gifs.optJSONObject(i);
                  model.setThumb(object.optString("thumb"));
                  model.setMain(object.optString("main"));
                  model.setHeight(object.optInt("height"));
                  model.setWidth(object.optInt("width"));
                  model.setMd5(object.optString("md5"));
                  model.setSize(object.optInt("fsize"));
                  model.setGifThumb(object.optString("gif_thumb"));
                  // Every search result is marked animated, so GifSearchAdapter loads it with
                  // image type 0. The model's size comes from the fsize field.
                  model.setIs_animated(1);
                  modelList.add(model);
                }

              }

              // Both branches report success, so a reply without gifs yields an empty list, just
              // as an empty array does. The returns stop the onError call below from also firing.
              // With a null callback, the code falls through to that null check and does nothing.
              if (gifs != null && callback != null) {
                callback.onSuccess(modelList);
                return;
              }else if(gifs == null && callback != null){
                callback.onSuccess(modelList);
                return;
              }

            } catch (UnsupportedEncodingException e) {
              e.printStackTrace();
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
          // Reached on a null HTTP result or a decoding or JSON failure.
          if(callback != null) {
            callback.onError(-1, "");
          }
        }
      });

    }

    //搜索最热gif
    public void searchTrending(final int p,final int size,final long timestamp, final IWxCallback callback)
    {
      // Follows the same flow as searchGif for the trending list, but signs only app_id, p, size
      // and timestamp, and no value needs URL encoding.
      WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
        @Override
        public void run() {
          //参与签名的字段有app_id，p,size,timestamp.
          String value = "";
          value = sGifSearchDomain + "/trending"
              + "app_id=" + APPID
              + "&p=" + p
              + "&size=" + size
              + "&timestamp=" + timestamp;
          String sign = WXUtil.getMD5Value(value).toUpperCase();

          //通过网络请求查询最热gif
          HttpRequestGet httpRequestGet = new HttpRequestGet(
              sGifSearchDomain + "/trending?" + "app_id=" + APPID
                  + "&p=" + p + "&size=" + size + "&timestamp=" + timestamp
                  + "&signature=" + sign, false, null);
          byte[] httpResult = httpRequestGet.requestResource();
          if (httpResult != null) {
            try {
              String s = new String(httpResult, "UTF-8");
              WxLog.d(TAG, "searchTrending:" + s);
              List<GifModel> modelList = new ArrayList<GifModel>();
              JSONObject jsonObject = new JSONObject(s);
              // Trending replies use an emojis array, and each item carries its own is_animated
              // flag instead of a fixed 1.
              JSONArray emojis = jsonObject.optJSONArray("emojis");
              if(emojis != null && emojis.length() > 0){
                int length = emojis.length();

                for(int i=0 ;i< length;i++){
                  GifModel model = new GifModel();
                  JSONObject object = emojis.optJSONObject(i);
                  model.setThumb(object.optString("thumb"));
                  model.setMain(object.optString("main"));
                  model.setHeight(object.optInt("height"));
                  model.setWidth(object.optInt("width"));
                  model.setMd5(object.optString("md5"));
                  model.setIs_animated(object.optInt("is_animated"));
                  model.setSize(object.optInt("fsize"));
                  model.setGifThumb(object.optString("gif_thumb"));
                  modelList.add(model);
                }
                if (callback != null) {
                  callback.onSuccess(modelList);
                }
                return;
              }else if(emojis != null) {
                if (callback != null) {
                  callback.onSuccess(modelList);
                }
                return;
              }
            } catch (UnsupportedEncodingException e) {
              e.printStackTrace();
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
          if(callback != null) {
            callback.onError(-1, "");
          }
        }
      });

    }

}
