/*
 * Shows a one-button notice in the notice_dialog layout through MyDialog.
 */
package cn.Evviro;

import android.app.Activity;

/**
 * One-button notice; the button calls the listener and closes it.
 */
public class NoticeDialog {

	public static void show(Activity activity, String msg, String confirm,
			MyDialog.OnConfirmListener confirmListener) {
		// A null cancel text and a null listener make MyDialog leave the cancel view unwired.
		MyDialog.show(activity, R.layout.notice_dialog, msg, null, confirm,
				confirmListener, null);
	}
}
