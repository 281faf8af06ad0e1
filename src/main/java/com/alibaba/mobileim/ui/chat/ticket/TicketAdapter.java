/*
 * Backs a list of coupon tickets in which each row shows a ticket's condition, effective date and
 * discount, plus either a draw button or a drawn marker. Tapping a draw button finds the ticket
 * through the position stored in the button's tag, shows a shared progress dialog and asks
 * HttpChannel to apply for the bonus. On success it increments the ticket's drawn count. On the
 * main thread it then inserts a copy of the ticket at the top and tells the PositionListener to
 * scroll to the top.
 */
package com.alibaba.mobileim.ui.chat.ticket;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.contact.TicketApplyVO;
import com.alibaba.mobileim.channel.contact.TicketVO;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;

public class TicketAdapter extends BaseAdapter {

    /**
     * The adapter's own list. The constructor and refreshData copy callers' elements into it
     * rather than keeping the caller's list.
     */
    private List<TicketVO> ticketList = new ArrayList<TicketVO>();
    private IWangXinAccount mAccount = WangXinApi.getInstance().getAccount();
    /**
     * List changes and toasts from the network callbacks are posted through this handler so they
     * run on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One progress dialog is shared by every row. It is shown before each request and dismissed in
     * both callbacks.
     */
    private Dialog dataLoadDialog;
    private PositionListener positionListener;

    /**
     * Called after the front of the list changes, so the host can scroll back to the first row.
     */
    public interface PositionListener {
        void onScrollTop();
    }

    static class ViewHolder {
        public TextView feeView;
        public TextView conditionView;
        public TextView drawButton;
        public TextView effectDate;
        public TextView drawedButton;
    }

