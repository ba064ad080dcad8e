/*
 * One static helper that adds up row heights.
 */
package cn.Evviro;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Helper for a ListView placed inside a ScrollView.
 */
public class Utility {

	/**
	 * Measures every row of the list's adapter and returns their total height in px, dividers
	 * included. The caller sets the height itself.
	 */
	public static int getListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// Zero specs mean UNSPECIFIED, so each row reports its natural height. Example: three
			// 50 px rows with a 2 px divider give 150 + 4 = 154.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		if (adapter.getCount() > 0) {
			totalHeight += listView.getDividerHeight() * (adapter.getCount() - 1);
		}
		return totalHeight;
	}
}
