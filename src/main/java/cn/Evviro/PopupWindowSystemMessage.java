/*
 * Passes its layout and size to PopupWindowMessage, then attaches the caller's listener to the
 * delete-all row as well.
 */
package cn.Evviro;

import android.app.Activity;
import android.view.View;

/**
 * Menu with 全部已读 and 清空消息. Clicks on both items go to the listener passed in.
 */
public class PopupWindowSystemMessage extends PopupWindowMessage {

	public PopupWindowSystemMessage(Activity context, View.OnClickListener itemsOnClick, int width, int height) {
		super(context, itemsOnClick, width, height, R.layout.popupwindow_system_message);
		// getContentView must already be set by the superclass constructor, or this lookup throws.
		getContentView().findViewById(R.id.linearLayout_popupmenu_deleteAll).setOnClickListener(itemsOnClick);
	}
}
