/*
 * Shows contacts found near the user's location and lets the user clear their own location.
 * FriendLbsPresenter does the lookup. It gets the same contact list and adapter that the ListView
 * uses, fills them, and calls back through IFriendLbsView to show a hint dialog, a progress
 * dialog, a prompt to enable location, the address text and the end of the search. The
 * set-location prompt sends the user to the system location settings, and coming back from there
 * triggers another location attempt in onActivityResult. Dialogs are kept in fields so onDestroy
 * can dismiss them before the presenter is recycled.
 */
package com.alibaba.mobileim.ui.contact;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.contact.adapter.NormalContactsAdapter;
import com.alibaba.mobileim.ui.contact.adapter.UserDistanceIndexer;
import com.alibaba.mobileim.ui.contact.presenter.FriendLbsPresenter;
import com.alibaba.mobileim.ui.contact.presenter.PresenterUtil;
import com.alibaba.mobileim.ui.contact.view.IFriendLbsView;
import com.alibaba.mobileim.utility.PrefsTools;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;

public class FriendFindByLBSActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener,AdapterView.OnItemClickListener,IFriendLbsView{

	public static final String LBS_TAG="LBS";
	
	/**
	 * Largest number of rows seen on screen at once; it only grows and is passed to the adapter on
	 * every scroll.
	 */
	private int max_visible_item_count = 0;
	/**
	 * Request code for the system location settings screen, matched in onActivityResult.
	 */
	private static final int setLocationCode = 321;
	
	private TextView location;
	private ProgressDialog searchPromptDialog = null;

	private ListView friendListView;
	private List<AbstractContact> mContactList;
	private NormalContactsAdapter mAdapter;
	private AlertDialog setLocationDialog;
	/**
	 * Ids for the managed dialogs built in onCreateDialog; showDialog creates each one once and
	 * reuses it afterwards.
	 */
	private static final int setLocationDialogID = 0;
	private static final int clearLocationDialogID = 1;
	private AlertDialog clearLocationDialog;
	/**
	 * Checkbox state from the hint dialog, saved as the LBSNotShowPrompt preference when the user
	 * confirms.
	 */
	private boolean isNotShow;
	private AlertDialog notShowDialog;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the main thread.
	 */
	private Handler handler=new Handler();

	private FriendLbsPresenter presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Page tracking is set up only in non-debug builds.
		if(!IMChannel.DEBUG){
			setNeedTBS(true);
			this.createPage("WangXin_Nearly");
		}

		setContentView(R.layout.friend_find_lbs);
		init();
	}

	private final void init() {
		// The list and adapter are created first because the presenter is given these same
		// instances and fills them.
		mContactList = new ArrayList<AbstractContact>();
		mAdapter = new NormalContactsAdapter(this, mContactList);
		mAdapter.setIndexer(new UserDistanceIndexer(mContactList,getResources()));
		IWangXinAccount account=WangXinApi.getInstance().getAccount();
		// Without a logged-in account the page closes at once and presenter stays null, which
		// onDestroy checks.
		if(account==null){
			finish();
			return;
		}
		presenter=new FriendLbsPresenter(this,this,mContactList,mAdapter,account);
		// 返回键
		findViewById(R.id.title_back).setOnClickListener(this);
		// 清楚LBS信息
		findViewById(R.id.title_finish).setOnClickListener(this);

		location = (TextView) findViewById(R.id.location_hint);

		// 添加listView组件
		friendListView = (ListView) findViewById(R.id.friendlist);
		friendListView.setOnItemClickListener(this);
		friendListView.setOnScrollListener(this);
		friendListView.setAdapter(mAdapter);
		setBackToListTop(friendListView, R.id.title);
		// Loading starts last so the presenter's callbacks find all views already bound.
		presenter.loadInfo();
	}



	/**
	 * 点击列表项，跳转好友信息
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		TBS.Adv.ctrlClicked("WangXin_Nearly", CT.Button, "Avator");// 好友界面，点击好友头像
		// A position outside the current list is ignored rather than causing an index error.
		if (mContactList != null && position>=0 && position<mContactList.size()) {
			PresenterUtil.startFriendInfo(this, mContactList.get(position));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_finish:
			TBS.Adv.ctrlClicked("WangXin_Nearly", CT.Button, "ClearLocation");// 好友界面，清除地理位置
			// Clearing is confirmed through a dialog; nothing is cleared until its positive button
			// is pressed.
			showDialog(clearLocationDialogID);

			break;
		default:
			break;
		}
	}

	/**
	 * 清楚本人地理位置信息
	 */
	private final void clearUserLocation() {
		// The page closes right after the clear request, without waiting for a result.
		presenter.clearLocation();
		finish();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The settings screen returns RESULT_CANCELED when the user backs out of it, so that
		// result with setLocationCode means the user came back from location settings, and
		// location is tried again.
		if ( resultCode==RESULT_CANCELED) {
			if (requestCode == setLocationCode) {
				presenter.findLocation();
			}
		} else if(resultCode==RESULT_OK){
			// Any RESULT_OK result is read as carrying a userId and an isFriend flag, with
			// isFriend defaulting to 0, and both are forwarded to the presenter.
			String useId=data.getStringExtra("userId");
			int isFriend=data.getIntExtra("isFriend", 0);
			presenter.onActivityResult(useId,isFriend);
		}
	}

