/*
 * Plays an animated image from a list of GifFrame objects through a Runnable posted to a Handler
 * on the constructing thread. Each run shows one frame, advances the index and reposts itself
 * after that frame's delay. setFrames supplies frames; startPlay shows the current frame at once
 * and loops only when there are two or more frames. stopPlay and recycle end the loop, both
 * setting isStopped under a shared lock. isGif and isFirst record where the last bitmap came from,
 * so clearGif can tell playback frames apart from other images.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;

import com.alibaba.mobileim.fundamental.graphic.GifFrame;

import java.util.List;

/**
 * Description       : ListView中显示的图片与Gallery中显示图片的区别在于：
 *                      为了节省内存，Gallery中临近所选择图片左右两边的两张图片
 *                      需要被释放；ListView中显示的图片则不需要，这样做是为了
 *                      防止在快速滑动ListView时，图片又要从网络重新加载。
 *                      这个类能够同时满足在ListView及Gallery中
 *                      显示动态图的需求一：使用一个boolean型的变量决定播放动态
 *                          图片还是释放静态图片；二：如果播放的图片仅有一张，不再
 *                          使用Handler发送动画播放命令，目的在于节省内存，同时提高查询效率
 *
 *                      同WXNetworkImageView一样，记得在不是在View消失、
 *                      而是所在的界面消失，或着退出imsdk的时候调用.recycle()
 *                      指令回收资源，不然内存可能会爆掉。GifView提供的
 *                      recycle方式可以回收资源。
 *                      同WXNetworkImageView一样, 在不再显示该View的时候需要回收图片资源
 */
public class GifView extends WXNetworkImageView {

	private List<GifFrame> frames;
	/**
	 * Frame count cached by setFrames; run plays only while it still equals frames.size().
	 */
	private int size;
	/**
	 * Index of the next frame to show; kept between stop and start so playback can resume.
	 */
	private int index;
	private Handler handler = new Handler();
	private volatile boolean isPlaying;
	/**
	 * Set by stopPlay under lock, so a run posted before the stop shows nothing and does not
	 * repost.
	 */
	private boolean isStopped;
	private Object lock = new Object();
	/**
	 * True when the last bitmap came from playback; clearGif reads and resets it.
	 */
	private boolean isGif;
	/**
	 * True only during startPlay's first setImageBitmap, so a clearGif run in that call keeps the
	 * frames.
	 */
	private boolean isFirst;

	private Runnable myRunnable = new Runnable() {

		@Override
		public void run() {
			if (size > 0 && frames != null && size == frames.size()) {
				isPlaying = true;
				// Wraps to loop: with 3 frames, index 3 becomes 0.
				index = index % size;
				GifFrame frame = frames.get(index);
				if (frame != null) {
					synchronized (lock) {
						if (!isStopped) {
							isGif = true;
							setImageBitmap(frame.getImage());
							index++;
							// Reposts itself after this frame's delay, which keeps the loop
							// running until stopPlay removes the callback.
							handler.postDelayed(myRunnable, frame.getDelay());
						}
					}
				}
			}else if(frames != null && size == 1 && size == frames.size()){
				GifFrame gifFrame = frames.get(0);
				if(gifFrame != null){
					synchronized (lock) {
						if (!isStopped) {
							isGif = true;
							setImageBitmap(gifFrame.getImage());
						}
					}
				}
			}
		}

	};

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * A null list leaves the old size in place. The index is reset only for a list that does not
	 * equal the current one, so passing the same frames again resumes where playback stopped.
	 */
	public void setFrames(List<GifFrame> mFrames) {
		if(mFrames != null){
			this.size = mFrames.size();
		}
		
		if(mFrames != null && !mFrames.equals(frames)){
			index = 0;
		}
		
		this.frames = mFrames;
	}

	public void startPlay() {
		if (frames != null && frames.size() > 0) {
			synchronized (lock) {
				isStopped = false; 
				// Removing pending callbacks first stops a second startPlay from running two loops
				// at once.
				handler.removeCallbacks(myRunnable);
			}
			
			// Guards against a shorter frame list set since the last play.
			if(index >= size){
				index = 0;
			}
			
			GifFrame gifFrame = frames.get(index);

			if (gifFrame != null) {
				// The posted run shows this same frame again and then advances, so the first frame
				// is drawn twice.
				isGif = false;
				isFirst = true;
				setImageBitmap(gifFrame.getImage());
				isFirst = false;
			}
			if (size > 1) {// 如果图片只有一张，我认为不再需要发送message，节省查询时间
				handler.post(myRunnable);
			}
			
		}
	}

	/**
	 * If the current bitmap was set by GIF playback, only resets that flag and returns false.
	 * Otherwise drops the frames (unless the first frame is being set) and returns true.
	 */
	protected final boolean clearGif() {
		if (isGif) {
			isGif = false;
		} else {
			// Frames are dropped only for a bitmap that came neither from playback nor from
			// startPlay's first frame.
			if(!isFirst){
				frames = null;
				index = 0; // 非gif 去掉 index
			}
			return true;
		}
		return false;
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
	}

	public void stopPlay() {
		synchronized (lock) {
			isPlaying = false;
			isStopped = true;
			if (handler != null) {
				handler.removeCallbacks(myRunnable);
			}
		}
	}

	public List<GifFrame> getFrames() {
		return this.frames;
	}

	/**
	 * Set when a run shows a frame and cleared only by stopPlay.
	 */
	public boolean isPlaying() {
		return isPlaying;
	}

	public boolean isStopped() {
		return isStopped;
	}

	/**
	 * Stops playback, clears the shown bitmap and then recycles every frame bitmap. clearGif then
	 * drops the frames.
	 */
	public void recycle(){
		stopPlay();
		// The image is cleared before the frames are recycled, so the view never draws a recycled
		// bitmap.
		setImageBitmap(null);
		if(frames != null){
			for(GifFrame gifFrame : frames){
				Bitmap bitmap = gifFrame.getImage();
				if(bitmap != null && !bitmap.isRecycled()){
					bitmap.recycle();
				}
			}
		}
		// With isGif false, and isFirst false outside startPlay, clearGif takes its else branch,
		// nulls frames and resets index to 0.
		isGif = false;
		clearGif();
	}
}
