/*
 * Drives a screen that manages one expression package. It loads the package record and pages its
 * expressions into an in-memory list whose first entry is a placeholder add item, then lets the
 * user select, reorder, delete and add pictures. Data flows from use cases run through
 * UseCaseHandler into mExpressionList, and the UI is told about changes through the ActivityView
 * and AdapterView callbacks. The constructor starts loading at once, so init must supply both
 * views before the first result arrives. Reordering changes only memory until
 * saveSortedExpressionsToDB rewrites modify times, while adding and deleting write to the database
 * and send a local broadcast.
 */
package com.alibaba.mobileim.customexpression;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.expressionpkg.Injection;
import com.alibaba.mobileim.expressionpkg.base.domain.model.Expression;
import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCase;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.pkg.GetExpressionPkgWithoutList;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.pkg.UpdateExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressions.DeleteExpressions;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressions.GetExpressions;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressions.InsertExpressions;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressions.UpdateExpressions;
import com.alibaba.mobileim.roam.RoamCenter;
import com.alibaba.mobileim.roam.upload.Uploader;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpression;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.WXFileTools;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.taobao.qui.component.CoProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps the list, selection and paging state. Views read it through getExpressionList and
 * getSelectedExpressions, and the two interfaces below tell them when to redraw.
 */
public class CustomExpressionManagePresenter {
  private static final String TAG = "CustomExpressionManagePresenter";

  /**
   * 分页查询的数量
   */
  private static final int PAGE_COUNT = 30;

  /**
   * Used to build use cases, show the progress dialog and toasts, and send local broadcasts.
   */
  private Context mContext;
  /**
   * Supplies the account passed with every use-case request, upload and roaming call.
   */
  private UserContext mUserContext;
  /**
   * 自定义表情的分组id
   */
  private long packageId;
  /**
   * 我添加的表情分组对象
   */
  private ExpressionPkg mExpressionPkg;
  /**
   * 所有的我添加的表情仍缓存在内存中，为了方便及时更新列表数据，也方便排序和删除操作
   */
  private List<Expression> mExpressionList = new ArrayList<>();
  /**
   * 没有实际显示图片的缺省Expression，排在列表的第一项，用于显示"添加"按钮
   */
  private Expression mFirstExpression;
  /**
   * 选中的表情列表，用于删除或排序
   */
  private List<Expression> mSelectedExpressions = new ArrayList<>();
  /**
   * 排序标志，列表顺序发生变化时置为true，saveSortedExpressionsToDB据此把顺序保存到数据库
   */
  private boolean mResort = false;
  /**
   * 用于是否要触发分页查询，如果上次查询实际返回的表情数量小于{@link #PAGE_COUNT}，
   * 则表明已经没有更多表情了，该标志位置为false，不再触发查询
   */
  private boolean mHasMoreExpressions = true;

  /**
   * ui操作的Handler
   */
  private Handler uiHandler = new Handler(Looper.getMainLooper());

  /**
   * Both views are null until init runs, and every success callback below calls them without a
   * null check.
   */
  private ActivityView mActivityView;
  private AdapterView mAdapterView;

  /**
   * Screen-level callbacks: refresh the shown count, and close the enlarged-picture popup when a
   * drag starts.
   */
  public interface ActivityView {
    void updateExpressionCount();

    void dismissPopupWindow();
  }

  /**
   * List-level callbacks. updateSelectedExpressions gets position -1 when the whole selection is
   * cleared rather than one item toggled.
   */
  public interface AdapterView {
    void notifyDataSetChange();

    void notifyItemMoved(int fromPosition, int toPosition);

    void updateSelectedExpressions(List<Expression> selectedExpressions, int position);
  }

  /**
   * Starts the asynchronous package lookup immediately, so init should follow right away.
   */
  public CustomExpressionManagePresenter(Context context, UserContext userContext,
                                         long packageId) {
    mContext = context;
    mUserContext = userContext;
    this.packageId = packageId;
    getCustomExpressionPkg();
  }

  /**
   * Must run before any load callback fires, because those callbacks call both views.
   */
  public void init(ActivityView activityView, AdapterView adapterView) {
    mActivityView = activityView;
    mAdapterView = adapterView;
  }

  public List<Expression> getExpressionList() {
    return mExpressionList;
  }

