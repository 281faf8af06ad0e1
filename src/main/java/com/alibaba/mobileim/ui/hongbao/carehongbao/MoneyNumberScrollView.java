/*
 * Draws a vertical reel of money amounts that scrolls upward and stops on a final amount, then
 * reports that amount along with a short tip text. The final amount is either supplied by the
 * caller or drawn from a weighted table, and produceNumbers fills the reel with random table
 * values that end in it. Layout must come first: startScroll and setText only record their request
 * until onSizeChanged sees a nonzero size, which then builds the reel, places each entry one view
 * height apart and starts any pending scroll. A ValueAnimator moves the shared offset curY, and
 * onDraw shifts every entry up by it. The listener hears the start and, at the end, gets the
 * amount and a tip picked from the buyer or seller list unless one was already set.
 */
package com.alibaba.mobileim.ui.hongbao.carehongbao;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.alibaba.mobileim.channel.util.WxLog;

import java.util.ArrayList;
import java.util.List;

public class MoneyNumberScrollView extends View {

    private static final String TAG = "MoneyNumberScrollView";

    /**
     * Sentinel meaning no result amount is set; produceNumbers compares against it to decide
     * whether to draw one from the weighted table.
     */
    private static final int MONEY_NOSET = -1;
    /**
     * Sentinel for no tip text; when resultText still equals it at the end of a scroll, a random
     * tip from the buyer or seller list is used instead.
     */
    private static final String MONEY_TEXT_NOSET = "";

    /**
     * Scroll duration in milliseconds, passed to ValueAnimator.setDuration.
     */
    private static final int animateTime = 1200;//滚动时间

    private static final boolean DEBUG = false;

    /**
     * 随机抽取的数字
     */
    private ArrayList<Float> moneyList = new ArrayList<Float>();
    /**
     * Weights matched to moneyList by index; times 1000 they are 100, 100, 250, 600, 250, 200,
     * 150, 150, 100, 100, which sum to 2000, the range of the roll in produceNumbers.
     */
    private ArrayList<Float> moneyProbabilityList = new ArrayList<Float>();
    /**
     * onAnimationEnd picks from this list or sellerTipList depending on isSeller.
     */
    private ArrayList<String> buyerTipList = new ArrayList<String>();
    private ArrayList<String> sellerTipList = new ArrayList<String>();

    /**
     * 需要显示的数字列表
     */
    private ArrayList<Float> numbers = new ArrayList<Float>();

    /**
     * 需要显示的的数字中心的y值
     */
    private ArrayList<Float> numberCenterYList = new ArrayList<>();

    /**
     * Amount the reel stops on; once drawn it stays set, so later scrolls repeat it until init or
     * setResultMoney changes it.
     */
    private float resultMoney = MONEY_NOSET;
    private String resultText = MONEY_TEXT_NOSET;

    /**
     * Scroll offset in pixels, written by the animator and subtracted from every center in onDraw;
     * 0 shows the first entry and (numbers.size() - 1) * textHieght shows the last.
     */
    private float curY = 0;
    /**
     * Entries per reel including the final amount; setText lowers it to 1 so only the result is
     * shown.
     */
    private int size = 15;//需要滚动显示的数字个数

    /**
     * Both values are overwritten in initNumberCenterY from the view height, so these starting
     * values only matter before layout.
     */
    private float startY = 50;//要显示的数字中心开始的y值
    private float textHieght = 50;//数字间距
    private float height = 0;//view的高
    private float width = 0;//view的宽

    private boolean isSeller = false;
    /**
     * Pending-scroll flag: true means the next onSizeChanged with a nonzero size starts a scroll
     * and clears the flag.
     */
    private boolean enableScroll = true;
    /**
     * Set once a nonzero size is known; startScroll and setText defer their work until then.
     */
    private boolean isOnMeasure = false;
    /**
     * Marks that setText was called, so onSizeChanged rebuilds the single-entry reel instead of
     * building a scrolling one.
     */
    private boolean isSetText = false;


