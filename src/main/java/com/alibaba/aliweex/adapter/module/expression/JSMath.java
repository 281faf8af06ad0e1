/*
 * Fills an expression scope with the names Expression can read. applyToScope adds the Math
 * constants and functions as JSFunctionInterface values. applyXYToScope adds the gesture offsets,
 * converted from screen pixels into page units. The functions read their arguments as Numbers by
 * position and return Doubles, except rgb and rgba, which return Android colour ints.
 */
package com.alibaba.aliweex.adapter.module.expression;

import android.graphics.Color;

import com.taobao.weex.WXEnvironment;
import com.taobao.weex.utils.WXViewUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * What binding expressions may use: the gesture's offsets x and y (in the page's units, 750 to
 * the screen's width), Math's functions and constants, and rgb/rgba colours.
 */
final class JSMath {

  private JSMath() {
  }

  static void applyXYToScope(Map<String, Object> scope, double x, double y) {
    // The double cast keeps the division in floating point. If sDefaultWidth is 750 on a
    // 1080-pixel-wide screen, unit is about 0.694, and an x of 540 becomes 375.
    double unit = WXEnvironment.sDefaultWidth / (double) WXViewUtils.getScreenWidth();
    scope.put("x", x * unit);
    scope.put("y", y * unit);
  }

  static void applyToScope(Map<String, Object> scope) {
    scope.put("PI", Math.PI);
    scope.put("E", Math.E);
    // Each unary name maps to an op code in the switch inside unary, so a name and its code must
    // stay paired.
    scope.put("sin", unary(0));
    scope.put("cos", unary(1));
    scope.put("tan", unary(2));
    scope.put("asin", unary(3));
    scope.put("acos", unary(4));
    scope.put("atan", unary(5));
    scope.put("sqrt", unary(6));
    scope.put("cbrt", unary(7));
    scope.put("exp", unary(8));
    scope.put("log", unary(9));
    scope.put("abs", unary(10));
    scope.put("sign", unary(11));
    scope.put("ceil", unary(12));
    scope.put("floor", unary(13));
    scope.put("round", unary(14));
    scope.put("atan2", new JSFunctionInterface() {
      @Override
      public Object execute(ArrayList<Object> arguments) {
        return Math.atan2(arg(arguments, 0), arg(arguments, 1));
      }
    });
    scope.put("pow", new JSFunctionInterface() {
      @Override
      public Object execute(ArrayList<Object> arguments) {
        return Math.pow(arg(arguments, 0), arg(arguments, 1));
      }
    });
    scope.put("max", new JSFunctionInterface() {
      @Override
      public Object execute(ArrayList<Object> arguments) {
        // With no arguments max gives negative infinity, and min likewise gives positive infinity.
        double max = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < arguments.size(); i++) {
          max = Math.max(max, arg(arguments, i));
        }
        return max;
      }
    });
    scope.put("min", new JSFunctionInterface() {
      @Override
      public Object execute(ArrayList<Object> arguments) {
        double min = Double.POSITIVE_INFINITY;
        for (int i = 0; i < arguments.size(); i++) {
          min = Math.min(min, arg(arguments, i));
        }
        return min;
      }
    });
    scope.put("rgb", new JSFunctionInterface() {
      @Override
      public Object execute(ArrayList<Object> arguments) {
        // The int cast cuts each channel toward zero, so 127.9 becomes 127.
        return Color.rgb((int) arg(arguments, 0), (int) arg(arguments, 1), (int) arg(arguments, 2));
      }
    });
    scope.put("rgba", new JSFunctionInterface() {
      @Override
      public Object execute(ArrayList<Object> arguments) {
        // The fourth argument is alpha from 0 to 1, scaled to 0-255 and rounded: 0.5 gives 128.
        return Color.argb((int) Math.round(arg(arguments, 3) * 255), (int) arg(arguments, 0),
            (int) arg(arguments, 1), (int) arg(arguments, 2));
      }
    });
  }

  private static double arg(ArrayList<Object> arguments, int index) {
    // A missing argument throws IndexOutOfBoundsException, and a non-Number argument such as a
    // String throws ClassCastException.
    return ((Number) arguments.get(index)).doubleValue();
  }

  private static JSFunctionInterface unary(final int op) {
    return new JSFunctionInterface() {
      @Override
      public Object execute(ArrayList<Object> arguments) {
        double a = arg(arguments, 0);
        switch (op) {
          case 0: return Math.sin(a);
          case 1: return Math.cos(a);
          case 2: return Math.tan(a);
          case 3: return Math.asin(a);
          case 4: return Math.acos(a);
          case 5: return Math.atan(a);
          case 6: return Math.sqrt(a);
          case 7: return Math.cbrt(a);
          case 8: return Math.exp(a);
          case 9: return Math.log(a);
          case 10: return Math.abs(a);
          case 11: return Math.signum(a);
          case 12: return Math.ceil(a);
          case 13: return Math.floor(a);
          // Op 14 and any other code round. Math.round returns a long, which is cast back so the
          // result is a Double like the others. Halves round up, so -2.5 gives -2.
          default: return (double) Math.round(a);
        }
      }
    };
  }
}
