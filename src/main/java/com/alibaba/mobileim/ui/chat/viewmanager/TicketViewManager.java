/*
 * Renders a chat row for a coupon message whose content is a JSON object with drawed_num and
 * has_drawable_ticket, and drives a two-layer popup that lists coupons. Tapping the row's button
 * shows a full-screen background popup with a loading indicator, then fetches coupon data
 * asynchronously. On success the list popup is built on first use and has its data refreshed on
 * later opens. The click path, the network callback and hidePopUpWindow share the background
 * popup's position tag, isMenuBgPopuped and isDataRequesting. On hide, closeUpdate compares the
 * adapter's counts with the message JSON and, if they differ, rewrites the message content and
 * time and hands it to onRefreshListener; an empty coupon list does the same with zero values.
 */
package com.alibaba.mobileim.ui.chat.viewmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.contact.TicketInfo;
import com.alibaba.mobileim.channel.contact.TicketVO;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversation;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.ui.chat.ticket.TicketAdapter;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.List;

import org.json.JSONObject;

/**
 * Acts on one message at a time; setMsg swaps the message that the row, the popups and closeUpdate
 * read and rewrite.
 */
public class TicketViewManager implements ViewManager {


    private Context context;
    private OnRefreshListener onRefreshListener;
    private YWMessage msg;
    private PopupWindow menu;
    private PopupWindow menuBg;
    private View loading;
    /**
     * Set when the background popup is shown and cleared on hide or failure; hidePopUpWindow does
     * nothing while it is false, and the list popup is shown only if it is still true when data
     * arrives.
     */
    private boolean isMenuBgPopuped;
    /**
     * Stops a second coupon request from starting while one is pending; onSuccess and onError both
     * clear it.
     */
    private boolean isDataRequesting;
    private IWangXinAccount mAccount = WangXinApi.getInstance()
            .getAccount();
    /**
     * Bound to the main looper so the network callbacks can post view work back to the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public TicketViewManager(Context context, YWMessage msg, IConversation conversation, OnRefreshListener onRefreshListener) {
        this.context = context;
        this.onRefreshListener = onRefreshListener;
        this.msg = msg;
    }

    public void setMsg(YWMessage msg) {
        this.msg = msg;
    }

    /**
     * Created by createConvertView, stored as the row's tag, and read back by handleConvertView.
     */
    public static class ViewHolder {
        public TextView ticketInfoView;
        public TextView noTicketInfoView;
        public TextView ticketButton;
    }

