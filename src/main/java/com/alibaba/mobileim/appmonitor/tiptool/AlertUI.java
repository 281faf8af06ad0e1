/*
 * Renders a floating monitor window that shows a row of tabs over TooltipMgr's message list and,
 * below it, the alert lines of the selected tab. Tab clicks flow from HeadAdapter back into
 * onUIupdateInner, which swaps the MessageAdapter on the ExListView. The remaining buttons close
 * the window (uploading logs first if needed), upload logs, open a popup with the full log
 * session, or call TooltipMgr.updateUI with code 8. Log reads and uploads run on new threads and
 * post their results back through handlers. The uploading and closed flags, together with
 * MonitorReceiver.uploaded, coordinate repeated upload requests.
 */
package com.alibaba.mobileim.appmonitor.tiptool;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.appmonitor.MonitorReceiver;
import com.alibaba.mobileim.appmonitor.ResourceUtil;
import com.alibaba.mobileim.appmonitor.tiptool.TooltipMgr.DrawMessage;
import com.alibaba.wxlib.log.LogHelper;
import com.alibaba.wxlib.log.LogUpload;
import com.alibaba.wxlib.log.flow.ProcessResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AlertUI extends RelativeLayout {
	private LinearLayout msgAreaLayout;
	private ExListView mExListView;
	private ExLinearLayout mXLinearLayout;
	private RelativeLayout mContentView;
	private GridView mListView;
	private Button closeTooltipBtn;
	private Button logUploadBtn;
	private Button moreLogBtn;
	private Button backBallBtn;
	/**
	 * Index into TooltipMgr's message list of the selected tab; it starts at 0, is set by tab
	 * clicks, and is reused by each onUIupdate so a rebuilt tab row keeps its selection.
	 */
	private int currentIndex;
	public static Application mApplication;
	/**
	 * Set when an upload thread starts and cleared on the main thread once its result is posted;
	 * while it is true, further requests only show a toast.
	 */
	private boolean uploading;
	/**
	 * Set by the close button; once true, a later successful upload no longer sets
	 * MonitorReceiver.uploaded.
	 */
	private boolean closed;
	/**
	 * Shared by every instance and used only from MessageAdapter.getView, which runs on the thread
	 * drawing the list.
	 */
	private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS");

	private Context mContext;
	/**
	 * Bound to the looper of the thread that constructs this view; it carries the popup's log text
	 * and every SmoothRunnable frame.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Kept so a new touch can stop the animation in progress before starting another one.
	 */
	private SmoothRunnable mSmoothRunnable = null;

	public AlertUI(Context context) {
		super(context);
		mContext = context;
		init(context);
	}

	public AlertUI(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(context);
	}

	/**
	 * Inflates the layout with this view as root, so the found views are children of this view;
	 * onUIupdate runs last, so the first render happens during construction.
	 */
	private void init(final Context context) {
		mContentView = (RelativeLayout) LayoutInflater.from(context).inflate(
				ResourceUtil.getLayoutIdByName(context,
						"aliwx_tooltip_chatwindow"), this);
		mListView = (GridView) mContentView.findViewById(ResourceUtil
				.getIdByName(context, "horListview"));

		closeTooltipBtn = (Button) mContentView.findViewById(ResourceUtil
				.getIdByName(context, "close_tooltip"));
		closeTooltipBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// closed is set before the upload starts, so a success posted later leaves
				// MonitorReceiver.uploaded false, as reset below.
				closed = true;
				// Logs are uploaded only when none has been marked uploaded since the last close.
				if (!MonitorReceiver.uploaded) {
					uploadLogFile(mContext);
				}
				TooltipUtil.closeTooltip(mContext);
				MonitorReceiver.uploaded = false;
			}
		});

		logUploadBtn = (Button) mContentView.findViewById(ResourceUtil
				.getIdByName(context, "log_upload"));
		logUploadBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadLogFile(context);
			}
		});

		moreLogBtn = (Button) mContentView.findViewById(ResourceUtil
				.getIdByName(context, "more_log"));
		moreLogBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				View view = ((LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(
								ResourceUtil.getLayoutIdByName(mContext,
										"aliwx_tooltip_popwindows"), null, false);
				// The popup fills its parent and takes focus; a non-null background lets it
				// respond to outside touches on older platform versions.
				final PopupWindow popWindow = new PopupWindow(view,
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
				popWindow.setBackgroundDrawable(new BitmapDrawable());
				view.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// The repeat count check makes a held back key dismiss the popup only
						// once; returning false lets the event continue to other handlers.
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getRepeatCount() == 0) {
							popWindow.dismiss();
						}
						return false;
					}
				});

				final ProgressBar progressBar1 = (ProgressBar) view
						.findViewById(ResourceUtil.getIdByName(mContext, "progressBar1"));
				progressBar1.setVisibility(View.VISIBLE);
				
				final TextView moreDetail =  (TextView) view.findViewById(ResourceUtil.getIdByName(mContext,
						"tooltip_more_detail"));

				// The whole log session is read off the UI thread; the spinner stays visible until
				// the posted runnable swaps it for the text.
				Thread uploadFileThread = new Thread(new Runnable() {
					@Override
					public void run() {
						final String log = LogHelper.getAllLogSession();
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								progressBar1.setVisibility(View.GONE);
								moreDetail.setText(log);
							}
						});
					}
				});
				uploadFileThread.start();
				moreDetail.setScrollbarFadingEnabled(true);
				
				TextView dismiss = (TextView) view.findViewById(ResourceUtil
						.getIdByName(mContext, "tooltip_more_dismiss"));
				dismiss.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popWindow.dismiss();
					}
				});

				// moreLogBtn serves only as the window anchor; the popup is centered with no
				// offset.
				popWindow.showAtLocation(moreLogBtn, Gravity.CENTER, 0, 0);
			}
		});

		backBallBtn = (Button) mContentView.findViewById(ResourceUtil
				.getIdByName(context, "back_ball"));
		backBallBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TooltipMgr.getInstance().updateUI(getContext(), 8, null);
			}
		});

		// This lookup must come before onUIupdate below, because onUIupdateInner searches inside
		// msgAreaLayout.
		msgAreaLayout = (LinearLayout) findViewById(ResourceUtil.getIdByName(
				context, "msgAreaLayout"));

		onUIupdate();
	}

	/**
	 * An empty message list hands off to TooltipMgr with code 10 and builds nothing. Otherwise a
	 * fresh HeadAdapter is built on each call and the tab at currentIndex is rendered. A click on
	 * tab 0 also runs MonitorReceiver.checkBaseEnv before that tab is drawn.
	 */
	public void onUIupdate() {
		if(TooltipMgr.getInstance().getMessageList().size()<=0){
			TooltipMgr.getInstance().updateUI(getContext(), 10, null);
		}else{
			HeadAdapter adapter = new HeadAdapter(mContext, TooltipMgr
					.getInstance().getMessageList(),
					new HeadAdapter.ButtonListClickListener() {

						@Override
						public void onClick(int position, View view) {
							if(position == 0){
								MonitorReceiver.checkBaseEnv();
							}
							currentIndex = position;
							onUIupdateInner(TooltipMgr.getInstance()
									.getMessageList().get(position));
						}
					});
			adapter.setCurrentIndex(currentIndex);
			mListView.setAdapter(adapter);

			onUIupdateInner(TooltipMgr.getInstance().getMessageList()
					.get(currentIndex));
		}
	}

	/**
	 * The list views are looked up only on the first call and the touch hook is installed only
	 * then; later calls just rebind the message.
	 */
	private void onUIupdateInner(DrawMessage message) {
		if (mXLinearLayout == null) {
			mXLinearLayout = (ExLinearLayout) findViewById(ResourceUtil
					.getIdByName(mContext, "parent"));
			mExListView = (ExListView) msgAreaLayout.findViewById(ResourceUtil
					.getIdByName(mContext, "listview"));

			mExListView.setOnSelfTouchListener(new ExListView.IonTouch() {
				@Override
				public void onTouchHandle() {
					// 向下拉动,paddingTop值逐渐恢复0,显示全部内容
					if (mXLinearLayout.getPaddingTop() < 0) {
						// The running animation is stopped first so two runnables never write the
						// padding at once; the new one animates from the current negative padding
						// to 0.
						if (null != mSmoothRunnable) {
							mSmoothRunnable.stop();
						}
						mSmoothRunnable = new SmoothRunnable(mXLinearLayout
								.getPaddingTop(), 0);
						mHandler.post(mSmoothRunnable);
					}
				}
			});
		}
		// The tag records which message is now displayed.
		msgAreaLayout.setTag(message);
		// Padding is reset to 0 so a newly selected list starts fully shown, even if an animation
		// left it shifted.
		mXLinearLayout.setPadding(0, 0, 0, 0);
		mExListView.setAdapter(new MessageAdapter(getContext(),
				message.msgList));
	}

	/**
	 * The log snapshot is taken on the caller's thread before the uploading check. A second call
	 * during an upload returns after the toast, and the flag is cleared on the main thread by both
	 * the success and failure branches.
	 */
	private void uploadLogFile(final Context context) {
		final String log = LogHelper.getAllLogSession();
		if (uploading) {
			Toast.makeText(context, "正在上传", Toast.LENGTH_SHORT).show();
			return;
		}
		uploading = true;
		Thread uploadFileThread = new Thread(new Runnable() {
			public void run() {
				final ProcessResult result = LogUpload.uploadLog(log, context);
				// A null result is handled the same way as an unsuccessful one.
				if (result != null && result.success) {
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						public void run() {
							uploading = false;
							if (!closed) {
								MonitorReceiver.uploaded = true;
							}
							// On success, the fileupload text becomes visible and shows the name
							// reported by LogUpload.getFileName().
							TextView mTextView = (TextView) mContentView
									.findViewById(ResourceUtil.getIdByName(
											mContext, "fileupload"));
							mTextView.setVisibility(View.VISIBLE);
							mTextView.setText("文件已上传, 文件名为:"
									+ LogUpload.getFileName());
						}
					});
				} else {
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT)
									.show();
							uploading = false;
						}
					});
				}
			}
		});
		uploadFileThread.start();
	}

	/**
	 * Moves paddingTop linearly from start to end over duration ms, reposting itself every
	 * interval ms. startTime is set on the first run, so the clock starts at execution rather than
	 * construction. Example: start -60, end 0, at 35 ms: -60 + 60 × 35/70 = -30. At 70 ms or
	 * later, the end value is applied and the list scrolls to its last row.
	 */
	private class SmoothRunnable implements Runnable {
		private long duration = 70;// 一共由paddingTop 变换至 lastPaddingTop 共需*毫秒
		private long interval = 15;// 每隔*毫秒移动一次
		private long startTime;// 开始时间设定阈值
		private long endTime;
		private int startPaddingTop;
		private int endPaddingTop;

		public SmoothRunnable(int startPaddingTop, int lastPaddingTop) {
			this.startPaddingTop = startPaddingTop;
			this.endPaddingTop = lastPaddingTop;
		}
		/**
		 * Removes only the pending posts of this instance from mHandler.
		 */
		public void stop() {
			mHandler.removeCallbacks(this);
		}
		@Override
		public void run() {
			if (startTime == 0) {
				startTime = System.currentTimeMillis();
				endTime = startTime + duration;
			}
			long nowTime = System.currentTimeMillis();
			if (nowTime < endTime) {// 正在定时限内 持续移动...
				float startP = startPaddingTop;
				float lastP = endPaddingTop - startPaddingTop;
				// The int cast truncates toward zero, so intermediate values move in whole pixels.
				int paddingTop = (int) (startP + lastP * ((nowTime - startTime) / (float) duration));
				mXLinearLayout.setPadding(0, paddingTop, 0, 0);
				mHandler.postDelayed(this, interval);
			} else {// 经过定时时间后 移动完成 调整位置
				mXLinearLayout.setPadding(0, endPaddingTop, 0, 0);
				if (endPaddingTop == 0) {
				}
				// The scroll is posted as a separate message, so it runs after the final padding
				// has been set.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mExListView.setSelection(mExListView.getCount() - 1);
					}
				});
			}
		}
	}

	/**
	 * Caches a row's two TextViews in the row's tag, so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public TextView alertMessageView;
		public TextView alertDateTimeView;
	}

	/**
	 * Binds one row per AlertMsg from the list it was given, holding that same list reference.
	 */
	public class MessageAdapter extends BaseAdapter {
		public ArrayList<AlertMsg> msgList;
		public LayoutInflater mLayoutInflater;
		public MessageAdapter(Context context, ArrayList<AlertMsg> msgList) {
			this.msgList = msgList;
			mLayoutInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return msgList.size();
		}
		@Override
		public Object getItem(int position) {
			return msgList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(ResourceUtil
						.getLayoutIdByName(mContext,
								"aliwx_tooltip_chatwindow_rec_text"), null);
				viewHolder = new ViewHolder();
				viewHolder.alertMessageView = (TextView) convertView
						.findViewById(ResourceUtil.getIdByName(mContext,
								"rectText"));
				viewHolder.alertDateTimeView = (TextView) convertView
						.findViewById(ResourceUtil.getIdByName(mContext,
								"date_time"));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			AlertMsg msg = msgList.get(position);
			// Levels at or above Log.ERROR are drawn in red. Both branches set the color because a
			// recycled row keeps its previous one.
			if (Log.ERROR <= msg.level) {
				viewHolder.alertMessageView.setTextColor(Color.RED);
				viewHolder.alertDateTimeView.setTextColor(Color.RED);
			} else {
				viewHolder.alertMessageView.setTextColor(Color.BLACK);
				viewHolder.alertDateTimeView.setTextColor(Color.BLACK);
			}

			viewHolder.alertMessageView.setText(msg.getMsgContent());
			// msg.time is read as epoch milliseconds by Date(long).
			String time = simpleDateFormat.format(new Date(msg.time));
			viewHolder.alertDateTimeView.setText(time);
			return convertView;
		}

	}
}