///////////////////////////////////dialog///////////////////////////////////////////////////////////
	/**
	 * 设置位置信息和清除位置信息的对话框
	 */
	@Override
    protected Dialog onCreateDialog(int id) {

        // Built once per id; the created dialogs are also stored in fields so onDestroy can
        // dismiss them.
        Dialog dialog;
        switch(id) {
        case setLocationDialogID:
        	WxAlertDialog.Builder builder = new WxAlertDialog.Builder(this);
        	builder.setMessage(getResources().getString(R.string.location_set))
        	       .setCancelable(true)
        	       .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
        	           public void onClick(final DialogInterface dialog, final int id) {
        	        	   // The search progress dialog is closed first so it does not stay over
        	        	   // the settings screen or a finishing page.
        	        	   if(searchPromptDialog!=null&&searchPromptDialog.isShowing()){
								searchPromptDialog.dismiss();
							}
        	        	   try {
        	        		   Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        		        	   startActivityForResult(intent,setLocationCode);
        	        	   } catch(ActivityNotFoundException ex) {
        	        		   // If no activity handles the location settings action, the page
        	        		   // closes along with its dialogs.
        	        		   dialog.dismiss();
        	        		   if(searchPromptDialog!=null&&searchPromptDialog.isShowing()){
       							searchPromptDialog.dismiss();
       						   }
        	        		   finish();
       	        	   }
        	           }
        	       })
        	       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
        	           // Declining to set a location closes the whole page, not just the dialog.
        	           public void onClick(final DialogInterface dialog, final int id) {
        	        		dialog.dismiss();
           	        	   if(searchPromptDialog!=null&&searchPromptDialog.isShowing()){
							searchPromptDialog.dismiss();
						   }
        	             	 finish();
        	           }
        	       });
        	AlertDialog alert = builder.create();
            dialog=setLocationDialog=alert;
        	break;
        case clearLocationDialogID:
        	WxAlertDialog.Builder ClearBuilder = new WxAlertDialog.Builder(this);
        	// Not cancelable, so the user must pick one of the two buttons.
        	ClearBuilder.setMessage(R.string.clear_location_hint)
        	       .setCancelable(false)
        	       .setPositiveButton(R.string.clear_location, new DialogInterface.OnClickListener() {
        	           public void onClick(final DialogInterface dialog, final int id) {
        	        	   dialog.dismiss();
        	        	   clearUserLocation();
        	           }
        	       })
        	       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
        	           public void onClick(final DialogInterface dialog, final int id) {
        	        	   dialog.dismiss();
        	           }
        	       })
        	   .setTitle(R.string.setting_hint);
        	AlertDialog closeAlert1 = ClearBuilder.create();
            dialog=clearLocationDialog=closeAlert1;
        	break;
       default:
       	// Unknown ids fall through to the base Activity implementation.
       	dialog = super.onCreateDialog(id);
       	break;
       }
        return dialog;
    }



