/*
 * Feeds a ListView of subscription messages by handing each row to a view manager chosen by the
 * message's type. The constructor builds every manager over the same message list and long-click
 * listener. getItemViewType reads each message's detail content type, and getView switches on that
 * value to pick a manager, falling back to a degraded default view. loadAsyncTask, refresh and
 * recycle tie the position selected in PluginSecondPageActivity, audio playback and the web views
 * to the adapter's lifecycle.
 */
package com.alibaba.mobileim.ui.subscribemsg;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.IPluginNotifyMessage;
import com.alibaba.mobileim.PluginSecondPageActivity;
import com.alibaba.mobileim.ui.plugin.WebviewManager;
import com.alibaba.mobileim.ui.plugin.adapter.PluginBaseAdapter;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SubMsgAdapter extends PluginBaseAdapter {
    public static String TAG = "SubMsgAdapter";
    /**
     * Passed unchanged to each manager built in the constructor; getItemViewType casts every
     * element it reads to IPluginNotifyMessage.
     */
    private List<IMessage> mMsgList;
    private Context mContext;
    private WebviewManager mWebViewManager;
    TradeMsgViewMgr tradeMsgViewMgr;
    DefaultMsgViewMgr mDefaultViewMgr;
    TextViewManager mTextViewMgr;

    /**
     * Handed to ImageTextViewManager at construction; a LinkedHashSet keeps insertion order and
     * drops duplicate strings.
     */
    protected Set<String> mTemplateImageSet;


    private ImageTextViewManager mImageTextViewManager;
    private AudioViewManager mAudioViewManager;
    private GeoViewManager mGeoViewManager;
    private MusicViewManager mMusicViewManager;
    private VideoViewManager mVideoViewManager;

    private AutoReplyViewManager mAutoReplyViewManager;
    private FlexGridViewManager mFlexGridViewManager;
    NotifyMsgViewMgr mNotifyMgr;
    private ListView mListView;
    /**
     * Lets loadAsyncTask jump to the selected position once; it is cleared after the first jump.
     */
    private boolean mFirstTime = true;

    public SubMsgAdapter(Context context, List<IMessage> msgList, String title, ListView listview,OnLongClickListener longClickListener) {
        mContext = context;
        mMsgList = msgList;
        mListView = listview;

        Resources r = context.getResources();
        Bitmap defWrapIcon = BitmapFactory.decodeResource(r,R.drawable.aliwx_default_photo);
        defWrapIcon.recycle();

        // Every manager except NotifyMsgViewMgr gets the same long-click listener; the web and
        // audio managers also receive this adapter.
        mWebViewManager = new WebviewManager(mContext,mMsgList,this,longClickListener);
        tradeMsgViewMgr = new TradeMsgViewMgr(mContext,mMsgList,longClickListener);
        mDefaultViewMgr = new DefaultMsgViewMgr(mContext,msgList,longClickListener);
        mTextViewMgr = new TextViewManager(mContext, mMsgList,longClickListener);
        mTemplateImageSet = new LinkedHashSet<String>();
        mImageTextViewManager = new ImageTextViewManager(mContext, mMsgList,mTemplateImageSet, WangXinApi.getInstance().getAccount(),longClickListener);
        mAudioViewManager = new AudioViewManager(mContext, mMsgList, this,longClickListener);
        mGeoViewManager = new GeoViewManager(mContext, mMsgList,longClickListener);
        mMusicViewManager = new MusicViewManager(mContext, mMsgList,longClickListener);
        mVideoViewManager = new VideoViewManager(mContext, mMsgList,longClickListener);

        mAutoReplyViewManager = new AutoReplyViewManager(mContext, mMsgList,longClickListener);
        mNotifyMgr = new NotifyMsgViewMgr(mContext, mMsgList);
        mFlexGridViewManager = new FlexGridViewManager(mContext, mMsgList,longClickListener);

    }

    @Override
    public void loadAsyncTask() {
        // On the first call where the selected position is above 0, the list scrolls there and the
        // flag is cleared, so later loads don't move the list again. A position of 0 or less skips
        // the jump and leaves the flag set for a later call.
        if (mFirstTime && PluginSecondPageActivity.getPositionToSelect() > 0) {
            refresh();
            mFirstTime = false;
        }
        // Audio refresh runs on every call, not only the first.
        if (mAudioViewManager !=null) {
            mAudioViewManager.refreshAudio();
        }
    }

    @Override
    public int getCount() {
        return mMsgList != null ? mMsgList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A null list or an out-of-range position returns null instead of throwing.
        return mMsgList != null && 0 <= position && position < mMsgList.size() ? mMsgList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getCurrentAudioPosition() {
        return mAudioViewManager !=null ? mAudioViewManager.getCurrentAudioPosition() : -1;
    }
    
    public void stopAudio(){
        if(mAudioViewManager!=null){
            mAudioViewManager.stopAudio();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null list or an out-of-range position yields TemplateType's submsg_null value;
        // otherwise the message's own detail content type is returned.
        int type=TemplateType.submsg_null.getValue();
        if (mMsgList != null&& 0 <= position && position < mMsgList.size()){
            type=((IPluginNotifyMessage)mMsgList.get(position)).getDetailContentType();
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        // Several types share one manager: 20001 and 20002 both use the web manager, and 20010 to
        // 20012 all use the image-text manager. Any value not listed, such as 20015, logs a
        // warning and gets the degraded default view.
        switch (getItemViewType(position)){
        case 20001://submsg_type_web_link
        case 20002://submsg_type_web_app
            v=mWebViewManager.getView(position, convertView, parent,null);
            break;

        case 20003://submsg_type_text_only
            v=mTextViewMgr.getTemplateView(position, convertView, parent,20003);
            break;
        case 20004://submsg_type_order
            v=tradeMsgViewMgr.getView(position, convertView, parent);
            break;

        case 20005://TemplateMsgMeta.type_notify
            v = mNotifyMgr.getView(position, convertView, parent, null);
            break;
        case 20006://TemplateMsgMeta.type_audio
            v =  mAudioViewManager.getView(position, convertView,  parent);
            break;
        case 20007://submsg_type_music
            v =  mMusicViewManager.getView(position, convertView, parent,null);
            break;
        case 20008://submsg_type_video
            v =  mVideoViewManager.getView(position, convertView, parent);
            break;
        case 20009://submsg_type_geo
            v =  mGeoViewManager.getView(position, convertView, parent,null);
            break;



        case 20010:// submsg_type_image_text_v1, submsg_type_image_text_v2
        case 20011:// submsg_type_image_text_v1, submsg_type_image_text_v2
        case 20012:// TemplateMessage.MultiCard
            v = mImageTextViewManager.getView(position, convertView, parent, null);
            break;
        case 20013:  // TemplateMessage.AutoReply

            v = mAutoReplyViewManager.getView(position, convertView, parent, null);
            break;
        case  20014: //TemplateMessage.FormaGridMultiCard

            v = mFlexGridViewManager.getView(position, convertView, parent,null);
            break;

        default:
            WxLog.w(TAG,"getView default view.");
            v = mDefaultViewMgr.getDegradeView(position, convertView, null);
        }
        
        return v;
    }



    /**
     * Clears the web manager and stops any audio playback.
     */
    @Override
    public void recycle() {
        if(mWebViewManager!=null){
            mWebViewManager.clear();
        }
        if(mAudioViewManager!=null){
            mAudioViewManager.stopAudio();
        }
        
    }

    @Override
    public void refresh() {
        // Only positive selections move the list; setSelection jumps to that index.
        if (PluginSecondPageActivity.getPositionToSelect() > 0) {
            mListView.setSelection(PluginSecondPageActivity.getPositionToSelect());
        }
    }

}
