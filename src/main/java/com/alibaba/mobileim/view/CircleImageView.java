/*
 * Image view that draws either one avatar or a group of up to seven small avatars, each scaled and
 * placed by its own matrix, with the view's background drawable drawn on top as an overlay.
 * setCount sizes the slot arrays, setImageBitmap fills a slot, and onDraw builds any missing
 * matrices lazily, because placement depends on the view's size, which is zero before layout.
 * Groups of two or more also get a shared static backdrop under the images. Layouts for two,
 * three, four and five-to-seven images use fixed fractions of the view size for scale and offset.
 */
package com.alibaba.mobileim.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alibaba.mobileim.R;

public class CircleImageView extends ImageView {

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	
		// The circle field initializer runs after super, so getBackground already returns the
		// background from the XML attributes.
		if(circle!=null){
			circle.setBounds(0,0, circle.getIntrinsicWidth(), circle.getIntrinsicHeight());
		}
	}
	/**
	 * This background is redrawn over the images through backCircle in onDraw; a null background
	 * skips the overlay.
	 */
	private Drawable circle=getBackground();
	private Matrix backCircle;
	private Matrix[] matrixs;
	private Drawable []drawables;
	private int count;
	private static Drawable multiBack; //多人时背景变化
	public static final int MAX_COUNT=7;
	/**
	 * Tells onDraw whether backCircle has been computed. setCount sets it as soon as the view has
	 * a width.
	 */
	private boolean isMatrixLoad;
	public void setCount(int i){
		// Counts above 7 are clamped, so only seven slots exist and setImageBitmap ignores any
		// higher index.
		if(i>MAX_COUNT) i=MAX_COUNT;
		count=i;
		// The backdrop is static, so it is decoded once and shared by every instance.
		if(i>DRAW_SINGLE_COUNT&&multiBack==null){
			multiBack=new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(), R.drawable.message_multi_bg));
			multiBack.setBounds(0,0,multiBack.getIntrinsicWidth(),multiBack.getIntrinsicHeight());
		}
		// Replacing both arrays drops every bitmap and cached matrix, so bitmaps must be set again
		// after each setCount.
		drawables=new Drawable[i];
		matrixs=new Matrix[i];
		if(getWidth()>0){
			generateCirclMatrixs();
			isMatrixLoad=true;
		}
		
	}
	private void generateCirclMatrixs(){
		if(circle!=null){
			backCircle=getMatrix(circle.getIntrinsicWidth(),circle.getIntrinsicHeight());
		}
	}
	@Override 
	protected void onDraw(Canvas canvas) {
		if(!isMatrixLoad){
			generateCirclMatrixs();
			isMatrixLoad=true;
		}
		boolean isSingle=true;
		// Once the backdrop is drawn, isSingle turns false so lazily built matrices ignore
		// padding, matching setImageBitmap, where isSingle is count<=1.
		if(count>DRAW_SINGLE_COUNT&&multiBack!=null){
			int sc = canvas.getSaveCount();
			canvas.save();
			canvas.concat(backCircle);
			multiBack.draw(canvas);
			canvas.restoreToCount(sc);
			isSingle=false;
		}
		// Nothing is drawn until setCount has allocated the slots.
		if(drawables!=null&&drawables.length==count){
			for(int i=0;i<count;++i){
				 Drawable img=drawables[i];
				 // skip slots whose bitmap has not been set yet
				 if(img==null){
					 continue;
				 }
				 int sc = canvas.getSaveCount();
				 canvas.save(); 
				 Matrix matrix=matrixs[i];
				 if(matrix==null){
					 matrix=getMatrix(img.getIntrinsicWidth(), img.getIntrinsicHeight(), i,isSingle); 	
					 matrixs[i]=matrix; 
				 }
		    	// Each concat is undone by restoreToCount, so every matrix affects only its own
		    	// image.
		    	canvas.concat(matrix);  
		    	img.draw(canvas); 
		    	 canvas.restoreToCount(sc);
			}
			
			if(circle!=null){
				 int sc = canvas.getSaveCount();
				 canvas.save();
				 canvas.concat(backCircle); 
				 circle.draw(canvas);
				 canvas.restoreToCount(sc);
			}
			
		}
		
	}
	public void setImageBitmap(Bitmap bm,int i) {  
		// Padding is subtracted only when there is a single image; groups use the full view size.
		boolean isSingle=count<=DRAW_SINGLE_COUNT;
		if(i>=count||i<0||drawables==null||bm==null) return;
		 {
			Drawable drawable =new BitmapDrawable(getResources(),bm);
			drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
			drawables[i]=drawable;
			// Before layout the width is 0, so the matrix is left for onDraw to build.
			if(getWidth()>0){
				Matrix matrix= getMatrix(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(),i,isSingle);
				matrixs[i]=matrix;
			}
			
		}  
		requestLayout();
		invalidate();
	}
	
	
	private Matrix getMatrix(int width, int height) { 
		// based on the current bitmap size, build the matrix it will need 
		Matrix m = new Matrix();	
		// limit to max size allowed
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		float scale = 0;
		// Images smaller than the view keep scale 1 and larger ones shrink to fit. For example, a
		// 200x100 bitmap in a 100x100 view gives scale min(0.5, 1.0)=0.5, dx=(100-100)*0.5=0 and
		// dy=(100-50)*0.5=25, which centres it.
		if (width <= viewWidth && height <= viewHeight) {
			scale = 1.0f;
		} else {
			scale = Math.min((float) viewWidth / (float) width,
					(float) viewHeight / (float) height);
		}

		float dx = (viewWidth - width * scale) * 0.5f;
		float dy = (viewHeight - height * scale) * 0.5f;

		m.setScale(scale, scale);			
		m.postTranslate(dx, dy);
		return m;	
	} 
	
	private static final float DOUBLE_CIRCLE_SCALE=0.4211f;
	private static final float DOUBLE_CIRCLE_Y=0.2368f;
	private static final float DOUBLE_FIRST_CIRCLE_X=0.0526f;
	private static final float DOUBLE_SECOND_CIRCLE_X=0.4605f;
	
	private static final float THREE_CIRCLE_SCALE=0.3421f;
	private static final float THREE_FIRST_CIRCLE_X=0.1447f;
	private static final float THREE_FIRST_CIRCLE_Y=0.4342f;
	private static final float THREE_SECOND_CIRCLE_X=0.3158f;
	private static final float THREE_SECOND_CIRCLE_Y=0.1316f;
	private static final float THREE_THIRD_CIRCLE_X=0.4868f;
	private static final float THREE_THIRD_CIRCLE_Y=0.4342f;
	 
	private static final float FOUR_CIRCLE_SCALE=0.3421f;
	private static final float FOUR_FIRST_X=0.1184f;
	private static final float FOUR_FIRST_Y=0.1184f;
	private static final float FOUR_SECOND_X=0.4737f;
	private static final float FOUR_SECOND_Y=0.4737f;
			
	private static final float MORE_CIRCLE_SCALE=0.2632f;
	private static final float MORE_FIRST_X=0.0921f;
	private static final float MORE_FIRST_Y=0.2368f;
	private static final float MORE_SECOND_X=0.3421f;
	private static final float MORE_SECOND_Y=0.3158f;
	private static final float MORE_THIRD_X=0.6053f;
	private static final float MORE_THIRD_Y=0.5f;
	private static final float MORE_FORTH_Y=0.5789f;
	private static final float MORE_FIFTH_Y=0.0526f;
	
	private Matrix getMatrix(int width, int height, int i,boolean isSingle) { 
		// based on the current bitmap size, build the matrix it will need 
		Matrix m = new Matrix();	
		float fullWidth = getWidth();
		float fullHeight = getHeight();
		float viewWidth = fullWidth;
		float viewHeight = fullHeight;
		if(isSingle){
			viewWidth=fullWidth-this.getPaddingLeft()-this.getPaddingRight();
			viewHeight=fullHeight-this.getPaddingTop()-this.getPaddingBottom();
		}
		float parentWidth=fullWidth;
		float parentHeight=fullHeight;
		// Each group size shrinks both the available box and the parent box by its scale fraction;
		// a count of 1 keeps the full size.
		if(count==DRAW_DOUBLE_COUNT){
			parentWidth*=DOUBLE_CIRCLE_SCALE;
			parentHeight*=DOUBLE_CIRCLE_SCALE;
			viewWidth*=DOUBLE_CIRCLE_SCALE;
			viewHeight*=DOUBLE_CIRCLE_SCALE;
		}else if(count==DRAW_THREE_COUNT){
			parentWidth*=THREE_CIRCLE_SCALE;
			parentHeight*=THREE_CIRCLE_SCALE;
			viewWidth*=THREE_CIRCLE_SCALE;
			viewHeight*=THREE_CIRCLE_SCALE;
		}else if(count==DRAW_FOUR_COUNT){
			parentWidth*=FOUR_CIRCLE_SCALE;
			parentHeight*=FOUR_CIRCLE_SCALE;
			viewWidth*=FOUR_CIRCLE_SCALE;
			viewHeight*=FOUR_CIRCLE_SCALE;
		}else if(count>DRAW_FOUR_COUNT){
			parentWidth*=MORE_CIRCLE_SCALE;
			parentHeight*=MORE_CIRCLE_SCALE;
			viewWidth*=MORE_CIRCLE_SCALE;
			viewHeight*=MORE_CIRCLE_SCALE;
		}
		float scale = 0;
		if (width <= viewWidth && height <= viewHeight) {
			scale = 1.0f;
		} else {
			scale = Math.min(viewWidth / width,	viewHeight / height);
		}  
		
		float dx,dy;

		// A single image is centred in the full view; padding affects only its scale.
		if(count==DRAW_SINGLE_COUNT){
			dx= 0.5f*(fullWidth-width*scale);
			dy= (fullHeight-height*scale)*0.5f;
		}else{
			// relative position of the circle inside the view
			float x=1.0f,y=1.0f;
			if(count==DRAW_DOUBLE_COUNT){
				if(i==1){
					x=DOUBLE_SECOND_CIRCLE_X;
					y=DOUBLE_CIRCLE_Y;
				}else if(i==0){
					x=DOUBLE_FIRST_CIRCLE_X;
					y=DOUBLE_CIRCLE_Y;
				}
			}else if(count==DRAW_THREE_COUNT){
				if(i==0){
					x=THREE_FIRST_CIRCLE_X;
					y=THREE_FIRST_CIRCLE_Y;
				}else if(i==1){
					x=THREE_SECOND_CIRCLE_X;
					y=THREE_SECOND_CIRCLE_Y;
				}else if(i==2){
					x=THREE_THIRD_CIRCLE_X;
					y=THREE_THIRD_CIRCLE_Y;
				}
			}else if(count==DRAW_FOUR_COUNT){
				if(i==0){
					x=FOUR_FIRST_X;
					y=FOUR_FIRST_Y;
				}else if(i==1){
					x=FOUR_SECOND_X;
					y=FOUR_FIRST_Y;
				}else if(i==2){
					x=FOUR_FIRST_X;
					y=FOUR_SECOND_Y;
				}else if(i==3){
					x=FOUR_SECOND_X;
					y=FOUR_SECOND_Y;
				}
			}else if(count>DRAW_FOUR_COUNT){
				// Counts 5, 6 and 7 share one set of slot positions, so a count of 5 uses slots 0
				// to 4.
				if(i==0){
					x=MORE_FIRST_X;
					y=MORE_FIRST_Y;
				}else if(i==1){
					x=MORE_THIRD_X;
					y=MORE_FIRST_Y;
				}else if(i==2){
					x=MORE_FIRST_X;
					y=MORE_THIRD_Y;
				}else if(i==3){
					x=MORE_THIRD_X;
					y=MORE_THIRD_Y;
				}else if(i==4){
					x=MORE_SECOND_X;
					y=MORE_SECOND_Y;
				}else if(i==5){
					x=MORE_SECOND_X;
					y=MORE_FIFTH_Y;
				}else if(i==6){
					x=MORE_SECOND_X;
					y=MORE_FORTH_Y;
				}
			}
			// For example, with count 2, a 100-wide view, slot 0 and a 50x50 bitmap, the box is
			// 42.11 wide and scale is 0.8422. The scaled width is then 42.11, so centring adds 0
			// and dx = 0.0526*100 = 5.26.
			dx=getD(x,fullWidth,width,scale,parentWidth);
			dy=getD(y,fullHeight,height,scale,parentHeight);
		}
		
		m.setScale(scale, scale);			
		m.postTranslate(dx, dy);
		return m;	
	}
	
	/**
	 * Centres the scaled image in a parent-sized box, then shifts it by the position fraction of
	 * the full view length. The parameter names say height, but the method serves both axes.
	 */
	private float getD(float y,float ven,float height,float scale,float parentHeight){
	
		return (parentHeight - height * scale) * 0.5f+ ven*y;
	}
	
	private static final int DRAW_SINGLE_COUNT=1,DRAW_DOUBLE_COUNT=2,DRAW_THREE_COUNT=3,DRAW_FOUR_COUNT=4;
	
	@Override
	public void setImageBitmap(Bitmap bm) { 	
		// The one-argument form resets the view to a single slot, dropping any group images.
		setCount(1);
		setImageBitmap(bm,0);
	}
	
}
