package cn.Evviro.widget;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever current wheel positions is changed:
 * <ul>
 * <li> New Wheel position is set
 * <li> Wheel view is scrolled
 * </ul>
 */
public interface OnWheelChangedListener {

	/**
	 * Callback method to be invoked when current item changed
	 *
	 * 当选择项改变时调用
	 *
	 * @param wheel
	 *            the wheel view whose state has changed
	 *            被改变的wheel view
	 * @param oldValue
	 *            the old value of current item
	 *            当前项的旧值
	 * @param newValue
	 *            the new value of current item
	 *            当前项的新值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
