/*
 * Shows a list of comment entries and opens a detail screen for the tapped one. onCreate reads the
 * account, registers a statistics page outside debug builds and then finishes the activity at
 * once, without setting a layout. When loadCommentCallBack is invoked, it hands its list to the
 * main thread. There it toggles the empty image, gives the list to the adapter and clears the
 * unread comments. onItemClick maps a tapped row to an adapter item and starts DeseDetailActivity
 * with that item's id.
 */
package com.alibaba.mobileim.ui.corner;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshListView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.corner.DsComment;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.corner.IDeseManager;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;

public class DeseMsgListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    
    private static boolean isLoaded;
    
    private static String TAG = "DeseNews";

    private PullToRefreshListView mPullRefreshListView;
    
    private List<DsComment> dsComments;
    
    public static int Max_visible_item_count = 0;
    
    private DeseMsgListAdapter adapter;
    
    private ListView listView;
    
    private IDeseManager deseCommentMgr;
    
    private IWangXinAccount mAccount;
    
    private TextView emptyView;
    
    private ImageView emptyImage;
    
    /**
     * Bound to the main looper so that callback results, which may arrive on another thread, touch
     * views only on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /* 一次读取加载feeds的数目 */
    private int ONCE_READ_LENGHT = 20;     
    
    private IWxCallback loadCommentCallBack = new IWxCallback() {
        
        @Override
        public void onSuccess(Object... result) {
            // The first result element must be an ArrayList; any other list type fails this cast
            // with a ClassCastException.
            final ArrayList<DsComment> list = (ArrayList<DsComment>) result[0];
            handler.post(new Runnable() {
                
                @Override
                public void run() {
                    // A null list hides the empty image, as a non-empty one does; only an empty
                    // list shows it. The adapter then ignores a null list and keeps its previous
                    // rows.
                    if(list!=null&&list.size() == 0){
                        emptyImage.setVisibility(View.VISIBLE);
                    }else{
                        emptyImage.setVisibility(View.GONE);
                    }
                    adapter.setDsCommentList(list);
                    // Unread comments are cleared only after the list has reached the adapter on
                    // the main thread.
                    deseCommentMgr.cleanAllUnReadDeseComment(); 
                }
            });
            
        }
        
        @Override
        public void onProgress(int target) {
            
        }
        
        @Override
        public void onError(int code, String errMsg) {
        }
    };
    
    /**
     * Statistics setup runs before finish(); no content view is set, so the activity closes
     * without showing a layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccount = WangXinApi.getInstance().getAccount();
       
        if(!IMChannel.DEBUG){
        	setNeedTBS(true);
            createPage("DeseNews");
        }
        /***
         * 下掉该页面
         */
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows shift adapter positions. With one header, tapping position 3 gives index 2,
        // and a tap on the header itself gives -1, which the range check rejects.
        int positionEnd = position - listView.getHeaderViewsCount();
        if(positionEnd>=0 && positionEnd < adapter.getCount()){
        	TBS.Adv.ctrlClicked(TAG, CT.Button, "Detail");
            DsComment comment = (DsComment) adapter.getItem(positionEnd);
            Intent intent = new Intent(this, DeseDetailActivity.class);
            // The detail screen receives this class's tag as its origin and the comment's id to
            // look up.
            intent.putExtra("extra_ds_from", TAG);
            intent.putExtra("extra_ds_id", comment.getDsId());
            startActivity(intent);
        }
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
 
}