    /**
     * A null or empty list leaves the adapter empty. The dialog is built once from the given
     * context.
     */
    public TicketAdapter(List<TicketVO> ticketList, Context context, PositionListener listener) {
        if (ticketList != null && !ticketList.isEmpty()) {
            this.ticketList.clear();
            this.ticketList.addAll(ticketList);
        }
        this.positionListener = listener;
        dataLoadDialog = new Dialog(context, R.style.data_load_dialog);
        dataLoadDialog.setContentView(new ProgressBar(context));
        dataLoadDialog.setCanceledOnTouchOutside(true);
        dataLoadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public int getCount() {
        return ticketList.size();
    }

    /**
     * Precondition: ticketList must not be null, because isEmpty is called without a check. An
     * empty list is ignored and the current rows are kept, so the list cannot be cleared this way.
     */
    public void refreshData(List<TicketVO> ticketList) {
        if (!ticketList.isEmpty()) {
            this.ticketList.clear();
            this.ticketList.addAll(ticketList);
            notifyDataSetChanged();
            if (positionListener != null) {
                positionListener.onScrollTop();
            }
        }
    }

    @Override
    public TicketVO getItem(int position) {
        return ticketList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is created only for a newly inflated row. Recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.chatting_detail_ticket_item, null);
            holder = new ViewHolder();
            holder.conditionView = (TextView)convertView.findViewById(R.id.ticket_condition);
            holder.effectDate = (TextView)convertView.findViewById(R.id.ticket_effect_date);
            holder.drawButton = (TextView)convertView.findViewById(R.id.draw_ticket_button);
            holder.drawedButton = (TextView)convertView.findViewById(R.id.drawed_ticket_button);
            holder.feeView = (TextView)convertView.findViewById(R.id.ticket_fee);
            convertView.setTag(holder);
        }
        TicketVO ticket = ticketList.get(position);
        holder = (ViewHolder)convertView.getTag();
        holder.conditionView.setText(ticket.getConditionStr());
        holder.effectDate.setText(ticket.getEffectDate());
        holder.feeView.setText(ticket.getDiscount());
        // Both buttons are hidden first because a recycled row may still show the other ticket's
        // state.
        holder.drawButton.setVisibility(View.GONE);
        holder.drawedButton.setVisibility(View.GONE);
        if (!ticket.isDrawed()) {
            holder.drawButton.setVisibility(View.VISIBLE);
            // The position is re-tagged on every bind, since a recycled button would otherwise
            // point at its old row.
            holder.drawButton.setTag(position);
            holder.drawButton.setOnClickListener(drawListerner);
        } else {
            holder.drawedButton.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
    
    /**
     * Returns {drawn, still drawable}. An undrawn ticket counts only when limit is 0 (no cap) or
     * drawedNum is below limit. For example, limit 3 with drawedNum 2 counts, limit 3 with
     * drawedNum 3 does not, and a negative limit never counts.
     */
    public int[] getDrawedCount() {
        int drawedNum = 0;
        int unDrawedNum = 0;
        if (ticketList != null && !ticketList.isEmpty()) {
            for (TicketVO ticket : ticketList) {
                if (ticket.isDrawed()) {
                    drawedNum++;
                } else {
                    if ((ticket.limit > 0 && ticket.drawedNum < ticket.limit) || ticket.limit == 0) {
                        unDrawedNum++;
                    } 
                }
            }
        }
        return new int[] {drawedNum, unDrawedNum};
    }

    public View.OnClickListener drawListerner = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "CouponReceive");
            // The Integer was set as the tag in getView.
            int position = (Integer)v.getTag();
            final TicketVO ticketVO = getItem(position);
            // Both an account and an activityId are required. Copies inserted after a successful
            // draw carry a null activityId, so a draw on such a copy reaches the fallback toast.
            if (mAccount != null && ticketVO.activityId != null) {
                dataLoadDialog.show();
                HttpChannel.getInstance().asyncApplyBonus(mAccount.getWXContext(), ticketVO.sellerNick,
                    ticketVO.activityId.toString(), new IWxCallback() {
                        @Override
                        public void onSuccess(final Object... result) {
                            dataLoadDialog.dismiss();
                            // Only a TicketApplyVO first result with code 200 or 0 changes
                            // anything. Other codes just dismiss the dialog, and a result of
                            // another type shows the generic error toast.
                            if (result != null && result[0] != null && result[0] instanceof TicketApplyVO) {
                                if (((TicketApplyVO)result[0]).code == 200
                                    || ((TicketApplyVO)result[0]).code == 0) {
                                    // This runs on the callback thread before the post, and it
                                    // feeds the limit check in getDrawedCount.
                                    ticketVO.drawedNum++;
                                    mHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            // The copy takes the display fields and id but leaves
                                            // activityId null. Inserting it at index 0 shifts
                                            // every other row down by one, and
                                            // notifyDataSetChanged rebinds the rows so their
                                            // button tags match the new positions.
                                            TicketVO newTicket = new TicketVO();
                                            newTicket.sellerNick = ticketVO.sellerNick;
                                            newTicket.discount = ticketVO.discount;
                                            newTicket.condition = ticketVO.condition;
                                            newTicket.start = ticketVO.start;
                                            newTicket.end = ticketVO.end;
                                            newTicket.id = ticketVO.id;
                                            newTicket.activityId = null;
                                            ticketList.add(0, newTicket);
                                            notifyDataSetChanged();
                                            if (positionListener != null) {
                                                positionListener.onScrollTop();
                                            }
                                        }
                                    });
                                }
                            } else {
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(v.getContext(), "程序开了会小差!", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onProgress(int progress) {
                        }

                        @Override
                        public void onError(final int code, final String info) {
                            // The toast is shown only while the dialog is still up, so a dialog
                            // cancelled by touching outside suppresses the error message. Codes 8
                            // and 11 and code 255 get fixed texts, and any other code shows the
                            // server's info string.
                            if (dataLoadDialog.isShowing()) {
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (code == 8 || code == 11) {
                                            Toast.makeText(v.getContext(), "领用失败",
                                                Toast.LENGTH_SHORT).show();
                                        } else if (code == 255) {
                                            Toast.makeText(v.getContext(), "token 过期",
                                                Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(v.getContext(), info,
                                                Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                            // The dialog is dismissed for every error, whether or not a toast was
                            // posted.
                            dataLoadDialog.dismiss();
                        }
                    });
            } else {
                // This is reached with no account or no activityId, and no request is sent.
                Toast.makeText(v.getContext(), "程序开了会小差!", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
