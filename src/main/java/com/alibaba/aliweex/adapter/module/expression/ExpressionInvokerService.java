/*
 * Maps a property name to an invoker that writes an evaluated expression result onto an Android
 * View. The names are opacity, the transform components, width, height and background-color.
 * Callers get an invoker from findInvoker and pass the value to invoke. An unknown name logs an
 * error and returns a shared no-op invoker. The opacity, translate, scale and rotate invokers read
 * the value at once but apply it later through View.post. The width, height and background
 * invokers change the view directly on the calling thread. Only translation, width and height
 * values are converted from design size to screen pixels.
 */
package com.alibaba.aliweex.adapter.module.expression;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.weex.WXEnvironment;
import com.taobao.weex.utils.WXLogUtils;
import com.taobao.weex.utils.WXViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class ExpressionInvokerService {

  private static final String TAG = "ExpressionInvokerService";

  /**
   * Stateless fallback shared by every unknown property, so findInvoker never returns null.
   */
  private static final NOpInvoker EMPTY_INVOKER = new NOpInvoker();
  /**
   * Filled once by the static block and only read afterwards. Keys are exact strings, so lookup is
   * case-sensitive.
   */
  private static final Map<String, IExpressionInvoker> sExpressionInvokerMap = new HashMap<>();

  static {
    sExpressionInvokerMap.put("opacity", new OpacityInvoker());
    sExpressionInvokerMap.put("transform.translate", new TranslateInvoker());
    sExpressionInvokerMap.put("transform.translateX", new TranslateXInvoker());
    sExpressionInvokerMap.put("transform.translateY", new TranslateYInvoker());
    sExpressionInvokerMap.put("transform.scale", new ScaleInvoker());
    sExpressionInvokerMap.put("transform.scaleX", new ScaleXInvoker());
    sExpressionInvokerMap.put("transform.scaleY", new ScaleYInvoker());
    sExpressionInvokerMap.put("transform.rotate", new RotateInvoker());
    sExpressionInvokerMap.put("transform.rotateX", new RotateXInvoker());
    sExpressionInvokerMap.put("transform.rotateY", new RotateYInvoker());
    sExpressionInvokerMap.put("width", new WidthInvoker());
    sExpressionInvokerMap.put("height", new HeightInvoker());
    sExpressionInvokerMap.put("background-color", new BackgroundInvoker());
  }

  @NonNull
  static IExpressionInvoker findInvoker(@NonNull String prop) {
    IExpressionInvoker invoker = sExpressionInvokerMap.get(prop);
    if (invoker == null) {
      // The bad name is logged, and the caller still gets an invoker it can call without a null
      // check.
      WXLogUtils.e(TAG, "unknown property [" + prop + "]");
      invoker = EMPTY_INVOKER;
    }
    return invoker;
  }

  /**
   * Converts a design-width size to screen pixels. With screen width 1080, WXEnvironment.sDefaultWidth 750 and
   * def 75, the result is 108. Only translate, width and height go through this; scale and
   * rotation values are used as given.
   */
  private static double getRealSize(double def){
    return WXViewUtils.getScreenWidth() * def / WXEnvironment.sDefaultWidth;
  }

  private static final class OpacityInvoker implements IExpressionInvoker {
    @Override
    public void invoke(@NonNull final View targetView, @NonNull Object value) {
      // The value must be a boxed Double. It is narrowed to float before posting, so the alpha is
      // fixed when invoke is called, not when the Runnable runs.
      final float alpha = (float) (double) ((Double) value);
      // View.post queues the change to run on the view's UI thread instead of applying it here.
      targetView.post(new Runnable() {
        @Override
        public void run() {
          targetView.setAlpha(alpha);
        }
      });
    }
  }

  private static final class TranslateInvoker implements IExpressionInvoker {
    @Override
    public void invoke(@NonNull final View targetView, @NonNull Object value) {
      // Expects a list whose first two entries are Doubles, x then y. Any entries after the second
      // are ignored.
      ArrayList doubleList = (ArrayList) value;
      final double x = (double) doubleList.get(0);
      final double y = (double) doubleList.get(1);

      targetView.post(new Runnable() {
        @Override
        public void run() {
          // Example: with a 1080-pixel screen and a default width of 750, a design x of 375
          // becomes 1080 * 375 / 750 = 540 pixels.
          targetView.setTranslationX((float) getRealSize(x));
          targetView.setTranslationY((float) getRealSize(y));
        }
      });
    }
  }

  private static final class TranslateXInvoker implements IExpressionInvoker {
    @Override
    public void invoke(@NonNull final View targetView, @NonNull Object value) {
      final double x = (double) value;
      // The logged starting value is the translation at call time, which can differ from the
      // screen if earlier posted updates have not run yet.
      WXLogUtils.d(TAG, targetView + " translateX from " + targetView.getTranslationX() + " to " + getRealSize(x));
      targetView.post(new Runnable() {
        @Override
        public void run() {
          targetView.setTranslationX((float) getRealSize(x));
        }
      });
    }
  }

  private static final class TranslateYInvoker implements IExpressionInvoker {
    @Override
    public void invoke(@NonNull final View targetView, @NonNull Object value) {
      final double y = (double) value;
      WXLogUtils.d(TAG, targetView + " translateY from " + targetView.getTranslationY() + " to " + getRealSize(y));
      targetView.post(new Runnable() {
        @Override
        public void run() {
          targetView.setTranslationY((float) getRealSize(y));
        }
      });
    }
  }

  private static final class ScaleInvoker implements IExpressionInvoker {
    @Override
    public void invoke(@NonNull final View targetView, @NonNull Object value) {
      // A single Double scales both axes equally, and a list gives separate x and y factors. Any
      // other value type is ignored with no log.
      if (value instanceof Double) {
        final double v = (double) value;
        targetView.post(new Runnable() {
          @Override
          public void run() {
            targetView.setScaleX((float) v);
            targetView.setScaleY((float) v);
          }
        });
      } else if (value instanceof ArrayList) {
        ArrayList scales = (ArrayList) value;
        // Both list entries must be boxed Doubles for these unboxing casts to succeed.
        final double scaleX = (double) scales.get(0);
        final double scaleY = (double) scales.get(1);
        targetView.post(new Runnable() {
          @Override
          public void run() {
            targetView.setScaleX((float) scaleX);
            targetView.setScaleY((float) scaleY);
          }
        });
      }
    }
  }

  private static final class ScaleXInvoker implements IExpressionInvoker {
    @Override
    public void invoke(@NonNull final View targetView, @NonNull Object value) {
      final double scaleX = (double) value;
      targetView.post(new Runnable() {
        @Override
        public void run() {
          targetView.setScaleX((float) scaleX);
        }
      });
    }
  }

  private static final class ScaleYInvoker implements IExpressionInvoker {
    @Override
    public void invoke(@NonNull final View targetView, @NonNull Object value) {
      final double scaleY = (double) value;
      targetView.post(new Runnable() {
        @Override
        public void run() {
          targetView.setScaleY((float) scaleY);
        }
      });
    }
  }

  private static final class RotateInvoker implements IExpressionInvoker {
    @Override
    public void invoke(@NonNull final View targetView, @NonNull Object value) {
      // View.setRotation takes degrees, so the result is expected in degrees about the view's
      // pivot.
      final double r = (double) value;
      targetView.post(new Runnable() {
        @Override
        public void run() {
          targetView.setRotation((float) r);
        }
      });
    }
  }

  private static final class RotateXInvoker implements IExpressionInvoker {
    @Override
    public void invoke(@NonNull final View targetView, @NonNull Object value) {
      final double r = (double) value;
      targetView.post(new Runnable() {
        @Override
        public void run() {
          // Rotates about the horizontal axis, tilting the view toward or away from the viewer.
          targetView.setRotationX((float) r);
        }
      });
    }
  }

  private static final class RotateYInvoker implements IExpressionInvoker {
    @Override
    public void invoke(@NonNull final View targetView, @NonNull Object value) {
      final double r = (double) value;
      targetView.post(new Runnable() {
        @Override
        public void run() {
          targetView.setRotationY((float) r);
        }
      });
    }
  }

  private static final class WidthInvoker implements IExpressionInvoker {
    @Override
    public void invoke(@NonNull View target, @NonNull Object value) {
      double width = (double) value;
      // Unlike the transform invokers, this changes the layout params at once, without View.post.
      ViewGroup.LayoutParams lp = target.getLayoutParams();
      // The int cast truncates toward zero: on a 1080-pixel screen with a default width of 750, a
      // design width of 101 gives 145.44, which becomes 145.
      lp.width = (int) getRealSize(width);
      // Setting the same params object again is what requests a new layout, so changing lp alone
      // would not resize the view.
      target.setLayoutParams(lp);
    }
  }

  private static final class HeightInvoker implements IExpressionInvoker {
    @Override
    public void invoke(@NonNull View target, @NonNull Object value) {
      double height = (double) value;
      ViewGroup.LayoutParams lp = target.getLayoutParams();
      lp.height = (int) getRealSize(height);
      target.setLayoutParams(lp);
    }
  }

  private static final class BackgroundInvoker implements IExpressionInvoker {
    @Override
    public void invoke(@NonNull View target, @NonNull Object value) {
      // The value must be a boxed Integer that already holds a packed ARGB color. No parsing or
      // scaling is done.
      int bg = (int) value;
      target.setBackgroundColor(bg);
    }
  }

  private static final class NOpInvoker implements IExpressionInvoker {
    @Override
    public void invoke(@NonNull View target, @NonNull Object value) {

    }
  }

}