  /**
   * Prefers the count stored in the package record. Only before that record loads does it fall
   * back to the list size, minus one when the placeholder add item is present. Example: 11 entries
   * including the placeholder give 10.
   */
  public int getExpressionCount() {
    if (mExpressionPkg != null) {
      return mExpressionPkg.getExpressionCount();
    } else if (mExpressionList == null) {
      return 0;
    }
    return mExpressionList.contains(mFirstExpression)
        ? mExpressionList.size() - 1 : mExpressionList.size();
  }

  public String getPackageName() {
    // The team title is used only when the package has loaded and packageId is 2. Every other
    // case, including a package not yet loaded, shows the custom title.
    if (mExpressionPkg != null && 2 == packageId) {
      return IMChannel.getApplication()
          .getString(com.alibaba.sdk.android.expression.R.string.title_team_expression);
    }
    return IMChannel.getApplication()
        .getString(com.alibaba.sdk.android.expression.R.string.title_custom_expression);
  }

  /**
   * 按packageId获取表情包，成功后加载表情列表
   */
  public void getCustomExpressionPkg() {
    // Looks up the package record by account and packageId without its expressions. Only onSuccess
    // acts, so on failure mExpressionPkg stays null and no list is loaded.
    UseCase getExpressionPkg = Injection.providedGetExpressionPkg(mContext);
    GetExpressionPkgWithoutList.RequestValues requestValues =
        new GetExpressionPkgWithoutList.RequestValues(mUserContext.getIMCore()
            .getWxAccount(), packageId);
    UseCaseHandler.getInstance()
        .execute(getExpressionPkg, requestValues, 1,
            new UseCase.UseCaseCallback<GetExpressionPkgWithoutList.ResponseValue>() {
              @Override
              public void onSuccess(GetExpressionPkgWithoutList.ResponseValue responseValue) {
                // The record must be stored before loadCustomExpressionList runs, because that
                // method reads its pid.
                mExpressionPkg = responseValue.getExpressionPkg()
                    .getExpressionPkg();
                // Refreshes the title count from the package record before its expressions arrive.
                mActivityView.updateExpressionCount();
                loadCustomExpressionList();
              }

              @Override
              public void onError(GetExpressionPkgWithoutList.ResponseValue responseValue) {
              }

              @Override
              public void onWaiting(GetExpressionPkgWithoutList.ResponseValue responseValue) {
              }

              @Override
              public void onProgress(GetExpressionPkgWithoutList.ResponseValue responseValue) {
              }

              @Override
              public void onCancel(GetExpressionPkgWithoutList.ResponseValue responseValue) {
              }

              @Override
              public void onPaused(GetExpressionPkgWithoutList.ResponseValue responseValue) {
              }
            });
  }

