/*
 * Renders chat message rows for a list: each entry is a Map holding a ContactMessageModel under
 * MSG_KEY and an Integer status under FLAG_KEY. getView reuses or inflates one row layout and
 * passes it to bindItemView. That method builds one SpannableStringBuilder from the body (smileys,
 * auto-reply label, time, link warning) and changes the row's RelativeLayout params and
 * backgrounds. The constructor's mode picks MODE_DETAIL, with a styled name-and-time title, or
 * list mode, with left or right bubbles. Messages whose date is 0 are drawn as centred notices in
 * both modes.
 */
package com.alibaba.mobileim.util;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.activity.TalkingActivity;
import com.alibaba.mobileim.model.AppManager;
import com.alibaba.mobileim.model.ContactMessageModel;

import java.util.List;
import java.util.Map;

public class MessageShowAdapter extends SimpleAdapter {

	public final static int TYPE_OUTGOING = 0;
	public final static int TYPE_INCOMING = 1;
	public final static int TYPE_SYSTEM = 2;
	public final static int TYPE_NOTICE = 3;
	public final static int TYPE_HINT = 4;

	public final static int MODE_DETAIL = 1;
	public final static int MODE_LIST = 2;

	/**
	 * Keys read by bindItemView: MSG_KEY maps to a ContactMessageModel and FLAG_KEY to an Integer,
	 * where 1 shows the sending spinner and 4 puts the auto-reply label before the body.
	 */
	public final static String MSG_KEY = "Msg";
	public final static String FLAG_KEY = "flag";
	public final static String ACTION_KEY = "action";

	/**
	 * Display id used in the title of messages whose type is not 1, 2 or -2; when null, the
	 * localized "me" string is used instead.
	 */
	private String talkerId = null;

	private LayoutInflater inflater;
	private Context context = null;

	private List items;
	private int layoutResId;
	private Activity activity;

	private int mode;

	public MessageShowAdapter(Context context, List data, Activity activity, String talketName, int mode) {

		// From/to arrays are null because getView is overridden and all binding happens in
		// bindItemView, so SimpleAdapter's own column mapping is not used.
		super(context, data, R.layout.list_item_talk, null, null);

		this.context = context;
		this.items = data;

		layoutResId = R.layout.list_item_talk;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.mode = mode;
		this.talkerId = talketName;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		return inflateItemView(position, convertView, parent, layoutResId);
	}

	/**
	 * A recycled row keeps its earlier visibility, layout rules and backgrounds, so bindItemView
	 * has to reset every property that any of its branches sets.
	 */
	private View inflateItemView(int position, View convertView, ViewGroup parent, int layoutResId) {

		View vv;
		if (convertView == null) {
			vv = inflater.inflate(layoutResId, parent, false);
		} else {
			vv = convertView;
		}

		bindItemView(position, vv);
		return vv;
	}

