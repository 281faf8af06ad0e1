/*
 * Bottom dialog that shows up to 20 of the newest images as tappable thumbnails in a horizontal
 * strip, with a send button showing the selection count. init must run before the dialog is shown,
 * because send broadcasts its action, conversation id and account. LoadPhotosTask queries and
 * decodes the thumbnails on a background thread, and adds them only if the fragment is still
 * attached. Tapping a thumbnail toggles its path in mSelected. Send broadcasts the paths locally,
 * clears the selection and dismisses the dialog.
 */
package com.alibaba.mobileim.kit.chat.widget.qucikpick;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.util.ArrayList;

/**
 * 从最近的照片里快速选图：选中的路径以action本地广播出去，由同一会话的输入栏发送
 */
public class PhotoQuickPickDialogFragment extends DialogFragment {

    /**
     * The cap counts only thumbnails that decoded; rows that fail to decode are skipped without
     * counting.
     */
    private static final int MAX_PHOTOS = 20;
    /**
     * The thumbnail size in dp; its pixel value is both the view size and the target for the
     * decode sample size.
     */
    private static final int THUMB_DP = 96;

    private UserContext mUserContext;
    private boolean mIsMyComputerConv;
    private String mPageName;
    private String mAction;
    private String mConversationId;
    /**
     * Selected paths in tap order. It is cleared by init and after each send.
     */
    private final ArrayList<String> mSelected = new ArrayList<String>();
    /**
     * Created in onCreateDialog; updateSendText depends on it, so it may only be called after the
     * dialog exists.
     */
    private Button mSendButton;

    /**
     * Clearing the selection here drops any picks left over from an earlier time the dialog was
     * shown.
     */
    public void init(UserContext userContext, boolean isMyComputerConv, String pageName, String action, String conversationId) {
        mUserContext = userContext;
        mIsMyComputerConv = isMyComputerConv;
        mPageName = pageName;
        mAction = action;
        mConversationId = conversationId;
        mSelected.clear();
    }

    public void showDialogFragment(FragmentManager manager, String tag) {
        // The isAdded check keeps a second show call from adding the same fragment again.
        if (!isAdded()) {
            show(manager, tag);
        }
    }

    public void hideDialogFragment() {
        if (isAdded()) {
            // Allowing state loss keeps dismissal from throwing when it happens after the activity
            // has saved its state.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final float density = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        HorizontalScrollView scroll = new HorizontalScrollView(getActivity());
        final LinearLayout photos = new LinearLayout(getActivity());
        scroll.addView(photos);
        root.addView(scroll);
        mSendButton = new Button(getActivity());
        // The button starts disabled; only a non-empty selection enables it.
        mSendButton.setEnabled(false);
        updateSendText();
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        root.addView(mSendButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        // The pixel size is THUMB_DP × density. Example: at density 2.0 it is 192. A fresh query
        // runs each time the dialog is created.
        new LoadPhotosTask(photos, (int) (THUMB_DP * density)).execute();
        return dialog;
    }

    private void updateSendText() {
        // Example: three picks make the button read 发送(3) and enable it, while no picks show plain
        // 发送 and disable it.
        mSendButton.setText(mSelected.isEmpty() ? "发送" : "发送(" + mSelected.size() + ")");
        mSendButton.setEnabled(!mSelected.isEmpty());
    }

    private void send() {
        UTWrapper.controlClick(mPageName, "QuickPick_Send");
        Intent intent = new Intent(mAction);
        intent.putExtra("conversationId", mConversationId);
        // A copy goes into the intent because mSelected is cleared right after the broadcast.
        intent.putStringArrayListExtra("result_list", new ArrayList<String>(mSelected));
        intent.putExtra("need_compress", true);
        intent.putExtra("extraMyComputer", mIsMyComputerConv);
        intent.putExtra("user_context", mUserContext);
        // A local broadcast is delivered only to receivers registered in this app's process.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        mSelected.clear();
        hideDialogFragment();
    }

    /**
     * 读出最近的照片并解码缩略图
     */
    private class LoadPhotosTask extends AsyncTask<Void, Void, ArrayList<Object[]>> {

        private final LinearLayout mContainer;
        private final int mSize;

        LoadPhotosTask(LinearLayout container, int size) {
            mContainer = container;
            mSize = size;
        }

        @Override
        protected ArrayList<Object[]> doInBackground(Void... params) {
            // Each entry is {path, thumbnail bitmap}, read back by index in onPostExecute.
            ArrayList<Object[]> result = new ArrayList<Object[]>();
            Cursor cursor = null;
            try {
                // The query is sorted by DATE_ADDED descending, so the newest images come first.
                cursor = mContainer.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA}, null, null,
                        MediaStore.Images.Media.DATE_ADDED + " DESC");
                // The loop stops when the cursor runs out or 20 thumbnails have decoded.
                while (cursor != null && cursor.moveToNext() && result.size() < MAX_PHOTOS) {
                    String path = cursor.getString(0);
                    Bitmap thumb = decodeThumb(path);
                    if (thumb != null) {
                        result.add(new Object[]{path, thumb});
                    }
                }
            } catch (RuntimeException e) {
                // 无读取权限时不显示照片
            } finally {
                // The cursor is closed in finally, so it is released on the exception path too.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return result;
        }

        /**
         * Decodes in two passes. The first pass reads only the dimensions, and a file that cannot
         * be decoded reports zero size and is skipped. The sample size is the shorter side divided
         * by the thumbnail size, and at least 1. Example: 3000×4000 with 192 px gives 15, which
         * BitmapFactory rounds down to a power of two, 8, producing 375×500.
         */
        private Bitmap decodeThumb(String path) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / mSize);
            return BitmapFactory.decodeFile(path, options);
        }

        @Override
        protected void onPostExecute(ArrayList<Object[]> photos) {
            // The dialog may be dismissed before the task finishes; the results are then dropped
            // instead of being added to a detached view.
            if (!isAdded()) {
                return;
            }
            for (Object[] photo : photos) {
                final String path = (String) photo[0];
                final ImageView image = new ImageView(getActivity());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setImageBitmap((Bitmap) photo[1]);
                // The 4 px padding leaves a border where the background color shows as the
                // selection highlight.
                image.setPadding(4, 4, 4, 4);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // remove returns true only when the path was already selected, so this one
                        // call both tests and deselects.
                        if (mSelected.remove(path)) {
                            image.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            mSelected.add(path);
                            image.setBackgroundColor(0xFF3089DC);
                        }
                        updateSendText();
                    }
                });
                mContainer.addView(image, new LinearLayout.LayoutParams(mSize, mSize));
            }
        }
    }
}