  /**
   * 加载第一页自定义表情，并在列表第一项加入缺省表情
   */
  public void loadCustomExpressionList() {
    // Reset first so that a reload after paging has ended can page again.
    mHasMoreExpressions = true;
    UseCase getExpressions = Injection.providedGetExpressions(mContext);
    // Offset 0 requests the first page. Later pages pass the last item's modify time instead.
    GetExpressions.RequestValues requestValues =
        new GetExpressions.RequestValues(mUserContext.getIMCore()
            .getWxAccount(), mExpressionPkg.getPid(), PAGE_COUNT, 0);
    UseCaseHandler.getInstance()
        .execute(getExpressions, requestValues, 1,
            new UseCase.UseCaseCallback<GetExpressions.ResponseValue>() {
              @Override
              public void onSuccess(GetExpressions.ResponseValue responseValue) {
                List<IXExpression> expressions =
                    responseValue.getGetExpressions()
                        .getList();
                // Clearing before adding makes this a full replacement, so repeated loads do not
                // duplicate items.
                mExpressionList.clear();
                // The raw List cast is needed because the results are typed as IXExpression while
                // the list holds Expression.
                mExpressionList.addAll((List) expressions);
                //第一项添加缺省表情
                Expression defaultExp = new Expression();
                // The placeholder shares the package pid and stores a drawable resource id, as a
                // string, in both paths instead of a file path. It has zero size, an empty md5 and
                // modify time 0.
                defaultExp.setPid(mExpressionPkg.getPid());
                defaultExp.setName("add");
                defaultExp.setPreviewPath(String.valueOf(com.alibaba.sdk.android.expression.R.drawable.manage_custom_expression));
                defaultExp.setDynamicPath(String.valueOf(com.alibaba.sdk.android.expression.R.drawable.manage_custom_expression));
                defaultExp.setWidth(0);
                defaultExp.setHeight(0);
                defaultExp.setMineType("png");
                defaultExp.setMd5("");
                defaultExp.setModifyTime(0);
                // Index 0 is reserved for the placeholder, and onMove keeps dragged items out of
                // it.
                mExpressionList.add(0, defaultExp);
                if (mExpressionList.size() > 0) {
                  // Keeping this exact object lets other methods find and remove the placeholder
                  // by identity with contains and remove.
                  mFirstExpression = mExpressionList.get(0);
                }

                //更新标题
                mActivityView.updateExpressionCount();
                mAdapterView.notifyDataSetChange();

                // A short page means the list now holds everything, so the stored package count
                // can be checked. Example: 12 results with PAGE_COUNT 30 stop paging, while
                // exactly 30 leave paging on even if nothing remains.
                if (expressions == null || expressions.size() < PAGE_COUNT) {
                  //返回数量小于分页数量(PAGE_COUNT)，无更多表情，不再触发查询
                  mHasMoreExpressions = false;
                  // Runs after the flag is cleared, so the count it compares is the full list.
                  updateCustomExpressionPkg();
                }
              }

              @Override
              public void onError(GetExpressions.ResponseValue responseValue) {
              }

              @Override
              public void onWaiting(GetExpressions.ResponseValue responseValue) {
              }

              @Override
              public void onProgress(GetExpressions.ResponseValue responseValue) {
              }

              @Override
              public void onCancel(GetExpressions.ResponseValue responseValue) {
              }

              @Override
              public void onPaused(GetExpressions.ResponseValue responseValue) {
              }
            });
  }

  /**
   * 分页查询更多自定义表情加入到列表中
   */
  public void loadMoreCustomExpressions() {
    // Skipped once a short page has set the flag to false.
    if (mHasMoreExpressions) {
      // The last item's modify time is the paging cursor. If only the placeholder is present, its
      // time 0 is used, the same value as the first-page request.
      Expression lastItem = mExpressionList.get(mExpressionList.size() - 1);
      long lastModifyTime = lastItem.getModifyTime();
      GetExpressions.RequestValues requestValues =
          new GetExpressions.RequestValues(mUserContext.getIMCore()
              .getWxAccount(), mExpressionPkg.getPid(), PAGE_COUNT, lastModifyTime);
      UseCase getExpressions = Injection.providedGetExpressions(mContext);
      UseCaseHandler.getInstance()
          .execute(getExpressions, requestValues, 1,
              new UseCase.UseCaseCallback<GetExpressions.ResponseValue>() {
                @Override
                public void onSuccess(GetExpressions.ResponseValue responseValue) {
                  List<IXExpression> expressions = responseValue.getGetExpressions()
                      .getList();
                  // Appends after the existing items, keeping the placeholder at index 0.
                  mExpressionList.addAll((List) expressions);
                  mActivityView.updateExpressionCount();
                  mAdapterView.notifyDataSetChange();

                  // Same end-of-data rule as the first page: a null list or fewer than PAGE_COUNT
                  // results stops paging.
                  if (expressions == null || expressions.size() < PAGE_COUNT) {
                    //返回数量小于分页数量(PAGE_COUNT)，无更多表情，不再触发查询
                    mHasMoreExpressions = false;
                    updateCustomExpressionPkg();
                  }
                }

                @Override
                public void onError(GetExpressions.ResponseValue responseValue) {
                }

                @Override
                public void onWaiting(GetExpressions.ResponseValue responseValue) {
                }

                @Override
                public void onProgress(GetExpressions.ResponseValue responseValue) {
                }

                @Override
                public void onCancel(GetExpressions.ResponseValue responseValue) {
                }

                @Override
                public void onPaused(GetExpressions.ResponseValue responseValue) {
                }
              });
    }
  }

