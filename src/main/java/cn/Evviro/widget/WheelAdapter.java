package cn.Evviro.widget;

/**
 * Wheel adapter interface
 * 轮适配器界面
 */
public interface WheelAdapter {
	/**
	 * Gets items count
	 * 获取项目计数
	 * @return the count of wheel items
	 */
	int getItemsCount();

	/**
	 * Gets a wheel item by index.
	 * 通过索引获取一个滚轮项。
	 * @param index the item index
	 * @return the wheel item text or null
	 * 返回 该轮项文本或null
	 */
	String getItem(int index);
	
    /**
     * Gets maximum item length. It is used to determine the wheel width.
     * 获取最大项长度。它被用来确定车轮宽度。
     * If -1 is returned there will be used the default wheel width.
     * 如果返回-1，则使用默认的轮子宽度。
     * @return the maximum item length or -1
     * 返回 maximum item length or -1
     */
	int getMaximumLength();
}