	/**
	 * Fills an inflated row from the entry at position, and returns without touching the view when
	 * that entry map is null.
	 */
	public void bindItemView(int position, View vv) {

		Map map = (Map) items.get(position);

		if (map == null)
			return;

		ContactMessageModel msg = (ContactMessageModel) map.get(MSG_KEY);
		TextView title = (TextView) vv.findViewById(R.id.TextView_list_talk_title);
		TextView text = (TextView) vv.findViewById(R.id.TextView_list_talk);

		ProgressBar sendingProgress = (ProgressBar) vv.findViewById(R.id.sending_progressbar);

		RelativeLayout content = (RelativeLayout) vv.findViewById(R.id.RelativeLayout_list_talk_content);

		RelativeLayout contentItem = (RelativeLayout) vv.findViewById(R.id.RelativeLayout_list_talk_content_item);

		// Types 1 and 2 use the contact in contatId (titleStr stays null if contatId is null), -2
		// uses the system-message label, and any other type uses talkerId's display name or "me"
		// when talkerId is null.
		String titleStr = null;
		if (msg.type == 1 || msg.type == 2) {
			if (msg.contatId != null) {
				titleStr = TalkingActivity.getDisplayName(msg.contatId);
			}
		} else {
			if (msg.type == -2) {
				titleStr = AppManager.appContext.getString(R.string.FSystemMsg);
			} else if (talkerId == null) {
				titleStr = AppManager.appContext.getString(R.string.TMe);
			} else {
				titleStr = TalkingActivity.getDisplayName(talkerId);
			}
		}

		SpannableStringBuilder s = new SpannableStringBuilder();

		// Make sure we reset the icon.
		sendingProgress.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(msg.body)) {
			SmileyParser parser = SmileyParser.getInstance();

			// The value is unboxed directly, so every entry with a non-empty body must carry an
			// Integer under FLAG_KEY. The flag-4 label is appended before the body, so the span
			// ranges below cover both.
			int flag = (Integer) map.get(FLAG_KEY);
			if (flag == 1) {
				sendingProgress.setVisibility(View.VISIBLE);
			} else if (flag == 4) {
				String from = AppManager.appContext.getString(R.string.TAutoReply);
				s.append(from);
			}

			s.append(parser.addSmileySpans((CharSequence) msg.body));

		}

		if (mode == MODE_DETAIL) {

			// The title shows whenever contatId is set, whatever the message type.
			if (msg.contatId != null) {
				title.setVisibility(View.VISIBLE);
			} else {
				title.setVisibility(View.GONE);
			}

			if (msg.date != 0) {
				SpannableStringBuilder str = new SpannableStringBuilder();
				// Example: titleStr "Bob" gives "Bob:    " and pos 8. That prefix takes the send
				// style for type 0 and the receive style otherwise, and the time appended next is
				// styled from 8 to the end.
				str.append(titleStr + ":    ");

				int pos = str.length();
				if (msg.type == 0) {
					str.setSpan(new TextAppearanceSpan(context, R.style.StyleMsgSend), 0, pos, 0);
				} else {
					str.setSpan(new TextAppearanceSpan(context, R.style.StyleMsgRecv), 0, pos, 0);
				}

				str.append(UIHelper.formatMessageTime(msg.date));
				str.setSpan(new TextAppearanceSpan(context, R.style.StyleMsgTime), pos, str.length(), 0);

				title.setText(str);

				RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) content.getLayoutParams();

				llp.setMargins(18, 10, 18, 10);
				content.setLayoutParams(llp);

				RelativeLayout.LayoutParams itemLp = (RelativeLayout.LayoutParams) contentItem.getLayoutParams();
				// Clearing all four alignment rules and setting margins in pixels undoes the
				// centring that a dateless notice may have left on a recycled row.
				itemLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				itemLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				itemLp.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
				itemLp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
				contentItem.setLayoutParams(itemLp);

				contentItem.setBackgroundResource(R.drawable.transparent);

			} else {
				// Dateless detail rows style the whole text, from 0 to its current length, as a
				// notice; an empty body gives an empty span.
				s.setSpan(new TextAppearanceSpan(context, R.style.StyleMsgSystemLogout), 0, s.length(), 0);

				RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) contentItem.getLayoutParams();

				// RelativeLayout.TRUE sets the rule; 0, used further down, clears it.
				llp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				llp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				llp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				llp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

				contentItem.setBackgroundResource(R.drawable.bg_chatwindows_notification);

