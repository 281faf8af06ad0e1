/*
 * Lets the user write a question of 5 to 65 characters, attach up to four photos and publish it,
 * optionally anonymously. As the user types, the text is sent to the presenter as a throttled
 * search, and matching questions are shown in a paged RecyclerView that loads more when scrolled
 * to the end. On publish, each selected photo is uploaded one after another from a queue, with
 * files over 1 MB downscaled first. Once every upload finishes, the comma-joined upload results
 * are passed with the text to the presenter's askQuestion. The presenter calls back through the
 * View methods to refresh the search list, report a failure or open the created question.
 */
package com.alibaba.mobileim.questions.questionask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.fundamental.widget.WxCustomNetworkImageView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.upload.FileUploadManager;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.questions.QuestionTransGate;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.CardContent;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.Question;
import com.alibaba.mobileim.ui.common.BaseFragment;
import com.alibaba.mobileim.ui.multi.common.PhotoChooseHelper;
import com.alibaba.mobileim.ui.multi.lightservice.MultiPickGalleryActivity;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.MediaTools;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.StringUtils;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.mobileim.xblink.util.ImageTool;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.thread.priority.WxDefaultExecutor;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.upload.FileUploadListener;
import mtopsdk.mtop.upload.domain.UploadFileInfo;

public class QuestionAskFragment extends BaseFragment implements View.OnClickListener, QuestionAskContract.View {
    private static final String MAX_PHOTO_CHOOSE_TOAST = "最多选择4个图片";
    /**
     * Caps both the preview slots and the photo count: the picker is asked for at most the
     * remaining number, and both photo buttons refuse once the list holds this many.
     */
    private static final int MAX_PHOTO_NUM = 4;
    private IWangXinAccount mAccount;
    /**
     * Anonymous-question toggle, flipped by the annoy text view and passed as the last argument to
     * askQuestion.
     */
    private boolean mIsChecked = false;
    private TextView mLeftNumTv;
    private EditText mQuestionContentEt;
    private WxCustomNetworkImageView mQuestionImageIv1;
    private WxCustomNetworkImageView mQuestionImageIv2;
    private WxCustomNetworkImageView mQuestionImageIv3;
    private WxCustomNetworkImageView mQuestionImageIv4;
    private View mQuestionImageLayout1;
    private View mQuestionImageLayout2;
    private View mQuestionImageLayout3;
    private View mQuestionImageLayout4;
    private View mQuestionImageLinearlayout;
    private TextView mQuestionAnnoyTv;
    private CustomImageLoader mImageLoader;
    /**
     * Photos in selection order; index 0 to 3 map to preview slots 1 to 4. Removing one shifts the
     * rest left on the next preview refresh.
     */
    private List<PhotoItem> mCurrentSelectedPicList = new ArrayList();
    /**
     * Written on a pool thread before the camera starts, then read on the main thread to launch
     * the camera and again in onActivityResult to find the shot.
     */
    private File mImageTempFile;
    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them.
     */
    public static final int CAMERA_WITH_DATA = 1;
    public static final int MULIT_PIC_CHOOSE_WITH_DATA = 2;
    public static final int IMAGE_CAMERA_WITH_DATA = 3;
    private Handler mHandler = new Handler();
    private TextView mTitleButton;
    /**
     * Set when the user closes the upload dialog or the 60-second timeout fires; upload callbacks
     * check it before queueing the next file or reporting success.
     */
    private boolean isCancelUploadProcess = false;
    // 要上传的文件列表
    private ArrayList<UploadFileInfo> uploadInfos;
    // 上传后的文件url
    private ArrayList<String> urls;
    /**
     * Built lazily by showUploadProgressDialog, so progressTip and closeUploadProgress stay null
     * until the first upload.
     */
    private Dialog uploadDialog;
    private TextView progressTip;
    private View closeUploadProgress;
    /**
     * Backing list the adapter was created with; updateSearchList refills this same instance
     * instead of replacing it, so the adapter keeps seeing it.
     */
    private List<Question> mList = new ArrayList<>();
    private QuestionAskAdapter mQuestionAskAdapter;
    /**
     * Search result page last requested; reset to 1 by each new search and increased by the scroll
     * listener.
     */
    private int mPage = 1;
    /**
     * Time of the last search that actually ran, used by the text watcher to decide between
     * searching now and deferring.
     */
    private long mLastSearchTime;
    private RequestQueue mRequestQueue;
    /**
     * Runs a fresh search for the current text from page 1, dropping any footer first; blank text
     * is ignored. It runs either directly from the watcher or later from mHandler.
     */
    private final Runnable mSearchRunnable = new Runnable() {
        @Override
        public void run() {
            String searchKey = mQuestionContentEt.getText().toString();
            if (TextUtils.isEmpty(searchKey) || StringUtils.isBlank(searchKey)) {
                return;
            }
            mLastSearchTime = System.currentTimeMillis();
            mPresenter.removeFooter();
            mPage = 1;
            mPresenter.searchQuestion(mPage, searchKey);
        }
    };
    private QuestionAskContract.Presenter mPresenter;

