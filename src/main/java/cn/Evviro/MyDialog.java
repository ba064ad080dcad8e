/*
 * Shows a message dialog on the UI thread and routes its buttons to listener callbacks. The public
 * show uses the default layout, and the package-private show takes any layout with text, confirm
 * and cancel views. The wrapper classes reuse the package-private show.
 */
package cn.Evviro;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Two-button message dialog. The button labelled cancel calls OnCancleListener, the one labelled
 * confirm calls OnConfirmListener; either closes the dialog first.
 */
public class MyDialog {

	/**
	 * Called after the dialog is dismissed by the confirm button.
	 */
	public interface OnConfirmListener {
		void onConfirmClick();
	}

	/**
	 * Called after the dialog is dismissed by the cancel button.
	 */
	public interface OnCancleListener {
		void onCancleClick();
	}

	public static void show(Activity activity, String msg, String cancel,
			String confirm, OnConfirmListener confirmListener,
			OnCancleListener cancleListener) {
		show(activity, R.layout.dialog, msg, cancel, confirm, confirmListener,
				cancleListener);
	}

	/**
	 * Shared with MyDialogTwo, MyVideoDialog and NoticeDialog (which has no cancel button and
	 * passes null for it). Pages' JavaScript calls these from another thread, so the dialog is
	 * built on the UI thread.
	 */
	static void show(final Activity activity, final int layoutId,
			final CharSequence msg, final String cancel, final String confirm,
			final OnConfirmListener confirmListener,
			final OnCancleListener cancleListener) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// R.style.LoadingDialog supplies the window style.
				final Dialog dialog = new Dialog(activity, R.style.LoadingDialog);
				dialog.setContentView(layoutId);
				// Only the buttons close it.
				dialog.setCancelable(false);
				((TextView) dialog.findViewById(R.id.text)).setText(msg);
				Button confirmBtn = (Button) dialog.findViewById(R.id.confirm);
				// The label comes from the caller each time, overriding the layout's text.
				confirmBtn.setText(confirm);
				confirmBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						// confirmListener is called without a null check, so every caller passes
						// one.
						confirmListener.onConfirmClick();
					}
				});
				// With a null cancel listener the cancel view keeps its layout text and gets no
				// click handler.
				if (cancleListener != null) {
					Button cancelBtn = (Button) dialog.findViewById(R.id.cancel);
					cancelBtn.setText(cancel);
					cancelBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							cancleListener.onCancleClick();
						}
					});
				}
				dialog.show();
			}
		});
	}
}
