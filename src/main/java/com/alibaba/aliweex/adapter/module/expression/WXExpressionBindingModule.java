/*
 * Lets JavaScript tie touch gestures on a source component to expressions that drive properties of
 * one or more target components. enableBinding attaches a per-source TouchHandler as the view's
 * touch listener and switches on pan or flick; createBinding then hands that handler the target,
 * property and expression list, an exit expression and a state callback. During a touch the
 * handler reports start, end and cancel to the callback, and on each pan scroll it evaluates the
 * exit expression and then every matching target expression with the finger offset in scope,
 * applying each result to its target view. Up or cancel discards the bound expressions, so
 * bindings last one gesture and must be created again for the next; disableBinding, disableAll and
 * destroy undo the setup.
 */
package com.alibaba.aliweex.adapter.module.expression;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.utils.WXLogUtils;
import com.taobao.weex.utils.WXViewUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 通过对手势进行binding从而起到有多个source影响一个或多个target的功能。可以实现微联动等场景。
 * <h>konwn bugs and limitations</h>
 * <li>目前支持touch事件。手势仅支持panning/flick两种。</li>
 * <li>为了性能，表达式使用了LRU缓存。该缓存大小为8</li>
 * <li>所有source都使用{@link View#setOnTouchListener}处理touch事件，并借助{@link GestureDetector}判断手势。如果宿主有各自的处理方式，可能会有冲突。</li>
 * <li>没有考虑多个手指同时操作的情况</li>
 * <li>没有考虑target内容不可见的情况</li>
 */
public final class WXExpressionBindingModule extends WXSDKEngine.DestroyableModule implements IExpressionBinding {
    /**
     * Keys read from each entry of the createBinding argument list: target component ref, target
     * property name, and the expression text.
     */
    private static final String KEY_PROPERTY = "property", KEY_EXPRESSION = "expression", KEY_ELEMENT = "element";
    private static final String TAG = "WXExpressionBindingModule", TAG_PERF = "expressionBinding_performance";
    /**
     * State names sent to JavaScript as the "state" field of the callback: start on touch down,
     * end on up, cancel on cancel, exit when the exit expression turns true.
     */
    private static final String STATE_CANCEL = "cancel", STATE_END = "end", STATE_START = "start", STATE_EXIT = "exit";

    //key为source组件的ref
    private Map<String, TouchHandler> mBindingCouples;


    /**
     * One TouchHandler is kept per source ref, so a second call for the same ref with the other
     * gesture type reuses it and only turns on the extra gesture flag.
     */
    @Override
    @JSMethod
    public void enableBinding(@Nullable String ref, @Nullable String eventType) {
        if (TextUtils.isEmpty(ref) || TextUtils.isEmpty(eventType)) {
            WXLogUtils.e(TAG, "enableBinding failed,illegal arguments.");
            return;
        }

        // Only "pan" and "flick" are accepted; anything else is rejected before a handler is
        // created, so the switch below never reaches its default.
        if (!EventType.TYPE_PAN.equals(eventType) && !EventType.TYPE_FLICK.equals(eventType)) {
            WXLogUtils.e(TAG, "enableBinding failed,unknown eventType:" + eventType);
            return;
        }

        TouchHandler touchHandler;
        // The map is created lazily on the first successful call, and again after destroy has set
        // it to null.
        if (null == mBindingCouples || mBindingCouples.get(ref) == null) {
            if (null == mBindingCouples) {
                mBindingCouples = new HashMap<>();
            }

            touchHandler = new TouchHandler(mWXSDKInstance.getContext());
            View targetView = getHostViewByRef(mWXSDKInstance.getInstanceId(), ref);
            // The handler is stored only once the source view is found, so a missing view leaves
            // no entry and a later call starts over.
            if (targetView == null) {
                WXLogUtils.e(TAG, "sourceView not found:" + ref);
                return;
            }
            // Replaces any touch listener the source view already had; the view holds a single
            // OnTouchListener.
            targetView.setOnTouchListener(touchHandler);
            //如果宿主使用了touch事件的话，此处可能会有冲突。
            mBindingCouples.put(ref, touchHandler);
        } else {
            WXLogUtils.e(TAG, "enableBinding success.you have already enabled binding,[source:" + ref + ",type:" + eventType);
            touchHandler = mBindingCouples.get(ref);

        }

        switch (eventType) {
            case EventType.TYPE_PAN:
                touchHandler.setPanGestureAvailable(true);
                break;
            case EventType.TYPE_FLICK:
                touchHandler.setFlickGestureAvailable(true);
                break;
            default:
                break;
        }

        WXLogUtils.d(TAG, "enableBinding success.[source:" + ref + ",type:" + eventType + "]");
    }

    /**
     * @param ref       指event来源的source组件
     * @param eventType 例如pan/flick
     * @param exit      退出循环表达式
     * @param args      target组件的属性表达式表
     * @param callback  状态回调，回调参数中包括(state:start|end|cancel|exit,deltaX,deltaY)
     */
    @Override
    @JSMethod
    public void createBinding(@Nullable String ref,
                              @Nullable String eventType,
                              @Nullable String exit,
                              @Nullable List<Map<String, String>> args,
                              @Nullable JSCallback callback) {
        if (TextUtils.isEmpty(ref) || TextUtils.isEmpty(eventType) || null == args) {
            WXLogUtils.e(TAG, "createBinding failed,illegal argument.[" + ref + "," + eventType + "," + args + "]");
            return;
        }

        if (null == mBindingCouples) {
            WXLogUtils.e(TAG, "binding not enabled for ref:" + ref + ",type:" + eventType);
            return;
        }

        TouchHandler handler = mBindingCouples.get(ref);

        if (handler == null) {
            WXLogUtils.e(TAG, "internal error.binding failed for ref:" + ref + ",type:" + eventType);
            return;
        }

        // Repeated calls before a touch ends add to the handler's existing expression map, while
        // the callback and exit expression are replaced by the latest call.
        handler.bindExpression(eventType, exit, args, callback);

        WXLogUtils.d(TAG, "createBinding success.[exitExp:" + exit + ",args:" + args + "]");
    }

    /**
     * Turns off one gesture type; the touch listener is removed from the source view and the ref
     * dropped from the map only when neither pan nor flick is still enabled.
     */
    @Override
    @JSMethod
    public void disableBinding(@Nullable String ref, @Nullable String eventType) {
        WXLogUtils.d(TAG, "disable binding [" + ref + "," + eventType + "]");
        boolean hasError = TextUtils.isEmpty(ref) || TextUtils.isEmpty(eventType);
        if (hasError) {
            WXLogUtils.d(TAG, "disable binding failed(0x1) [" + ref + "," + eventType + "]");
            return;
        }

        // Each early return logs a distinct code: 0x1 for empty arguments, 0x2 for no bindings at
        // all, 0x3 for an unknown ref.
        if (mBindingCouples == null || mBindingCouples.isEmpty()) {
            WXLogUtils.d(TAG, "disable binding failed(0x2) [" + ref + "," + eventType + "]");
            return;
        }

        TouchHandler touchHandler = mBindingCouples.get(ref);

        if (touchHandler == null) {
            WXLogUtils.d(TAG, "disable binding failed(0x3) [" + ref + "," + eventType + "]");
            return;
        }

        switch (eventType) {
            case EventType.TYPE_PAN:
                touchHandler.setPanGestureAvailable(false);
                break;
            case EventType.TYPE_FLICK:
                touchHandler.setFlickGestureAvailable(false);
                break;
            default:
                break;
        }


        if (!touchHandler.isPanGestureAvailable() && !touchHandler.isFlickGestureAvailable()) {
            // The view is looked up again instead of cached, so a source whose component is gone
            // is still removed from the map.
            View targetView = getHostViewByRef(mWXSDKInstance.getInstanceId(), ref);
            if (null != targetView) {
                targetView.setOnTouchListener(null);
            }
            mBindingCouples.remove(ref);
            WXLogUtils.d(TAG, "remove touch listener success.[" + ref + "," + eventType + "]");
        }
        WXLogUtils.d(TAG, "disable binding success[" + ref + "," + eventType + "]");
    }


    @Override
    @JSMethod
    public void disableAll() {
        // Each source view's listener is detached and each handler cleared before the map is
        // emptied.
        if (mBindingCouples != null && !mBindingCouples.isEmpty()) {
            for (Map.Entry<String, TouchHandler> entry : mBindingCouples.entrySet()) {
                View sourceView = getHostViewByRef(mWXSDKInstance.getInstanceId(), entry.getKey());
                if (null != sourceView) {
                    sourceView.setOnTouchListener(null);
                }
                if (entry.getValue() != null) {
                    entry.getValue().destroy();
                }
            }
            // Unlike destroy, the map object is kept and only emptied, so later enableBinding
            // calls reuse it.
            mBindingCouples.clear();
            WXLogUtils.d(TAG, "disable all binding");
        }
    }


    @Nullable
    private View getHostViewByRef(@Nullable String instanceId, @Nullable String ref) {
        WXComponent component = getComponentByRef(instanceId, ref);
        View hostView = null;

        if (null == component) {
            WXLogUtils.e(TAG, "ref not found:" + ref);
        } else {
            hostView = component.getHostView();
        }

        return hostView;
    }

    @Nullable
    private WXComponent getComponentByRef(@Nullable String instanceId, @Nullable String ref) {
        return WXSDKManager.getInstance().getWXRenderManager().getWXComponent(instanceId, ref);
    }

    /**
     * Clears every handler's expressions, callback, flags and expression cache, then nulls the map
     * so any later enableBinding starts from a fresh one.
     */
    @Override
    public void destroy() {
        WXLogUtils.e(TAG, "expression binding module is destroyed");

        if (null != mBindingCouples) {
            for (TouchHandler value : mBindingCouples.values()) {
                if (value == null) {
                    continue;
                }
                value.destroy();
            }
            mBindingCouples.clear();
            mBindingCouples = null;
        }
    }


    /**
     * Size-bounded map used as an LRU cache of parsed expressions keyed by their source text.
     */
    private static class Cache<K, V> extends LinkedHashMap<K, V> {
        private int maxSize;

        Cache(int maxSize) {
            // Initial capacity 4, load factor 0.75, and access order true, so every get moves the
            // entry to the most recently used end.
            super(4, 0.75F, true);
            // The bound never drops below 4: Cache(2) still holds 4 entries, while Cache(8) holds
            // 8.
            this.maxSize = Math.max(maxSize, 4);
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            // Called by LinkedHashMap after each put; with maxSize 8, inserting a ninth distinct
            // expression drops the least recently accessed one.
            return size() > maxSize;
        }
    }

    /**
     * Per-source touch listener that feeds raw events into a GestureDetector it also listens to,
     * tracks the finger offset from the touch origin, and turns pan scrolls into property updates
     * on target views.
     */
    private class TouchHandler extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
        private JSCallback mCallback;
        /**
         * Evaluation scope shared by all expressions of this source; filled once with JSMath
         * entries in bindExpression, then updated with x and y before each evaluation.
         */
        private Map<String, Object> mScope;
        /**
         * Bound expressions grouped by target component ref; set by bindExpression and nulled on
         * up, cancel, exit or destroy.
         */
        private Map<String, List<ExpressionHolder>> mExpressionHoldersMap;
        private String mExitExpression;
        private GestureDetector mGestureDetector;
        private boolean isPanGestureAvailable, isFlickGestureAvailable;
        private float mDx, mDy;
        /**
         * Raw screen coordinates of the touch origin; both 0 means no origin is known yet.
         */
        private float mDownX, mDownY;

        private Cache<String, Expression> mCachedExpressionMap = new Cache<>(8);


        TouchHandler(@NonNull Context context) {
            // The handler is its own gesture listener, so onScroll, onFling and onDown below
            // receive what the detector recognises from events passed in by onTouch.
            mGestureDetector = new GestureDetector(context, this);
        }

        void setPanGestureAvailable(boolean available) {
            this.isPanGestureAvailable = available;
        }

        void setFlickGestureAvailable(boolean available) {
            this.isFlickGestureAvailable = available;
        }

        boolean isPanGestureAvailable() {
            return isPanGestureAvailable;
        }

        boolean isFlickGestureAvailable() {
            return isFlickGestureAvailable;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                // State bookkeeping sits inside a try so a failing callback or log call cannot
                // stop the event from reaching the gesture detector below.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownX = event.getRawX();
                        mDownY = event.getRawY();
                        fireEventByState(STATE_START, 0, 0);
                        WXLogUtils.d(TAG, "------>>>>downX is " + mDownX + ",downY is " + mDownY);

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // After an up or cancel reset, or when no down was seen, the first move
                        // becomes the origin instead of producing an offset.
                        if (mDownX == 0 && mDownY == 0) {
                            mDownX = event.getRawX();
                            mDownY = event.getRawY();
                            WXLogUtils.d(TAG, "---ACTION_MOVE--->>>>downX is " + mDownX + ",downY is " + mDownY);

                        } else {
                            // Offsets are measured from the origin, not from the previous move:
                            // down at (100,200) and a move to (160,150) gives mDx 60 and mDy -50.
                            mDx = event.getRawX() - mDownX;
                            mDy = event.getRawY() - mDownY;
                            WXLogUtils.d(TAG, "x is " + mDx + ", y is " + mDy);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        mDownX = mDownY = 0;
                        // Expressions are dropped before the end callback fires, so JavaScript
                        // must call createBinding again before the next gesture drives any target.
                        clearExpressions();
                        fireEventByState(STATE_END, mDx, mDy);
                        mDx = mDy = 0;
                        WXLogUtils.d(TAG, "ACTION_UP>>>>downX is " + mDownX + ",downY is " + mDownY);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mDownX = mDownY = 0;
                        clearExpressions();
                        fireEventByState(STATE_CANCEL, mDx, mDy);
                        mDx = mDy = 0;
                        WXLogUtils.d(TAG, "ACTION_CANCEL>>>>downX is " + mDownX + ",downY is " + mDownY);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                WXLogUtils.e(TAG, "runtime error\n" + e.getMessage());
            }
            // The detector's result becomes the listener's result; because onDown returns false, a
            // down is not consumed and the view's own touch handling still runs.
            return mGestureDetector.onTouchEvent(event);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!isPanGestureAvailable) {
                WXLogUtils.e(TAG, "[warning] pan gesture is not enabled");
                return false;
            }

            float startX, startY;
            // When the detector supplies no down event, the origin recorded by onTouch is used as
            // the start point instead.
            if (e1 == null) {
                startX = mDownX;
                startY = mDownY;
                WXLogUtils.d(TAG, "pan gesture. onScroll(e1 == null)");
            } else {
                startX = e1.getRawX();
                startY = e1.getRawY();
                WXLogUtils.d(TAG, "pan gesture. down===>>>>>[" + startX + "," + startY + "]");
            }

            if (e2 == null) {
                // this is a bad touch event
                WXLogUtils.e(TAG, "unexpected error when execute onScroll(e2 == null)");
            } else {
                float endX = e2.getRawX();
                float endY = e2.getRawY();
                // The offset is total movement since the gesture began rather than the per-step
                // distance arguments: start (100,200) and current (40,260) give offsetX -60 and
                // offsetY 60.
                float offsetX = endX - startX;
                float offsetY = endY - startY;

                // Any exception from evaluation or from applying a value is logged and swallowed
                // here, which also skips the remaining holders for this scroll step.
                try {
                    WXLogUtils.d(TAG, "detect pan gesture. [" + offsetX + ","
                            + offsetY
                            + "]");
                    long currentTimeMillis = System.currentTimeMillis();
                    consumeExpression(mExpressionHoldersMap, mExitExpression, offsetX, offsetY, EventType.TYPE_PAN);
                    WXLogUtils.d(TAG_PERF, "consumeExpression->>" + (System.currentTimeMillis() - currentTimeMillis) + "ms");
                } catch (Exception ex) {
                    WXLogUtils.e(TAG, "runtime error\n" + ex.getMessage());
                }
            }

            // Returning false leaves the scroll unconsumed at the detector level.
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (!isFlickGestureAvailable) {
                WXLogUtils.e(TAG, "[warning] flick gesture is not enabled");
                return false;
            }


            // Flick is only gated here by its flag; when it is enabled the base listener's result
            // is returned.
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            //do not return true here.
            return false;
        }

        void bindExpression(@NonNull String eventType,
                            @Nullable String exit,
                            @NonNull List<Map<String, String>> args,
                            @Nullable JSCallback callback) {
            // transformArgs adds to and returns the same field map, so this assignment keeps
            // expressions added by earlier calls in the same gesture.
            mExpressionHoldersMap = transformArgs(eventType, args);
            this.mCallback = callback;
            this.mExitExpression = exit;

            // The scope is built only once per handler and survives clearExpressions and destroy;
            // each evaluation later overwrites x and y in it.
            if (mScope == null) {
                mScope = new HashMap<>();
                JSMath.applyToScope(mScope);
            }
        }

        private Map<String, List<ExpressionHolder>> transformArgs(@NonNull String eventType,
                                                                  @NonNull List<Map<String, String>> args) {
            if (mExpressionHoldersMap == null) {
                mExpressionHoldersMap = new HashMap<>();
            }
            for (Map<String, String> expression : args) {
                String ref = expression.get(KEY_ELEMENT);
                String property = expression.get(KEY_PROPERTY);
                String expressionStr = expression.get(KEY_EXPRESSION);

                // Entries missing any of element, property or expression are skipped individually;
                // the rest of the list is still bound.
                if (TextUtils.isEmpty(ref) || TextUtils.isEmpty(property) || TextUtils.isEmpty(expressionStr)) {
                    WXLogUtils.e(TAG, "skip illegal binding args[" + ref + "," + property + "," + expressionStr + "]");
                    continue;
                }

                ExpressionHolder holder = new ExpressionHolder(ref, expressionStr, property, eventType);

                List<ExpressionHolder> expressions = mExpressionHoldersMap.get(ref);
                if (expressions == null) {
                    expressions = new ArrayList<>(4);
                    mExpressionHoldersMap.put(ref, expressions);
                    expressions.add(holder);
                } else {
                    // Duplicate detection relies on ExpressionHolder's equals, so repeating the
                    // same entry does not run the same update twice per scroll.
                    if (!expressions.contains(holder)) {
                        expressions.add(holder);
                    }
                }

            }
            return mExpressionHoldersMap;
        }

        void destroy() {
            if (mExpressionHoldersMap != null) {
                mExpressionHoldersMap.clear();
                mExpressionHoldersMap = null;
            }
            mExitExpression = null;
            mCallback = null;
            isFlickGestureAvailable = isPanGestureAvailable = false;
            mCachedExpressionMap.clear();

        }

        /**
         * Sends the state and offset to JavaScript, converting pixels to Weex units: with a
         * default width of 750 and a screen 1080 pixels wide, an offset of 108 pixels becomes 75.
         */
        void fireEventByState(@State String state, float offsetX, float offsetY) {
            if (mCallback != null) {
                Map<String, Object> params = new HashMap<>();
                params.put("state", state);
                //convert to weex units based on the default width
                double deltaX = (double) (WXEnvironment.sDefaultWidth * offsetX) / WXViewUtils.getScreenWidth();
                double deltaY = (double) (WXEnvironment.sDefaultWidth * offsetY) / WXViewUtils.getScreenWidth();
                params.put("deltaX", deltaX);
                params.put("deltaY", deltaY);
                // The callback is kept alive so the same JavaScript function receives every state
                // across later gestures.
                mCallback.invokeAndKeepAlive(params);
                WXLogUtils.d(TAG, ">>>>>>>>>>>fire event:(" + state + "," + deltaX + "," + deltaY + ")");
            }
        }

        /**
         * Drops the bound expressions and exit expression but keeps the callback, flags, scope and
         * parsed-expression cache.
         */
        private void clearExpressions() {
            WXLogUtils.e(TAG, "all expression are cleared");
            if (mExpressionHoldersMap != null) {
                mExpressionHoldersMap.clear();
                mExpressionHoldersMap = null;
            }
            mExitExpression = null;
        }

        private void consumeExpression(@Nullable Map<String, List<ExpressionHolder>> holdersMap,
                                       @Nullable String exitExpStr,
                                       float offsetX,
                                       float offsetY,
                                       @NonNull String eventType) throws IllegalArgumentException, JSONException {
            if (null == holdersMap) {
                WXLogUtils.e(TAG, "expression args is null");
                return;
            }
            if (holdersMap.isEmpty()) {
                WXLogUtils.e(TAG, "no expression need consumed");
                return;
            }

            boolean exit = false;
            // The exit expression is parsed anew on every scroll step rather than taken from the
            // cache.
            if (!TextUtils.isEmpty(exitExpStr)) {
                Expression exit_exp = new Expression(exitExpStr);
                JSMath.applyXYToScope(mScope, offsetX, offsetY);
                try {
                    // A non-boolean or null result makes the cast throw; the catch below then
                    // leaves exit false and the step goes on to the target expressions.
                    exit = (boolean) exit_exp.execute(mScope);
                } catch (Exception e) {
                    WXLogUtils.e(TAG, e.getMessage());
                }
            }

            WXLogUtils.d(TAG, "execute exit expression,result is " + exit);

            // Exiting clears all bindings and reports the current offset, so later scroll steps in
            // the same gesture do nothing until createBinding is called again.
            if (exit) {
                clearExpressions();
                fireEventByState(STATE_EXIT, offsetX, offsetY);
                WXLogUtils.d(TAG, "exit = true,consume finished");
                return;
            }

            WXLogUtils.d(TAG, "consume expression task begin,task num:" + holdersMap.size());

            for (List<ExpressionHolder> holders : holdersMap.values()) {
                WXLogUtils.d(TAG, "--->>>expression num:" + holdersMap.size());

                for (ExpressionHolder holder : holders) {
                    if (!eventType.equals(holder.eventType)) {
                        WXLogUtils.d(TAG, "skip expression with wrong event type."
                                + "[expected:"
                                + eventType
                                + ",found:"
                                + holder.eventType
                                + "]");
                        continue;
                    }

                    // The target view is resolved on every step, so a target that has disappeared
                    // is skipped without affecting the others.
                    View hostView = getHostViewByRef(mWXSDKInstance.getInstanceId(), holder.targetRef);
                    if (hostView == null) {
                        WXLogUtils.e(TAG, "failed to execute expression,target view not found.[ref:" + holder.targetRef + "]");
                        continue;
                    }

                    // Parsed expressions are reused by source text; two targets sharing the same
                    // text share one parsed Expression.
                    Expression expression = mCachedExpressionMap.get(holder.expression);
                    if (expression == null) {
                        expression = new Expression(holder.expression);
                        mCachedExpressionMap.put(holder.expression, expression);
                    } else {
                        WXLogUtils.e(TAG, "get expression from cache. cache size is " + mCachedExpressionMap.size());
                    }

                    // x and y are set again before each target because every expression is
                    // evaluated against the same mutable scope.
                    JSMath.applyXYToScope(mScope, offsetX, offsetY);
                    Object expressionResult = expression.execute(mScope);

                    if (expressionResult == null) {
                        WXLogUtils.e(TAG, "failed to execute expression,expression result is null");
                        continue;
                    }

                    WXLogUtils.d(TAG, "apply transform to [" + holder.targetRef + "],property is " + holder.prop + ",value is " + expressionResult);


                    // The property name picks the invoker that applies the computed value to the
                    // target view.
                    ExpressionInvokerService.findInvoker(holder.prop).invoke(hostView, expressionResult);
                }
            }
        }


    }


    /**
     * Gesture names accepted from JavaScript by enableBinding, createBinding and disableBinding.
     */
    interface EventType {
        String TYPE_PAN = "pan";
        String TYPE_FLICK = "flick";
    }

    /**
     * Marker on fireEventByState's state parameter pointing at the STATE_ constants; it is kept
     * only in source and checks nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface State {
    }
}
