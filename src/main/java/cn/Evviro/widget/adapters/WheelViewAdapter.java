package cn.Evviro.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 * 轮views 界面
 */
public interface WheelViewAdapter {

    /**
	 * Gets items count
     * 获取项目数
	 * @return the count of wheel items
     * 车轮项目计数
	 */
	public int getItemsCount();
	
	/**
	 * Get a View that displays the data at the specified position in the data set
	 * 得到一个View显示数据对特定位置的数据
	 * @param index the item index
     *              索引项
	 * @param convertView the old view to reuse if possible
     *                    旧的视图重用如果可能的
	 * @param parent the parent that this view will eventually be attached to
     *               父母这个视图通常将被依附于
	 * @return the wheel item View
     * 滚轮项的View
	 */
	public View getItem(int index, View convertView, ViewGroup parent);
	
	/**
	 * Get a View that displays an empty wheel item placed before the first or after
	 * the last wheel item.
     * 得到一个放置在第一个或之后显示一个空的轮子View
     * 最终的轮项目。
	 * @param convertView the old view to reuse if possible
     *                    旧的视图重用如果可能的
	 * @param parent the parent that this view will eventually be attached to
     *               父母这个视图通常将被依附于
	 * @return the empty item View
     * @返回 empty item view
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);
	
	/**
	 * Register an observer that is called when changes happen to the data used by this adapter.
	 * 当这个适配器使用的数据发生改变时，注册一个观察者被调用。
	 * @param observer the observer to be registered
     *                 观察者注册
	 */
	public void registerDataSetObserver(DataSetObserver observer);
	
	/**
	 * Unregister an observer that is called when changes happen to the data used by this adapter.
	 * 取消注册当这个适配器使用的数据发生改变时被调用的观察者。
	 * @param observer the observer to be unregistered
     *                 观察者注销
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