    private View.OnClickListener lookTicketClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "CouponClick");
            showPopUpWindow(v);
        }

    };

    private View.OnClickListener ticketCloseClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            hidePopUpWindow();
        }

    };

    /**
     * Writes the coupon state seen in the open list back into the message. It runs only when the
     * background popup has a position tag, the message subtype is -4, and the list popup exists
     * with its list view.
     */
    private void closeUpdate() {
        if (menuBg == null) {
            return;
        }
        Object tag = menuBg.getContentView().getTag();
        if (tag == null) {
            return;
        }
        int pos = (Integer) tag;
        if (msg == null || msg.getSubType() != -4) {
            return;
        }

        if (menu == null) {
            return;
        }


        ListView listView = (ListView) menu.getContentView().findViewById(R.id.ticket_list_view);
        if (listView == null) {
            return;
        }
        // The cast holds because the list was given a header view before setAdapter, so the
        // ListView wrapped the TicketAdapter.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) listView.getAdapter();
        TicketAdapter ticketAdapter = (TicketAdapter) adapter.getWrappedAdapter();
        // Index 0 is used as the claimed count and index 1 as the claimable count.
        int[] counts = ticketAdapter.getDrawedCount();
        int drawedNum = counts[0];
        int drawableNum = counts[1];
        // When both counts are zero nothing is written back, and the message keeps whatever it
        // stored before.
        if (drawedNum <= 0 && drawableNum <= 0) {
            return;
        }

        String content = msg.getMessageBody().getContent();
        Message message;
        int localDrawedNum = 0;
        boolean localHasDrawableTicket = false;
        // A parse failure leaves the stored values at 0 and false, so any nonzero count from the
        // adapter then forces a refresh.
        try {
            JSONObject jsonobject = new JSONObject(content);
            localDrawedNum = jsonobject.getInt("drawed_num");
            localHasDrawableTicket = jsonobject.getBoolean("has_drawable_ticket");
        } catch (Exception e) {

        }

        // Nothing changed compared to the stored message, no refresh needed
        if (drawedNum == localDrawedNum) {
            // Only the boolean form of the claimable count is compared: for example, 2 claimable
            // against a stored true counts as unchanged and returns.
            boolean onServerIsDrawable = drawableNum > 0 ? true : false;

            if (onServerIsDrawable == localHasDrawableTicket) {
                return;
            }
        }


        // Uses the same two keys that handleConvertView reads, so the refreshed row shows the new
        // state.
        JSONObject servicesDic = new JSONObject();
        try {
            servicesDic.put("drawed_num", drawedNum);
            servicesDic.put("has_drawable_ticket", (drawableNum > 0 ? true : false));
        } catch (Exception e) {

        }
        // The cast requires msg to be a Message; any other YWMessage implementation throws
        // ClassCastException here.
        message = (Message) msg;
        message.setContent(servicesDic.toString());
        message.setTime(mAccount.getWXContext().getServerTime() / 1000L);
        ((Message) message).getMessageBody().setExtraData(1);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(message);
        }
    }

    @Override
    public View createConvertView() {
        View convertView = null;
        convertView = View.inflate(context, R.layout.chatting_detail_item_ticket, null);
        ViewHolder holder = new ViewHolder();
        holder.ticketInfoView = (TextView) convertView.findViewById(R.id.ticket_info);
        holder.ticketButton = (TextView) convertView.findViewById(R.id.ticket_button);
        holder.noTicketInfoView = (TextView) convertView.findViewById(R.id.no_ticket_info);
        convertView.setTag(holder);

        return convertView;
    }

    @Override
    public boolean handleConvertView(View convertView, int position) {
        boolean isHandled = false;
        if (msg == null) {
            return isHandled;
        }
        ViewHolder tag = (ViewHolder) convertView.getTag();
        tag.ticketButton.setVisibility(View.VISIBLE);
        tag.ticketInfoView.setVisibility(View.VISIBLE);
        tag.noTicketInfoView.setVisibility(View.GONE);
        isHandled = true;
        String content = null;
        // Message instances expose their content directly; other YWMessage types read it from the
        // message body.
        if (msg instanceof Message) {
            content = ((Message) msg).getContent();
        } else {
            content = msg.getMessageBody().getContent();
        }
        StringBuilder text = new StringBuilder();
        Integer drawedNum = 0;
        try {
            JSONObject jsonobject = new JSONObject(content);
            drawedNum = jsonobject.getInt("drawed_num");
            boolean hasDrawableTicket = jsonobject.getBoolean("has_drawable_ticket");
            // For example, drawed_num 2 with has_drawable_ticket true yields "已领2张优惠券,有新优惠券可领!".
            if (drawedNum > 0 && hasDrawableTicket) {
                text.append(String.format("已领%d张优惠券", drawedNum));
                text.append(",");
                text.append("有新优惠券可领");
                text.append("!");
            } else if (drawedNum <= 0 && hasDrawableTicket) {
                text.append("有新优惠券可领");
            } else if (drawedNum > 0 && !hasDrawableTicket) {
                text.append(String.format("已领%d张优惠券", drawedNum));
            } else {
                //无法领取，无法查看
                tag.ticketButton.setVisibility(View.GONE);
                tag.ticketInfoView.setVisibility(View.GONE);
                tag.noTicketInfoView.setVisibility(View.VISIBLE);
                text.append("当前无优惠券信息");
                tag.noTicketInfoView.setText(text.toString());
                // Returns before the button gets its tag and listener, so a row in this state
                // cannot open the popup.
                return isHandled;
            }
        } catch (Exception e) {
        }

        // If the JSON fails to parse, the text stays empty or partial, and the button is still
        // wired below.
        tag.ticketInfoView.setText(text.toString());
        // showPopUpWindow reads this tag back and casts it to Integer.
        tag.ticketButton.setTag(position);
        tag.ticketButton.setOnClickListener(lookTicketClick);
        return isHandled;
    }


    /**
     * Shows the background popup right away, then requests coupon data unless a request is already
     * outstanding. Repeated taps reshow the background but do not start a new request.
     */
    private void showPopUpWindow(View v) {
        final int position = (Integer) v.getTag();
        if (null == menuBg) {
            View popuCocn = View.inflate(context, R.layout.common_popup_bg, null);
            loading = popuCocn.findViewById(R.id.loading_image);
            menuBg = new PopupWindow(popuCocn, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            popuCocn.setOnClickListener(ticketCloseClick);
        }
        if (null != loading) {
            loading.setVisibility(View.VISIBLE);
        }
        menuBg.setAnimationStyle(R.style.common_popup_bg_animation);
        menuBg.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        // closeUpdate checks for this tag before syncing the message.
        menuBg.getContentView().setTag(position);
        isMenuBgPopuped = true;
        if (isDataRequesting) {
            return;
        }
        isDataRequesting = true;

        HttpChannel.getInstance().asyncGetBonusInfo(mAccount.getWXContext(), msg.getConversationId(), new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                // Cleared on the callback's own thread before the UI work is posted, whereas
                // onError clears it on the main thread.
                isDataRequesting = false;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null or non-TicketInfo result only dismisses the background popup,
                        // with no message to the user.
                        if ((null != result) && (result[0] instanceof TicketInfo)) {
                            List<TicketVO> ticketList = ((TicketInfo) result[0]).getTicketList();
                            if (loading != null) {
                                loading.setVisibility(View.GONE);
                            }
                            if (ticketList != null && (!ticketList.isEmpty())) {
                                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                                float density = dm.density;
                                int height = dm.heightPixels;
                                // Lists with fewer than three coupons get a shorter popup, 120 dp
                                // less for each missing item. For example, one coupon at density 2
                                // gives (3-1)*120*2 = 480 px, plus 200 px reserved at the top, so
                                // the height is heightPixels minus 680.
                                int counts = 3;
                                int headerViewHeight = 0;
                                if (ticketList.size() < counts) {
                                    headerViewHeight = (int) ((counts - ticketList.size()) * 120 * density);
                                }
                                int statusBarHeight = (int) (100 * density);
                                // The header is added before setAdapter so the adapter gets
                                // wrapped in a HeaderViewListAdapter, which the refresh branch and
                                // closeUpdate unwrap.
                                if (menu == null) {
                                    View popuCocn = View.inflate(context, R.layout.chatting_detail_ticket, null);
                                    ImageView close = (ImageView) popuCocn.findViewById(R.id.ticket_close_button);
                                    close.setTag(position);
                                    close.setOnClickListener(ticketCloseClick);
                                    final ListView listView = (ListView) popuCocn.findViewById(R.id.ticket_list_view);
                                    View headerView = View.inflate(context, R.layout.chatting_detail_ticket_headview, null);
                                    listView.addHeaderView(headerView);
                                    TicketAdapter ticketAdapter = new TicketAdapter(ticketList, context, new TicketAdapter.PositionListener() {
                                        @Override
                                        public void onScrollTop() {
                                            // The scroll to the top is posted to the main thread
                                            // because onScrollTop may be called from anywhere.
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    listView.setSelection(0);
                                                }
                                            });
                                        }
                                    });
                                    listView.setAdapter(ticketAdapter);
                                    menu = new PopupWindow(popuCocn, LayoutParams.MATCH_PARENT, (height - headerViewHeight - statusBarHeight));
                                } else {
                                    menu.setHeight((height - headerViewHeight - statusBarHeight));
                                    ListView listView = (ListView) menu.getContentView().findViewById(R.id.ticket_list_view);
                                    if (listView != null) {
                                        HeaderViewListAdapter adapter = (HeaderViewListAdapter) listView.getAdapter();
                                        TicketAdapter ticketAdapter = (TicketAdapter) adapter.getWrappedAdapter();
                                        ticketAdapter.refreshData(ticketList);
                                    }
                                }
                                menu.setAnimationStyle(R.style.messageactivity_menu_animation);
                                // If the user closed the background while the data was loading,
                                // the list popup is updated but not shown.
                                if (isMenuBgPopuped) {
                                    try {
                                        // showAtLocation can throw if the anchor view's window is
                                        // gone; the exception is only logged.
                                        menu.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                                    } catch (Exception e) {
                                        WxLog.e("Exception", e.getMessage(), e);
                                    }
                                }
                            } else {
                                // An empty list closes the background and rewrites the message to
                                // zero coupons, so after the refresh the row shows the no-coupon
                                // text.
                                try {
                                    menuBg.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                isMenuBgPopuped = false;
                                JSONObject servicesDic = new JSONObject();
                                try {
                                    servicesDic.put("drawed_num", 0);
                                    servicesDic.put("has_drawable_ticket", false);
                                } catch (Exception e) {

                                }
                                Message message = (Message) msg;
                                message.setContent(servicesDic.toString());
                                message.setTime(mAccount.getWXContext().getServerTime() / 1000L);
                                ((Message) message).getMessageBody().setExtraData(1);
                                if (onRefreshListener != null) {
                                    onRefreshListener.onRefresh(message);
                                }
                            }
                        } else {
                            menuBg.dismiss();
                            isMenuBgPopuped = false;
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(final int code, final String info) {
                // Codes 8, 255 and 11 map to fixed toasts; any other code shows the info text that
                // came with the error.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isDataRequesting = false;
                        hidePopUpWindow();
                        if (code == 8) {
                            Toast.makeText(context, "网络出错了。请检查", Toast.LENGTH_SHORT).show();
                        } else if (code == 255) {
                            Toast.makeText(context, "token 过期", Toast.LENGTH_SHORT).show();
                        } else if (code == 11) {

                            Toast.makeText(context, "数据出错了", Toast.LENGTH_SHORT).show();
                        } else {

                            Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * 隐藏菜单窗口
     */
    public boolean hidePopUpWindow() {
        // Returns true only if the background popup was marked as shown. closeUpdate runs first,
        // while the list popup and the background tag are still in place.
        boolean isHided = false;
        if (isMenuBgPopuped) {
            closeUpdate();
            isMenuBgPopuped = false;
            isHided = true;
            if (menu != null) {
                menu.dismiss();
            }
            if (menuBg != null) {
                menuBg.dismiss();
            }
        }
        return isHided;
    }


    /**
     * Receives the rewritten message so the chat list can redraw its row.
     */
    public interface OnRefreshListener {
        void onRefresh(YWMessage message);
    }
}