				contentItem.setLayoutParams(llp);
			}
		} else {
			title.setVisibility(View.GONE);

			// start marks the end of the body, including any auto-reply label, so the body span
			// and the later time span do not overlap.
			int start = s.length();

			if (msg.type == 1) {
				s.setSpan(new TextAppearanceSpan(context, R.style.StyleMsgSmallFontFrom), 0, start, 0);
			} else if (msg.type == 0) {
				s.setSpan(new TextAppearanceSpan(context, R.style.StyleMsgSmallFontTo), 0, start, 0);
			} else {
				s.setSpan(new TextAppearanceSpan(context, R.style.StyleMsgSmallFontFrom), 0, start, 0);
			}

			if (msg.date != 0) {

				// Example: body "hi" gives start 2. After a newline and a space the time starts at
				// 4, and a five-character time ends at 9, so the time style covers 4 to 9.
				s.append("\n ");
				start = s.length();
				s.append(UIHelper.formatMessageTime(msg.date));

				int end = s.length();

				if (msg.type == 0) {
					s.setSpan(new TextAppearanceSpan(context, R.style.StyleMsgTimeSmallFontTo), start, end, 0);
				} else {
					s.setSpan(new TextAppearanceSpan(context, R.style.StyleMsgTimeSmallFontFrom), start, end, 0);
				}

				RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) contentItem.getLayoutParams();

				RelativeLayout.LayoutParams llpContent = (RelativeLayout.LayoutParams) content.getLayoutParams();

				// Type 0 sits right with a 74-pixel left margin, and other types sit left with the
				// margins swapped. Each side clears the opposite rule so that a recycled row does
				// not keep both.
				if (msg.type == 0) {

					text.setBackgroundResource(R.drawable.message_right);

					llp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					llp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
					llpContent.setMargins(74, 6, 10, 6);

				} else {

					text.setBackgroundResource(R.drawable.message_left);

					llp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					llp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
					llpContent.setMargins(10, 6, 74, 6);
				}

				contentItem.setLayoutParams(llp);
				content.setLayoutParams(llpContent);
			} else {

				s.setSpan(new TextAppearanceSpan(context, R.style.StyleMsgSystemLogout), 0, start, 0);

				RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) contentItem.getLayoutParams();

				RelativeLayout.LayoutParams cp = (RelativeLayout.LayoutParams) content.getLayoutParams();

				text.setBackgroundResource(R.drawable.bg_chatwindows_notification);

				llp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				llp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				llp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				llp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

				cp.setMargins(20, 2, 20, 10);
				contentItem.setLayoutParams(llp);

				content.setLayoutParams(cp);
			}
		}

		// applySpans reports how many link spans it added to s. When the count is positive, two
		// spaces and a warning string are appended, and mend marks where the warning starts so it
		// can be styled below.
		int lens = TaobaoUrlSpan.applySpans(s);
		int mend = 0;

		if (lens > 0) {
			s.append("  ");

			mend = s.length();
			s.append(AppManager.getAppContext().getString(R.string.TalkUntrustedUrl));
		} else if (mode == MODE_LIST && msg.date != 0) {
			// 列表模式下在时间后追加空白
			if (UIHelper.isSameDay(msg.date)) {
				// Padding after the time is three tabs when UIHelper.isSameDay holds and one tab
				// otherwise. It is skipped when a link warning was appended.
				s.append("\t\t\t");
			} else {
				s.append("\t");
			}
		}

		// Link colour and warning style depend on mode. In list mode they also depend on
		// direction: type 0 gets the yellow colour and the "To" style, and other types get blue
		// and "From".
		if (mode == MODE_DETAIL) {
			text.setLinkTextColor(context.getResources().getColor(R.color.weblink_color));

			if (lens > 0)
				s.setSpan(new TextAppearanceSpan(context, R.style.StyleUntrustedUrl), mend, s.length(), 0);
		} else {
			if (msg.type == 0) {
				text.setLinkTextColor(context.getResources().getColor(R.color.weblink_yellow));

				if (lens > 0)
					s.setSpan(new TextAppearanceSpan(context, R.style.StyleUntrustedUrlTo), mend, s.length(), 0);

			} else {
				text.setLinkTextColor(context.getResources().getColor(R.color.weblink_blue));

				if (lens > 0)
					s.setSpan(new TextAppearanceSpan(context, R.style.StyleUntrustedUrlFrom), mend, s.length(), 0);
			}

		}

		// The text is set only after every span is in place. LinkMovementMethod makes the link
		// spans respond to taps.
		text.setText(s);

		text.setMovementMethod(LinkMovementMethod.getInstance());

	}
}
