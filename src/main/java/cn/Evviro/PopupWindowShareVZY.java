/*
 * Inflates popupwindow_share once in the constructor and wires it up: both share icons call the
 * caller's listener, which tells them apart by the clicked View's id, while cancel dismisses the
 * window. The window spans the full width, wraps its height and takes focus.
 */
package cn.Evviro;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

/**
 * Bottom share sheet. 微信好友 and 朋友圈 clicks go to the listener passed in; 取消 closes it.
 */
public class PopupWindowShareVZY extends PopupWindow {
	private View mMenuView;

	public PopupWindowShareVZY(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the root's layout_ sizes from XML are not applied; the size
		// comes from setWidth and setHeight below.
		mMenuView = inflater.inflate(R.layout.popupwindow_share, null);
		mMenuView.findViewById(R.id.imgView_wechat).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.imgView_friendcircle).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.txt_cancle).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
