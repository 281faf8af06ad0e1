/*
 * LinearLayout that clips everything it draws, background and children included, to a rounded
 * rectangle covering the view once setRadius gives a positive radius.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 创建圆角 LinearLayout
 */

public class RoundedLinearLayout extends LinearLayout {

  /**
   * Zero or below means no clipping; the value is read at each draw.
   */
  private float radius = 0.0f;

  public RoundedLinearLayout(Context context) {
    super(context);
  }

  public RoundedLinearLayout(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
  }

  public RoundedLinearLayout(Context context,
      AttributeSet attributeSet, int defStyle) {
    super(context, attributeSet, defStyle);
  }

  @Override
  public void draw(Canvas canvas) {
    if (radius <= 0) {
      super.draw(canvas);
    } else {
      RectF rectF = new RectF();
      rectF.set(0, 0, getWidth(), getHeight());

      Path path = new Path();
      path.reset();
      path.addRoundRect(rectF, radius, radius, Path.Direction.CW);
      path.close();
      // The clip is set before super.draw so that everything the layout draws afterwards is cut to
      // the rounded outline.
      canvas.clipPath(path);

      super.draw(canvas);
    }
  }

  public float getRadius() {
    return radius;
  }

  public void setRadius(float radius) {
    this.radius = radius;
  }

}
