/*
 * Draws up to seven drawables as one composite picture. A single drawable is centred in the view.
 * Two to seven drawables are shrunk into slots placed at fixed fractions of the view size, with
 * separate layouts for 2, 3, 4 and 5–7 images. setCount must run first, because it sizes the slot
 * arrays; the indexed setters do nothing while they are null. Each slot's matrix is built when the
 * view already has a width, and otherwise lazily in onDraw. The background captured at
 * construction is drawn over the images, and a static multiBack shared by all instances is drawn
 * beneath them when count exceeds one and it has been set.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class CircleImageView extends ImageView {
	public static final int MAX_COUNT = 7;
	/**
	 * Each layout's constants are fractions of the view's width or height: *_SCALE gives a slot's
	 * size, and *_X and *_Y give the slot's left and top edges.
	 */
	private static final float DOUBLE_CIRCLE_SCALE = 0.4211f;
	private static final float DOUBLE_FIRST_CIRCLE_X = 0.0526f;
	private static final float DOUBLE_SECOND_CIRCLE_X = 0.4605f;
	private static final float DOUBLE_CIRCLE_Y = 0.2368f;

	private static final float THREE_CIRCLE_SCALE = 0.3421f;
	private static final float THREE_FIRST_CIRCLE_X = 0.1447f;
	private static final float THREE_FIRST_CIRCLE_Y = 0.4342f;
	private static final float THREE_SECOND_CIRCLE_X = 0.3158f;
	private static final float THREE_SECOND_CIRCLE_Y = 0.1316f;
	private static final float THREE_THIRD_CIRCLE_X = 0.4868f;
	private static final float THREE_THIRD_CIRCLE_Y = 0.4342f;

	private static final float FOUR_CIRCLE_SCALE = 0.3421f;
	private static final float FOUR_FIRST_X = 0.1184f;
	private static final float FOUR_FIRST_Y = 0.1184f;
	private static final float FOUR_SECOND_X = 0.4737f;
	private static final float FOUR_SECOND_Y = 0.4737f;

	private static final float MORE_CIRCLE_SCALE = 0.2632f;
	private static final float MORE_FIRST_X = 0.0921f;
	private static final float MORE_FIRST_Y = 0.2368f;
	private static final float MORE_SECOND_X = 0.3421f;
	private static final float MORE_SECOND_Y = 0.3158f;
	private static final float MORE_THIRD_X = 0.6053f;
	private static final float MORE_THIRD_Y = 0.5f;
	private static final float MORE_FIFTH_Y = 0.0526f;
	private static final float MORE_FORTH_Y = 0.5789f;

	private static final int DRAW_SINGLE_COUNT = 1;
	private static final int DRAW_DOUBLE_COUNT = 2;
	private static final int DRAW_THREE_COUNT = 3;
	private static final int DRAW_FOUR_COUNT = 4;

	private Drawable circle;
	private Drawable[] drawables;
	private Matrix[] matrixs;
	private Matrix backCircle;
	private boolean isMatrixLoad;
	private int count;

	private static Drawable multiBack;

	public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The background is kept so onDraw can draw it over the images using the backCircle
        // matrix.
        circle = getBackground();
        if(circle != null){
        	circle.setBounds(0, 0, circle.getIntrinsicWidth(), circle.getIntrinsicHeight());
        }
    }

	/**
	 * Values above 7 are clamped. New arrays replace the old ones, so every image already set is
	 * dropped. A negative count throws NegativeArraySizeException here, and 0 leaves nothing to
	 * draw.
	 */
	public void setCount(int count) {
		if (count > MAX_COUNT) {
			count = MAX_COUNT;
		}
		this.count = count;
		if(count > DRAW_SINGLE_COUNT){
			if(multiBack == null){
			}
		}
		drawables = new Drawable[count];
		matrixs = new Matrix[count];
		// A non-zero width means the view has been laid out; otherwise onDraw builds backCircle on
		// its first call.
		if (getWidth() > 0) {
			generateCirclMatrixs();
			isMatrixLoad = true;
		}
	}
	
	/**
	 * Builds only the background's fitting matrix; slot matrices are made in the setters or in
	 * onDraw.
	 */
	private void generateCirclMatrixs(){
		if(circle != null){
        	backCircle = getMatrix(circle.getIntrinsicWidth(), circle.getIntrinsicHeight());
        }
	}

	@Override
	protected void onDraw(Canvas canvas) {
		boolean isHasPadding = true;
		// Covers the case where setCount ran before the view had a size.
		if (!isMatrixLoad) {
			generateCirclMatrixs();
			isMatrixLoad = true;
		}
		// In multi-image layouts the slots use the full view size, ignoring padding.
		if(count > DRAW_SINGLE_COUNT && multiBack != null){
			isHasPadding = false;
			// Saving and then restoring to this count keeps each concat from carrying into the
			// next drawing.
			int saveCount = canvas.getSaveCount();
			canvas.save();
			canvas.concat(backCircle);
			multiBack.draw(canvas);
			canvas.restoreToCount(saveCount);
		}
		// drawables stays null until setCount is called, so nothing is drawn before that.
		if (drawables != null && drawables.length == count) {
			for (int i = 0; i < count; i++) {
				int saveCount = canvas.getSaveCount();
				canvas.save();
				Drawable circle = drawables[i];
				if (circle == null) {
					Log.e("View", "bitmap is null");
				} else {
					Matrix matrix = matrixs[i];
					// A slot set before the view had a width has no matrix yet, so it is computed
					// here once and cached.
					if (matrix == null) {
						matrix = getMatrix(circle.getIntrinsicWidth(), circle.getIntrinsicHeight(), i, isHasPadding);
						matrixs[i] = matrix;
					}
					canvas.concat(matrix);
					circle.draw(canvas);
					canvas.restoreToCount(saveCount);
				}
 			}
			// Drawn last, so the background covers the images; it is only drawn once slots exist.
			if(this.circle != null){
				int saveCount = canvas.getSaveCount();
				canvas.save();
				canvas.concat(backCircle);
				this.circle.draw(canvas);
				canvas.restoreToCount(saveCount);
	        }
		}
	}

	public void setImageBitmap(Bitmap bitmap, int index) {
		boolean isHasPadding = true;
		if (count > DRAW_SINGLE_COUNT) {
			isHasPadding = false;
		}
		if (index < count && index >= 0 && drawables != null && bitmap != null) {
			Drawable circle = new BitmapDrawable(getResources(), bitmap);
			circle.setBounds(0, 0, circle.getIntrinsicWidth(), circle.getIntrinsicHeight());
			drawables[index] = circle;
			if (getWidth() > 0) {
				matrixs[index] = getMatrix(circle.getIntrinsicWidth(), circle.getIntrinsicHeight(), index, isHasPadding);
			}
			requestLayout();
			invalidate();
		}
	}

	public void setImageDrawable(Drawable circle, int index) {
		boolean isHasPadding = true;
		if (count > DRAW_SINGLE_COUNT) {
			isHasPadding = false;
		}
		if (index < count && index >= 0 && drawables != null && circle != null) {
			circle.setBounds(0, 0, circle.getIntrinsicWidth(), circle.getIntrinsicHeight());
			drawables[index] = circle;
			if (getWidth() > 0) {
				matrixs[index] = getMatrix(circle.getIntrinsicWidth(), circle.getIntrinsicHeight(), index, isHasPadding);
			}
			requestLayout();
			invalidate();
		}
	}
	
	/**
	 * Fits and centres a drawable. It only shrinks, never enlarges. For example, a 200x100
	 * drawable in a 100x100 view gets scale 0.5, dx 0 and dy (100-50)/2 = 25.
	 */
	private Matrix getMatrix(int bmpWidth, int bmpHeight){
		Matrix matrix = new Matrix();
		int vWidth = getWidth();
		int vHeight = getHeight();
		float scale = 1.0f;
		if (bmpWidth > vWidth || bmpHeight > vHeight) {
			scale = Math.min((float) vWidth / bmpWidth,
					(float) vHeight / bmpHeight);
		}
		float dx = (vWidth - bmpWidth * scale) * 0.5f;
		float dy = (vHeight - bmpHeight * scale) * 0.5f;
		matrix.setScale(scale, scale);
		matrix.postTranslate(dx, dy);
		return matrix;
	}

	/**
	 * Builds the matrix for one slot. The fit box is the content area (or the whole view when
	 * padding is ignored) times the layout scale. The slot box is the whole view times the same
	 * scale, and its origin comes from that index's ratios. For example, with count 2, a 100x100
	 * view and a 200x200 bitmap, the box is 42.11, the scale is 0.21055, and slot 0 gets dx = 5.26
	 * + 0 = 5.26.
	 */
	private Matrix getMatrix(int bmpWidth, int bmpHeight, int index, boolean isHasPadding) {
		Matrix matrix = new Matrix();
		float vWidth = getWidth();
		float vHeight = getHeight();
		float width = isHasPadding ? (vWidth - getPaddingLeft() - getPaddingRight()) : vWidth;
		float height = isHasPadding ? (vHeight - getPaddingTop() - getPaddingBottom()) :vHeight ;
		float destWidth = vWidth ;
		float destHeight = vHeight ;
		if (count == DRAW_DOUBLE_COUNT) {
			destWidth = DOUBLE_CIRCLE_SCALE * vWidth;
			destHeight = DOUBLE_CIRCLE_SCALE * vHeight;
			height = DOUBLE_CIRCLE_SCALE * height;
			width = DOUBLE_CIRCLE_SCALE * width;
		} else if (count == DRAW_THREE_COUNT) {
			destWidth = THREE_CIRCLE_SCALE * vWidth;
			destHeight = THREE_CIRCLE_SCALE * vHeight;
			height = THREE_CIRCLE_SCALE * height;
			width = THREE_CIRCLE_SCALE * width;
		} else if (count == DRAW_FOUR_COUNT) {
			destWidth = FOUR_CIRCLE_SCALE * vWidth;
			destHeight = FOUR_CIRCLE_SCALE * vHeight;
			height = FOUR_CIRCLE_SCALE * height;
			width = FOUR_CIRCLE_SCALE * width;
		} else if (count > DRAW_FOUR_COUNT) {
			destWidth = MORE_CIRCLE_SCALE * vWidth;
			destHeight = MORE_CIRCLE_SCALE * vHeight;
			height = MORE_CIRCLE_SCALE * height;
			width = MORE_CIRCLE_SCALE * width;
		}
		float scale = 1.0f;
		// When the bitmap fits within the box in both dimensions, the else branch scales by the
		// width ratio alone, which can enlarge the bitmap.
		if (bmpWidth > width || bmpHeight > height) {
			scale = Math.min((float) width / bmpWidth,
					(float) height / bmpHeight);
		} else {
			scale = (float) width / bmpWidth;
		}
		float dx = 0;
		float dy = 0;
		// A single image is centred in the whole view rather than the content area, although its
		// scale still accounts for the padding.
		if(count == DRAW_SINGLE_COUNT){
			dx = (vWidth - bmpWidth * scale) * 0.5f;
			dy = (vHeight - bmpHeight * scale) * 0.5f;
		}else{
			float xRatio = 1.0f ;
			float yRatio = 1.0f ;
			if(count == DRAW_DOUBLE_COUNT){
				if(index == 1){
					xRatio = DOUBLE_SECOND_CIRCLE_X;
					yRatio = DOUBLE_CIRCLE_Y;
 				}else if(index == 0){
					xRatio = DOUBLE_FIRST_CIRCLE_X;
					yRatio = DOUBLE_CIRCLE_Y;
				}
 			}else if(count == DRAW_THREE_COUNT) {
				if(index == 0){
					xRatio = THREE_FIRST_CIRCLE_X;
					yRatio = THREE_FIRST_CIRCLE_Y;
				}else if(index == 1){
					xRatio = THREE_SECOND_CIRCLE_X;
					yRatio = THREE_SECOND_CIRCLE_Y;
				}else if(index == 2){
					xRatio = THREE_THIRD_CIRCLE_X;
					yRatio = THREE_THIRD_CIRCLE_Y;
				}
			}else if(count == DRAW_FOUR_COUNT){
				// The four-image layout is a 2x2 grid built from two x ratios and two y ratios.
				if(index == 0){
					xRatio = FOUR_FIRST_X;
					yRatio = FOUR_FIRST_Y;
				}else if(index == 1){
					xRatio = FOUR_SECOND_X;
					yRatio = FOUR_FIRST_Y;
				}else if(index == 2){
					xRatio = FOUR_FIRST_X;
					yRatio = FOUR_SECOND_Y;
				}else if(index == 3){
					xRatio = FOUR_SECOND_X;
					yRatio = FOUR_SECOND_Y;
				}
			}else if(count > DRAW_FOUR_COUNT){
				// Indices 0 to 3 take the four corners, and indices 4 to 6 share one middle column
				// at three heights. With a count of 5, only index 4 adds a middle image.
				if(index == 0){
					xRatio = MORE_FIRST_X;
					yRatio = MORE_FIRST_Y;
				}else if(index == 1){
					xRatio = MORE_THIRD_X;
					yRatio = MORE_FIRST_Y;
				}else if(index == 2){
					xRatio = MORE_FIRST_X;
					yRatio = MORE_THIRD_Y;
				}else if(index == 3){
					xRatio = MORE_THIRD_X;
					yRatio = MORE_THIRD_Y;
				}else if(index == 4){
					xRatio = MORE_SECOND_X;
					yRatio = MORE_SECOND_Y;
				}else if(index == 5){
					xRatio = MORE_SECOND_X;
					yRatio = MORE_FIFTH_Y;
				}else if(index == 6){
					xRatio = MORE_SECOND_X;
					yRatio = MORE_FORTH_Y;
				}
			}
			dx = 0.0f;
			dx += getD(xRatio, vWidth, bmpWidth, scale, destWidth);
			dy = 0.0f;
			dy += getD(yRatio, vHeight, bmpHeight, scale, destHeight);
		}
		matrix.setScale(scale, scale);
		matrix.postTranslate(dx, dy);
		return matrix;
	}
	
	/**
	 * Returns the slot's edge (ratio times the view size) plus half the slack between the slot
	 * size and the scaled image, which centres the image inside its slot.
	 */
	private float getD(float ratio, float v, float bmpSize, float scale, float size){
		return ratio * v + (size - bmpSize * scale)*0.5f;
	}
	
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		// The plain ImageView setter resets to a single slot and fills it.
		setCount(1);
		setImageBitmap(bitmap, 0);
	}

	@Override
	public void setImageDrawable(Drawable circle) {
		boolean isHasPadding = true;
		setCount(DRAW_SINGLE_COUNT);
		if (count > DRAW_SINGLE_COUNT) {
			isHasPadding = false;
		}
		if ( drawables != null && circle != null) {
			circle.setBounds(0, 0, circle.getIntrinsicWidth(), circle.getIntrinsicHeight());
			drawables[0] = circle;
			if (getWidth() > 0) {
				matrixs[0] = getMatrix(circle.getIntrinsicWidth(), circle.getIntrinsicHeight(), 0, isHasPadding);
			}
			requestLayout();
			invalidate();
		}
	}

	/**
	 * Returns null before setCount or for an index past the end.
	 */
	public Drawable getImageDrawable(int index) {
		if(drawables != null && index < drawables.length){
			return drawables[index];
		}
		return null;
	}

	@Override
	public Drawable getDrawable() {
		if(drawables != null && drawables.length > 0){
			return drawables[0];
		}
		return null;
	}

}
