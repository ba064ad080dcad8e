package cn.Evviro.widget;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted method is called when the wheel is just scrolled.
 * </p>
 * <p>The onScrollingFinished method is called in any wheel is stopped.</p>
 */
public interface OnWheelScrollListener {

    /**
     * Callback method to be invoked when scrolling started.
     *
     * 当滚动开始时调用的回调方法。
     *
     * @param wheel the wheel view whose state has changed.
     *              被改变的wheel viwe
     *
     */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended.
	 *
     * 当滚动结束时调用的回调方法。
     *
	 * @param wheel the wheel view whose state has changed.
     *              被改变的wheel viwe
	 */
	void onScrollingFinished(WheelView wheel);
}