    public static QuestionAskFragment newInstance() {
        return new QuestionAskFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createPage("Page_ATS_ASK");
        // This queue feeds the image loader for the preview thumbnails and is stopped in
        // onDestroy.
        mRequestQueue = Volley.newRequestQueue(IMChannel.getApplication());
        IMImageCache cache = IMImageCache.findOrCreateCache(IMChannel.getApplication(),
                Constants.imageRootPath);
        mImageLoader = new CustomImageLoader(mRequestQueue, cache);
        // A zero delay hands each loaded thumbnail to its view at once instead of collecting
        // responses into a batch.
        mImageLoader.setBatchedResponseDelay(0);
        mAccount = WangXinApi.getInstance().getAccount();
        // Without an account the activity is closed, and the presenter is never registered with
        // the event bus. A fragment restored with its activity is created before the activity sets
        // the presenter; setPresenter registers it then.
        if (mAccount == null) {
            WxLog.w(QuestionAskFragment.class.getSimpleName(), "WangXinAccount null");
            getActivity().finish();
        } else if (mPresenter != null) {
            mPresenter.registerEventBus();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.question_ask_layout, container, false);
        mLeftNumTv = (TextView) view.findViewById(R.id.left_num_tv);
        mQuestionContentEt = (EditText) view.findViewById(R.id.question_content_et);
        mQuestionContentEt.addTextChangedListener(new TextWatcher() {

            // The content length limit, used both for trimming and for the counter text.
            private static final int mMaxLenth = 65;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                WxLog.d("test", "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Deleting one character changes the Editable, which fires afterTextChanged again,
                // so text pasted past the limit is trimmed one character per pass until it is 65
                // long; the toast shows on each pass.
                if (s != null && (s.length() > mMaxLenth)) {
                    Toast.makeText(getActivity(), "字数不要超过65个字哦，简单明了的问题更容易被回复", Toast.LENGTH_SHORT).show();
                    s.delete(mMaxLenth, mMaxLenth + 1);
                }

                // Publish is enabled only from 5 characters, the same bound publishQuestion checks
                // before doing anything.
                if (s == null || s.length() <= 4) {
                    mTitleButton.setEnabled(false);
                    mTitleButton.setTextColor(getResources().getColor(R.color.question_grey_text_color));
                } else {
                    mTitleButton.setTextColor(getResources().getColor(R.color.dark_blue));
                    mTitleButton.setEnabled(true);
                }

                // Shows used against allowed, for example "12/65" after twelve characters.
                mLeftNumTv.setText(s.length() + "/" + mMaxLenth);
                String tString = s.toString();
                // Clearing the text or typing only whitespace starts no search and leaves the
                // current results on screen.
                if (TextUtils.isEmpty(tString) || StringUtils.isBlank(tString)) {
                    return;
                }
                // Searches are throttled. An edit within 1000 ms of the last search that actually
                // ran does not start a search at once; the latest text is searched after a delay.
                mHandler.removeCallbacks(mSearchRunnable);
                if ((System.currentTimeMillis() - mLastSearchTime) > 1000) {
                    mSearchRunnable.run();
                } else {
                    // Example: the last search ran at t=0 and an edit comes at t=400 ms, so the
                    // search is posted for t=1400; any further edit removes that post and
                    // schedules a new one, so only the latest text is searched.
                    mHandler.postDelayed(mSearchRunnable, 1000);
                }

            }
        });
        mQuestionImageLinearlayout = view.findViewById(R.id.question_image_linearlayout);
        mQuestionAnnoyTv = (TextView) view.findViewById(R.id.question_annoy_tv);
        mQuestionAnnoyTv.setOnClickListener(this);
        mQuestionImageIv1 = (WxCustomNetworkImageView) view.findViewById(R.id.question_image_iv1);
        mQuestionImageIv2 = (WxCustomNetworkImageView) view.findViewById(R.id.question_image_iv2);
        mQuestionImageIv3 = (WxCustomNetworkImageView) view.findViewById(R.id.question_image_iv3);
        mQuestionImageIv4 = (WxCustomNetworkImageView) view.findViewById(R.id.question_image_iv4);
        mQuestionImageLayout1 = view.findViewById(R.id.question_image_layout1);
        mQuestionImageLayout1.setOnClickListener(this);
        mQuestionImageLayout2 = view.findViewById(R.id.question_image_layout2);
        mQuestionImageLayout2.setOnClickListener(this);
        mQuestionImageLayout3 = view.findViewById(R.id.question_image_layout3);
        mQuestionImageLayout3.setOnClickListener(this);
        mQuestionImageLayout4 = view.findViewById(R.id.question_image_layout4);
        mQuestionImageLayout4.setOnClickListener(this);
        view.findViewById(R.id.quetion_pick_photo_iv).setOnClickListener(this);
        view.findViewById(R.id.quetion_take_photo_iv).setOnClickListener(this);
        TextView mTitle = (TextView) view.findViewById(R.id.title_text);
        mTitle.setText(R.string.ask_question);
        view.findViewById(R.id.title_back).setOnClickListener(this);
        mTitleButton = (TextView) view.findViewById(R.id.title_button);
        mTitleButton.setText(R.string.publish);
        mTitleButton.setOnClickListener(this);
        mTitleButton.setVisibility(View.VISIBLE);
        mTitleButton.setEnabled(false);
        mTitleButton.setTextColor(getResources().getColor(R.color.question_grey_text_color));
        mTitleButton.setTextSize(16f);
        RecyclerView searchListView = (RecyclerView) view.findViewById(R.id.search_list_rv);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        searchListView.setLayoutManager(linearLayoutManager);

        searchListView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            boolean isSlidingToLast = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loads more only when scrolling has stopped, the last item is fully visible and
                // the last scroll moved down, so a small upward drag at the bottom does not fire
                // it.
                int lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                int totalItemCount = linearLayoutManager.getItemCount();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                    WxLog.d("test", "load more: " + lastVisibleItem);
                    String searchKey = mQuestionContentEt.getText().toString();
                    if (!TextUtils.isEmpty(searchKey)) {
                        // The page is advanced before asking the presenter, so hasMoreQuestions is
                        // checked against the page that would be requested next.
                        mPage++;
                        if (mPresenter.hasMoreQuestions(mPage)) {
                            mPresenter.searchQuestion(mPage, searchKey);
                        } else {
                            // With no further page, a footer is added only for results spanning
                            // more than one page; addFooter's result gates the refresh so the list
                            // is redrawn only when it reports true.
                            if (mPresenter.getTotalPage() > 1 && mPresenter.addFooter()) {
                                updateSearchList();
                            }
                        }
                    }

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //dy>0 表示向下滑动
                if (dy > 0) {
                    // Records the direction of the latest scroll step for the idle check in
                    // onScrollStateChanged.
                    isSlidingToLast = true;
                } else {
                    isSlidingToLast = false;
                }

            }
        });

        mQuestionAskAdapter = new QuestionAskAdapter(getActivity(), mList);
        searchListView.setAdapter(mQuestionAskAdapter);
        mQuestionAskAdapter.setOnItemClickLitener(new QuestionAskAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads from the presenter's list rather than mList, and ignores positions past
                // its end, such as a footer row.
                List<Question>  questionList = mPresenter.getSearchQuestionList();
                    if (null == questionList || position >= questionList.size()) {
                        return;
                    }
                    CardContent cardContent = questionList.get(position).getCardContent();
                    QuestionTransGate.gotoQuestionDetailActivity(getActivity(), cardContent.getId(), cardContent.getCreaterId(), cardContent.getCreaterNick(),
                            cardContent.getCreaterAvator(), cardContent.getAnon(), cardContent.getContent(),
                            cardContent.getIsFavor(), cardContent.getFavorNu(),
                            cardContent.getAnswerNu(), cardContent.getPicList(),
                            cardContent.getUrlShareQuestionToWeChatOnly(), cardContent.getUrlShareQuestionToPlatformOtherThanWeChat());
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        return view;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when the discard dialog is shown; with empty text the activity is
        // finished and false is returned.
        return handleBack();
    }

    @Override
    public void onShow() {

    }

    @Override
    public void clearGestureLayout() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                handleBack();
                break;
            case R.id.title_button:
                // mIsClicked blocks repeated publishes while one is in progress. It is cleared
                // when the content is too short, when an upload fails or is closed, and in showFailToast.
                if (!mIsClicked) {
                    mIsClicked = true;
                    publishQuestion();
                }
                break;
            case R.id.question_image_layout1:
                // Tapping a thumbnail removes that photo; the size check skips taps on a slot
                // whose photo is already gone.
                if (mCurrentSelectedPicList.size() > 0) {
                    mCurrentSelectedPicList.remove(0);
                    updateImagePreview();
                }
                break;
            case R.id.question_image_layout2:
                if (mCurrentSelectedPicList.size() > 1) {
                    mCurrentSelectedPicList.remove(1);
                    updateImagePreview();
                }
                break;
            case R.id.question_image_layout3:
                if (mCurrentSelectedPicList.size() > 2) {
                    mCurrentSelectedPicList.remove(2);
                    updateImagePreview();
                }
                break;
            case R.id.question_image_layout4:
                if (mCurrentSelectedPicList.size() > 3) {
                    mCurrentSelectedPicList.remove(3);
                    updateImagePreview();
                }
                break;
            case R.id.question_annoy_tv:
                // Each tap flips the anonymous flag and its check icon; the toast and the click
                // statistic fire only when turning it on.
                if (mIsChecked) {
                    mIsChecked = false;
                    mQuestionAnnoyTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.question_uncheck, 0, 0, 0);
                } else {
                    mIsChecked = true;
                    Toast t = Toast.makeText(getActivity(), "将使用匿名提问", Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                    TBS.Adv.ctrlClicked("Page_ATS_ASK", CT.Button, "匿名点击");
                    mQuestionAnnoyTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.question_checked, 0, 0, 0);
                }
                break;
            case R.id.quetion_pick_photo_iv:
                // Refuses once four photos are chosen, before opening the multi-picker.
                if (mCurrentSelectedPicList.size() >= MAX_PHOTO_NUM) {
                    NotificationUtils.showToast(MAX_PHOTO_CHOOSE_TOAST, getActivity());
                    break;
                }
                Intent intent = new Intent(getActivity(), MultiPickGalleryActivity.class);
                intent.putExtra("titleRightText", "完成");
                // Limits the picker to the free slots: with one photo chosen it may return at most
                // three.
                intent.putExtra("maxCount", MAX_PHOTO_NUM - mCurrentSelectedPicList.size());
                String mostToastText = String.format(getResources().getString(R.string.question_most_choose_photo_toast),
                        MAX_PHOTO_NUM);
                intent.putExtra("max_toast", mostToastText);
                intent.putExtra("need_choose_original_pic", false);
                startActivityForResult(intent, MULIT_PIC_CHOOSE_WITH_DATA);
                TBS.Adv.ctrlClicked("Page_ATS_ASK", CT.Button, "拍照点击");
                break;
            case R.id.quetion_take_photo_iv:
                if (mCurrentSelectedPicList.size() >= MAX_PHOTO_NUM) {
                    NotificationUtils.showToast(MAX_PHOTO_CHOOSE_TOAST, getActivity());
                    break;
                }
                // A negative result skips this check; otherwise a result below 2 blocks the camera
                // with a toast.
                long availableSize = Util.getSDFreeSize();
                if (availableSize >= 0 && availableSize < 2) {
                    NotificationUtils.showToast(R.string.no_enough_sdcard_size, getActivity());
                    break;
                } else {
                    TBS.Adv.ctrlClicked("Page_ATS_ASK", CT.Button, "图库点击");
                    // The image file is created on a pool thread and the camera is started back on
                    // the main thread through mHandler, because it needs the fragment.
                    WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                        @Override
                        public void run() {
                            mImageTempFile = FileTools.createImageFile(Constants.imageRootPath);
                            // 将拍下来的照片存放在指定的存储区域
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (mImageTempFile != null) {
                                        MediaTools.startCameraFromFragment(QuestionAskFragment.this, mImageTempFile, CAMERA_WITH_DATA);
                                    } else {
                                        Toast.makeText(getActivity(), R.string.insert_sdcard, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
                }
                break;
        }
    }

    /**
     * Any non-empty text, even whitespace, counts as an edit and asks for confirmation before
     * leaving.
     */
    private boolean handleBack() {
        boolean isEdit = false;
        if (!TextUtils.isEmpty(mQuestionContentEt.getText().toString())) {
            showConfirmDialog();
            isEdit = true;
        } else {
            getActivity().finish();
        }
        return isEdit;
    }

    /**
     * Confirming finishes the activity and discards the draft; the negative button or a cancel
     * just closes the dialog.
     */
    private void showConfirmDialog() {
        AlertDialog.Builder builder = new WxAlertDialog.Builder(getActivity());
        builder.setTitle("真的要放弃提问吗").setCancelable(true)
                .setPositiveButton("狠下心了", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        getActivity().finish();
                    }
                })
                .setNegativeButton("犹豫下", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful camera shot is passed to the photo preview activity, which is expected to
        // return the compressed and original paths under IMAGE_CAMERA_WITH_DATA.
        if (requestCode == CAMERA_WITH_DATA && resultCode == Activity.RESULT_OK) {
            if (mImageTempFile == null) {
                return;
            }
            Intent intent = new Intent("action_show_photo");
            intent.putExtra("data", mImageTempFile.getAbsolutePath());
            intent.putExtra("add_extends_filetype", true);
            startActivityForResult(intent, IMAGE_CAMERA_WITH_DATA);
        } else if (requestCode == IMAGE_CAMERA_WITH_DATA) {
            if (data == null) {
                return;
            }
            String compFilePath = data.getStringExtra("image_comp");
            String originFilePath = data.getStringExtra("image_ori");
            PhotoItem item = new PhotoItem();
            item.compPicUrl = compFilePath;
            item.originPicUrl = originFilePath;
            mCurrentSelectedPicList.add(item);
            updateImagePreview();
        } else if (requestCode == MULIT_PIC_CHOOSE_WITH_DATA) {
            if (data == null) {
                return;
            }
            // Each picked original gets a preview path from the first source that works: the
            // helper's thumbnail if it exists and is non-empty, then an MD5-named downscaled copy
            // in the image root, then the original itself.
            ArrayList<String> fileList = data.getStringArrayListExtra("result_list");
            if (fileList != null) {
                List<PhotoItem> list = new ArrayList();
                for (String originFilePath : fileList) {
                    PhotoItem item = new PhotoItem();
                    // A thumbnail path pointing at a missing or zero-length file is discarded so
                    // the next fallback is tried.
                    String compFileName = PhotoChooseHelper.getHelper().getThumbnailPic(originFilePath);
                    if (compFileName != null) {
                        File compFile = new File(compFileName);
                        if (!compFile.exists() || compFile.length() <= 0) {
                            compFileName = null;
                        }
                    }
                    // The copy is named from the original path, so picking the same file again
                    // reuses the existing copy instead of decoding it again.
                    if (compFileName == null) {
                        String name = WXUtil.getMD5FileName(originFilePath);
                        File compFile = new File(Constants.imageRootPath, name);
                        if (!compFile.exists()) {
                            Bitmap bitmap = ImageTool.readZoomImage(originFilePath, 400);
                            FileTools.writeBitmap(Constants.imageRootPath, name, bitmap);
                        }
                        if (compFile.exists()) {
                            compFileName = compFile.getAbsolutePath();
                        }
                    }

                    // Last fallback so every item has a preview path.
                    if (compFileName == null) {
                        compFileName = originFilePath;
                    }
                    item.compPicUrl = compFileName;
                    item.originPicUrl = originFilePath;
                    list.add(item);
                }
                mCurrentSelectedPicList.addAll(list);
                updateImagePreview();
            }
        }
    }

    /**
     * Hides all four slots, then shows and loads one per chosen photo in order, so after a removal
     * the remaining photos fill the slots from the left; with no photos the whole strip is hidden.
     */
    private void updateImagePreview() {
        if (mCurrentSelectedPicList != null && mCurrentSelectedPicList.size() > 0) {
            mQuestionImageLinearlayout.setVisibility(View.VISIBLE);
            int num = mCurrentSelectedPicList.size();

            mQuestionImageLayout1.setVisibility(View.GONE);
            mQuestionImageLayout2.setVisibility(View.GONE);
            mQuestionImageLayout3.setVisibility(View.GONE);
            mQuestionImageLayout4.setVisibility(View.GONE);
            for (int i = 0; i < num; i++) {
                String compPicUrl = mCurrentSelectedPicList.get(i).compPicUrl;
                // Items from the camera path may lack a compressed path; the original is shown
                // then.
                if (compPicUrl == null) {
                    compPicUrl = mCurrentSelectedPicList.get(i).originPicUrl;
                }
                if (i == 0) {
                    mQuestionImageLayout1.setVisibility(View.VISIBLE);
                    mQuestionImageIv1.setImageUrlEnabled(compPicUrl, mImageLoader);
                } else if (i == 1) {
                    mQuestionImageLayout2.setVisibility(View.VISIBLE);
                    mQuestionImageIv2.setImageUrlEnabled(compPicUrl, mImageLoader);
                } else if (i == 2) {
                    mQuestionImageLayout3.setVisibility(View.VISIBLE);
                    mQuestionImageIv3.setImageUrlEnabled(compPicUrl, mImageLoader);
                } else if (i == 3) {
                    mQuestionImageLayout4.setVisibility(View.VISIBLE);
                    mQuestionImageIv4.setImageUrlEnabled(compPicUrl, mImageLoader);
                }
            }

        } else {
            mQuestionImageLinearlayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a queue with one UploadFileInfo per photo and uploads only the head; each finish
     * callback removes the head and starts the next, so files go strictly one at a time. After the
     * last one the result URLs are collected into urls, callback.onSuccess runs and the dialog
     * closes; an error reports callback.onError.
     */
    private void uploadPic(final IWxCallback callback) {
        isCancelUploadProcess = false;
        uploadInfos = new ArrayList<>();
        // Each call replaces uploadInfos, and listeners compare against this captured list so
        // callbacks from an earlier, abandoned batch return early instead of changing the new
        // queue.
        final ArrayList<UploadFileInfo> batchInfos = uploadInfos;
        urls = new ArrayList<>();
        for (final PhotoItem item : mCurrentSelectedPicList) {
            if (item == null) {
                continue;
            }
            UploadFileInfo info = new UploadFileInfo();
            info.setFilePath(item.originPicUrl);
            info.setListener(new FileUploadListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onFinish(UploadFileInfo uploadFileInfo, String data) {
                    WxLog.d("test", "onFinish:" + uploadFileInfo + " " + data);
                    // Callbacks belonging to a queue that has since been replaced are dropped.
                    if (batchInfos != uploadInfos) {
                        return;
                    }
                    item.uploadUrl = data;
                    // 上传完成后把该项目从队列里面删除
                    uploadInfos.remove(0);
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Shows the number of the file now uploading: with three photos and
                            // two still queued, 3 - 2 + 1 gives "2/3".
                            progressTip.setText(String.format(getResources().getString(R
                                            .string.upload_pic_progress), mCurrentSelectedPicList
                                            .size() - uploadInfos.size() + 1,
                                    mCurrentSelectedPicList.size()));
                        }
                    });
                    // The next file is compressed if needed and uploaded from this callback's
                    // thread; a cancelled batch stops here without reporting success.
                    if (null != uploadInfos && uploadInfos.size() > 0 && !isCancelUploadProcess) {
                        compressUploadFileIfPossible(uploadInfos.get(0));
                        FileUploadManager.uploadFile(uploadInfos.get(0));
                    } else if (uploadInfos != null && uploadInfos.size() == 0 && !isCancelUploadProcess) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressTip.setText(R.string.upload_question);
                            }
                        });
                        // URLs are read from the photo items in selection order, not in finish
                        // order; items without a result are left out.
                        for (PhotoItem photoItem : mCurrentSelectedPicList) {
                            if (photoItem != null && !TextUtils.isEmpty(photoItem.uploadUrl)) {
                                urls.add(photoItem.uploadUrl);
                            }
                        }
                        callback.onSuccess();
                        hideUploadProgressDialog();
                    }
                }

                @Override
                public void onFinish(String fileId) {
                    WxLog.d("test", "onFinish:" + fileId);
                    if (batchInfos != uploadInfos) {
                        return;
                    }
                    item.uploadUrl = fileId;
                    // 上传完成后把该项目从队列里面删除
                    uploadInfos.remove(0);
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            progressTip.setText(String.format(getResources().getString(R
                                            .string.upload_pic_progress), mCurrentSelectedPicList
                                            .size() - uploadInfos.size() + 1,
                                    mCurrentSelectedPicList.size()));
                        }
                    });
                    if (null != uploadInfos && uploadInfos.size() > 0 && !isCancelUploadProcess) {
                        compressUploadFileIfPossible(uploadInfos.get(0));
                        FileUploadManager.uploadFile(uploadInfos.get(0));
                    } else if (uploadInfos != null && uploadInfos.size() == 0 && !isCancelUploadProcess) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressTip.setText(R.string.upload_question);
                            }
                        });
                        for (PhotoItem photoItem : mCurrentSelectedPicList) {
                            if (photoItem != null && !TextUtils.isEmpty(photoItem.uploadUrl)) {
                                urls.add(photoItem.uploadUrl);
                            }
                        }
                        callback.onSuccess();
                        hideUploadProgressDialog();
                    }
                }

                @Override
                @Deprecated
                public void onError(String arg0, String arg1) {
                    WxLog.d("question", "onError arg0:" + arg0 + "---arg1:" + arg1);
                    // Any error fails the whole batch: the caller is told, the dialog closes and a
                    // toast explains the error code, with the second argument shown for codes not
                    // listed.
                    callback.onError(-1, "");
                    hideUploadProgressDialog();
                    if (TextUtils.equals(arg0, "ANDROID_SYS_FILE_INVALID")) {
                        NotificationUtils.showToast("获取相册失败，请重新添加照片", getActivity());
                    } else if (TextUtils.equals(arg0, "ANDROID_SYS_NETWORK_ERROR")) {
                        NotificationUtils.showToast("你的照片有毒，把网络吓瘫痪了，请再传一次", getActivity());
                    } else {
                        NotificationUtils.showToast(arg1, getActivity());
                    }
                }
            });
            uploadInfos.add(info);
        }
        // Right after the queue is built nothing has finished, so the tip reads 1 of n.
        showUploadProgressDialog();
        progressTip
                .setText(String.format(getResources().getString(R.string.upload_pic_progress),
                        mCurrentSelectedPicList.size() - uploadInfos.size() + 1, mCurrentSelectedPicList.size()));
        if (!isCancelUploadProcess) {
            // The first upload starts off the main thread; later uploads are started from the
            // finish callbacks.
            WxDefaultExecutor.getInstance().executeLocal(new Runnable() {
                @Override
                public void run() {
                    if (null != uploadInfos && uploadInfos.size() > 0) {
                        compressUploadFileIfPossible(uploadInfos.get(0));
                        FileUploadManager.uploadFile(uploadInfos.get(0));
                        // Watchdog: if after 60 seconds the batch is neither cancelled nor
                        // finished and the dialog is still up, it presses the close button, which
                        // cancels the batch and clears mIsClicked, then reports an error.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isCancelUploadProcess && null != uploadDialog && uploadDialog.isShowing()) {
                                    closeUploadProgress.performClick();
                                    NotificationUtils.showToast(getString(R.string.ls_poor_network),
                                            getActivity());
                                    callback.onError(-1, "");
                                }
                            }
                        }, 60000);
                    }
                }
            });
        }
    }

    /**
     * Guard against double publishing; see the comment in onClick for where it is cleared.
     */
    private boolean mIsClicked = false;

    /**
     * Text shorter than 5 characters publishes nothing and re-enables publishing. With photos,
     * askQuestion runs only after every upload succeeds; without photos it runs at once with null
     * for the picture list.
     */
    private void publishQuestion() {
        String content = mQuestionContentEt.getText().toString();
        if (!TextUtils.isEmpty(content) && content.length() >= 5) {
            if (mCurrentSelectedPicList.size() > 0) {
                uploadPic(new IWxCallback() {

                    @Override
                    public void onSuccess(Object... arg0) {
                        WxLog.d("test", "uploadPic success:" + urls.toString());
                        StringBuilder sb = new StringBuilder();
                        // Joins upload results with commas and removes the trailing one: ["a",
                        // "b"] becomes "a,b". With no results an empty string is passed.
                        if (urls != null && urls.size() > 0) {
                            for (String url : urls) {
                                sb.append(url);
                                sb.append(",");
                            }
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        mPresenter.askQuestion(mQuestionContentEt.getText().toString(), sb.toString(), mIsChecked);
                    }

                    @Override
                    public void onError(int arg0, String arg1) {
                        mIsClicked = false;
                    }

                    @Override
                    public void onProgress(int arg0) {
                    }

                });

            } else {
                // The text is read again here rather than reusing content, but both reads happen
                // in the same call.
                mPresenter.askQuestion(mQuestionContentEt.getText().toString(), null, mIsChecked);
            }
        } else {
            mIsClicked = false;
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch, so the close view is the only
     * way out while uploading.
     */
    private void initUploadDialog() {
        uploadDialog = new Dialog(getActivity());
        uploadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        uploadDialog.setCanceledOnTouchOutside(false);
        uploadDialog.setCancelable(false);
        uploadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        uploadDialog.setContentView(R.layout.question_ask_upload_progress);
        progressTip = (TextView) uploadDialog.findViewById(R.id.progress_tip);
        closeUploadProgress = uploadDialog.findViewById(R.id.close);
        closeUploadProgress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideUploadProgressDialog();
                // Cancelling only stops queued files from starting and success from being
                // reported; it does not stop the upload already in flight.
                isCancelUploadProcess = true;
                mIsClicked = false;
            }
        });
    }

    /**
     * 把InputStream中的数据转换为byte[]
     */
    public static byte[] convertStreamToByteArray(InputStream is) throws IOException {
        // Reads in 10240-byte chunks until read returns 0 or less, so an empty stream yields an
        // empty array; the stream is not closed here.
        ByteArrayOutputStream bab = new ByteArrayOutputStream();
        byte[] buffer = new byte[10240];
        int len = 0;

        for (; ; ) {
            len = is.read(buffer, 0, buffer.length);
            if (len <= 0) {
                break;
            }
            bab.write(buffer, 0, len);
        }
        return bab.toByteArray();
    }


    /**
     * Safe to call when the dialog was never built or is already hidden.
     */
    private void hideUploadProgressDialog() {
        if (null != uploadDialog && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
    }

    /**
     * Creates the dialog on first use and shows it only if it is not already showing.
     */
    private void showUploadProgressDialog() {
        if (null == uploadDialog) {
            initUploadDialog();
        }
        if (null != uploadDialog && !uploadDialog.isShowing()) {
            uploadDialog.show();
        }
    }

    /**
     * Only files over 1 MB (1048576 bytes) are replaced; the downscaled JPEG is named from the MD5
     * of the path, so an existing copy is reused without decoding again. The info's path is
     * changed in place, so the upload sends the copy.
     */
    private void compressUploadFileIfPossible(UploadFileInfo info) {
        File file = new File(info.getFilePath());
        long fileSize = file.length();
        if (fileSize > 1024 * 1024) {//如果大于1mb则需要压缩一下图片大小，否则直接上传
            String name = WXUtil.getMD5Value(file.getAbsolutePath()) + ".jpg";
            File compFile = new File(Constants.imageRootPath, name);
            if (compFile.exists()) {
                info.setFilePath(compFile.getAbsolutePath());
            } else {
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // The target is the shorter screen side, compared with the longer image side.
                long screenWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                long imageWidth = Math.max(options.outWidth, options.outHeight);
                double scale = (double) imageWidth / screenWidth;
                float inSampleSize = 1;
                // Picks the largest power of two not above the ratio. Example: a 4000 px image on
                // a 1080 px screen gives 3.70; 2 fits and 4 does not, so the image decodes at half
                // size, about 2000 px.
                while (inSampleSize * 2 <= scale) {
                    inSampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = (int) inSampleSize;
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                FileTools.writeBitmap(Constants.imageRootPath, name, bitmap);
                info.setFilePath(compFile.getAbsolutePath());
            }
        }
    }

    /**
     * Registers the presenter only when onCreate has already found an account; for a new fragment
     * mAccount is still null here and onCreate does the registration instead.
     */
    @Override
    public void setPresenter(QuestionAskContract.Presenter presenter) {
        mPresenter = presenter;
        if (mAccount != null) {
            presenter.registerEventBus();
        }
    }


    /**
     * Called after a question is created; opens its detail page by id and finishes this activity,
     * so back does not return to the form.
     */
    @Override
    public void gotoQuestionDetailActivity(long questionId) {
        if (null == urls) {
            urls = new ArrayList<>();
        }
        long userLongId = 0;
        if (null != mAccount) {
            String userShortId = AccountUtils.getShortUserID(mAccount.getLid());
            userLongId = Long.valueOf(PrefsTools.getLongPrefs(IMChannel.getApplication(),
                    "AccountLongId_" + userShortId, 0));
        }
        if (!mIsChecked) {
            userLongId = 0;
        }
        QuestionTransGate.gotoQuestionDetailActivity(getActivity(),
                questionId);
        getActivity().finish();
    }

    /**
     * Copies the presenter's current results into the adapter's list and redraws; an empty or null
     * result clears the list.
     */
    @Override
    public void updateSearchList() {
        List<Question>  questionList = mPresenter.getSearchQuestionList();
        if (questionList != null && questionList.size() > 0) {
            mList.clear();
            if (questionList != null) {
                mList.addAll(questionList);
            }
            mQuestionAskAdapter.notifyDataSetChanged();
        } else {
            mList.clear();
            mQuestionAskAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Failures reported here also re-enable publishing.
     */
    @Override
    public void showFailToast(String toastStr) {
        mIsClicked = false;
        Toast.makeText(getActivity(), toastStr, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAskSuccess() {

    }

    /**
     * Redraws without copying the list, for changes to the items themselves.
     */
    @Override
    public void refreshListView() {
        if (null != mQuestionAskAdapter) {
            mQuestionAskAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Unregisters the presenter, drops any pending search so it cannot run after the view is gone,
     * and stops the image request queue.
     */
    @Override
    public void onDestroy() {
        mPresenter.unregisterEventBus();
        mHandler.removeCallbacks(mSearchRunnable);
        mRequestQueue.stop();
        super.onDestroy();
    }

    /**
     * One chosen photo: the local path used for the preview, the original file that is uploaded,
     * and the result returned by the upload.
     */
    public static class PhotoItem implements Serializable {

        private static final long serialVersionUID = -7458802776638023796L;
        public String compPicUrl;
        public String originPicUrl;
        public String uploadUrl;

        /**
         * Equality depends only on the original path and matches both another item and a plain
         * path string; an item with a null original path equals nothing.
         */
        @Override
        public boolean equals(Object obj) {
            boolean result = false;
            if (obj != null) {
                if (obj instanceof String) {
                    result = obj.toString().equals(originPicUrl);
                } else if (obj instanceof PhotoItem) {
                    if (originPicUrl != null && originPicUrl.equals(((PhotoItem) obj).originPicUrl)) {
                        result = true;
                    }
                }
            }
            return result;
        }
    }
}
