/*
 * Renders template messages whose body is JSON as a card with a header, a main region, an
 * expandable list of further regions and a footer. It serves both a plugin notification list
 * (getView) and a chat screen (handleTrideChattingMsgView). Each path inflates its layout once and
 * caches the views in a ViewHolder subclass stored as the view's tag; parseTmp then rebinds every
 * part of that holder from the message JSON on each bind. Two key sets are accepted side by side:
 * descriptive keys handled by setTextNew and unpackButtonNew, and short keys such as T1 or B2
 * handled by SubscribeMsg. Clicks are carried by objects in view tags (a TButton, a TAction or an
 * ItemViewHolder), which the matching listener reads back and turns into commands for
 * SubmsgUITransGate.
 */
package com.alibaba.mobileim.ui.subscribemsg;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.WxThreadHandler;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.subscribemsg.SubscribeMsg;
import com.alibaba.mobileim.channel.itf.subscribemsg.TAction;
import com.alibaba.mobileim.channel.itf.subscribemsg.TButton;
import com.alibaba.mobileim.channel.message.template.ITemplateMsg;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.IPluginNotifyMessage;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.ui.chat.presenter.ChattingDetailPresenter;
import com.alibaba.mobileim.ui.subscribemsg.sample.ClickSampleCB;
import com.alibaba.mobileim.ui.subscribemsg.sample.SubmsgSample;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on SubMsgViewManager for mContext, mMsgList, mAccount, title and the helpers dip2px,
 * SetPluginItemIcon, showMsgTime and showPluginMsgTime. getView accepts an existing convertView,
 * so every bind must reset whatever an earlier bind set on the same views.
 */
public class TrideMsgViewMgr extends SubMsgViewManager {
    public static final String TAG = "TrideMsgViewMgr";

    public TrideMsgViewMgr(Context context, List<IMessage> msgList) {
        super(context, msgList);
    }

    /**
     * The account lets the header corner button look up online state, and the presenter receives
     * deletions from the long-press dialog; the two-argument form assigns neither field here.
     */
    public TrideMsgViewMgr(Context context, List<IMessage> msgList,
                           ChattingDetailPresenter presenter, IWangXinAccount account) {
        super(context, msgList);
        mAccount = account;
        mPresenter = presenter;
    }

    /**
     * Builds one row for the expanded region list. Its ItemViewHolder is set as the tag because
     * ClickRegionListener casts the clicked view's tag to that type to find the row's action.
     */
    private View createItemView() {
        View item = View.inflate(mContext, R.layout.submsg_tride_template_item, null);
        ItemViewHolder holder = new ItemViewHolder();
        holder.mG1 = (ImageView) item.findViewById(R.id.G1);
        holder.mT1 = (TextView) item.findViewById(R.id.T1);
        holder.mT2 = (TextView) item.findViewById(R.id.T2);
        holder.mT3 = (TextView) item.findViewById(R.id.T3);
        holder.mT4 = (TextView) item.findViewById(R.id.T4);
        item.setTag(holder);

        return item;
    }

    /**
     * Plugin list card. The AbsListView layout params make it full width with wrapped height
     * inside a list. The PluginMsgViewHolder tag is what getView checks before reusing a view.
     */
    public View createConvertView() {
        PluginMsgViewHolder holder = new PluginMsgViewHolder();
        View view = View.inflate(mContext, R.layout.submsg_tride_template, null);
        view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        createTmpView(view, holder);

        holder.time = (TextView) view.findViewById(R.id.show_time);
        holder.timeLine = (ImageView) view.findViewById(R.id.line);

        view.setTag(holder);
        return view;
    }

    /**
     * Chat card, which adds the sender line, the unsupported-type tip and the long-press target to
     * the shared card views. Only this holder gets leftFrom, so the "from" key in parseTmp affects
     * chat views only.
     */
    public View createChattingConvertView() {
        ChattingMsgViewHolder holder = new ChattingMsgViewHolder();
        View view = View.inflate(mContext, R.layout.chatting_detail_tride_msg_item, null);
        createTmpView(view, holder);

        holder.leftFrom = (TextView) view.findViewById(R.id.left_from);
        holder.time = (TextView) view.findViewById(R.id.show_time);
        holder.timeLine = (ImageView) view.findViewById(R.id.line);
        holder.unsuportTextview = (TextView) view.findViewById(R.id.unknow_type_tip);
        holder.contentLayout = view.findViewById(R.id.content_layout);
        view.setTag(holder);
        return view;
    }

    /**
     * Fills the views shared by both card layouts into the holder; parseTmp assumes each of these
     * lookups found a view.
     */
    private void createTmpView(View view, ViewHolder holder) {
        holder.mHeader = (RelativeLayout) view.findViewById(R.id.header);
        holder.mHeaderT1 = (TextView) view.findViewById(R.id.headerT1);
        holder.mHeaderT2 = (TextView) view.findViewById(R.id.headerT2);
        holder.mLine1 = view.findViewById(R.id.line_1);
        holder.mHeaderT3 = (TextView) view.findViewById(R.id.headerT3);
        holder.mHeaderB1 = (ImageView) view.findViewById(R.id.headerB1);
        holder.mVline = view.findViewById(R.id.vline);

        holder.mBtn1 = view.findViewById(R.id.btn1);
        holder.mHeaderB2 = (TextView) view.findViewById(R.id.headerB2);
        holder.mHeaderB3 = (TextView) view.findViewById(R.id.headerB3);

        holder.mLine2 = view.findViewById(R.id.line_2);
        holder.mMainRegion = view.findViewById(R.id.mainRegion);
        // The region's image and texts are looked up inside mMainRegion. The ids G1 and T1 to T4,
        // which the list-item layout also uses, therefore resolve to this region's children.
        holder.mMG1 = (ImageView) holder.mMainRegion.findViewById(R.id.G1);
        holder.mMT1 = (TextView) holder.mMainRegion.findViewById(R.id.T1);
        holder.mMT2 = (TextView) holder.mMainRegion.findViewById(R.id.T2);
        holder.mMT3 = (TextView) holder.mMainRegion.findViewById(R.id.T3);
        holder.mMT4 = (TextView) holder.mMainRegion.findViewById(R.id.T4);
        holder.mLine3 = view.findViewById(R.id.line_3);
        holder.mViewMore = (TextView) view.findViewById(R.id.view_more);
        holder.mMore = (LinearLayout) view.findViewById(R.id.more);

        holder.mFooter = (RelativeLayout) view.findViewById(R.id.footer);
        holder.mFooterT1 = (TextView) view.findViewById(R.id.footerT1);
        holder.mFooterT2 = (TextView) view.findViewById(R.id.footerT2);
        holder.mFooterT3 = (TextView) view.findViewById(R.id.footerT3);
        holder.mFooterT4 = (TextView) view.findViewById(R.id.footerT4);
        holder.mFooterB1 = (TextView) view.findViewById(R.id.footerB1);
        holder.mFooterB2 = (TextView) view.findViewById(R.id.footerB2);
    }