/////////////////////////////////listView///////////////////////////////////////////////////////////////////////////////
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		max_visible_item_count=visibleItemCount>max_visible_item_count?visibleItemCount:max_visible_item_count;
		if(mAdapter!=null)
			mAdapter.setMaxVisibleItem(max_visible_item_count);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Deferred adapter loading runs only once scrolling stops, not on every scroll frame.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mAdapter != null) {
			mAdapter.loadAsyncTask();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing each dialog that was created keeps its window from leaking after the activity
		// is destroyed.
		if(clearLocationDialog!=null){
			clearLocationDialog.dismiss();
		}
		if(notShowDialog!=null){
			notShowDialog.dismiss();
		}
		
		if(searchPromptDialog!=null){
			searchPromptDialog.dismiss();
		}
		
		if(setLocationDialog!=null){
			setLocationDialog.dismiss();
		}
		if(presenter!=null){
			presenter.recycle();
		}
	}

	/**
	 * 设置不再提示对话框
	 * 
	 * @return 提示对话框
	 */
	private Dialog initNotShowDialog(){
		// Builds the hint dialog with a do-not-show-again checkbox; the result is stored in
		// notShowDialog and reused by showLbsHint.
		LayoutInflater factory = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = factory.inflate(R.layout.friend_find_lbs_dialog, null);
		final CheckBox promptNext = (CheckBox) dialogView.findViewById(R.id.prompt_next);

		promptNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Updated on every click, so the stored value is the checkbox state at the moment
				// the user confirms.
				isNotShow = promptNext.isChecked();
			}
		});
		
		AlertDialog.Builder builder =new WxAlertDialog.Builder(this);
		builder.setView(dialogView)
			   .setTitle(R.string.setting_hint)
			   .setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
	        	            public void onClick(final DialogInterface dialog,int id) {
	        	            	// Confirming starts the location lookup and saves the checkbox
	        	            	// choice.
	        	            	presenter.findLocation();
								PrefsTools.setBooleanPrefs(FriendFindByLBSActivity.this, "LBSNotShowPrompt", isNotShow);
								if(notShowDialog!=null&&notShowDialog.isShowing())
									notShowDialog.dismiss();
	        	            }
	        	        })
	        	       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	        	           public void onClick(final DialogInterface dialog, final int id) {
	        	        	   // Cancel acts only while the dialog is showing: it resets the
	        	        	   // checkbox choice and closes the page.
	        	        	   if(notShowDialog!=null&&notShowDialog.isShowing()){
		        	        	   notShowDialog.dismiss();
		        	        	   isNotShow=false;
		        	        	   if(FriendFindByLBSActivity.this.isFinishing()==false){
		        	        		   FriendFindByLBSActivity.this.finish();
		        	        	   }
	        	        	   }
	        	           }
	        	       });
		notShowDialog = builder.create();
        notShowDialog.setCanceledOnTouchOutside(false);
		return notShowDialog;
	}

	@Override
	public void showLbsHint() {
		// Built on first use and reused afterwards.
		if(notShowDialog==null)
			initNotShowDialog();
		Window window = notShowDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Shifts the dialog 50 pixels vertically from its default position and draws it at 80
		// percent opacity.
		params.x = 0;
		params.y = -50;
		params.alpha = 0.8f;
		window.setAttributes(params);
		notShowDialog.onWindowAttributesChanged(params);
		notShowDialog.show();
	}
	
	@Override
	public void onProcess(int processId) {
		 // Ignored while the activity is finishing. The first call creates a cancelable
		 // indeterminate progress dialog, and later calls reuse it with the message reset.
		 if(isFinishing()==false){
			 if(searchPromptDialog == null){
				 searchPromptDialog = ProgressDialog.show(this, getResources().getString(R.string.setting_hint), getResources().getString(R.string.lbs_search), true, true);
				 searchPromptDialog.setCanceledOnTouchOutside(false);
		     }else{
		    	 searchPromptDialog.setMessage(getResources().getString(R.string.lbs_search));
		    	 searchPromptDialog.show();
		     }
			
		 }
	}


	@Override
	public void finishProcess() {
		// Posted through handler so the body runs on the main thread, whatever thread the
		// presenter calls from.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Skipped once the activity is finishing, since its views and dialog may be going
				// away.
				if(FriendFindByLBSActivity.this.isFinishing()==false){
					if(
							searchPromptDialog != null ){
							searchPromptDialog.dismiss();
				     }
					// With no results an empty view showing the no-result text is added once below the
					// title; setEmptyView then controls its visibility.
					if((mContactList==null||mContactList.size()==0)&&friendListView.getEmptyView()==null){
			        	View emptyView=View.inflate(FriendFindByLBSActivity.this, R.layout.list_empty_view, null);
						TextView empty_text=(TextView) emptyView.findViewById(R.id.empty_text);
						empty_text.setText(R.string.find_friend_LBS_noresult);
						emptyView.setVisibility(View.GONE);
						RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
						params.addRule(RelativeLayout.BELOW, R.id.title);
						((ViewGroup) friendListView.getParent())
								.addView(emptyView, params);
			        	friendListView.setEmptyView(emptyView);
					}
				}
				
			}
		}); 
		
	}


	@Override
	public void showClearLbsDialog() {
		// Opens the same managed dialog as the title button.
		showDialog(clearLocationDialogID);
	}


	@Override
	public void showLbsSetDialog() {
			showDialog(setLocationDialogID);
				
	}


	@Override
	public void showLocation(String address) {
		// Makes the address line visible and fills it with the presenter's text.
		location.setVisibility(View.VISIBLE);
		location.setText(address);
	}
	
}
