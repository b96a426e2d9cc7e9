package com.dormefen.sdk.lib.widget.floatview.interf;

/**
 * Touch callbacks for the float windows. The x and y values are changes, not absolute positions.
 */
public interface OnFloatWindowTouchEvent {
	/**
	 * 修改、换用户、查看
	 */
	void changeuserListen();

	/**
	 * 点击品牌，返回到大窗口了touch事件
	 *
	 * @param xValue
	 *            x变化值
	 * @param yValue
	 *            y变化值
	 *
	 */
	public void onTouchEventBig(float xValue, float yValue);


	/**
	 * 大窗口返回到小窗口了,touch事件
	 *
	 * @param xValue
	 *            x变化值
	 * @param yValue
	 *            y变化值
	 *
	 */
	public void onTouchEventSmall(float xValue, float yValue);

	/**
	 * 点击品牌悬浮窗，显示到视窗上时的touch事件
	 * @param xValue
	 * @param yValue
	 */
	public void onTouchEventBrand(float xValue, float yValue);

}
