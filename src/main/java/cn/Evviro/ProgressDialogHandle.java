/*
 * Subclasses get the Context through the protected field and implement three hooks; only
 * handleData declares an exception, so failures belong there.
 */
package cn.Evviro;

import android.content.Context;

/**
 * Background work for a screen: initialContent() is the progress text, handleData() fetches the
 * data (may throw) and updateUI() shows it. Nothing in the tree starts one, so no runner is
 * written.
 */
public abstract class ProgressDialogHandle {
	protected Context context;

	public ProgressDialogHandle(Context context) {
		this.context = context;
	}

	public abstract String initialContent();

	public abstract void handleData() throws Exception;

	public abstract void updateUI();
}