    /**
     * Posts to the main looper because getOnline calls this from mHandler's looper. The image is
     * online_chat for true and offline_chat for false.
     */
    void setOnline(final ImageView onlineView, final boolean isOnline) {
        Handler handler = new Handler(mContext.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isOnline) {
                    onlineView.setImageResource(R.drawable.online_chat);
                } else {
                    onlineView.setImageResource(R.drawable.offline_chat);
                }
            }
        });
    }

    /**
     * Asks the contact manager to refresh one contact's online state. When the callback returns a
     * non-null result, it records the refresh time in the online cache and sets the corner image.
     * Without an account no request is made and the image keeps what it had; errors and progress
     * are ignored.
     */
    private void getOnline(IWangXinAccount account, final String uid,
                           final ImageView onlineView) {
        if (account == null)
            return;
        final IContactManager mgr = account.getContactManager();
        // Arrays.asList wraps the single id as a one-element list.
        mgr.syncContactsOnlineStatus(Arrays.asList(uid), new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                if (result != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on mHandler. Status 0 counts as online and any other value as
                            // offline: status 0 gives online_chat, status 1 gives offline_chat.
                            mgr.getOnlineCache().put(uid,
                                    System.currentTimeMillis());
                            int sta = mgr.getContact(uid).getOnlineStatus();
                            TrideMsgViewMgr.this.setOnline(onlineView, sta == 0);
                        }
                    });
                }
            }

            @Override
            public void onError(int code, String info) {
            }

            @Override
            public void onProgress(int progress) {
            }

        });
    }

    /**
     * A long press on the chat card offers a single delete item. The list position comes from the
     * tag that handleTrideChattingMsgView writes under R.id.pubplat_list_position. A position
     * outside mMsgList or a null message shows nothing. Returning false in every case reports the
     * long press as not consumed.
     */
    protected View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View arg0) {
            final int listPos = (Integer) arg0.getTag(R.id.pubplat_list_position);
            if ((listPos >= 0) && (listPos < mMsgList.size())) {
                final IMessage msg = mMsgList.get(listPos);
                if (msg == null) {
                    return false;
                } else {
                    List<String> items = new LinkedList<String>();
                    items.add(mContext.getString(R.string.del_message));
                    // The list is copied to an array because setItems takes String[]. The click
                    // handler then finds the chosen row by its text, not its index.
                    final String[] strs = new String[items.size()];
                    items.toArray(strs);
                    WxAlertDialog.Builder builder = new WxAlertDialog.Builder(mContext);
                    // title is the field written by setTitle.
                    builder.setTitle(title);
                    builder.setItems(strs, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (mContext.getString(R.string.del_message).equals(strs[which])) {
                                mPresenter.delMessage(msg);
                            }
                        }
                    }).setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                }
            }
            return false;
        }
    };
    /**
     * Handler on the WxThreadHandler looper. getOnline posts the contact cache update here, and
     * setOnline then moves the image change to the main looper.
     */
    private Handler mHandler = new Handler(WxThreadHandler.getInstance().getLooper());
    protected View.OnClickListener onHeadOnClickLisnter;

    /**
     * Business type of the template being bound. parseTmp resets it to empty and copies in the
     * JSON "bizType"; listeners built during that parse receive the value as their sample title.
     */
    private String bizType = "";

    /**
     * Binds one JSON template into the holder in four separate steps: top-level fields, header,
     * region and footer. A failure in the first step is logged and the method returns, leaving the
     * remaining views as the last bind left them. A JSONException inside a later step hides only
     * that step's part, so a bad footer does not cost the header. Views changed before a step
     * failed keep their new state.
     */
    private void parseTmp(String json, final ViewHolder holder) {
        // Empty or null text is only logged, and every view keeps the state from the previous
        // bind.
        if (TextUtils.isEmpty(json)) {
            WxLog.w(TAG, "TrideMsgViewMgr unpackTmp json is null.");
        } else {
            // Reset before reading, so a template without "bizType" does not inherit the previous
            // message's value.
            bizType = "";
            boolean headerFlag = false;
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(json);
                String bizTypeTmp;
                if (jsonObject.has("bizType")) {
                    bizTypeTmp = jsonObject.getString("bizType");
                    bizType = bizTypeTmp;
                }

                // Only chat holders have leftFrom. An empty "from" hides it, while a missing key
                // leaves it as it was.
                if (jsonObject.has("from") && holder.leftFrom != null) {
                    if (!TextUtils.isEmpty(jsonObject.getString("from"))) {
                        holder.leftFrom.setText(jsonObject.getString("from"));
                        holder.leftFrom.setVisibility(View.VISIBLE);
                    } else {
                        holder.leftFrom.setVisibility(View.GONE);
                    }
                }
            } catch (JSONException e) {
                WxLog.e(TAG, e.getMessage(), e);
                return;
            }
            // Header. The descriptive keys connerButton, title and subTitle are checked first; the
            // short keys B1, T1 and T2 are read only if none of those exist, so the top row is
            // built from one key set only.
            try {
                if (jsonObject.has("header")) {
                    // Set as soon as the key exists, even if the header then fails to parse; it
                    // later decides whether mLine2 is shown.
                    headerFlag = true;
                    JSONObject header = jsonObject.getJSONObject("header");
                    if (header.has("connerButton") || header.has("title") || header.has("subTitle")) {
                        holder.mHeader.setVisibility(View.VISIBLE);
                        if (header.has("connerButton")) {
                            holder.mHeaderB1.setVisibility(View.VISIBLE);
                            holder.mVline.setVisibility(View.VISIBLE);
                            holder.mHeaderB1.setVisibility(View.VISIBLE);
                            // Passing a null view leaves the corner image's background untouched.
                            // unpackButtonNew returns null on a parse error, which the next check
                            // absorbs.
                            TButton button = unpackButtonNew(null, header.getJSONObject("connerButton"));
                            if (button != null && !TextUtils.isEmpty(button.mLable)) {
                                // The first action command is read as a URI. Its "id" query
                                // parameter, passed through AccountUtils.addCnhHupanPrefix, names
                                // the contact whose online state picks the corner image. A
                                // button without commands names no contact.
                                String param = button.mAction.mCommands.isEmpty() ? null : Uri.parse(button.mAction.mCommands.get(0)).getQueryParameter("id");
                                // The online lookup runs only when there is both an account and an
                                // id; otherwise the corner image keeps its current picture.
                                if (param != null && mAccount != null) {
                                    getOnline(mAccount, AccountUtils
                                            .addCnhHupanPrefix(param), holder.mHeaderB1);
                                }
                                holder.mHeaderB1.setTag(button);
                                // H1 is the text sent with the click sample for the header corner
                                // button; ClickButtonListener reads back the TButton just stored
                                // in the tag.
                                holder.mHeaderB1.setOnClickListener(new ClickButtonListener(bizType, "H1"));
                            }
                        } else {
                            // Without a corner button, the subtitle is moved to sit against the
                            // right edge. It is removed before addView because a child that still
                            // has a parent cannot be added again, and on a reused card it is
                            // already attached.
                            holder.mHeaderB1.setVisibility(View.GONE);
                            holder.mVline.setVisibility(View.GONE);
                            holder.mHeader.removeView(holder.mHeaderT2);
                            RelativeLayout.LayoutParams T2Params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                    LayoutParams.MATCH_PARENT);
                            // The right margin is 15 passed through dip2px.
                            int paddingRightForT2 = dip2px(mContext, 15);
                            T2Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                            T2Params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                            T2Params.setMargins(0, 0, paddingRightForT2, 0);
                            holder.mHeaderT2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                            holder.mHeaderT2.setSingleLine();
                            // The subtitle is written here and again below when "subTitle" exists.
                            // A missing key gives optString's empty string, and the view is then
                            // hidden below.
                            setTextNew(holder.mHeaderT2, header.optString("subTitle"));
                            holder.mHeader.addView(holder.mHeaderT2,
                                    T2Params);
                        }
                        if (header.has("title")) {
                            holder.mHeaderT1.setVisibility(View.VISIBLE);
                            setTextNew(holder.mHeaderT1, header.getString("title"));
                        } else {
                            holder.mHeaderT1.setVisibility(View.GONE);
                        }
                        if (header.has("subTitle")) {
                            holder.mHeaderT2.setVisibility(View.VISIBLE);
                            setTextNew(holder.mHeaderT2, header.getString("subTitle"));
                        } else {
                            holder.mHeaderT2.setVisibility(View.GONE);
                        }
                        holder.mLine1.setVisibility(View.VISIBLE);
                    } else if (header.has("B1") || header.has("T1") || header.has("T2")) {
                        holder.mHeader.setVisibility(View.VISIBLE);
                        if (header.has("B1")) {
                            holder.mHeaderB1.setVisibility(View.VISIBLE);
                            holder.mVline.setVisibility(View.VISIBLE);
                            holder.mHeaderB1.setVisibility(View.VISIBLE);
                            TButton button = SubscribeMsg.unpackButton(header.getJSONObject("B1"));
                            if (!TextUtils.isEmpty(button.mLable)) {
                                // As above, the id query parameter of the first command names the
                                // contact whose online state picks the image.
                                String param = button.mAction.mCommands.isEmpty() ? null : Uri.parse(button.mAction.mCommands.get(0)).getQueryParameter("id");
                                if (param != null && mAccount != null) {
                                    getOnline(mAccount, AccountUtils
                                            .addCnhHupanPrefix(param), holder.mHeaderB1);
                                }
                                holder.mHeaderB1.setTag(button);
                                holder.mHeaderB1.setOnClickListener(new ClickButtonListener(bizType, "H1"));
                            }
                        } else {
                            holder.mHeaderB1.setVisibility(View.GONE);
                            holder.mVline.setVisibility(View.GONE);
                            holder.mHeader.removeView(holder.mHeaderT2);
                            RelativeLayout.LayoutParams T2Params = new RelativeLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.MATCH_PARENT);
                            int paddingRightForT2 = dip2px(mContext, 15);
                            T2Params
                                    .addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                            T2Params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                            T2Params.setMargins(0, 0, paddingRightForT2, 0);
                            holder.mHeaderT2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                            holder.mHeaderT2.setSingleLine();
                            // T2 is written before the re-add and again below, where it is also
                            // made visible.
                            if (header.has("T2")) {
                                SubscribeMsg.setText(holder.mHeaderT2, header.getString("T2"));
                            }
                            holder.mHeader.addView(holder.mHeaderT2,
                                    T2Params);
                        }
                        if (header.has("T1")) {
                            holder.mHeaderT1.setVisibility(View.VISIBLE);
                            SubscribeMsg.setText(holder.mHeaderT1, header.getString("T1"));
                        } else {
                            holder.mHeaderT1.setVisibility(View.GONE);
                        }
                        if (header.has("T2")) {
                            holder.mHeaderT2.setVisibility(View.VISIBLE);
                            SubscribeMsg.setText(holder.mHeaderT2, header.getString("T2"));
                        } else {
                            holder.mHeaderT2.setVisibility(View.GONE);
                        }
                        holder.mLine1.setVisibility(View.VISIBLE);
                    } else {
                        // No top-row keys at all, so the top row and its separator are hidden.
                        holder.mHeader.setVisibility(View.GONE);
                        holder.mLine1.setVisibility(View.GONE);
                    }
                    // Second header row: description text and up to two buttons. The descriptive
                    // keys win here too; T3, B2 and B3 are read only if none of description,
                    // leftButton or rightButton exist.
                    if (header.has("description") || header.has("leftButton") || header.has("rightButton")) {
                        if (header.has("description")) {
                            holder.mHeaderT3.setVisibility(View.VISIBLE);
                            setTextNew(holder.mHeaderT3, header.getString("description"));
                        } else {
                            holder.mHeaderT3.setVisibility(View.GONE);
                        }

                        // mBtn1 is the button row. It shows when either button exists, and each
                        // missing button is hidden on its own so one button can stand alone.
                        if (header.has("leftButton") || header.has("rightButton")) {
                            holder.mBtn1.setVisibility(View.VISIBLE);
                            if (header.has("leftButton")) {
                                holder.mHeaderB2.setVisibility(View.VISIBLE);
                                // Passing the TextView lets the button's "type" pick its
                                // background.
                                TButton button = unpackButtonNew(holder.mHeaderB2, header.getJSONObject("leftButton"));
                                if (button != null && !TextUtils.isEmpty(button.mLable)) {
                                    holder.mHeaderB2.setText(button.mLable);
                                    holder.mHeaderB2.setTag(button);
                                    // H2 and, below, H3 identify the left and right header buttons
                                    // in the click sample.
                                    holder.mHeaderB2.setOnClickListener(new ClickButtonListener(bizType, "H2"));
                                }
                            } else {
                                holder.mHeaderB2.setVisibility(View.GONE);
                            }

                            if (header.has("rightButton")) {
                                holder.mHeaderB3.setVisibility(View.VISIBLE);
                                TButton button = unpackButtonNew(holder.mHeaderB3, header.getJSONObject("rightButton"));
                                if (button != null && !TextUtils.isEmpty(button.mLable)) {
                                    holder.mHeaderB3.setText(button.mLable);
                                    holder.mHeaderB3.setTag(button);
                                    holder.mHeaderB3.setOnClickListener(new ClickButtonListener(bizType, "H3"));
                                }
                            } else {
                                holder.mHeaderB3.setVisibility(View.GONE);
                            }
                        } else {
                            holder.mBtn1.setVisibility(View.GONE);
                        }
                    } else if (header.has("T3") || header.has("B2") || header.has("B3")) {
                        if (header.has("T3")) {
                            holder.mHeaderT3.setVisibility(View.VISIBLE);
                            SubscribeMsg.setText(holder.mHeaderT3, header.getString("T3"));
                        } else {
                            holder.mHeaderT3.setVisibility(View.GONE);
                        }

                        // Same row layout as the descriptive branch, built from the short keys
                        // through SubscribeMsg.
                        if (header.has("B2") || header.has("B3")) {
                            holder.mBtn1.setVisibility(View.VISIBLE);
                            if (header.has("B2")) {
                                holder.mHeaderB2.setVisibility(View.VISIBLE);
                                TButton button = SubscribeMsg.unpackButton(header.getJSONObject("B2"));
                                if (!TextUtils.isEmpty(button.mLable)) {
                                    holder.mHeaderB2.setText(button.mLable);
                                    holder.mHeaderB2.setTag(button);
                                    holder.mHeaderB2.setOnClickListener(new ClickButtonListener(bizType, "H2"));
                                }
                            } else {
                                holder.mHeaderB2.setVisibility(View.GONE);
                            }

                            if (header.has("B3")) {
                                holder.mHeaderB3.setVisibility(View.VISIBLE);
                                TButton button = SubscribeMsg.unpackButton(header.getJSONObject("B3"));
                                if (!TextUtils.isEmpty(button.mLable)) {
                                    holder.mHeaderB3.setText(button.mLable);
                                    holder.mHeaderB3.setTag(button);
                                    holder.mHeaderB3.setOnClickListener(new ClickButtonListener(bizType, "H3"));
                                }
                            } else {
                                holder.mHeaderB3.setVisibility(View.GONE);
                            }
                        } else {
                            holder.mBtn1.setVisibility(View.GONE);
                        }
                    } else {
                        // No second-row keys, so the description and the button row are hidden.
                        holder.mHeaderT3.setVisibility(View.GONE);
                        holder.mBtn1.setVisibility(View.GONE);
                    }
                    // Final say on the top separator. With a descriptive top row, it shows only
                    // when a descriptive second row also exists: title plus description shows it,
                    // title alone hides it. If short top-row keys are present as well, the next
                    // block runs after this one and its result is kept. With no top-row keys, the
                    // separator stays hidden from above.
                    if (header.has("title") || header.has("subTitle") || header.has("connerButton")) {
                        if (header.has("description") || header.has("leftButton") || header.has("rightButton")) {
                            holder.mLine1.setVisibility(View.VISIBLE);
                        } else {
                            holder.mLine1.setVisibility(View.GONE);
                        }
                    }

                    // The same separator rule for the short keys: T1 with T3 shows it, T1 alone
                    // hides it.
                    if (header.has("T1") || header.has("T2") || header.has("B1")) {
                        if (header.has("T3") || header.has("B2") || header.has("B3")) {
                            holder.mLine1.setVisibility(View.VISIBLE);
                        } else {
                            holder.mLine1.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // No header, so the top row, subtitle, button row and separator are hidden.
                    holder.mHeader.setVisibility(View.GONE);
                    holder.mHeaderT2.setVisibility(View.GONE);
                    holder.mBtn1.setVisibility(View.GONE);
                    holder.mLine1.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                // A malformed header hides the same views as a missing one.
                holder.mHeader.setVisibility(View.GONE);
                holder.mHeaderT2.setVisibility(View.GONE);
                holder.mBtn1.setVisibility(View.GONE);
                holder.mLine1.setVisibility(View.GONE);
            }
            // Region. Only the first entry is bound into mMainRegion, and ListMoreListener shows
            // later entries on demand. The loop still fetches every entry as an object, so a
            // non-object entry at any index throws and hides the whole region.
            try {
                if (jsonObject.has("region")) {
                    holder.mMainRegion.setVisibility(View.VISIBLE);
                    JSONArray regions = jsonObject.getJSONArray("region");
                    int count = regions.length();
                    for (int i = 0; i < count; ++i) {
                        JSONObject jSONObject = regions.getJSONObject(i);
                        if (i == 0) {
                            // Tag and listener are cleared first, so a reused card does not keep
                            // an earlier message's click when this entry has no action.
                            holder.mMainRegion.setTag(null);
                            holder.mMainRegion.setOnClickListener(null);
                            if (jSONObject.has("action")) {
                                TAction action = SubscribeMsg.unpackAction(jSONObject.getJSONArray("action"));
                                holder.mMainRegion.setTag(action);
                                holder.mMainRegion.setOnClickListener(new MainRegionListener(bizType, "B1"));
                            }

                            // If both "action" and "R1" exist, R1 is applied second and wins.
                            if (jSONObject.has("R1")) {
                                TAction action = SubscribeMsg.unpackAction(jSONObject.getJSONArray("R1"));
                                holder.mMainRegion.setTag(action);
                                holder.mMainRegion.setOnClickListener(new MainRegionListener(bizType, "B1"));
                            }

                            // For the image, "image" (JSON text handled by setImageViewNew) is
                            // preferred over "G1" (passed straight to SetPluginItemIcon).
                            if (jSONObject.has("image")) {
                                setImageViewNew(holder.mMG1, jSONObject.getString("image"));
                                holder.mMG1.setVisibility(View.VISIBLE);
                            } else if (jSONObject.has("G1")) {
                                SetPluginItemIcon(jSONObject.getString("G1"), holder.mMG1);
                                holder.mMG1.setVisibility(View.VISIBLE);
                            } else {
                                holder.mMG1.setVisibility(View.GONE);
                            }

                            // Each text slot prefers its descriptive key over its short key. The
                            // main text falls back to INVISIBLE so it keeps its space; the other
                            // slots collapse with GONE.
                            if (jSONObject.has("mainContent")) {
                                holder.mMT1.setVisibility(View.VISIBLE);
                                setTextNew(holder.mMT1, jSONObject.getString("mainContent"));
                            } else if (jSONObject.has("T1")) {
                                holder.mMT1.setVisibility(View.VISIBLE);
                                SubscribeMsg.setText(holder.mMT1, jSONObject.getString("T1"));
                            } else {
                                holder.mMT1.setVisibility(View.INVISIBLE);
                            }
                            if (jSONObject.has("rightTopContent")) {
                                holder.mMT2.setVisibility(View.VISIBLE);
                                setTextNew(holder.mMT2, jSONObject.getString("rightTopContent"));
                            } else if (jSONObject.has("T2")) {
                                holder.mMT2.setVisibility(View.VISIBLE);
                                SubscribeMsg.setText(holder.mMT2, jSONObject.getString("T2"));
                            } else {
                                holder.mMT2.setVisibility(View.GONE);
                            }
                            if (jSONObject.has("rightMiddleContent")) {
                                holder.mMT3.setVisibility(View.VISIBLE);
                                setTextNew(holder.mMT3, jSONObject.getString("rightMiddleContent"));
                            } else if (jSONObject.has("T3")) {
                                holder.mMT3.setVisibility(View.VISIBLE);
                                SubscribeMsg.setText(holder.mMT3, jSONObject.getString("T3"));
                            } else {
                                holder.mMT3.setVisibility(View.GONE);
                            }
                            if (jSONObject.has("rightBottomContent")) {
                                holder.mMT4.setVisibility(View.VISIBLE);
                                setTextNew(holder.mMT4, jSONObject.getString("rightBottomContent"));
                            } else if (jSONObject.has("T4")) {
                                holder.mMT4.setVisibility(View.VISIBLE);
                                SubscribeMsg.setText(holder.mMT4, jSONObject.getString("T4"));
                            } else {
                                holder.mMT4.setVisibility(View.GONE);
                            }
                        }
                    }
                    // The separator under the header shows only if there is at least one entry and
                    // the template had a "header" key. One region with a header shows it; a region
                    // without a header hides it.
                    if (count < 1 || !headerFlag) {
                        holder.mLine2.setVisibility(View.GONE);
                    } else {
                        holder.mLine2.setVisibility(View.VISIBLE);
                    }
                    // With more than one entry, the expand link is reset to its collapsed state,
                    // clearing rows a reused card may still hold. A fresh listener is given this
                    // message's array.
                    if (count > 1) {
                        holder.mMore.removeAllViews();
                        holder.mMore.setVisibility(View.GONE);
                        holder.mLine3.setVisibility(View.VISIBLE);
                        holder.mViewMore.setText(R.string.view_more_item);
                        ListMoreListener listener = new ListMoreListener(holder, regions, bizType);
                        holder.mViewMore.setOnClickListener(listener);
                        holder.mViewMore.setVisibility(View.VISIBLE);
                    } else {
                        holder.mViewMore.setVisibility(View.GONE);
                        holder.mLine3.setVisibility(View.GONE);
                    }
                } else {
                    // No "region" key, so the region, the expand link and its separator are
                    // hidden.
                    holder.mMainRegion.setVisibility(View.GONE);
                    holder.mViewMore.setVisibility(View.GONE);
                    holder.mLine3.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                // A malformed region hides the same views as a missing one.
                holder.mMainRegion.setVisibility(View.GONE);
                holder.mViewMore.setVisibility(View.GONE);
                holder.mLine3.setVisibility(View.GONE);
            }
            // Footer. Each of the four text slots prefers its descriptive key over its short key.
            // Slots 1 and 3 fall back to INVISIBLE to keep their space; slots 2 and 4 fall back to
            // GONE.
            try {
                if (jsonObject.has("footer")) {
                    holder.mFooter.setVisibility(View.VISIBLE);
                    JSONObject footer = jsonObject.getJSONObject("footer");
                    if (footer.has("contentKey")) {
                        holder.mFooterT1.setVisibility(View.VISIBLE);
                        setTextNew(holder.mFooterT1, footer.getString("contentKey"));
                    } else if (footer.has("T1")) {
                        holder.mFooterT1.setVisibility(View.VISIBLE);
                        SubscribeMsg.setText(holder.mFooterT1, footer.getString("T1"));
                    } else {
                        holder.mFooterT1.setVisibility(View.INVISIBLE);
                    }
                    if (footer.has("contentValue")) {
                        holder.mFooterT2.setVisibility(View.VISIBLE);
                        setTextNew(holder.mFooterT2, footer.getString("contentValue"));
                    } else if (footer.has("T2")) {
                        holder.mFooterT2.setVisibility(View.VISIBLE);
                        SubscribeMsg.setText(holder.mFooterT2, footer.getString("T2"));
                    } else {
                        holder.mFooterT2.setVisibility(View.GONE);
                    }
                    if (footer.has("subContentKey")) {
                        holder.mFooterT3.setVisibility(View.VISIBLE);
                        setTextNew(holder.mFooterT3, footer.getString("subContentKey"));
                    } else if (footer.has("T3")) {
                        holder.mFooterT3.setVisibility(View.VISIBLE);
                        SubscribeMsg.setText(holder.mFooterT3, footer.getString("T3"));
                    } else {
                        holder.mFooterT3.setVisibility(View.INVISIBLE);
                    }
                    if (footer.has("subContentValue")) {
                        holder.mFooterT4.setVisibility(View.VISIBLE);
                        setTextNew(holder.mFooterT4, footer.getString("subContentValue"));
                    } else if (footer.has("T4")) {
                        holder.mFooterT4.setVisibility(View.VISIBLE);
                        SubscribeMsg.setText(holder.mFooterT4, footer.getString("T4"));
                    } else {
                        holder.mFooterT4.setVisibility(View.GONE);
                    }
                    // Both buttons are detached so each can be re-added with fresh layout params.
                    // This also clears placement left by an earlier message on a reused card.
                    holder.mFooter.removeView(holder.mFooterB1);
                    holder.mFooter.removeView(holder.mFooterB2);
                    // The right button is handled before the left because the left button's
                    // LEFT_OF rule names the right button's id, which must already be in the
                    // footer for the rule to take effect. Width and height are 73 and 35 passed
                    // through dip2px.
                    if (footer.has("rightButton")) {
                        RelativeLayout.LayoutParams B2Params = new RelativeLayout.LayoutParams(
                                dip2px(mContext, 73),
                                dip2px(mContext, 35));
                        B2Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        B2Params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        holder.mFooterB2.setVisibility(View.VISIBLE);
                        // F2 and, below, F1 identify the right and left footer buttons in the
                        // click sample.
                        TButton button = unpackButtonNew(holder.mFooterB2, footer.getJSONObject("rightButton"));
                        if (button != null && !TextUtils.isEmpty(button.mLable)) {
                            holder.mFooterB2.setText(button.mLable);
                            holder.mFooterB2.setTag(button);
                            holder.mFooterB2.setOnClickListener(new ClickButtonListener(bizType, "F2"));
                        }
                        holder.mFooter
                                .addView(holder.mFooterB2, B2Params);
                    } else if (footer.has("B2")) {
                        RelativeLayout.LayoutParams B2Params = new RelativeLayout.LayoutParams(
                                dip2px(mContext, 73),
                                dip2px(mContext, 35));
                        B2Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        B2Params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        holder.mFooterB2.setVisibility(View.VISIBLE);
                        TButton button = SubscribeMsg.unpackButton(footer.getJSONObject("B2"));
                        if (!TextUtils.isEmpty(button.mLable)) {
                            holder.mFooterB2.setText(button.mLable);
                            holder.mFooterB2.setTag(button);
                            holder.mFooterB2.setOnClickListener(new ClickButtonListener(bizType, "F2"));
                        }
                        holder.mFooter
                                .addView(holder.mFooterB2, B2Params);
                    } else {
                        // Without a right button, mFooterB2 stays detached as well as hidden.
                        holder.mFooterB2.setVisibility(View.GONE);
                    }

                    // The left button sits 6 (through dip2px) to the left of the right button when
                    // one exists, otherwise against the right edge. Each key set checks its own
                    // partner: leftButton looks for rightButton, and B1 looks for B2.
                    if (footer.has("leftButton")) {
                        RelativeLayout.LayoutParams B1Params = new RelativeLayout.LayoutParams(
                                dip2px(mContext, 73),
                                dip2px(mContext, 35));
                        B1Params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        if (footer.has("rightButton")) {
                            B1Params
                                    .addRule(RelativeLayout.LEFT_OF, holder.mFooterB2.getId());
                            B1Params.setMargins(0, 0, dip2px(mContext, 6), 0);
                        } else {
                            B1Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        }
                        TButton button = unpackButtonNew(holder.mFooterB1, footer.getJSONObject("leftButton"));
                        if (button != null && !TextUtils.isEmpty(button.mLable)) {
                            holder.mFooterB1.setText(button.mLable);
                            holder.mFooterB1.setTag(button);
                            holder.mFooterB1.setOnClickListener(new ClickButtonListener(bizType, "F1"));
                        }
                        holder.mFooterB1.setVisibility(View.VISIBLE);
                        holder.mFooter.addView(holder.mFooterB1, B1Params);
                    } else if (footer.has("B1")) {
                        RelativeLayout.LayoutParams B1Params = new RelativeLayout.LayoutParams(
                                dip2px(mContext, 73),
                                dip2px(mContext, 35));
                        B1Params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        if (footer.has("B2")) {
                            B1Params
                                    .addRule(RelativeLayout.LEFT_OF, holder.mFooterB2.getId());
                            B1Params.setMargins(0, 0, dip2px(mContext, 6), 0);
                        } else {
                            B1Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        }
                        TButton button = SubscribeMsg.unpackButton(footer.getJSONObject("B1"));
                        if (!TextUtils.isEmpty(button.mLable)) {
                            holder.mFooterB1.setText(button.mLable);
                            holder.mFooterB1.setTag(button);
                            holder.mFooterB1.setOnClickListener(new ClickButtonListener(bizType, "F1"));
                        }
                        holder.mFooterB1.setVisibility(View.VISIBLE);
                        holder.mFooter.addView(holder.mFooterB1, B1Params);
                    } else {
                        holder.mFooterB1.setVisibility(View.GONE);
                    }
                } else {
                    // No footer: mLine3 is hidden as well, overriding the visible state the region
                    // step may have set.
                    holder.mFooter.setVisibility(View.GONE);
                    holder.mLine3.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                // A malformed footer hides the footer and mLine3, as a missing one does.
                holder.mFooter.setVisibility(View.GONE);
                holder.mLine3.setVisibility(View.GONE);
            }
            if (jsonObject.has("header")) {
            }
        }
    }

    /**
     * Views shared by both card layouts, filled by createTmpView. The subclasses add the time
     * views and, for chat, the sender line, the unsupported tip and the long-press target.
     */
    static class ViewHolder {
        TextView leftFrom;

        /**
         * Header top row: title, subtitle and the separator below the header rows.
         */
        RelativeLayout mHeader;
        TextView mHeaderT1;
        TextView mHeaderT2;
        View mLine1;

        /**
         * mHeaderT3 holds the description; mVline is shown together with the corner image
         * mHeaderB1.
         */
        TextView mHeaderT3;
        ImageView mHeaderB1;
        View mVline;

        /**
         * First region entry: one image and four text slots.
         */
        View mMainRegion;
        ImageView mMG1;
        TextView mMT1;
        TextView mMT2;
        TextView mMT3;
        TextView mMT4;

        /**
         * Header button row with its left and right buttons.
         */
        View mBtn1;
        TextView mHeaderB2;
        TextView mHeaderB3;

        /**
         * Separator between header and region, shown under the rule in parseTmp.
         */
        View mLine2;

        /**
         * Expand link, its separator, and the container that expanded rows are added to.
         */
        View mLine3;
        TextView mViewMore;
        LinearLayout mMore;

        /**
         * Footer with four text slots and two buttons that parseTmp detaches and re-adds on each
         * bind.
         */
        RelativeLayout mFooter;
        TextView mFooterT1;
        TextView mFooterT2;
        TextView mFooterT3;
        TextView mFooterT4;
        TextView mFooterB1;
        TextView mFooterB2;
    }

    /**
     * Holder for one expanded list row; mAction is the action ClickRegionListener runs for that
     * row.
     */
    static class ItemViewHolder {
        ImageView mG1;
        TextView mT1;
        TextView mT2;
        TextView mT3;
        TextView mT4;

        TAction mAction;
    }

    /**
     * Toggles the extra region rows. The link's current text decides the state: view_more_item
     * expands, view_less collapses, and any other text does nothing. The listener keeps the holder
     * and array from the parse that created it, which is why parseTmp installs a new one on each
     * bind.
     */
    class ListMoreListener implements View.OnClickListener {
        private JSONArray mData;
        private ViewHolder mHolder;
        private String mBizType;

        /**
         * The third argument is the business type. It is sent as the sample title and passed to
         * each row's listener.
         */
        ListMoreListener(ViewHolder holder, JSONArray data, String title) {
            mHolder = holder;
            mData = data;
            mBizType = title;
        }

        @Override
        public void onClick(View view) {
            if (view instanceof TextView && mHolder != null) {
                TextView tView = (TextView) view;
                if (tView.getText().equals(
                        mContext.getResources().getString(R.string.view_more_item))) {
                    // A click sample is sent only on expand, not on collapse.
                    SubmsgSample.SampleButton("NewSystemNotify", "Click",
                            "title=" + mBizType, "text=B2");
                    JSONObject item;
                    int count = mData.length();
                    // Rows are built from index 1 because index 0 is already shown in mMainRegion;
                    // three entries add rows for entries 1 and 2.
                    if (count > 1) {
                        for (int i = 1; i < count; ++i) {
                            ItemViewHolder holder = null;
                            View itemView = createItemView();
                            holder = (ItemViewHolder) itemView.getTag();
                            try {
                                item = mData.getJSONObject(i);
                                // Here the short keys win: G1 before image, and T1 to T4 before
                                // their descriptive names, the reverse of the main region's order.
                                // For the action, R1 wins in both places. Missing texts become
                                // INVISIBLE, so every row keeps the same slot layout.
                                if (item.has("R1")) {
                                    holder.mAction = SubscribeMsg.unpackAction(item.getJSONArray("R1"));
                                    itemView.setOnClickListener(new ClickRegionListener(mBizType, "B1"));
                                } else if (item.has("action")) {
                                    holder.mAction = SubscribeMsg.unpackAction(item.getJSONArray("action"));
                                    itemView.setOnClickListener(new ClickRegionListener(mBizType, "B1"));
                                }
                                if (item.has("G1")) {
                                    SetPluginItemIcon(item.getString("G1"), holder.mG1);
                                    holder.mG1.setVisibility(View.VISIBLE);
                                } else if (item.has("image")) {
                                    setImageViewNew(holder.mG1, item.getString("image"));
                                    holder.mG1.setVisibility(View.VISIBLE);
                                } else {
                                    holder.mG1.setVisibility(View.GONE);
                                }

                                if (item.has("T1")) {
                                    SubscribeMsg.setText(holder.mT1, item.getString("T1"));
                                    holder.mT1.setVisibility(View.VISIBLE);
                                } else if (item.has("mainContent")) {
                                    setTextNew(holder.mT1, item.getString("mainContent"));
                                    holder.mT1.setVisibility(View.VISIBLE);
                                } else {
                                    holder.mT1.setVisibility(View.INVISIBLE);
                                }
                                if (item.has("T2")) {
                                    SubscribeMsg.setText(holder.mT2, item.getString("T2"));
                                    holder.mT2.setVisibility(View.VISIBLE);
                                } else if (item.has("rightTopContent")) {
                                    setTextNew(holder.mT2, item.getString("rightTopContent"));
                                    holder.mT2.setVisibility(View.VISIBLE);
                                } else {
                                    holder.mT2.setVisibility(View.INVISIBLE);
                                }
                                if (item.has("T3")) {
                                    SubscribeMsg.setText(holder.mT3, item.getString("T3"));
                                    holder.mT3.setVisibility(View.VISIBLE);
                                } else if (item.has("rightMiddleContent")) {
                                    setTextNew(holder.mT3, item.getString("rightMiddleContent"));
                                    holder.mT3.setVisibility(View.VISIBLE);
                                } else {
                                    holder.mT3.setVisibility(View.INVISIBLE);
                                }
                                if (item.has("T4")) {
                                    SubscribeMsg.setText(holder.mT4, item.getString("T4"));
                                    holder.mT4.setVisibility(View.VISIBLE);
                                } else if (item.has("rightBottomContent")) {
                                    setTextNew(holder.mT4, item.getString("rightBottomContent"));
                                    holder.mT4.setVisibility(View.VISIBLE);
                                } else {
                                    holder.mT4.setVisibility(View.INVISIBLE);
                                }


                            } catch (JSONException e) {
                                // An entry that fails to parse is skipped before addView, so it
                                // leaves no empty row.
                                continue;
                            }
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                            // 15 density-independent pixels rounded to whole pixels: density 2.0
                            // gives 30.5, cast to 30; density 1.5 gives 23.
                            int margin = (int) (mContext.getResources().getDisplayMetrics().density * 15 + 0.5f);
                            params.setMargins(margin, 0, margin, 0);
                            mHolder.mMore.addView(itemView, params);
                        }
                        // The container is shown only after all rows are added, and the link
                        // switches to view_less.
                        mHolder.mMore.setVisibility(View.VISIBLE);
                        tView.setText(R.string.view_less);
                    }
                } else if (tView.getText().equals(
                        mContext.getResources().getString(R.string.view_less))) {
                    // Collapsing discards the rows; the next expand builds them again from mData.
                    mHolder.mMore.removeAllViews();
                    mHolder.mMore.setVisibility(View.GONE);
                    tView.setText(R.string.view_more_item);
                }
            }
        }

    }

    ;

    /**
     * Click handler for expanded rows. It reads the action from the row's ItemViewHolder tag
     * instead of a TButton, then tries commands the same way as ClickButtonListener.
     */
    class ClickRegionListener extends ClickButtonListener {

        ClickRegionListener(String title, String text) {
            super(title, text);
        }

        @Override
        public void onClick(View view) {
            ItemViewHolder holder = (ItemViewHolder) view.getTag();
            TAction action = holder.mAction;
            if (action != null) {

                // Tries each command in order and stops at the first one SubmsgUITransGate
                // accepts; each refused command is logged. With commands a and b, where a is
                // refused and b accepted, a is logged and b runs.
                for (final String cmd : action.mCommands) {
                    if (!SubmsgUITransGate.ToSpecialSchemeWithArgsForSubsmg(mContext, cmd,
                            new ClickSampleCB(mTitle, mText, cmd))) {
                        WxLog.w(TAG, "action:" + cmd + " failed.");
                    } else {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Same command loop as ClickButtonListener, but the tag holds a TAction directly. Used for the
     * main region and for images and text given an action by setImageViewNew or setTextNew.
     */
    class MainRegionListener extends ClickButtonListener {

        MainRegionListener(String title, String text) {
            super(title, text);
        }

        @Override
        public void onClick(View view) {
            // A null tag, as set for a first region entry without an action, makes the click do
            // nothing.
            TAction action = (TAction) view.getTag();
            if (action != null) {

                for (final String cmd : action.mCommands) {
                    if (!SubmsgUITransGate.ToSpecialSchemeWithArgsForSubsmg(mContext, cmd,
                            new ClickSampleCB(mTitle, mText, cmd))) {
                        WxLog.w(TAG, "action:" + cmd + " failed.");
                    } else {
                        return;
                    }
                }
            }
        }
    }

    ;

    /**
     * Base click handler. mTitle and mText are not displayed; they go into the ClickSampleCB built
     * for each command. The view's tag must be a TButton, or null for no action.
     */
    class ClickButtonListener implements View.OnClickListener {

        protected String mTitle;
        protected String mText;

        ClickButtonListener(String title, String text) {
            mTitle = title;
            mText = text;
        }

        @Override
        public void onClick(View view) {
            TButton button = (TButton) view.getTag();
            if (button != null) {

                // Commands are tried in order until SubmsgUITransGate accepts one; an empty
                // command list does nothing.
                for (final String cmd : button.mAction.mCommands) {

                    if (!SubmsgUITransGate.ToSpecialSchemeWithArgsForSubsmg(mContext, cmd,
                            new ClickSampleCB(mTitle, mText, cmd))) {
                        WxLog.w(TAG, "action:" + cmd + " failed.");
                    } else {
                        return;
                    }
                }
            }
        }
    }

    ;

    /**
     * Reads image JSON: "url" goes to SetPluginItemIcon, and "action" becomes a TAction tag with a
     * MainRegionListener sampled as trade_image. Any exception, including text that is not JSON,
     * ends the call quietly, and the image keeps whatever it showed before.
     */
    public void setImageViewNew(final ImageView v, String tmp) {
        try {
            JSONObject jSONObject = new JSONObject(tmp);
            if (jSONObject.has("url")) {
                SetPluginItemIcon(jSONObject.optString("url"), v);
            }
            if (jSONObject.has("action")) {
                TAction action = new TAction();
                JSONArray actionArray = jSONObject.getJSONArray("action");
                int count = actionArray.length();
                for (int i = 0; i < count; ++i) {
                    action.mCommands.add(actionArray.getString(i));
                }
                v.setTag(action);
                // bizType is read from the field at call time, which during parseTmp holds the
                // current message's value.
                v.setOnClickListener(new MainRegionListener(bizType, "trade_image"));
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Sets text that is either plain or a JSON object with label, color, attr and action. Bold,
     * underline and skew are reset first because they live on the view's paint and would otherwise
     * carry over from an earlier message.
     */
    public void setTextNew(final TextView v, String textTag) {
        WxLog.d("mingyu", "textTag:" + textTag);
        v.getPaint().setFakeBoldText(false);
        v.getPaint().setUnderlineText(false);
        v.getPaint().setTextSkewX(0f);
        String text = textTag;
        JSONObject jSONObject = null;
        // Text that does not parse as a JSON object is shown as it is.
        try {
            jSONObject = new JSONObject(textTag);
        } catch (JSONException e1) {
            v.setText(text);
            return;
        }

        // A JSON object without "label" sets no text, so the view keeps its previous text.
        if (jSONObject.has("label")) {
            try {
                text = jSONObject.getString("label");
            } catch (JSONException e1) {
                v.setText(text);
                return;
            }
            SpannableStringBuilder builder = new SpannableStringBuilder(
                    text);
            // A color that Color.parseColor rejects is ignored, and the label keeps the view's own
            // color.
            int color = -1;
            try {
                if (jSONObject.has("color")) {
                    String colorStr = jSONObject.getString("color");
                    color = Color.parseColor(colorStr);
                    final ForegroundColorSpan span = new ForegroundColorSpan(color);
                    builder.setSpan(span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e1) {
            }

            try {
                if (jSONObject.has("attr")) {
                    String attr = jSONObject.getString("attr");
                    if (attr.contains("S")) {
                        builder.setSpan(new StrikethroughSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (attr.contains("B")) {
                        v.getPaint().setFakeBoldText(true);
                    }
                    if (attr.contains("U")) {
                        v.getPaint().setUnderlineText(true);
                    } if (attr.contains("I")) {
                        v.getPaint().setTextSkewX(-0.25f);
                    }
                }
            } catch (JSONException e) {

            }

            try {
                // Clicking the text runs its action, with the label itself as the sample text.
                if (jSONObject.has("action")) {
                    TAction action = new TAction();
                    JSONArray actionArray = jSONObject.getJSONArray("action");
                    int count = actionArray.length();
                    for (int i = 0; i < count; ++i) {
                        action.mCommands.add(actionArray.getString(i));
                    }
                    v.setTag(action);
                    v.setOnClickListener(new MainRegionListener(bizType, text));
                }
            } catch (Exception e) {
            }
            // The builder carries the color and strikethrough spans; bold, underline and skew were
            // set on the paint.
            v.setText(builder);
        }

    }

    /**
     * Stores the title shown by the long-press dialog.
     */
    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Builds a TButton from "label" and "action". When a view is passed and "type" exists, it
     * picks the background: 1 grey, 2 blue, 3 none, any other value grey. For example,
     * {"label":"Pay","type":2,"action":["x"]} gives label Pay, one command and a blue background.
     * Returns null for null input.
     */
    public TButton unpackButtonNew(View view, JSONObject jSONObject) {
        TButton button = null;
        if (jSONObject != null) {
            TButton newButton = new TButton();
            try {
                if (jSONObject.has("label")) {
                    newButton.mLable = jSONObject.getString("label");
                }

                if (jSONObject.has("action")) {
                    JSONArray actionArray = jSONObject.getJSONArray("action");
                    int count = actionArray.length();
                    for (int i = 0; i < count; ++i) {
                        newButton.mAction.mCommands.add(actionArray.getString(i));
                    }
                }

                if (jSONObject.has("type") && view != null) {
                    // optInt gives 0 for a non-numeric type, which falls through to the grey
                    // default.
                    int type = jSONObject.optInt("type");
                    if (type == 1) {
                        view.setBackgroundResource(R.drawable.common_grey_btn_bg);
                    } else if (type == 2) {
                        view.setBackgroundResource(R.drawable.common_blue_btn_bg);
                    } else if (type == 3) {
                        view.setBackgroundDrawable(null);
                    } else {
                        view.setBackgroundResource(R.drawable.common_grey_btn_bg);
                    }
                }
                // Only a fully parsed button is returned; on a parse error the result stays null
                button = newButton;
            } catch (JSONException e) {
                WxLog.e("WXRuntimeException", e.getMessage(), e);
            }
        }
        return button;
    }

    /**
     * Set only by the four-argument constructor; longClickListener hands deletions to it.
     */
    private ChattingDetailPresenter mPresenter;

    /**
     * Binds a chat card at a position in mMsgList; an out-of-range position changes nothing. The
     * position tag written here is what longClickListener reads back.
     */
    public void handleTrideChattingMsgView(View convertView, int position) {
        ChattingMsgViewHolder tTemplateMsgViewHolder = (ChattingMsgViewHolder) convertView.getTag();
        if ((mMsgList != null) && (position >= 0) && (position < mMsgList.size())) {
            IMessage msg = mMsgList.get(position);
            showMsgTime(position, tTemplateMsgViewHolder.time,
                    tTemplateMsgViewHolder.timeLine);
            // Hidden here and shown again by setUnkownType, since a reused view may carry either
            // state.
            tTemplateMsgViewHolder.unsuportTextview.setVisibility(View.GONE);
            tTemplateMsgViewHolder.contentLayout.setOnLongClickListener(longClickListener);
            tTemplateMsgViewHolder.contentLayout.setTag(R.id.pubplat_list_position, position);
            // Anything that is not an ITemplateMsg, including null, shows the unsupported tip
            // instead of the card.
            if (msg == null || !(msg instanceof ITemplateMsg)) {
                setUnkownType(tTemplateMsgViewHolder);
            } else {
                ITemplateMsg templateMsg = (ITemplateMsg) msg;
                tTemplateMsgViewHolder.contentLayout.setVisibility(View.VISIBLE);
                // The content layout is made visible again in case this view last showed an
                // unsupported message.
                parseTmp(String.valueOf(templateMsg.getTmp()), tTemplateMsgViewHolder);
            }
        }
    }

    /**
     * Shows the unsupported tip and hides the whole card content.
     */
    private void setUnkownType(ChattingMsgViewHolder tTemplateMsgViewHolder) {
        tTemplateMsgViewHolder.unsuportTextview.setVisibility(View.VISIBLE);
        tTemplateMsgViewHolder.contentLayout.setVisibility(View.GONE);
    }

    /**
     * Holder for plugin list cards; getView reuses a view only when its tag is this type.
     */
    static class PluginMsgViewHolder extends ViewHolder {
        protected TextView time;
        protected ImageView timeLine;
    }

    /**
     * Holder for chat cards. It does not extend PluginMsgViewHolder, so getView never reuses a
     * chat view.
     */
    static class ChattingMsgViewHolder extends ViewHolder {
        protected TextView time;
        protected ImageView timeLine;
        protected TextView unsuportTextview;
        protected View contentLayout;
    }

    /**
     * Plugin list entry point. A missing view, or one holding another holder type, is replaced by
     * a new card; a position outside mMsgList returns null.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if ((convertView == null) || !(convertView.getTag() instanceof PluginMsgViewHolder)) {
            convertView = createConvertView();
        }
        PluginMsgViewHolder holder = (PluginMsgViewHolder) convertView.getTag();
        if (holder == null)
            return null;

        if ((mMsgList == null) || (position < 0) || (position >= mMsgList.size()))
            return null;
        // The cast assumes every message in this list is an IPluginNotifyMessage; its detail
        // content is the template JSON that parseTmp binds.
        IPluginNotifyMessage msg = (IPluginNotifyMessage) mMsgList.get(position);
        showPluginMsgTime(msg, holder.time, holder.timeLine, mContext);
        parseTmp(msg.getDetailContent(), holder);
        return convertView;
    }

}
