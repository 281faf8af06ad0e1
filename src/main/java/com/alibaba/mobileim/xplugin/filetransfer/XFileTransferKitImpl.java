/*
 * Renders and handles taps on file-transfer chat messages. setFileTransferContent prepares the
 * left or right bubble, then calls getCustomView, which inflates or reuses a file card cached on
 * the container through two view tags, fills in the name and size, and picks a type badge via
 * setItemLogo from the file extension. onClickFileTransferItem acts only on subtype 113 messages:
 * depending on two per-account config switches it either shows a notice toast or, once
 * read-storage permission is granted, opens FileTransferDetailActivity. The nested interfaces are
 * lookup tables keyed by extension.
 */
package com.alibaba.mobileim.xplugin.filetransfer;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.aop.AspectChattingFragment;
import com.alibaba.mobileim.channel.message.IFileTransferDetailMsg;
import com.alibaba.mobileim.config.ConfigUtils;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.filetransfer.filetransferdetail.FileTransferDetailActivity;
import com.alibaba.mobileim.filetransfer.utils.FileTransferUtils;
import com.alibaba.mobileim.kit.chat.ChattingDetailAdapter;
import com.alibaba.mobileim.kit.chat.view.IChattingDetailView;
import com.alibaba.mobileim.ui.common.IWwAsyncBaseAdapter;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.utility.FileTransferCoreProcesser;
import com.alibaba.mobileim.utility.IMUITools;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.xplugin.filetransfer.interfacex.IXFileTransferKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.wxlib.util.RequestPermissionUtil;
import com.alibaba.wxlib.util.SysUtil;

import java.util.regex.Pattern;

public class XFileTransferKitImpl extends FileTransferCoreProcesser implements IXFileTransferKit{

    private String TAG = "FileTransferKitProcesser";

