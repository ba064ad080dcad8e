/*
 * Shows the default two-button dialog with a CharSequence message by passing everything straight
 * to MyDialog.
 */
package cn.Evviro;

import android.app.Activity;

/**
 * MyDialog with a styled message (spans kept); a null message shows an empty text.
 */
public class MyDialogTwo {

	public static void show(Activity activity, CharSequence msg, String cancel,
			String confirm, MyDialog.OnConfirmListener confirmListener,
			MyDialog.OnCancleListener cancleListener) {
		// Same layout as MyDialog's public show; only the message type differs.
		MyDialog.show(activity, R.layout.dialog, msg, cancel, confirm,
				confirmListener, cancleListener);
	}
}
