/*
 * Lets the user drag and resize crop highlights over a zoomable image and keeps each highlight's
 * matrix in step with the image. Layout and zoom copy the image matrix into every highlight, and
 * translations are applied to each one incrementally. Touch picks the hit highlight on down and
 * feeds finger deltas to it on move. Moves pan the view so the highlight stays inside it, and on
 * release the view zooms toward that highlight.
 */
package com.alibaba.mobileim.view.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.CropHighlight;
import unnamed.CropMode;

/**
 * Highlightable ImageView with zoom and pan capabilities. 
 */
public class CropImageView extends ImageViewTouchBase {
	/**
	 * Holds CropHighlight objects; each one is drawn after the image in onDraw.
	 */
	public ArrayList highlights = new ArrayList();
	/**
	 * Must be a CropImage, since touch handling casts it to read its mSaving flag.
	 */
	Context cropActivity;
	CropHighlight activeHighlight = null;
	float lastX;
	float lastY;
	/**
	 * Hit value from getHit on down, passed back to handleMotion on every move.
	 */
	int moveMode;
	
	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// Highlights are synced only once a bitmap is shown, and a focused highlight is zoomed to
		// after layout.
		if (this.displayedBitmap.getBitmap() != null) {
			for (Iterator it = highlights.iterator(); it.hasNext();) {
				CropHighlight hl = (CropHighlight) it.next();
				hl.matrix.set(this.getImageMatrix());
				hl.invalidate();
				
				if (hl.focused) {
					zoomToHighlight(hl);
				}
			}
		}
	}
	
	@Override
	protected void onZoom(float scale, float centerX, float centerY) {
		super.onZoom(scale, centerX, centerY);
			
		for (Iterator it = highlights.iterator(); it.hasNext();) {
			CropHighlight hl = (CropHighlight) it.next();
			hl.matrix.set(this.getImageMatrix());
			hl.invalidate();
		}
	}
	
	@Override
	protected void postTranslate(float dx, float dy) {
		super.postTranslate(dx, dy);
		
		for (int i = 0; i < highlights.size(); i++) {
			CropHighlight hl = (CropHighlight) highlights.get(i);
			// Applies the same offset instead of copying the image matrix, so the highlight moves
			// with the image.
			hl.matrix.postTranslate(dx, dy);
			hl.invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// All touches are ignored while the activity is saving.
		if (((CropImage) cropActivity).mSaving)
			return false;
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				for (int i = 0; i < highlights.size(); i++) {
					CropHighlight hl = (CropHighlight) highlights.get(i);
					int edge = hl.getHit(event.getX(), event.getY());
					// The first highlight whose hit value is not 1 takes the gesture; a value of
					// 32 moves it and any other value grows it.
					if (edge != 1) {
						moveMode = edge;
						activeHighlight = hl;
						lastX = event.getX();
						lastY = event.getY();
						activeHighlight.setMode(moveMode == 32 ? CropMode.Move : CropMode.Grow);
						break;
					}
				}
				
				break;
				
			case MotionEvent.ACTION_UP:
				if (activeHighlight != null) {
					zoomToHighlight(activeHighlight);
					activeHighlight.setMode(CropMode.None);
				}
				
				activeHighlight = null;
				break;
				
			case MotionEvent.ACTION_MOVE:
				if (activeHighlight != null) {
					// Deltas are taken from the previous event, so lastX and lastY are updated
					// after every move.
					activeHighlight.handleMotion(moveMode, event.getX() - lastX, event.getY() - lastY);
					lastX = event.getX();
					lastY = event.getY();
					centerHighlight(activeHighlight);
				}
				
				break;
		}
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				center(true, true);
				break;
				
			case MotionEvent.ACTION_MOVE:
				// At scale 1 the image is re-centered on every move; when zoomed in, it only
				// re-centers on release.
				if (getScale() == 1f) {
					center(true, true);
				}
				
				break;
		}
		
		return true;
	}
	
	private void centerHighlight(CropHighlight hl) {
		Rect r = hl.drawRect;
		
		// E.g. view left 0 and highlight left at -40: pan by +40; the right edge is checked only
		// when the left edge is not outside the view.
		int panDeltaX1 = Math.max(0, this.getLeft() - r.left);
		int panDeltaX2 = Math.min(0, this.getRight() - r.right);
		
		int panDeltaY1 = Math.max(0, this.getTop() - r.top);
		int panDeltaY2 = Math.min(0, this.getBottom() - r.bottom);
		
		int panDeltaX = panDeltaX1 != 0 ? panDeltaX1 : panDeltaX2;
		int panDeltaY = panDeltaY1 != 0 ? panDeltaY1 : panDeltaY2;
		
		if (panDeltaX != 0 || panDeltaY != 0) {
			panBy(panDeltaX, panDeltaY);
		}
	}
	
	private void zoomToHighlight(CropHighlight hl) {
		Rect r = hl.drawRect;
		float w = r.width();
		float h = r.height();
		// Despite the names, these hold the view's full width and height.
		float imageViewCenterX = this.getWidth();
		float imageViewCenterY = this.getHeight();
		
		// E.g. view 1000x800, highlight 300x200: min(2.0, 2.4) = 2.0 times the current scale,
		// never below 1.
		float newZoom = Math.min(imageViewCenterX / w * 0.6f, imageViewCenterY / h * 0.6f);
		newZoom = getScale() * newZoom;
		
		newZoom = Math.max(1f, newZoom);
		// Zooms only if the target differs from the current scale by more than 10% of the target,
		// animating toward the crop rectangle's centre in screen coordinates.
		if (Math.abs(newZoom - getScale()) / newZoom > .1) { 
			float[] coordinates = new float[] { hl.cropRect.centerX(), hl.cropRect.centerY() };
			getImageMatrix().mapPoints(coordinates);
			zoomTo(newZoom, coordinates[0], coordinates[1], 300f);
		}
		
		centerHighlight(hl);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		for (int i = 0; i < highlights.size(); i++) {
			CropHighlight hl = (CropHighlight) highlights.get(i);
			hl.draw(canvas);
		}
	}
	
	public void addHighlight(CropHighlight hl) {
		this.highlights.add(hl);
		invalidate();
	}
}