    /**
     * 点击文件消息，跳转到文件详情页面
     */
    @Override
    public void onClickFileTransferItem(final YWMessage msg, IChattingDetailView chattingDetailView, final Fragment mFragment, boolean enabledExtra, String accountId, final UserContext mUserContext, final YWConversation mConversation, boolean isSingleChat, String param) {

        // The keyboard is hidden on every tap, even for messages this method then ignores.
        chattingDetailView.hidKeyBoard();
        // Only subtype 113 reacts; for any other subtype the method ends after hiding the
        // keyboard.
        if (msg.getSubType() == 113) {
            // Exactly one switch on shows that plan's toast and opens nothing; both on or both off
            // fall through to opening the detail screen.
            if (ConfigUtils.enableFileMsgBackupPlan1(accountId) && !ConfigUtils.enableFileMsgBackupPlan2(accountId)){
                Toast.makeText(SysUtil.getApplication(), com.alibaba.sdk.android.filetransfer.R.string.ft_filemsg_backup_plan_1_text, Toast.LENGTH_LONG).show();
            }else if (!ConfigUtils.enableFileMsgBackupPlan1(accountId) && ConfigUtils.enableFileMsgBackupPlan2(accountId)){
                Toast.makeText(SysUtil.getApplication(), com.alibaba.sdk.android.filetransfer.R.string.ft_filemsg_backup_plan_2_text, Toast.LENGTH_LONG).show();
            }else {
                // The detail screen is opened only from onSuccess; the progress and error
                // callbacks are empty, so a refused permission leads to nothing further here.
                RequestPermissionUtil.requestReadSdCardPermission(mFragment, new IWxCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                        // FLAG_ACTIVITY_SINGLE_TOP keeps a second copy of the detail activity from
                        // being stacked when it is already on top.
                        Intent intent = new Intent(mFragment.getContext(), FileTransferDetailActivity.class);
                        // File meta is attached only when msg is the concrete Message type; any
                        // other YWMessage implementation sends no ACKEY_CONTENT_FILEMETA extra.
                        if (msg instanceof Message) {
                            intent.putExtra("ACKEY_CONTENT_FILEMETA", ((Message) msg).getFileMeta());
                        }
                        intent.putExtra("user_context", mUserContext);
                        intent.putExtra("ACKEY_CONVERSATIONID", mConversation.getConversationId());
                        intent.putExtra("msgId", msg.getMsgId());
                        intent.putExtra("authorId", msg.getAuthorId());
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // Started through the fragment, so the result for request code 9888 is
                        // delivered to that fragment's onActivityResult.
                        mFragment.startActivityForResult(intent, 9888);
                    }
                    @Override
                    public void onProgress(int progress){}
                    @Override
                    public void onError(int code, String info){}
                });

            }
        }
    }

    /**
     * Holds the three text views of the file card so that a reused card skips findViewById;
     * fileThumb is a TextView whose background and text together form the type badge.
     */
    public static class ViewHolder {
        TextView fileThumb;
        TextView fileTitle;
        TextView fileSize;
        public ViewHolder(View view){
            this.fileThumb = (TextView)view.findViewById(com.alibaba.sdk.android.filetransfer.R.id.aliwx_file_image_thumb);
            this.fileTitle = (TextView)view.findViewById(com.alibaba.sdk.android.filetransfer.R.id.aliwx_file_title);
            this.fileSize = (TextView)view.findViewById(com.alibaba.sdk.android.filetransfer.R.id.aliwx_file_size);
        }
    }
    /**
     * Lower-case extensions that setItemLogo compares ignoring case. ppt, docx and xls have no
     * entries of their own in the badge tables and reuse the pptx, doc and xlsx badges, while otf
     * is never compared and only supplies the fallback badge.
     */
    public interface EXTENSION_NAME {
        String pdf = "pdf";
        String ai = "ai";
        String pages = "pages";
        String sketch = "sketch";
        String pptx ="pptx";
        String ppt ="ppt";
        String psd = "psd";
        String key ="key";
        String doc ="doc";
        String docx ="docx";
        String numbers = "numbers";
        String xlsx = "xlsx";
        String xls = "xls";
        String txt = "txt";
        String zip = "zip";
        String otf = "otf";
    }
    /**
     * Layout ids serve here only as keys for View.setTag(int, Object), which requires a resource
     * id from the app's package; the two distinct ids keep the cached card and its holder in
     * separate tag slots.
     */
    public static final int FILETRANSFER_VIEW_HOLDER_TAG_KEY = R.layout.aliwx_chatting_send_care_hongbao_fragment;
    public static final int FILETRANSFER_VIEW_TAG_KEY = R.layout.aliwx_chatting_room_qrcode;
    /**
     * Badge background per extension; entries that share a drawable give those file types the same
     * colour.
     */
    public interface EXTENSION_LOGO_BG {
        int pdf = com.alibaba.sdk.android.filetransfer.R.drawable.aliwx_ft_item_logo_bg_red;
        int ai = com.alibaba.sdk.android.filetransfer.R.drawable.aliwx_ft_item_logo_bg_yellow;
        int pages = com.alibaba.sdk.android.filetransfer.R.drawable.aliwx_ft_item_logo_bg_yellow;
        int sketch= com.alibaba.sdk.android.filetransfer.R.drawable.aliwx_ft_item_logo_bg_yellow;
        int pptx = com.alibaba.sdk.android.filetransfer.R.drawable.aliwx_ft_item_logo_bg_yellow;
        int psd = com.alibaba.sdk.android.filetransfer.R.drawable.aliwx_ft_item_logo_bg_blue;
        int key = com.alibaba.sdk.android.filetransfer.R.drawable.aliwx_ft_item_logo_bg_blue;
        int doc = com.alibaba.sdk.android.filetransfer.R.drawable.aliwx_ft_item_logo_bg_blue;
        int numbers = com.alibaba.sdk.android.filetransfer.R.drawable.aliwx_ft_item_logo_bg_green;
        int xlsx = com.alibaba.sdk.android.filetransfer.R.drawable.aliwx_ft_item_logo_bg_green;
        int txt = com.alibaba.sdk.android.filetransfer.R.drawable.aliwx_ft_item_logo_bg_gray;
        int zip = com.alibaba.sdk.android.filetransfer.R.drawable.aliwx_ft_item_logo_bg_zip;
        int otf = com.alibaba.sdk.android.filetransfer.R.drawable.aliwx_ft_item_logo_bg_default;
    }
    /**
     * Badge text per extension; zip and otf are empty, so those badges show only their background.
     */
    public interface EXTENSION_LOGO_TEXT {
        String pdf = "PDF";
        String ai = "AI";
        String pages = "PGS";
        String sketch= "SKE";
        String pptx = "PPT";
        String psd = "PS";
        String key = "KEY";
        String doc = "DOC";
        String numbers = "NUM";
        String xlsx = "EXC";
        String txt = "TXT";
        String zip = "";
        String otf = "";
    }
    /**
     * @description: 设置文件具体内容
     */
    @Override
    public void setFileTransferContent(AspectChattingFragment fragment, IWwAsyncBaseAdapter mAdapter, ChattingDetailAdapter.SimpleViewHolder mHolder,
                                        final YWMessage msg, boolean isNewMsg, int from, int position, int viewType) {

        // Colour 0 is fully transparent and clears the bubble background; isNewMsg true selects
        // the right-hand views throughout this method.
        if (isNewMsg) {
            mHolder.rightView.setBackgroundColor(0);
        } else {
            mHolder.leftView.setBackgroundColor(0);
        }
        LinearLayout parent;
        if (isNewMsg) {
            // The custom container may still be a ViewStub, so it is inflated first, then every
            // other content view on that side is hidden so that only the file card shows.
            IMUITools.inflateViewStubIfNecessary(mHolder.rightCustomMessage);
            mHolder.rightCustomMessage.setVisibility(View.VISIBLE);
            mHolder.rightImageView.setVisibility(View.GONE);
            mHolder.rightText.setVisibility(View.GONE);
            mHolder.rightGeo.setVisibility(View.GONE);
            mHolder.rightAudioLayout.setVisibility(View.GONE);
            parent = (LinearLayout) mHolder.rightCustomMessage;

        } else {
            // The left side also hides receiveState and downLoadImageProgress, which the right
            // side leaves untouched.
            IMUITools.inflateViewStubIfNecessary(mHolder.leftCustomMessage);
            mHolder.leftCustomMessage.setVisibility(View.VISIBLE);
            mHolder.leftImageView.setVisibility(View.GONE);
            mHolder.leftText.setVisibility(View.GONE);
            mHolder.leftAudioLayout.setVisibility(View.GONE);
            mHolder.leftGeo.setVisibility(View.GONE);
            mHolder.receiveState.setVisibility(View.GONE);
            mHolder.downLoadImageProgress.setVisibility(View.GONE);
            parent = (LinearLayout) mHolder.leftCustomMessage;
        }

        // The container itself is passed as the view argument, so the card cached in its tag is
        // reused on later binds; a new YWContactHeadLoadHelper is built on every bind.
        View view = getCustomView(fragment, msg, parent, viewType, new YWContactHeadLoadHelper(fragment.getActivity(), mAdapter, fragment.getUserContext()));
        // getCustomView returns null for messages that are not file transfers, in which case
        // padding and children of the row stay as they were.
        if (parent != null && view != null) {
            if (isNewMsg) {
                mHolder.rightView.setPadding(0, 0, 0, 0);
            } else {
                mHolder.leftView.setPadding(0, 0, 0, 0);
            }
            // Clearing first matters even when the cached card comes back: it may already be this
            // container's child, and addView on a view that still has a parent throws
            // IllegalStateException.
            if (parent.getChildAt(0) != null) {
                parent.removeAllViews();
            }
            parent.addView(view);
        }
    }

    @Override
    public View getCustomView(Fragment mFragment, YWMessage msg, View view, int type, final YWContactHeadLoadHelper contactHeadLoadHelper) {
        LayoutInflater inflater = (LayoutInflater) mFragment.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View iconView = null;
        final ViewHolder holder;
        // For any other message iconView stays null and null is returned.
        if (isFileTransferMsg(msg)) {
                final IFileTransferDetailMsg message = (IFileTransferDetailMsg) msg;
                // Reuse requires the tag to hold a RelativeLayout; if the inflated card's root
                // were another type, a new card would be inflated on every call.
                if (view != null && view.getTag(FILETRANSFER_VIEW_TAG_KEY) instanceof RelativeLayout) { //aliwx_chatting_room_qrcode文件mark key
                    iconView = (RelativeLayout) view.getTag(FILETRANSFER_VIEW_TAG_KEY);//aliwx_chatting_room_qrcode文件mark key
                    if (iconView.getTag(FILETRANSFER_VIEW_HOLDER_TAG_KEY) instanceof ViewHolder) {//aliwx_chatting_send_care_hongbao_fragment文件mark key
                        holder = (ViewHolder) iconView.getTag(FILETRANSFER_VIEW_HOLDER_TAG_KEY);//aliwx_chatting_send_care_hongbao_fragment文件mark key
                    } else
                        holder = null;
                } else {
                    // Inflating with attachToRoot false takes layout params from the container
                    // without adding the card; setFileTransferContent adds it after clearing the
                    // container.
                    iconView = inflater.inflate(com.alibaba.sdk.android.filetransfer.R.layout.aliwx_item_ww_msg_file, (ViewGroup) view, false);
                    holder = new ViewHolder(iconView);
                    iconView.setTag(FILETRANSFER_VIEW_HOLDER_TAG_KEY, holder);//aliwx_chatting_send_care_hongbao_fragment文件mark key
                    view.setTag(FILETRANSFER_VIEW_TAG_KEY, iconView);//aliwx_chatting_room_qrcode文件mark key
                }
                //icon显示
                holder.fileTitle.setText(message.getNodeName());
                holder.fileSize.setText(FileTransferUtils.bytes2KOrM(message.getNodeSize(),1,1,1));

                // The suffix stays empty when the name is empty or has no dot, which sends
                // setItemLogo to the fallback badge.
                String nameSuffix = "";
                String fileName=message.getNodeName();
                if(!TextUtils.isEmpty(fileName)){
                    if(fileName.contains(".")){
                        String splitSubStr = ".";
                        // split takes a regular expression, so the dot is quoted; an unquoted "."
                        // would match every character and yield an empty array. Example:
                        // "report.v2.PDF" gives [report, v2, PDF] and the suffix PDF, which
                        // matches pdf ignoring case.
                        String PostSymbol = Pattern.quote(splitSubStr);
                        String[] nums = fileName.split(PostSymbol);
                        // split drops trailing empty strings: "notes." gives [notes], so the
                        // suffix is the whole name "notes"; a name of just "." gives an empty
                        // array, which this guard skips, leaving the suffix empty.
                        if(nums.length > 0){
                            nameSuffix = nums[nums.length - 1];
                        }
                    }
                }

                setItemLogo(holder, nameSuffix);
        }
        return iconView;
    }
    /**
     * @description: 设置文件icon图标
     */
    private void setItemLogo(ViewHolder viewHolder,String itemExtension) {
        // Checks run top to bottom and the first case-insensitive match wins; itemExtension is
        // never null here because getCustomView starts it as an empty string.
        if (itemExtension.equalsIgnoreCase(EXTENSION_NAME.pdf)) {
            viewHolder.fileThumb.setBackgroundResource(EXTENSION_LOGO_BG.pdf);
            viewHolder.fileThumb.setText(EXTENSION_LOGO_TEXT.pdf);
        } else if (itemExtension.equalsIgnoreCase(EXTENSION_NAME.ai)) {
            viewHolder.fileThumb.setBackgroundResource(EXTENSION_LOGO_BG.ai);
            viewHolder.fileThumb.setText(EXTENSION_LOGO_TEXT.ai);
        } else if (itemExtension.equalsIgnoreCase(EXTENSION_NAME.pages)) {
            viewHolder.fileThumb.setBackgroundResource(EXTENSION_LOGO_BG.pages);
            viewHolder.fileThumb.setText(EXTENSION_LOGO_TEXT.pages);
        } else if (itemExtension.equalsIgnoreCase(EXTENSION_NAME.sketch)) {
            viewHolder.fileThumb.setBackgroundResource(EXTENSION_LOGO_BG.sketch);
            viewHolder.fileThumb.setText(EXTENSION_LOGO_TEXT.sketch);
        } else if (itemExtension.equalsIgnoreCase(EXTENSION_NAME.pptx)||itemExtension.equalsIgnoreCase(EXTENSION_NAME.ppt)) {
            viewHolder.fileThumb.setBackgroundResource(EXTENSION_LOGO_BG.pptx);
            viewHolder.fileThumb.setText(EXTENSION_LOGO_TEXT.pptx);
        } else if (itemExtension.equalsIgnoreCase(EXTENSION_NAME.psd)) {
            viewHolder.fileThumb.setBackgroundResource(EXTENSION_LOGO_BG.psd);
            viewHolder.fileThumb.setText(EXTENSION_LOGO_TEXT.psd);
        } else if (itemExtension.equalsIgnoreCase(EXTENSION_NAME.key)) {
            viewHolder.fileThumb.setBackgroundResource(EXTENSION_LOGO_BG.key);
            viewHolder.fileThumb.setText(EXTENSION_LOGO_TEXT.key);
        } else if (itemExtension.equalsIgnoreCase(EXTENSION_NAME.doc)||itemExtension.equalsIgnoreCase(EXTENSION_NAME.docx)) {
            viewHolder.fileThumb.setBackgroundResource(EXTENSION_LOGO_BG.doc);
            viewHolder.fileThumb.setText(EXTENSION_LOGO_TEXT.doc);
        } else if (itemExtension.equalsIgnoreCase(EXTENSION_NAME.numbers)) {
            viewHolder.fileThumb.setBackgroundResource(EXTENSION_LOGO_BG.numbers);
            viewHolder.fileThumb.setText(EXTENSION_LOGO_TEXT.numbers);
        } else if (itemExtension.equalsIgnoreCase(EXTENSION_NAME.xlsx)||itemExtension.equalsIgnoreCase(EXTENSION_NAME.xls)) {
            viewHolder.fileThumb.setBackgroundResource(EXTENSION_LOGO_BG.xlsx);
            viewHolder.fileThumb.setText(EXTENSION_LOGO_TEXT.xlsx);
        } else if (itemExtension.equalsIgnoreCase(EXTENSION_NAME.txt)) {
            viewHolder.fileThumb.setBackgroundResource(EXTENSION_LOGO_BG.txt);
            viewHolder.fileThumb.setText(EXTENSION_LOGO_TEXT.txt);
        } else if (itemExtension.equalsIgnoreCase(EXTENSION_NAME.zip)) {
            viewHolder.fileThumb.setBackgroundResource(EXTENSION_LOGO_BG.zip);
            viewHolder.fileThumb.setText(EXTENSION_LOGO_TEXT.zip);
        } else {
            viewHolder.fileThumb.setBackgroundResource(EXTENSION_LOGO_BG.otf);
            viewHolder.fileThumb.setText(EXTENSION_LOGO_TEXT.otf);
        }
    }
}
