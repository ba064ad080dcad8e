/*
 * Shows a two-button dialog in the video_dialog layout by handing all arguments to MyDialog.
 */
package cn.Evviro;

import android.app.Activity;

/**
 * MyDialog in the video_dialog layout, used to choose between the two parts of a video.
 */
public class MyVideoDialog {

	public static void show(Activity activity, String msg, String cancel,
			String confirm, MyDialog.OnConfirmListener confirmListener,
			MyDialog.OnCancleListener cancleListener) {
		// The layout must hold text, confirm and cancel views, since MyDialog looks them up.
		MyDialog.show(activity, R.layout.video_dialog, msg, cancel, confirm,
				confirmListener, cancleListener);
	}
}
