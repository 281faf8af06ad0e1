/*
 * Lists the saved quick-reply phrases for the chat input box. Tapping a row inserts its text into
 * the EditText given through newInstance, and long-pressing a row asks before deleting it. The
 * footer row opens AddFastReplyActivity unless the store is full. The phrase list comes from the
 * account's fast-reply manager fetched in onCreate, which onCreateView and both listeners depend
 * on.
 */
package com.alibaba.mobileim.ui.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.message.IFastReplyManager;
import com.alibaba.mobileim.gingko.model.message.IFastReplyMessage;
import com.alibaba.mobileim.ui.chat.widget.FastReplyAdapter;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.taobao.qui.component.CoAlertDialog;

/**
 * 快捷回复弹窗的fragment
 */
public class FastReplyFragment extends Fragment {

    private ListView fastReplyListView;
    private FastReplyAdapter fastReplyAdapter;
    private IFastReplyManager fastReplyManager;
    private EditText editText;

    private AdapterView.OnItemClickListener fastReplyItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The bounds check also rejects the footer row, whose position equals the list size.
            // Nothing happens when no EditText has been set.
            if (fastReplyManager.getFastReplyList() != null && position >= 0
                    && position < fastReplyManager.getFastReplyList().size()
                    && editText != null) {
                appendTextToInputText(((IFastReplyMessage) fastReplyManager.getFastReplyList().get(position)).getMessage(), editText);
                // Returns focus to the input after the phrase is inserted.
                editText.requestFocus();
                editText.performClick();
            }
        }
    };

    private AdapterView.OnItemLongClickListener fastReplyItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // The footer sits at position size, so it is never offered for deletion.
            if (position >= fastReplyManager.getFastReplyList().size()) {
                return false;
            }
            WxAlertDialog.Builder builder = new WxAlertDialog.Builder(getActivity());
            builder.setMessage(R.string.fastreply_confirm)
                    .setCancelable(false)
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })
                    .setPositiveButton(R.string.confirm,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The item is looked up by the captured position only when the
                                    // user confirms; the adapter is then refreshed so the row
                                    // disappears.
                                    fastReplyManager.removeFastReply((IFastReplyMessage) fastReplyManager.getFastReplyList().get(position));
                                    fastReplyAdapter.notifyDataSetChanged();
                                }
                            });
            CoAlertDialog alertDialog = builder.create();
            if (!alertDialog.isShowing()) {
                alertDialog.show();
            }
            // Returns false even after showing the dialog, so the long press is not reported as
            // consumed.
            return false;
        }
    };

    /**
     * 创建实例
     * @param editText
     * @return
     */
    public static FastReplyFragment newInstance(EditText editText) {
        // The Bundle stays empty because the EditText is held in a field. It is therefore present
        // only when set through newInstance or setEditText.
        Bundle args = new Bundle();
        FastReplyFragment fragment = new FastReplyFragment();
        fragment.setArguments(args);
        fragment.setEditText(editText);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取快捷回复的管理器
        fastReplyManager = WangXinApi.getInstance().getAccount().getConversationManager().getFastReplyManager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //展示快捷回复列表的listview view
        fastReplyListView = (ListView) inflater.inflate(R.layout.chatting_detail_phrase_list, container,false);
        //listview对应的适配器
        fastReplyAdapter = new FastReplyAdapter(getActivity(), fastReplyManager.getFastReplyList());
        //快捷回复列表的最后一个，用于添加新的快捷回复
        View footView = inflater.inflate(R.layout.fastreply_footview, fastReplyListView, false);
        footView.findViewById(R.id.fastreply_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A full store shows a toast instead of opening the add screen.
                if(fastReplyManager.isCapacityFull()){
                    NotificationUtils.showToast(R.string.fastreply_full);
                }else{
                    Intent intent = new Intent(getActivity(), AddFastReplyActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
        // Added before setAdapter, which older ListView versions require for footer views.
        fastReplyListView.addFooterView(footView);
        fastReplyListView.setOnItemClickListener(fastReplyItemClickListener);
        fastReplyListView.setOnItemLongClickListener(fastReplyItemLongClickListener);
        fastReplyListView.setAdapter(fastReplyAdapter);
        fastReplyAdapter.notifyDataSetChanged();
        //展示出来快捷回复的列表
        fastReplyListView.setVisibility(View.VISIBLE);
        return fastReplyListView;
    }

    /**
     * 向输入框中插入快捷回复对应的文字
     * @param appendText
     * @param editText
     */
    private void appendTextToInputText(String appendText, EditText editText) {
        // Nothing happens without an input box, a smiley cache, or non-empty text to insert.
        if (editText == null || IMSmilyCache.getInstance() == null
                || TextUtils.isEmpty(appendText)) {
            return;
        }
        String pretext = editText.getText().toString();
        // The limit compares the whole current text plus the new text against 1024, even when a
        // selection will be replaced. Above the limit, nothing is inserted.
        if ((pretext.length() + appendText.length()) <= 1024) {
            // 粘贴的内容小于1024为阈值
            int startSel = editText.getSelectionStart();
            int endSel = editText.getSelectionEnd();
            int delta = appendText.length();
            StringBuilder sb = new StringBuilder();
            // Replaces the current selection, or inserts at the cursor when start equals end.
            // Example: "hello" with selection 1..3 and "XY" gives "h"+"XY"+"lo" = "hXYlo", with
            // the cursor at 1+2 = 3.
            sb.append(pretext.substring(0, startSel)).append(appendText)
                    .append(pretext.substring(endSel));
            // Converts smiley codes into image spans sized by smily_column_width; the plain string
            // is used when this returns null.
            CharSequence sequence = IMSmilyCache.getInstance()
                    .getSmilySpan(getActivity(), sb.toString(),
                            (int) (getActivity().getResources().getDimension(
                                    (R.dimen.smily_column_width))));
            if (null != sequence) {
                editText.setText(sequence);
            } else {
                editText.setText(sb.toString());
            }
            // 光标在刚刚复制进去的文字的末尾。
            editText.setSelection(startSel + delta);
        }
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }
}
