package cn.Evviro;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Menu with 全部已读 and 清空消息. Clicks on both items go to the listener passed in.
 */
public class PopupWindowSystemMessage extends PopupWindow {
	private View mMenuView;

	public PopupWindowSystemMessage(Activity context, View.OnClickListener itemsOnClick, int width, int height) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popupwindow_system_message, null);
		mMenuView.findViewById(R.id.linearLayout_popupmenu_settingRead).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.linearLayout_popupmenu_deleteAll).setOnClickListener(itemsOnClick);

		// 设置弹出窗体的View及宽高
		this.setContentView(mMenuView);
		this.setWidth(width);
		this.setHeight(height);
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
