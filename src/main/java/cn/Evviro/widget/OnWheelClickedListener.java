package cn.Evviro.widget;

/**
 * Wheel item click listener interface.
 * <p>
 * The onItemClicked() method is called whenever a wheel item is clicked
 */
public interface OnWheelClickedListener {

    /**
     * Callback method to be invoked when current item clicked
     *
     * 当前项被点击时被调用
     * @param wheel the wheel view
     *              轮子视图
     * @param itemIndex the index of clicked item
     *                  点击项目的索引
     */
	void onItemClicked(WheelView wheel, int itemIndex);
}
