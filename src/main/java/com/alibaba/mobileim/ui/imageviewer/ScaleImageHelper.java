/*
 * Lets the user drag, pinch-zoom, double-tap-zoom and, on devices without multitouch, button-zoom
 * an ImageView by editing a Matrix and pushing it to the view. It becomes the view's touch
 * listener in the constructor, but touch changes reach the screen only after initScale has set
 * inited. Each touch change is clamped and re-centered against the screen size by CheckView and
 * center, using the unscaled width and height given to the constructor. A single tap that neither
 * moves nor becomes a double tap or pinch calls CancelModeTouchListener.modeInCancel 800 ms after
 * the finger lifts.
 */
package com.alibaba.mobileim.ui.imageviewer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ZoomControls;

/**
 * 用于处理图片的缩放
 */

public class ScaleImageHelper implements View.OnTouchListener {
    /**
     * minScaleR and midScale are set from the screen and image widths in minZoom; matrixScale is
     * only tracked by double tap and the zoom buttons, not by pinch.
     */
    private float matrixScale = 1.0f, midScale = 1.0f, minScaleR = 0.3f; //图片的缩放比率
    private static final int MAX_SCALE = 3; //记录最大缩放的比率
    private Matrix matrix = new Matrix();
    /**
     * Snapshot of matrix taken when a drag or pinch starts, so each move rebuilds from it instead
     * of adding up small steps.
     */
    private Matrix savedMatrix = new Matrix();

    private PointF start = new PointF();
    private PointF mid = new PointF();
    private float oldDist;

    private static final int NONE = 0;
    private static final int DRAG = 1; //拖动
    private static final int ZOOM = 2;// 两指缩放
    /**
     * Also read later by the delayed cancel Runnable.
     */
    private volatile int mode = NONE;

    /**
     * new Handler() binds to the looper of the thread that builds this helper.
     */
    private Handler handler = new Handler();
    private static final long CANCEL_TIME = 800;
    private volatile boolean canCancel;

    private Context context;

    private ZoomControls zoomControls;
    private ImageView imageView;
    /**
     * Counts downs toward a double tap; it returns to 0 after a double tap or a pinch move, and to
     * 1 when a second down is too late or too far.
     */
    private int clickTime;
    private long firstTime;

    private boolean inited;
    /**
     * Unscaled image size; center maps the rectangle (0, 0, width, height) through the matrix to
     * find where the image lies on screen.
     */
    private int width;

    private int height;
    private CancelModeTouchListener listener;

    private int screenWidth;
    private int screenHeight;
    public ScaleImageHelper(Context context, ImageView imageView, ZoomControls zoomControls, int width, int height, int screenWidth, int screenHeight) {
        this.context = context;
        this.imageView = imageView;
        this.zoomControls = zoomControls;
        this.width = width;
        this.height = height;

        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

        this.imageView.setOnTouchListener(this);
    }

