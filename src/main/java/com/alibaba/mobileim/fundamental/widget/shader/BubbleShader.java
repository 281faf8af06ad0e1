/*
 * Shapes an image into a chat bubble: a rounded rectangle with a small curved arrow on the left or
 * right, plus a matching outline. calculate rebuilds both paths from the bitmap and frame sizes;
 * draw then strokes the outline in view coordinates and fills the bubble under the inherited
 * matrix, so the fill path is in bitmap coordinates. init picks the arrow side from the
 * ShaderImageView style attribute, the border colour by side, and the density factor calculate
 * uses.
 */
package com.alibaba.mobileim.fundamental.widget.shader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.alibaba.sdk.android.R;

public class BubbleShader extends ShaderHelper {
	private static final int DEFAULT_HEIGHT_DP = 10;
	private final Path path = new Path();
	private final Path borderPath = new Path();
	private ArrowPosition arrowPosition = ArrowPosition.LEFT;
	private DisplayMetrics mDisplayMetrics;	
	private int triangleHeightPx;
	private float mDensityScale = 1f;
	
	public enum ArrowPosition {
		@SuppressLint("RtlHardcoded")
		LEFT, RIGHT
	}

	public BubbleShader(Context context) {
		init(context, null, 0);
	}
	
	@Override
	public void init(Context context, AttributeSet attrs, int defStyle) {
		super.init(context, attrs, defStyle);
		borderWidth = 1;
		borderPaint.setStrokeWidth(borderWidth);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShaderImageView, defStyle, 0);
            int position = a.getInt(R.styleable.ShaderImageView_siArrowPosition, ArrowPosition.LEFT.ordinal());
            // The attribute's integer is used directly as an ordinal: 0 is LEFT, 1 is RIGHT.
            arrowPosition = ArrowPosition.values()[position];
            a.recycle();
        }
        
        if (arrowPosition == ArrowPosition.LEFT) {
        	borderPaint.setColor(0xffcccccc);
		} else {
			borderPaint.setColor(0xff1a92ed);
		}
        mDisplayMetrics = context.getResources().getDisplayMetrics();
        // The default applies only when no height was set beforehand.
        if(triangleHeightPx == 0) {
        	triangleHeightPx = dpToPx(mDisplayMetrics, DEFAULT_HEIGHT_DP);
        }
        // Half the screen density, floored at 1: density 3 gives 1.5, while density 2 or 1.5 gives
        // 1.
        mDensityScale = mDisplayMetrics.density / 2;
        if (mDensityScale < 1) {
        	mDensityScale = 1;
		}
	}	
	
	@Override
	public void draw(Canvas canvas, Paint paint, Paint bp) {
		// Drawn before the save and concat, so the matrix never applies to the outline, which is
		// already in view pixels.
		canvas.drawPath(borderPath, bp);
		canvas.save();
        // Without a shader there is nothing to fill, so only the outline is drawn.
        if (paint != null && paint.getShader() != null) {
        	canvas.concat(matrix);
            canvas.drawPath(path, paint);
        }
        canvas.restore();
	}
	
	@Override
	public void calculate(int w, int h, float frameWidth, float frameHeight, float dw, float dh, float normalizedScale) {
		path.reset();
		borderPath.reset();
		float offsetY = 0;
		float offsetX = 0;
		// Frame-to-bitmap ratios that map the bitmap-space points of path to the view-space points
		// of borderPath.
		float wScale = frameWidth / w;
		float hScale = frameHeight / h;
		// offsetX and offsetY are both zero, so w and h are unchanged here.
		w = (int) (w + offsetX * 2);
		h = (int) (h + offsetY * 2);
		path.setFillType(Path.FillType.EVEN_ODD);
		// Geometry is in bitmap units, so dividing by wScale keeps its on-screen size fixed:
		// w=200, frameWidth=400 gives wScale=2; with mDensityScale 1.5, fX=0.75 and top=9, so the
		// 12*fX=9 unit arrow strip spans 18 view pixels.
		float fX = mDensityScale / wScale;
		int top = (int) (12 * fX);
		switch (arrowPosition) {
			case LEFT:{
				float l = 12 * fX;
				// Arrow: from the body edge at x=l it runs left to a curved tip near x=0 and back,
				// 18*fX tall.
				path.moveTo(l, top);
				path.lineTo(2, top + 3 * fX);
				path.cubicTo(1, top + 3.5f * fX, 0, top + 4 * fX, 2, top + 6 * fX);
				path.lineTo(l, top + 18 * fX);
				path.lineTo(l, top);
				// The body starts at x=l, leaving the strip to its left for the arrow.
				RectF rectF = new RectF(l, offsetY, w - offsetX - 1, h + offsetY - 1);
				path.addRoundRect(rectF, 6 * fX, 6 * fX, Path.Direction.CW);
				//边框
				RectF borderRectF = new RectF(l * wScale, offsetY, frameWidth, frameHeight);
				borderPath.addRoundRect(borderRectF, 7 * fX, 7 * fX, Path.Direction.CW);
				borderPath.moveTo(l * wScale, top * hScale);
				borderPath.lineTo(2 * wScale, (top + 3 * fX) * hScale);
				borderPath.cubicTo(1 * wScale, (top + 3.5f * fX) * hScale, 0, (top + 4 * fX) * hScale, 2 * wScale, (top + 6 * fX) * hScale);
				borderPath.lineTo(l * wScale, (top + 18 * fX) * hScale);
				borderPath.lineTo(l * wScale, top * hScale);
			}
			break;
			case RIGHT:{
				// Mirror of LEFT: the body ends at w-12*fX and the arrow tip reaches past w, to
				// w+2*fX.
				path.moveTo(w - 12 * fX, top);
				path.lineTo(w - 2 * fX, top + 3 * fX);
				path.cubicTo(w - 1 * fX, top + 3.5f * fX, w, top + 4 * fX, w + 2 * fX, top + 6 * fX);
				path.lineTo(w - 12 * fX, top + 18 * fX);
				path.lineTo(w - 12 * fX, top);
				RectF rectF = new RectF(1, offsetY, w - 12 * fX, h + offsetY - 1);
				path.addRoundRect(rectF, 6 * fX, 6 * fX, Path.Direction.CW);                
				//边框
				RectF borderRectF = new RectF(0, offsetY * wScale, (w - 12 * fX) * wScale + 1, frameHeight);
				borderPath.addRoundRect(borderRectF, 7 * fX, 7 * fX, Path.Direction.CW);
				borderPath.moveTo((w - 12 * fX) * wScale, top * hScale);
				borderPath.lineTo((w - 2 * fX) *wScale, (top + 3 * fX) * hScale);
				borderPath.cubicTo((w - 1 * fX) * wScale, (top + 3.5f * fX) * hScale, w * wScale, (top + 4 * fX) * hScale, (w + 2 * fX) * wScale, (top + 6 * fX) * hScale);
				borderPath.lineTo((w - 12 * fX) * wScale, (top + 18 * fX) * hScale);
			}
			break;
		}
	}
	
	@Override
	public void reset() {
		path.reset();
	}
	
	public Path getBorderPath() {
		return borderPath;
	}

	public int getTriangleHeightPx() {
		return triangleHeightPx;
	}

	public void setTriangleHeightPx(int triangleHeightPx) {
		this.triangleHeightPx = triangleHeightPx;
	}
	
	public ArrowPosition getArrowPosition() {
		return arrowPosition;
	}	
	
	public void setArrowPosition(ArrowPosition arrowPosition) {
		this.arrowPosition = arrowPosition;
	}
	
}