    private Paint paint = new Paint();

    private MoneyNumberScrollListener mMoneyNumberScrollListener;

    /**
     * Fills the amount table, its weights and both tip lists; the other two constructors fill the
     * same values.
     */
    public MoneyNumberScrollView(Context context) {
        super(context);
        moneyList.add(0.16f);
        moneyList.add(0.18f);
        moneyList.add(0.66f);
        moneyList.add(0.88f);
        moneyList.add(1.66f);
        moneyList.add(1.88f);
        moneyList.add(2.16f);
        moneyList.add(2.18f);
        moneyList.add(2.66f);
        moneyList.add(2.88f);

        moneyProbabilityList.add(0.1f);
        moneyProbabilityList.add(0.1f);
        moneyProbabilityList.add(0.25f);
        moneyProbabilityList.add(0.6f);
        moneyProbabilityList.add(0.25f);
        moneyProbabilityList.add(0.2f);
        moneyProbabilityList.add(0.15f);
        moneyProbabilityList.add(0.15f);
        moneyProbabilityList.add(0.1f);
        moneyProbabilityList.add(0.1f);

        //买家文本
        buyerTipList.add("一点心意，谢谢你!");
        buyerTipList.add("别坐太久，起来活动一下");
        buyerTipList.add("请你吃糖");
        buyerTipList.add("早点下班休息");
        buyerTipList.add("开店不容易");
        buyerTipList.add("亲爱的，辛苦惹");
        buyerTipList.add("生意一定会越来越好的");
        buyerTipList.add("辛苦你了");
        buyerTipList.add("请你的辣条");
        buyerTipList.add("鼓励一下");
        buyerTipList.add("真是太感谢你了!");
        buyerTipList.add("麻烦你了");
        buyerTipList.add("今天一定要开开心心的");
        buyerTipList.add("给你带来好运气");

        //卖家文本
        sellerTipList.add("爱你，么么哒~");
        sellerTipList.add("一分也是爱");
        sellerTipList.add("我一直在等你");
        sellerTipList.add("我会想你的");
        sellerTipList.add("我好喜欢你");
        sellerTipList.add("我爱你多一点");
        sellerTipList.add("谢谢惠顾");
        sellerTipList.add("谢谢支持");
        sellerTipList.add("谢谢亲爱的");
        sellerTipList.add("老朋友再来");
        sellerTipList.add("我爱浓");
        sellerTipList.add("你好可爱");
        sellerTipList.add("给唯一爱的人");
        sellerTipList.add("对不起，我爱你");
    }

    public MoneyNumberScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        moneyList.add(0.16f);
        moneyList.add(0.18f);
        moneyList.add(0.66f);
        moneyList.add(0.88f);
        moneyList.add(1.66f);
        moneyList.add(1.88f);
        moneyList.add(2.16f);
        moneyList.add(2.18f);
        moneyList.add(2.66f);
        moneyList.add(2.88f);

        moneyProbabilityList.add(0.1f);
        moneyProbabilityList.add(0.1f);
        moneyProbabilityList.add(0.25f);
        moneyProbabilityList.add(0.6f);
        moneyProbabilityList.add(0.25f);
        moneyProbabilityList.add(0.2f);
        moneyProbabilityList.add(0.15f);
        moneyProbabilityList.add(0.15f);
        moneyProbabilityList.add(0.1f);
        moneyProbabilityList.add(0.1f);


        //买家文本
        buyerTipList.add("一点心意，谢谢你!");
        buyerTipList.add("别坐太久，起来活动一下");
        buyerTipList.add("请你吃糖");
        buyerTipList.add("早点下班休息");
        buyerTipList.add("开店不容易");
        buyerTipList.add("亲爱的，辛苦惹");
        buyerTipList.add("生意一定会越来越好的");
        buyerTipList.add("辛苦你了");
        buyerTipList.add("请你的辣条");
        buyerTipList.add("鼓励一下");
        buyerTipList.add("真是太感谢你了!");
        buyerTipList.add("麻烦你了");
        buyerTipList.add("今天一定要开开心心的");
        buyerTipList.add("给你带来好运气");

