/*
 * Robolectric tests that drive WXExpressionBindingModule with touch events on one view and read
 * back the translation of another. Each test puts a source and a target view in one activity,
 * registers them with the render manager under the refs "src" and "tgt", enables pan on the source
 * and binds the target's transform.translateX to an expression tree written as JSON. The first
 * test drags 60 px with the expression x * 2 and expects the callback to report "start" first and
 * "end" last. The second calls disableAll after binding and expects the drag to leave the target
 * where it was.
 */
package com.alibaba.aliweex.adapter.module.expression;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.component.WXComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A pan on a page's source element moves its target by the bound expression; the page hears the
 * gesture's start and end.
 */
@RunWith(RobolectricTestRunner.class)
public class WXExpressionBindingModuleTest {

    @Test
    public void panMovesTheTargetByTheExpression() {
        // Each test builds its own activity, page and views, so nothing carries over from one test
        // to the next.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WXSDKInstance page = new WXSDKInstance(activity);
        View source = new View(activity);
        View target = new View(activity);
        android.widget.LinearLayout content = new android.widget.LinearLayout(activity);
        content.addView(source);
        content.addView(target);
        // Both views are added to the activity's content, so they sit in a live view hierarchy
        // when touches are dispatched to them.
        activity.setContentView(content);
        // The refs given here are the names that enableBinding and the binding map's "element"
        // entry use, so the strings must match.
        register(page, "src", source);
        register(page, "tgt", target);

        WXExpressionBindingModule module = new WXExpressionBindingModule();
        // The page is set before any binding call because the components were registered under
        // this page's instance id.
        module.mWXSDKInstance = page;
        module.enableBinding("src", "pan");
        Map<String, String> binding = new HashMap<String, String>();
        binding.put("element", "tgt");
        binding.put("property", "transform.translateX");
        // x * 2
        binding.put("expression", "{\"type\":\"*\",\"children\":[{\"type\":\"Identifier\",\"value\":\"x\"},"
                + "{\"type\":\"NumericLiteral\",\"value\":2}]}");
        final List<Object> states = new ArrayList<Object>();
        // The pan type must match the one enabled above; invoke is left empty, and only the
        // keep-alive calls are recorded.
        module.createBinding("src", "pan", null, Collections.singletonList(binding), new JSCallback() {
            public void invoke(Object data) {
            }

            public void invokeAndKeepAlive(Object data) {
                // Each keep-alive call carries a map, and its "state" entry is appended in the
                // order the calls arrive.
                states.add(((Map<?, ?>) data).get("state"));
            }
        });

        // All events share the down time t and are 20 ms apart; x goes 100, 130, 160, so the pan's
        // x is 60 and x * 2 gives 120.
        long t = SystemClock.uptimeMillis();
        source.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        source.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 130, 100, 0));
        source.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 160, 100, 0));
        // Runs whatever the module posted to the main looper, so the translation is read after the
        // updates are applied.
        ShadowLooper.idleMainLooper();
        assertEquals(120f, target.getTranslationX(), 0.01f);

        source.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 160, 100, 0));
        // Only the first and last states are checked; anything reported between them is not.
        assertEquals("start", states.get(0));
        assertEquals("end", states.get(states.size() - 1));
    }

    @Test
    public void disableAllStopsThePan() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WXSDKInstance page = new WXSDKInstance(activity);
        View source = new View(activity);
        View target = new View(activity);
        android.widget.LinearLayout content = new android.widget.LinearLayout(activity);
        content.addView(source);
        content.addView(target);
        activity.setContentView(content);
        register(page, "src", source);
        register(page, "tgt", target);

        WXExpressionBindingModule module = new WXExpressionBindingModule();
        module.mWXSDKInstance = page;
        module.enableBinding("src", "pan");
        Map<String, String> binding = new HashMap<String, String>();
        binding.put("element", "tgt");
        binding.put("property", "transform.translateX");
        // An identity expression, so a live binding would move the target by the full 60 px of the
        // drag.
        binding.put("expression", "{\"type\":\"Identifier\",\"value\":\"x\"}");
        // A null callback, because this test reads no gesture states.
        module.createBinding("src", "pan", null, Collections.singletonList(binding), null);
        module.disableAll();

        long t = SystemClock.uptimeMillis();
        source.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        source.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 130, 100, 0));
        source.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 160, 100, 0));
        ShadowLooper.idleMainLooper();
        // A translation of 0 shows that disableAll left no binding that reacts to the drag.
        assertEquals(0f, target.getTranslationX(), 0.01f);
    }

    /**
     * Registers an anonymous WXComponent under the ref whose only override returns the given view
     * as its host view.
     */
    private static void register(WXSDKInstance page, String ref, final View view) {
        WXSDKManager.getInstance().getWXRenderManager().registerComponent(page.getInstanceId(), ref, new WXComponent() {
            @Override
            public View getHostView() {
                return view;
            }
        });
    }
}