  /**
   * 把选中的表情移到列表的最前面
   */
  public void sortExpressionListInCache() {
    // An empty selection leaves both the list and mResort untouched.
    if (mSelectedExpressions.size() > 0) {
      // Removing every selected item first keeps the re-insert from leaving duplicates.
      for (Expression expression : mSelectedExpressions) {
        mExpressionList.remove(expression);
      }
      for (Expression expression : mSelectedExpressions) {
        // Each insert goes to index 0, so the selection ends up reversed at the front. Example:
        // selecting A, B, C in that order gives C, B, A followed by the rest, and a present
        // placeholder is pushed behind them.
        mExpressionList.add(0, expression);
      }
      // Clearing the selection also tells the adapter, with position -1.
      resetSelectedExpressions();
      // Only the in-memory order changes here, and saveSortedExpressionsToDB persists it later.
      mResort = true;
    }
  }

  /**
   * 保存排序好的自定义表情列表
   */
  public void saveSortedExpressionsToDB() {
    // Without an earlier sort or drag this does nothing.
    if (mResort) {
      WXThreadPoolMgr.getInstance()
          .doAsyncRun(new Runnable() {
            @Override
            public void run() {
              UTWrapper.controlClick("", "Expression_AddedExpression_MoveToSort");
              //先把表情列表中的"添加"按钮项删除
              mExpressionList.remove(mFirstExpression);
              // The placeholder was removed just above, so its time 0 does not join the pool of
              // times being redistributed.
              List<Long> modifyTimeList = new ArrayList<>();
              for (Expression expression : mExpressionList) {
                long time = expression.getModifyTime();
                modifyTimeList.add(time);
              }
              // The existing times are reused, not replaced with new ones. Sorted ascending, they
              // are handed out by position, so the list order is carried by modify time. Example:
              // items in order X(30), Y(10), Z(20) become X=10, Y=20, Z=30.
              Collections.sort(modifyTimeList);
              for (int i = 0; i < modifyTimeList.size(); i++) {
                mExpressionList.get(i)
                    .setModifyTime(modifyTimeList.get(i));
              }
              // Every item is written back, not only the moved ones, because any of their times
              // may have changed.
              UseCase updateExpressions = Injection.providedUpdateExpressions(mContext);
              UpdateExpressions.RequestValues requestValues =
                  new UpdateExpressions.RequestValues(mUserContext.getIMCore()
                      .getWxAccount(), mExpressionList);
              UseCaseHandler.getInstance()
                  .execute(updateExpressions, requestValues, 1,
                      new UseCase.UseCaseCallback<UpdateExpressions.ResponseValue>() {
                        @Override
                        public void onSuccess(UpdateExpressions.ResponseValue responseValue) {
                          // Sends the same local broadcast this class sends after adding or
                          // deleting expressions.
                          LocalBroadcastManager.getInstance(mContext)
                              .sendBroadcast(new Intent("updateCustomExpressionAction"));
                        }

                        @Override
                        public void onError(UpdateExpressions.ResponseValue responseValue) {
                        }

                        @Override
                        public void onWaiting(UpdateExpressions.ResponseValue responseValue) {
                        }

                        @Override
                        public void onProgress(UpdateExpressions.ResponseValue responseValue) {
                        }

                        @Override
                        public void onCancel(UpdateExpressions.ResponseValue responseValue) {
                        }

                        @Override
                        public void onPaused(UpdateExpressions.ResponseValue responseValue) {
                        }
                      });
            }
          });
    }
  }