    /**
     * 初始化缩放操作
     */
    public void initScale() {
        // Without this flag refreshView does nothing, so touches before initScale change the
        // matrix but are not shown.
        inited = true;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        matrix = new Matrix();
        minZoom();
        center();
        imageView.setImageMatrix(matrix);

        //旧手机处理无多点触摸的情况
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) {
            initZoomListener();
        }
    }

    /**
     * 首次显示图片时调整大小
     */
    private void minZoom() {
        // Float division; for example screenWidth 1080 and width 2160 give 0.25 and then midScale
        // 0.5, while a width of 540 gives 1 and midScale is capped at 1 as well.
        minScaleR = (float)screenWidth / width / 2;
        if (minScaleR > 1) {
            minScaleR = 1.0f;
        }

        midScale = minScaleR * 2;
        if(midScale > 1) {
            midScale = 1;
        }



        // The first shown scale is midScale, which is what doubleClickScale compares against.
        matrix.setScale(midScale, midScale);
    }

    /**
     * 双击放大操作
     */
    private void doubleClickScale() {
        float[] value = new float[9];
        matrix.getValues(value);
        // value[0] is the x scale; being at midScale within a tiny tolerance means the start size,
        // so the tap zooms to MAX_SCALE, otherwise it returns to midScale.
        if (Math.abs(value[0] - midScale) < 0.0000001) {
            // The translation below uses integer math; with width 1000 and height 800 it moves by
            // -1500 and -1200, putting the scaled image's center at the view origin before
            // refreshView re-centers it.
            matrix.setScale(MAX_SCALE, MAX_SCALE);
            matrixScale = MAX_SCALE;

            //图片放大时显示图片中心
            matrix.postTranslate(-MAX_SCALE * width / 2, -MAX_SCALE * height / 2);
        } else {
            matrixScale = midScale;
            matrix.setScale(matrixScale, matrixScale);
        }
    }

    /**
     * 用于显示缩放按钮
     */
    private void initZoomListener() {
        if (!zoomControls.isShown()) {
            zoomControls.show();
            zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The check happens before the step, so one press can go past MAX_SCALE, for
                    // example 2.56 becomes 3.2.
                    if (matrixScale <= MAX_SCALE) {
                        matrixScale *= 1.25f;
                        // postScale scales about the origin and center then moves the image back
                        // into place; since 1.25 times 0.8 is 1, an in step and an out step cancel
                        // out.
                        matrix.postScale(1.25f, 1.25f);
                        savedMatrix.set(matrix);
                        center();
                        imageView.setImageMatrix(matrix);
                    }
                }
            });
            zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (matrixScale >= minScaleR) {
                        matrixScale *= 0.8f;
                        matrix.postScale(0.8f, 0.8f);
                        savedMatrix.set(matrix);
                        center();
                        imageView.setImageMatrix(matrix);
                    }
                }
            });
        }
    }

    /**
     * 计算两指间的按距离
     *
     * @param event
     * @return
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    /**
     * 两指放大后的中点
     *
     * @param point
     * @param event
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * 作用是在移动界面是如果出界,加以控制
     */
    private void center() {
        center(true, true);
    }

    /**
     * 横向、纵向居中
     *
     * @param horizontal 是否水平居中
     * @param vertical   是否垂直居中
     */
    private void center(final boolean horizontal, final boolean vertical) {
        Matrix m = new Matrix();
        m.set(matrix);
        RectF rect = new RectF(0, 0, width, height);
        m.mapRect(rect);

        float height = rect.height();
        float width = rect.width();

        float deltaX = 0, deltaY = 0;

        //图片高度小于屏幕高度，垂直居中显示
        if (vertical) {
            if (height < screenHeight) {
                // Example: screen height 1920, mapped height 960 and top 100 give (1920 - 960) / 2
                // - 100 = 380, moving the top to 480.
                deltaY = (screenHeight - height) / 2 - rect.top;
            }
            //图片高度大于用户控件高度,图片上下都不能留下空白 处于屏幕上边,只能向下面移动
            else if (rect.top > 0) {
                // When the image is taller than the screen, a gap at the top or bottom is closed
                // by moving just that edge to the screen edge.
                deltaY = -rect.top;
            }
            //图片处于屏幕的下边，只能向上面移动
            else if (rect.bottom < screenHeight) {
                deltaY = screenHeight - rect.bottom;
            }
        }

        //图片宽度小于屏幕宽度，水平居中显示
        if (horizontal) {
            if (width < screenWidth) {
                deltaX = (screenWidth - width) / 2 - rect.left;
            }
            // 图片左侧有留白，左移图片，填补左侧留白
            else if (rect.left > 0) {
                deltaX = -rect.left;
            }
            //图片右侧有留白，右移图片，填补右侧留白
            else if (rect.right < screenWidth) {
                deltaX = screenWidth - rect.right;
            }
        }

        // Only a translation is added, so the scale chosen before is kept.
        matrix.postTranslate(deltaX, deltaY);
    }

    @Override public boolean onTouch(View v, MotionEvent event) {
        // ACTION_MASK strips the pointer index, so second-finger downs and ups match the POINTER
        // cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                clickTime++;
                // The first down starts a drag and records time and place, which decide whether
                // the next down is a double tap.
                if (clickTime == 1) {
                    startFirstClick(event);
                } else if (clickTime == 2) {

                    //当按下的事件在1s内且按下的距离在x,y轴上间隔都小于50
                    if (System.currentTimeMillis() - firstTime < 1000 && Math.abs(event.getX() - start.x) < 50 && Math.abs(event.getY() - start.y) < 50) {
                        // A double tap lands within 1000 ms and 50 px of the first down; clearing
                        // canCancel keeps the pending single-tap cancel from firing.
                        doubleClickScale();
                        mode = NONE;
                        refreshView();
                        canCancel = false;
                        clickTime = 0;
                    } else {
                        // 超出双击范围，作为新的第一次点击处理
                        handler.removeCallbacksAndMessages(null);
                        // Removing callbacks drops the cancel Runnable posted for the earlier tap
                        // before this down starts over.
                        startFirstClick(event);
                        clickTime = 1;
                    }
                }


                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // A pinch starts only when the fingers are more than 10 px apart, so the later
                // newDist / oldDist ratio always divides by more than 10.
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                }
                // A second finger means this is no single tap, so cancel is blocked.
                canCancel = false;
                break;
            case MotionEvent.ACTION_UP:
                if (canCancel) {
                    // After 800 ms the Runnable acts only if mode is NONE and nothing has cleared
                    // canCancel in the meantime.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mode == NONE && canCancel && listener != null) {
                                listener.modeInCancel();
                            }
                        }
                    }, CANCEL_TIME);
                }
            // ACTION_UP has no break and falls into this case, so lifting any finger resets mode
            // to NONE.
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    // The offset is measured from the first down point against the saved matrix,
                    // so the image follows the finger exactly.
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                } else if (mode == ZOOM) {
                    float newDist = spacing(event);
                    //10f是最小的滑动距离，即要确定滑动的距离最小为10
                    if (newDist > 10f) {
                        matrix.set(savedMatrix);
                        // The ratio is against the spacing at pinch start; 200 px growing to 300
                        // px gives 1.5, applied about the pinch midpoint.
                        float scale = (newDist / oldDist);
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }

                    clickTime = 0;
                }

                // Moving more than 50 px on either axis from the down point makes the touch a drag
                // rather than a tap.
                if (Math.abs(event.getX() - start.x) > 50 || Math.abs(event.getY() - start.y) > 50) {
                    canCancel = false;
                }

                refreshView();
                break;
        }
        return true;
    }

    private void startFirstClick(MotionEvent event) {
        firstTime = System.currentTimeMillis();
        savedMatrix.set(matrix);
        start.set(event.getX(), event.getY());
        mode = DRAG;
        canCancel = true;
    }

    /**
     * 更新图片组件的显示矩阵
     */
    private void refreshView() {
        if (inited) {
            CheckView();
            imageView.setImageMatrix(matrix);
        }
    }

    /**
     * 两指缩放时限制缩放比例，并校正位置
     */
    private void CheckView() {
        if (mode == ZOOM) {
            float[] p = new float[9];
            matrix.getValues(p);
            // 图片实时缩放比例
            if (p[0] < minScaleR) {
                // setScale also drops the translation; center below puts the image back in place.
                matrix.setScale(minScaleR, minScaleR);
            }
            if (p[0] > MAX_SCALE) {
                // Example: a scale of 4.5 gives 3 / 4.5 ≈ 0.667, bringing it back to 3; this
                // scales about the origin, so center then corrects the position.
                float scale = MAX_SCALE / p[0];
                matrix.postScale(scale, scale);
            }
        }

        // Centering runs for drags as well, so a side larger than the screen cannot show a gap and
        // a smaller side stays centered.
        center();
    }

    public void setCancelModeTouchListener(CancelModeTouchListener listener){
        this.listener = listener;
    }

    public interface CancelModeTouchListener{
        void modeInCancel();
    }
}
