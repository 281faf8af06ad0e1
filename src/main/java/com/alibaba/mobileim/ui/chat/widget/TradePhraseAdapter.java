/*
 * Binds trade phrases to fixed-height rows. A phrase with no type shows emoticon text and hides
 * its edit button. A typed phrase shows the edit button, wired to the caller's listener and tagged
 * with the type and whether content exists. It shows either its content or a size-guide string,
 * and logs a display event for clothes, pants or shoes. If the stored clothingEditDate preference
 * is under five seconds old, content rows scroll as a marquee.
 */
package com.alibaba.mobileim.ui.chat.widget;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.message.ITradePhrase;
import com.alibaba.mobileim.gingko.presenter.account.IConfig;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.List;

/**
 * 话术适配器
 *
 */
public class TradePhraseAdapter extends BaseAdapter {

	private Context context;
	private List<ITradePhrase> mList;
	private LayoutInflater inflater;
	private IMSmilyCache smilyManager;
	private AbsListView.LayoutParams mParams;
    private View.OnClickListener mClickListener;
	private Animation animation;
    /**
     * Taken from the current account when the adapter is built, and read on every bind of a typed
     * phrase that has content.
     */
    private IConfig mConfig = WangXinApi.getInstance().getAccount().getInternalConfig();

	public TradePhraseAdapter(Context context, List<ITradePhrase> list,View.OnClickListener clickListener) {
		this.context = context;
		mList = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		smilyManager = IMSmilyCache.getInstance();
		mClickListener = clickListener;
		DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
		// This is 45 dp in pixels, so density 3.0 gives 135 px. One params object is shared by all
		// rows.
		mParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (45 * dm.density));
		animation = AnimationUtils.loadAnimation(context, R.anim.clothing_size_text_scoller);
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList != null && position >= 0 && position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View gridView = convertView;
		if (gridView == null) {
			gridView = inflater.inflate(R.layout.trade_phrase_item, null);
			holder = new ViewHolder();
			holder.itemTextView = (TextView) gridView.findViewById(R.id.replytext);
			holder.eidtView = gridView.findViewById(R.id.edit);
			// The caller's listener is attached once per inflated row. It tells rows apart only
			// through the tags set at bind time.
			holder.eidtView.setOnClickListener(mClickListener);
			gridView.setTag(holder);
			gridView.setLayoutParams(mParams);
		} else
			holder = (ViewHolder) gridView.getTag();
		if (holder == null || mList == null || position < 0 || position >= mList.size())
			gridView = null;
		else {
			ITradePhrase phrase = mList.get(position);
			String phraseType = phrase.getPhraseType();
			String phraseContent = phrase.getPhrase();
			// The plain tag holds the phrase type and the tag keyed by R.id.edit holds a Boolean
			// for non-empty content, so the click listener can read both from the clicked view.
			holder.eidtView.setTag(phrase.getPhraseType());
			holder.eidtView.setTag(R.id.edit,!TextUtils.isEmpty(phraseContent));
			// Reset to END on every bind, because a recycled row may still carry MARQUEE from an
			// earlier binding.
			holder.itemTextView.setEllipsize(TruncateAt.END);
			if (!TextUtils.isEmpty(phraseType)) {
				holder.eidtView.setVisibility(View.VISIBLE);
				String method = "";
				if (!TextUtils.isEmpty(phraseContent)) {
					// "Method=2" means the content is shown and "Method=1" means the guide text is
					// shown. The value only feeds the tracking event below.
					method = "Method=2";
					replaceEmotion(phraseContent, holder.itemTextView);
					gridView.setBackgroundResource(R.drawable.fast_reply_item_bg);
                    long currentTime = System.currentTimeMillis();
                    long lastClothingEditDate = mConfig.getLongPrefs(context, "clothingEditDate", 0);
                    // Elapsed whole seconds since the last size edit. An edit 3,200 ms ago gives
                    // 3, which is under 5, so the row scrolls. With the default of 0 the interval
                    // is huge and the row never scrolls.
                    long intervalTime = (currentTime - lastClothingEditDate)/1000;
                    // 刚编辑过尺码时滚动显示内容
                    if(intervalTime < 5){
                    	holder.itemTextView.setEllipsize(TruncateAt.MARQUEE);
                    	// A marquee only runs while the TextView is selected.
                    	holder.itemTextView.setSelected(true);
                    }
				} else {
					method = "Method=1";
					holder.itemTextView.setText(R.string.clothing_size_guide);
					gridView.setBackgroundResource(R.drawable.list_bg);
				}
				// Only these three types are logged. Any other non-empty type is shown without an
				// event.
				if("clothes".equals(phraseType)){
					TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "PhraseClothingSizesShow", method);
				}else if("pants".equals(phraseType)){
					TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "PhrasePantsSizesShow", method);
				}else if("shoes".equals(phraseType)){
					TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "PhraseShoesSizesShow", method);
				}
			} else {
				// A typeless phrase is plain text, so the edit button is hidden and the normal
				// item background is restored.
				gridView.setBackgroundResource(R.drawable.fast_reply_item_bg);
				holder.eidtView.setVisibility(View.GONE);
				replaceEmotion(phrase.getPhrase(), holder.itemTextView);
			}

		}
		return gridView;
	}

	static class ViewHolder {
		TextView itemTextView;
		View eidtView;
	}
	
	/**
	 * Applies emoticon spans at the smily_fastreply_width size and falls back to the raw text when
	 * no span is returned. It does nothing if the view, cache or text is null.
	 */
	private void replaceEmotion(String text, TextView chatTextView) {
		if (chatTextView != null && smilyManager != null && text != null) {
			CharSequence chatChars = smilyManager.getSmilySpan(context, text,(int) context.getResources().getDimension(R.dimen.smily_fastreply_width));
			if (chatChars != null) {
				chatTextView.setText(chatChars);
			} else {
				chatTextView.setText(text);
			}
		}
	}
}