  /**
   * 把本地图片作为表情加入我添加的表情
   */
  public void saveLocalPicsAsExpressions(final List<String> list) {
    // A null or empty list does nothing and shows no dialog.
    if (list != null && list.size() > 0) {
      UTWrapper.controlClick("", "Expression_AddedExpression_Add");
      // Shown on the calling thread and dismissed through uiHandler once the background thread has
      // finished waiting.
      final CoProgressDialog dialog = new CoProgressDialog(mContext);
      dialog.setMessage("添加中...");
      dialog.show();

      WXThreadPoolMgr.getInstance()
          .doAsyncRun(new Runnable() {
            @Override
            public void run() {
              // Holds every picture whose copy succeeded, and its size is the number of upload
              // completions the wait below needs.
              final List<Expression> expressions = new ArrayList<>();
              /** 用于保存添加成功的表情，用于漫游同步 */
              final ArrayList<Expression> successList = new ArrayList<>();
              // Shared with each upload; the completion paths in uploadAndSave increment it and
              // wake the waiting loop.
              final AtomicInteger doneCount = new AtomicInteger();
              // Starting size-1 milliseconds before now and incrementing gives each added picture
              // a distinct, increasing modify time. Example: 3 paths at now=1000 give 998, 999 and
              // 1000, and a failed copy does not use up a value.
              long time = System.currentTimeMillis() - list.size() + 1;
              for (String path : list) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode reads width, height and mime type without allocating the
                // bitmap.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                File file = new File(path);
                // The copy is named by the source file's content MD5 plus its file name, so adding
                // the same picture twice maps to the same file.
                String filePath = StorageConstant.getCustomExpressionPath() + File.separator
                    + WXUtil.getFileMd5Hash(path) + "_" + file.getName();
                boolean isSuccessful = true;
                File dist = new File(filePath);
                // An existing copy is reused and counts as a success without copying again.
                if (!dist.exists()) {
                  isSuccessful = WXFileTools.copyFile(file, dist);
                }
                if (isSuccessful) {
                  String name =
                      WXUtil.getMD5Value(file.getName()) + path.substring(path.lastIndexOf(".") + 1);
                  Expression expression = new Expression();
                  expression.setPid(mExpressionPkg.getPid());
                  // Hashed from the copied file and used as both the name and the md5.
                  String md5 = WXUtil.getFileMd5Hash(filePath);
                  expression.setName(md5);
                  expression.setMd5(md5);
                  // Both paths point at the local copy for now, and uploadAndSave later replaces
                  // the dynamic path with the uploaded URL.
                  expression.setDynamicPath(filePath);
                  expression.setPreviewPath(filePath);
                  expression.setWidth(options.outWidth);
                  expression.setHeight(options.outHeight);
                  expression.setRoamStatus(2);

                  String mineType = options.outMimeType;
                  // Only a GIF sets the type here; other pictures keep whatever type a new
                  // Expression starts with.
                  if (!TextUtils.isEmpty(mineType) && mineType.contains("gif")) {
                    expression.setMineType("gif");
                  }

                  expression.setModifyTime(time++);
                  expressions.add(expression);
                  // Uploads start while the loop continues, so several can be in flight at once.
                  uploadAndSave(expression, doneCount, successList);
                } else {
                  // A failed copy adds nothing to expressions, so the wait does not count it. It
                  // still counts as a failure in the toast totals, which compare against the full
                  // list size.
                  WxLog.e(TAG, "拷贝文件失败!");
                }
              }
              // Waits under the counter's monitor, which notifyUploadDone also takes, so a wake-up
              // cannot be lost between the check and the wait. With no copied pictures the loop
              // exits at once.
              synchronized (doneCount) {
                while (doneCount.get() < expressions.size()) {
                  try {
                    doneCount.wait();
                  } catch (InterruptedException e) {
                    // An interrupt ends the wait early, and the dialog then closes and the results
                    // so far are reported.
                    break;
                  }
                }
              }
              // The dialog is dismissed on the main thread once every picture has been copied and
              // its upload has finished.
              uiHandler.post(new Runnable() {
                @Override
                public void run() {
                  dialog.dismiss();
                }
              });
              //把添加成功的表情加入漫游
              RoamCenter.getInstance()
                  .addCustomRoam(mUserContext.getIMCore().getWxAccount(), successList);

              // Totals compare against every requested path, so copy, upload and insert failures
              // all count as failed. Example: 5 paths with 3 inserted report 3 succeeded and 2
              // failed.
              if (successList.size() == list.size()) {
                IMNotificationUtils.getInstance()
                    .showToast(mContext, successList.size() + "个表情添加成功");
              } else if (successList.size() == 0) {
                IMNotificationUtils.getInstance()
                    .showToast(mContext, list.size() + "个表情添加失败");
              } else {
                IMNotificationUtils.getInstance()
                    .showToast(mContext, successList.size() + "个表情添加成功，"
                        + (list.size() - successList.size()) + "个失败");
              }
            }
          });
    }
  }

  /**
   * Uploads one copied picture and then inserts it into the database. The upload error, empty URL,
   * insert success and insert error paths each end in one notifyUploadDone call, which lets the
   * wait in saveLocalPicsAsExpressions finish.
   */
  private void uploadAndSave(final Expression expression,
                             final AtomicInteger atomicInteger,
                             final List<Expression> successList) {
    Uploader.getInstance()
        .upload(mUserContext.getIMCore()
            .getWxAccount(), expression.getDynamicPath(), new IWxCallback() {
          @Override
          public void onSuccess(Object... results) {
            // The uploaded URL is read from the content of the first result, a MessageItem.
            String url = ((MessageItem) results[0]).getContent();
            // An empty URL counts as a failure: the picture is not saved, but the counter still
            // advances.
            if (TextUtils.isEmpty(url)) {
              IMNotificationUtils.getInstance()
                  .showToast(mContext, "上传失败");
              notifyUploadDone(atomicInteger);
              return;
            }
            // Only the dynamic path becomes the remote URL; the preview path stays on the local
            // copy.
            expression.setDynamicPath(url);

            // A one-item list, because the insert use case takes a list; the same list later sets
            // how much the count rises.
            final List<Expression> expressionList = new ArrayList<>();
            expressionList.add(expression);
            UseCase insertExpression = Injection.providedInsertExpressions(mContext);
            InsertExpressions.RequestValues requestValues =
                new InsertExpressions.RequestValues(mUserContext.getIMCore()
                    .getWxAccount(), (List) expressionList);
            UseCaseHandler.getInstance()
                .execute(insertExpression, requestValues, 3,
                    new UseCase.UseCaseCallback<InsertExpressions.ResponseValue>() {
                      @Override
                      public void onSuccess(InsertExpressions.ResponseValue responseValue) {
                        UTWrapper.controlClick("", "Expression_AddedExpression_AddFinished");
                        // successList grows only after the database insert succeeds, not when the
                        // upload alone succeeds.
                        // List, count and adapter changes are posted to the main thread because
                        // this callback may arrive on another thread.
                        uiHandler.post(new Runnable() {
                          @Override
                          public void run() {
                            // The count rises by the number of inserted items, which here is one.
                            mExpressionPkg.setExpressionCount(
                                mExpressionPkg.getExpressionCount() + expressionList.size());
                            mExpressionList.addAll(expressionList);
                            mActivityView.updateExpressionCount();
                            mAdapterView.notifyDataSetChange();

                            // Compares the whole list size, placeholder included, with PAGE_COUNT.
                            // A list this short ends paging and brings the stored count in line.
                            if (mExpressionList.size() < PAGE_COUNT) {
                              //列表数量小于分页数量(PAGE_COUNT)，无更多表情，不再触发查询
                              mHasMoreExpressions = false;
                              updateCustomExpressionPkg();
                            }
                            // Added before notifyUploadDone so the waiting thread, which reads
                            // successList after its wait, sees this entry.
                            successList.add(expression);
                            notifyUploadDone(atomicInteger);
                            LocalBroadcastManager.getInstance(mContext)
                                .sendBroadcast(
                                    new Intent("updateCustomExpressionAction"));
                          }
                        });
                      }

                      @Override
                      public void onError(InsertExpressions.ResponseValue responseValue) {
                        // Shows the error description from the insert response, and the picture
                        // stays out of successList.
                        IMNotificationUtils.getInstance()
                            .showToast(mContext,
                                responseValue.getResponseInsertExpressions()
                                    .getmErrorDes());
                        notifyUploadDone(atomicInteger);
                      }

                      @Override
                      public void onWaiting(
                          InsertExpressions.ResponseValue responseValue) {
                      }

                      @Override
                      public void onProgress(
                          InsertExpressions.ResponseValue responseValue) {
                      }

                      @Override
                      public void onCancel(
                          InsertExpressions.ResponseValue responseValue) {
                      }

                      @Override
                      public void onPaused(
                          InsertExpressions.ResponseValue responseValue) {
                      }
                    });
          }

          @Override
          public void onError(int i, String s) {
            // Upload failures show no message here; they only advance the counter.
            notifyUploadDone(atomicInteger);
          }

          @Override
          public void onProgress(int i) {

          }
        });
  }

  /**
   * Increments and wakes the waiter while holding the same monitor that the loop in
   * saveLocalPicsAsExpressions waits on.
   */
  private void notifyUploadDone(AtomicInteger doneCount) {
    synchronized (doneCount) {
      doneCount.incrementAndGet();
      doneCount.notifyAll();
    }
  }

  /**
   * 删除选中的表情
   */
  public void deleteExpressions() {
    // An empty selection does nothing.
    if (mSelectedExpressions.size() > 0) {
      //删除列表中相应表情
      for (Expression expression : mSelectedExpressions) {
        // Removal from memory happens first, before the database delete is requested.
        mExpressionList.remove(expression);
      }

      //在表情表中删除这些表情
      UseCase deleteExpressions = Injection.providedDeleteExpressions(mContext);
      // The current selection list is handed to the delete request.
      DeleteExpressions.RequestValues requestValues =
          new DeleteExpressions.RequestValues(mUserContext.getIMCore()
              .getWxAccount(), (List) mSelectedExpressions);
      UseCaseHandler.getInstance()
          .execute(deleteExpressions, requestValues, 1,
              new UseCase.UseCaseCallback<DeleteExpressions.ResponseValue>() {
                @Override
                public void onSuccess(DeleteExpressions.ResponseValue responseValue) {
                  // Subtracts the selection size before resetSelectedExpressions clears it;
                  // swapping these steps would subtract zero.
                  mExpressionPkg.setExpressionCount(mExpressionPkg.getExpressionCount() - mSelectedExpressions.size());
                  //更新标题
                  mActivityView.updateExpressionCount();
                  // A new list is built from the selection because the next step clears
                  // mSelectedExpressions.
                  RoamCenter.getInstance()
                      .deleteCustomRoam(mUserContext.getIMCore()
                              .getWxAccount(),
                          new ArrayList<Expression>(mSelectedExpressions));
                  //重置选中列表，UI上也重置
                  resetSelectedExpressions();

                  LocalBroadcastManager.getInstance(mContext)
                      .sendBroadcast(new Intent("updateCustomExpressionAction"));
                  IMNotificationUtils.getInstance()
                      .showToast(mContext,
                          mContext.getResources()
                              .getString(com.alibaba.sdk.android.expression.R.string.already_delete));
                }

                @Override
                public void onError(DeleteExpressions.ResponseValue responseValue) {
                  // On error only the selection is cleared.
                  resetSelectedExpressions();
                }

                @Override
                public void onWaiting(DeleteExpressions.ResponseValue responseValue) {
                }

                @Override
                public void onProgress(DeleteExpressions.ResponseValue responseValue) {
                }

                @Override
                public void onCancel(DeleteExpressions.ResponseValue responseValue) {
                }

                @Override
                public void onPaused(DeleteExpressions.ResponseValue responseValue) {
                }
              });
    }
  }

  /**
   * 表情分组记录的数量与mExpressionList中的表情数量不一致时，更新数量并保存到数据库
   */
  private void updateCustomExpressionPkg() {
    // The placeholder, if present, is not a real expression and is left out of the count.
    int expressionCount = mExpressionList.size();
    if (mExpressionList.contains(mFirstExpression)) {
      expressionCount--;
    }
    // Writes only when the stored count differs, so a matching count costs no database call.
    if (mExpressionPkg.getExpressionCount() != expressionCount) {
      mExpressionPkg.setExpressionCount(expressionCount);
      mActivityView.updateExpressionCount();
      mExpressionPkg.setExpressionCount(expressionCount);

      // The update use case takes a list of packages; only the current one is sent, and the result
      // is ignored.
      ArrayList<ExpressionPkg> expressionPkgList = new ArrayList<>();
      expressionPkgList.add(mExpressionPkg);
      UseCase updateExpressionPkgs = Injection.providedUpdateExpressionPkgs(mContext);
      UpdateExpressionPkgs.RequestValues requestValues =
          new UpdateExpressionPkgs.RequestValues(mUserContext.getIMCore()
              .getWxAccount(), expressionPkgList);
      UseCaseHandler.getInstance()
          .execute(updateExpressionPkgs, requestValues, 1,
              new UseCase.UseCaseCallback<UpdateExpressionPkgs.ResponseValue>() {
                @Override
                public void onSuccess(UpdateExpressionPkgs.ResponseValue responseValue) {

                }

                @Override
                public void onError(UpdateExpressionPkgs.ResponseValue responseValue) {
                }

                @Override
                public void onWaiting(UpdateExpressionPkgs.ResponseValue responseValue) {
                }

                @Override
                public void onProgress(UpdateExpressionPkgs.ResponseValue responseValue) {
                }

                @Override
                public void onCancel(UpdateExpressionPkgs.ResponseValue responseValue) {
                }

                @Override
                public void onPaused(UpdateExpressionPkgs.ResponseValue responseValue) {
                }
              });
    }
  }

  public void setManagementMode(boolean editMode) {
    // Edit mode removes the placeholder from the list, and leaving edit mode reinserts it at index
    // 0. Nothing happens before the first page has created the placeholder.
    if (mFirstExpression != null) {
      if (editMode) {
        mExpressionList.remove(mFirstExpression);
      } else {
        mExpressionList.add(0, mFirstExpression);
      }
      mAdapterView.notifyDataSetChange();
    }
  }

  /**
   * 根据用户选中状态更新选中的表情，保存在数组列表中，把选中状态的表情项高亮或清除高亮
   *
   * @param position 表情项的索引
   */
  public void setSelectState(int position) {
    // The position indexes mExpressionList directly, so it must match the adapter's current list,
    // placeholder included when present.
    Expression expression = mExpressionList.get(position);
    // Tapping a selected item again deselects it.
    if (mSelectedExpressions.contains(expression)) {
      mSelectedExpressions.remove(expression);
    } else {
      mSelectedExpressions.add(expression);
    }
    // Passes the toggled position so the adapter can redraw that item.
    mAdapterView.updateSelectedExpressions(mSelectedExpressions, position);
  }

  /**
   * Returns the live list, not a copy, so changes made through it affect later deletes and sorts.
   */
  public List<Expression> getSelectedExpressions() {
    return mSelectedExpressions;
  }

  /**
   * Clears the selection and tells the adapter, passing -1 instead of a single position.
   */
  private void resetSelectedExpressions() {
    mSelectedExpressions.clear();
    mAdapterView.updateSelectedExpressions(mSelectedExpressions, -1);
  }

  /**
   * 如果为Grid排列列表加上支持上下左右拖动排序
   *
   * @param callback The ItemTouchHelper callback
   * @param recyclerView The RecyclerView to which ItemTouchHelper is
   *                     attached to
   * @return 定制完的拖动标识
   */
  public int getMovementFlags(ItemTouchHelper.Callback callback, RecyclerView recyclerView) {
    int dragFlags = 0;
    // Dragging in all four directions is allowed only for grid layouts. Other layouts get no drag
    // directions, and swiping is always off.
    if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
      dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT
          | ItemTouchHelper.RIGHT;
    }
    return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, 0);
  }

  /**
   * 列表发生拖动时触发这个方法，第一项为缺省Icon，不允许移动到第一项
   *
   * @param recyclerView The RecyclerView to which the ItemTouchHelper is
   *                     attached to.
   * @param source The ViewHolder which is being dragged by the user.
   * @param target The ViewHolder over which the currently active item
   *               is being dragged.
   * @return 是否要移动
   */
  public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                        RecyclerView.ViewHolder target) {
    // Positions come from the adapter and are used directly as indexes into mExpressionList.
    int from = source.getAdapterPosition();
    int to = target.getAdapterPosition();
    //列表的第一项为缺省Icon，不允许移动到第一项
    if (to == 0) {
      // A drop onto index 0 is redirected to index 1, so the placeholder keeps the first slot.
      to = 1;
    }
    //更新源数据列表
    if (from < to) {
      // Moves the item one step at a time with adjacent swaps, shifting the items in between.
      // Example: from 2 to 5 swaps (2,3), (3,4) and (4,5), leaving the item at 5 and the three
      // others one place earlier.
      for (int i = from; i < to; i++) {
        Collections.swap(mExpressionList, i, i + 1);
      }
    } else {
      // Same steps in the other direction. Example: from 5 to 1 swaps down to index 1, and the
      // items that were at 1 to 4 each move one place later.
      for (int i = from; i > to; i--) {
        Collections.swap(mExpressionList, i, i - 1);
      }
    }
    //设置排序标志，之后由saveSortedExpressionsToDB保存到数据库
    mResort = true;
    //拖动时取消当前大图的Popup显示
    mActivityView.dismissPopupWindow();
    //更新视图
    mAdapterView.notifyItemMoved(from, to);
    // Always reports the move as accepted.
    return true;
  }
}
