package com.alibaba.mobileim.photodeal.widget.listener;

/**
 * 对旋转框进行操作时的监听器
 */
public interface RotateActionListener {

	/**
	 * 旋转操作
	 * 
	 * @param dx
	 *            横向移动的参数
	 * @param dy
	 *            竖向移动的参数
	 */
	void onRotate(float dx, float dy);

	/**
	 * 执行返回操作
	 * @param width 
	 * 			旋转后的宽
	 * @param height 旋转后的高
	 */
	void onRotateBack(float width, float height);
}