        //卖家文本
        sellerTipList.add("爱你，么么哒~");
        sellerTipList.add("一分也是爱");
        sellerTipList.add("我一直在等你");
        sellerTipList.add("我会想你的");
        sellerTipList.add("我好喜欢你");
        sellerTipList.add("我爱你多一点");
        sellerTipList.add("谢谢惠顾");
        sellerTipList.add("谢谢支持");
        sellerTipList.add("谢谢亲爱的");
        sellerTipList.add("老朋友再来");
        sellerTipList.add("我爱浓");
        sellerTipList.add("你好可爱");
        sellerTipList.add("给唯一爱的人");
        sellerTipList.add("对不起，我爱你");
    }

    public MoneyNumberScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        moneyList.add(0.16f);
        moneyList.add(0.18f);
        moneyList.add(0.66f);
        moneyList.add(0.88f);
        moneyList.add(1.66f);
        moneyList.add(1.88f);
        moneyList.add(2.16f);
        moneyList.add(2.18f);
        moneyList.add(2.66f);
        moneyList.add(2.88f);


        moneyProbabilityList.add(0.1f);
        moneyProbabilityList.add(0.1f);
        moneyProbabilityList.add(0.25f);
        moneyProbabilityList.add(0.6f);
        moneyProbabilityList.add(0.25f);
        moneyProbabilityList.add(0.2f);
        moneyProbabilityList.add(0.15f);
        moneyProbabilityList.add(0.15f);
        moneyProbabilityList.add(0.1f);
        moneyProbabilityList.add(0.1f);

        //买家文本
        buyerTipList.add("一点心意，谢谢你!");
        buyerTipList.add("别坐太久，起来活动一下");
        buyerTipList.add("请你吃糖");
        buyerTipList.add("早点下班休息");
        buyerTipList.add("开店不容易");
        buyerTipList.add("亲爱的，辛苦惹");
        buyerTipList.add("生意一定会越来越好的");
        buyerTipList.add("辛苦你了");
        buyerTipList.add("请你的辣条");
        buyerTipList.add("鼓励一下");
        buyerTipList.add("真是太感谢你了!");
        buyerTipList.add("麻烦你了");
        buyerTipList.add("今天一定要开开心心的");
        buyerTipList.add("给你带来好运气");

        //卖家文本
        sellerTipList.add("爱你，么么哒~");
        sellerTipList.add("一分也是爱");
        sellerTipList.add("我一直在等你");
        sellerTipList.add("我会想你的");
        sellerTipList.add("我好喜欢你");
        sellerTipList.add("我爱你多一点");
        sellerTipList.add("谢谢惠顾");
        sellerTipList.add("谢谢支持");
        sellerTipList.add("谢谢亲爱的");
        sellerTipList.add("老朋友再来");
        sellerTipList.add("我爱浓");
        sellerTipList.add("你好可爱");
        sellerTipList.add("给唯一爱的人");
        sellerTipList.add("对不起，我爱你");
    }

    /**
     * 初始化买卖家身份，清空结果
     *
     * @param isSeller 买家还是卖家
     */
    public void init(boolean isSeller) {
        this.isSeller = isSeller;
        // Resetting to the sentinels makes the next produceNumbers draw a fresh weighted amount
        // and the next scroll end pick a fresh tip.
        this.resultMoney = MONEY_NOSET;
        this.resultText = MONEY_TEXT_NOSET;
    }

    /**
     * 初始化买卖家身份和结果
     *
     * @param isSeller    买家还是卖家
     * @param resultMoney 买入carehongbao最终的money
     * @param resultText  买入carehongbao的resultText
     */
    public void init(boolean isSeller, float resultMoney, String resultText) {
        this.isSeller = isSeller;
        // A resultMoney equal to MONEY_NOSET is still treated as unset and gets drawn at random.
        this.resultMoney = resultMoney;
        this.resultText = resultText;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        WxLog.i(TAG, "MoneyNumberScrollView onSizeChanged");
        // A zero size cannot place the entries, so nothing is marked measured and any pending
        // scroll waits for a later call.
        if (getHeight() <= 0 || getWidth() <= 0) {
            return;
        }
        isOnMeasure = true;
        width = getWidth();
        height = getHeight();
        WxLog.i(TAG, "MoneyNumberScrollView width=" + width + ",height=" + height);
        initPaint();
        // A setText made before layout is applied here; otherwise, with scroll off and a reel
        // already built, the entries are re-placed for the new height and curY is pinned to the
        // last entry so the final amount stays centered.
        if (isSetText) {
            produceNumbers();
            initNumberCenterY();
        } else if (!enableScroll && !numbers.isEmpty()) {
            initNumberCenterY();
            curY = (numbers.size() - 1) * textHieght;
        }
        // The flag is cleared before starting so a later size change does not replay the scroll.
        if (enableScroll) {
            enableScroll = false;
            startScroll();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        WxLog.i(TAG, "MoneyNumberScrollView onMeasure");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Text size follows textHieght, which becomes the view height once the centers are laid out;
     * onDraw sets it again for that reason.
     */
    private void initPaint() {
        paint.setColor(Color.parseColor("#ffd973"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextSize(textHieght);
        paint.setTextAlign(Paint.Align.CENTER);
    }


    /**
     * 控件大小改变或者值改变需要重新产生数字
     */
    private void produceNumbers() {
        numbers.clear();

        //如果没有resultMoney的值传入值,按概率表抽取
        if (resultMoney == MONEY_NOSET) {
            // The roll is 0 to 1999, and the loop subtracts each weight until the remainder is
            // smaller than the next one. Example roll 500: 500-100=400, 400-100=300, 300-250=50,
            // then 50 is less than 600, which stops at index 3 and gives 0.88. Because the weights
            // sum to 2000, every roll stops inside the loop.
            int resultProbability = (int) (Math.random() * 2000);
            Log.i(TAG, "produceNumbers resultProbability=" + resultProbability);
            int resultIndex = 0;
            for (int i = 0; i < moneyProbabilityList.size(); i++) {
                int pro = (int) (1000 * moneyProbabilityList.get(i));
                Log.i(TAG, "produceNumbers pro=" + pro);
                if (resultProbability - pro >= 0) {
                    resultProbability -= pro;
                } else {
                    resultIndex = i;
                    Log.i(TAG, "produceNumbers resultIndex=" + resultIndex);
                    break;
                }
            }
            resultMoney = moneyList.get(resultIndex);

        }
        Log.i(TAG, "produceNumbers resultMoney=" + resultMoney);
        //根据已经知道的resultMoney(相当于数字金额列表中的最后一个)和size大小随机生成数字列表
        for (int i = 0; i < size - 1; i++) {
            //等比产生
            int index = randomIndex(moneyList);
            // Filler entries are drawn uniformly from moneyList and ignore the weights; with size
            // 15 there are 14 of them before the result.
            float randomNumber = moneyList.get(index);
            numbers.add(randomNumber);
        }
        //根据最终需要显示的resultMoney,把最后一个数字显示成resultMoney
        numbers.add(resultMoney);
    }

    /**
     * 初始化每个显示数字的Y中心点坐标
     */
    private void initNumberCenterY() {
        numberCenterYList.clear();
        // Each entry takes one full view height, so only one is visible at a time. Example with
        // height 100: centers are 50, 150, 250 and so on, and an offset of k*100 centers entry k.
        textHieght = height;
        startY = height / 2;
        for (int i = 0; i < numbers.size(); i++) {
            numberCenterYList.add(startY + (i * textHieght));
        }
    }


    private int randomIndex(List list) {//随机数索引,在随机数集合中的随机数的位置
        // The floor of a value in [0, 1) times the size gives an index from 0 to size - 1.
        return (int) (Math.floor(Math.random() * list.size()));
    }

    public void startScroll() {
        WxLog.i(TAG, "startScroll");
        // Before layout the request is stored in enableScroll, and onSizeChanged calls this method
        // again once the size is known.
        if (!isOnMeasure) {
            enableScroll = true;
            return;
        }
        //需要重新产生numbers和numberCenterYList，因为高度可能改变
        produceNumbers();
        // The reel is regenerated on every call, so each scroll draws new filler entries; the
        // result amount is kept unless it was reset.
        initNumberCenterY();
        // Animates from the first entry to the last; with 15 entries and a height of 100, curY
        // runs linearly from 0 to 1400 over animateTime.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, (numbers.size() - 1) * textHieght);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(animateTime);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                curY = (float) animation.getAnimatedValue();
                // postInvalidate queues a redraw for each frame with the new offset.
                postInvalidate();
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mMoneyNumberScrollListener != null) {
                    mMoneyNumberScrollListener.onScrollStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mMoneyNumberScrollListener != null) {
                    // A tip is chosen only when none was supplied and a listener is attached; the
                    // chosen tip is stored, so later scrolls reuse it until init clears it.
                    if (MONEY_TEXT_NOSET.equals(resultText)) {
                        if (isSeller) {
                            resultText = sellerTipList.get(randomIndex(sellerTipList));
                        } else {
                            resultText = buyerTipList.get(randomIndex(buyerTipList));
                        }
                    }
                    mMoneyNumberScrollListener.onScrollEnd(resultMoney, resultText);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        paint.setTextSize(textHieght);
        // top is negative and bottom positive, so half their sum is the offset from the baseline
        // to the middle of the glyph box; subtracting it puts the middle of the text on the center
        // line.
        float ascntDsc = paint.getFontMetricsInt().top / 2.0f + paint.getFontMetricsInt().bottom / 2.0f;
        for (int i = 0; i < numbers.size(); i++) {
            // Every entry is drawn each frame at its center minus curY; entries whose position
            // falls outside the view's height are not visible.
            canvas.drawText((numbers.get(i) + ""), width / 2, numberCenterYList.get(i) - curY - ascntDsc, paint);
        }
    }

    /**
     * The listener may be null, in which case both callbacks are skipped.
     */
    public void setmMoneyNumberScrollListener(MoneyNumberScrollListener mMoneyNumberScrollListener) {
        this.mMoneyNumberScrollListener = mMoneyNumberScrollListener;
    }

    public interface MoneyNumberScrollListener {
        void onScrollStart();

        /**
         * Called after the animation finishes, with the amount the reel stopped on and the tip
         * text.
         */
        void onScrollEnd(float resultMoney, String resultText);
    }

    /**
     * Shows the amount without scrolling: one entry and no pending scroll. Before layout only the
     * flags are set, and onSizeChanged builds the reel later.
     */
    public void setText(float resultMoney) {
        isSetText = true;
        enableScroll = false;
        this.size = 1;
        this.resultMoney = resultMoney;
        if (isOnMeasure) {
            produceNumbers();
            initNumberCenterY();
            postInvalidate();
        }
        WxLog.i(TAG, "MoneyNumberScrollView setText,resultMoney=" + resultMoney);
    }

    /**
     * 需要直接传入resultMoney
     *
     * @param resultMoney
     */
    public void setResultMoney(float resultMoney) {
        // Takes effect at the next produceNumbers, which happens on the next startScroll or
        // layout; the current reel is not redrawn.
        this.resultMoney = resultMoney;
    }

    /**
     * 需要直接传入resultText
     *
     * @param resultText
     */
    public void setResultText(String resultText) {
        // A non-empty text stops onAnimationEnd from picking a random tip.
        this.resultText = resultText;
    }

    /**
     * 设置是否可以滚动
     *
     * @param enableScroll
     */
    public void setEnableScroll(boolean enableScroll) {
        // This flag is read only in onSizeChanged, so it governs whether the next size change
        // starts a scroll; startScroll itself ignores it once the view is measured.
        this.enableScroll = enableScroll;
    }
}
