/*
 * RelativeLayout that clips its whole drawing, children included, to a rounded rectangle the size
 * of the view whenever the radius set by setRadius is positive.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 创建圆角 RelativeLayout
 */

public class RoundedRelativeLayout extends RelativeLayout {


  private float radius = 0.0f;

  public RoundedRelativeLayout(Context context) {
    this(context, null);
  }

  public RoundedRelativeLayout(Context context, AttributeSet attributeSet) {
    // Every constructor ends in the three-argument one, so the software-layer rule applies however
    // the view is created.
    this(context, attributeSet, 0);
  }

  public RoundedRelativeLayout(Context context,
      AttributeSet attributeSet, int defStyle) {
    super(context, attributeSet, defStyle);
    if (Build.VERSION.SDK_INT < 16) {
      // Below API 16 the view is drawn into a software layer, so the clipPath in draw runs on a
      // software canvas.
      setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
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
      // Applied before super.draw so that background and children are both cut; a radius of zero
      // or less skips the clip entirely.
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
