/*
 * Shows one file's name, size, web preview and button panels, and hands everything else to the
 * presenter. The presenter must be set before onCreateView so the header can be filled. The click
 * listener may arrive before or after the view exists, because it is applied in both places. Each
 * resume calls start and then getFileTransferDetail, and each pause calls stop. The presenter
 * drives the screen back through updateBtnVisibilityStatus, which shows exactly one of four panels
 * for the status codes 2 to 6 and the progress for states 4 and 5.
 */
package com.alibaba.mobileim.filetransfer.filetransferdetail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.mobileim.channel.itf.mimsc.FileTransferMsg;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.filetransfer.R;

/**
 * The file detail screen: the file's name and size, its preview, and the buttons that download,
 * pause, resume, cancel, open and forward it.
 */
public class FileTransferDetailFragment extends Fragment implements FileTransferDetailContract.View {

    private FileTransferDetailContract.Presenter mPresenter;
    /**
     * Kept so that a listener set before the view exists can still be attached once the buttons
     * are looked up.
     */
    private View.OnClickListener mBtnOnClickListener;

    private WebView mPreview;
    private TextView mTip;
    private View mDownloadLayout;
    private View mDownloadingLayout;
    private View mPausedLayout;
    private View mDownloadedLayout;
    private ProgressBar mProgressBar;
    private TextView mProgressText;
    /**
     * All eight action buttons share the one listener.
     */
    private View[] mButtons;

    public static FileTransferDetailFragment newInstance() {
        return new FileTransferDetailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.aliwx_filetransferdetail_fragment, container, false);
        mPreview = (WebView) root.findViewById(R.id.aliwx_ft_preview);
        mTip = (TextView) root.findViewById(R.id.aliwx_ft_tip);
        mDownloadLayout = root.findViewById(R.id.aliwx_ft_download_layout);
        mDownloadingLayout = root.findViewById(R.id.aliwx_ft_downloading_layout);
        mPausedLayout = root.findViewById(R.id.aliwx_ft_paused_layout);
        mDownloadedLayout = root.findViewById(R.id.aliwx_ft_downloaded_layout);
        mProgressBar = (ProgressBar) root.findViewById(R.id.aliwx_ft_progress);
        mProgressText = (TextView) root.findViewById(R.id.aliwx_ft_progress_text);
        mButtons = new View[]{root.findViewById(R.id.aliwx_download_rela), root.findViewById(R.id.aliwx_forward),
                root.findViewById(R.id.aliwx_forward2), root.findViewById(R.id.aliwx_cancel),
                root.findViewById(R.id.aliwx_cancel2), root.findViewById(R.id.aliwx_pause),
                root.findViewById(R.id.aliwx_resume), root.findViewById(R.id.aliwx_open_file)};
        // Without a presenter or message, the name and size views keep their layout defaults.
        FileTransferMsg msg = mPresenter != null ? mPresenter.getFileTransferMsg() : null;
        if (msg != null) {
            ((TextView) root.findViewById(R.id.aliwx_ft_name)).setText(msg.getNodeName());
            ((TextView) root.findViewById(R.id.aliwx_ft_size)).setText(Formatter.formatFileSize(inflater.getContext(), msg.getNodeSize()));
        }
        // Attaches a listener that setBtnOnClickListener may have stored before the view existed.
        applyBtnOnClickListener();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            // start runs before getFileTransferDetail, so the details are requested again on every
            // resume, not only the first one.
            mPresenter.start();
            mPresenter.getFileTransferDetail();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPresenter != null) {
            mPresenter.stop();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPresenter != null) {
            mPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setPresenter(FileTransferDetailContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showNoNetWork() {
        showTip(R.string.aliwx_net_null);
    }

    @Override
    public void showNotOnLine() {
        showTip(R.string.offline);
    }

    @Override
    public void loadPreview(String url) {
        // An empty URL is ignored, so any tip already showing stays on screen.
        if (mPreview != null && !TextUtils.isEmpty(url)) {
            mTip.setVisibility(View.GONE);
            mPreview.setVisibility(View.VISIBLE);
            mPreview.loadUrl(url);
        }
    }

    @Override
    public void setBtnOnClickListener(View.OnClickListener listener) {
        mBtnOnClickListener = listener;
        applyBtnOnClickListener();
    }

    @Override
    public void updateBtnVisibilityStatus(int status, long current, long total) {
        // Called before onCreateView, when no panel exists yet, this returns without doing
        // anything.
        if (mDownloadLayout == null) {
            return;
        }
        // Status 2 (not downloaded) and 6 (failed) both show the download panel, 4 shows the
        // downloading panel, 5 the paused one and 3 the downloaded one. Any other value hides all
        // four.
        mDownloadLayout.setVisibility(status == 2 || status == 6 ? View.VISIBLE : View.GONE);
        mDownloadingLayout.setVisibility(status == 4 ? View.VISIBLE : View.GONE);
        mPausedLayout.setVisibility(status == 5 ? View.VISIBLE : View.GONE);
        mDownloadedLayout.setVisibility(status == 3 ? View.VISIBLE : View.GONE);
        // A total of 0 skips this step, which avoids dividing by zero. For example, current 1536
        // and total 3072 set the bar to 1536*100/3072 = 50 and show both sizes as "current/total".
        if ((status == 4 || status == 5) && current >= 0 && total > 0) {
            mProgressBar.setProgress((int) (current * 100 / total));
            mProgressText.setText(Formatter.formatFileSize(getActivity(), current) + "/"
                    + Formatter.formatFileSize(getActivity(), total));
        }
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public UserContext getUserContext() {
        // Reads the UserContext that the host activity's intent carries under "user_context".
        // Returns null when the fragment is not attached.
        return getActivity() == null ? null : (UserContext) getActivity().getIntent().getParcelableExtra("user_context");
    }

    private void showTip(int resId) {
        // Tips shown before the view is created are dropped.
        if (mTip != null) {
            mTip.setText(resId);
            mTip.setVisibility(View.VISIBLE);
        }
    }

    private void applyBtnOnClickListener() {
        // Does nothing until both the buttons and a listener exist, so only the later of the two
        // calls takes effect.
        if (mButtons != null && mBtnOnClickListener != null) {
            for (View button : mButtons) {
                button.setOnClickListener(mBtnOnClickListener);
            }
        }
    }
}
