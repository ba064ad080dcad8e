/*
 * Builds a popup menu from a layout and wires its 全部已读 item to the caller's listener. The size
 * comes from the caller, and the background is a transparent drawable. Another constructor lets
 * callers supply a different layout holding the same item.
 */
package cn.Evviro;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Menu with 全部已读. Its click goes to the listener passed in.
 */
public class PopupWindowMessage extends PopupWindow {
	private View mMenuView;

	public PopupWindowMessage(Activity context, View.OnClickListener itemsOnClick, int width, int height) {
		this(context, itemsOnClick, width, height, R.layout.popupwindow_message);
	}

	/** The same menu on another layout that also holds 全部已读. */
	PopupWindowMessage(Activity context, View.OnClickListener itemsOnClick, int width, int height, int layout) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout's root parameters are not applied; the width and
		// height passed in set the size instead.
		mMenuView = inflater.inflate(layout, null);
		// A layout without this id makes findViewById return null and construction fail.
		mMenuView.findViewById(R.id.linearLayout_popupmenu_settingRead).setOnClickListener(itemsOnClick);

		// 设置弹出窗体的View及宽高
		this.setContentView(mMenuView);
		this.setWidth(width);
		this.setHeight(height);
		// A fully transparent background is set so the layout draws its own look while the window
		// still has a background.
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
