/*
 * Builds the dialog from dialog_loading with the given icon and text, and keeps the owning
 * Activity so dismiss can check it first.
 */
package cn.Evviro.UI;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import cn.Evviro.R;

/**
 * Loading dialog with an icon and a message, shown while a request runs.
 */
public class LoadingDialog extends Dialog {
    private Activity activity;

    public LoadingDialog(Activity activity, String message, int drawableRes) {
        super(activity, R.style.LoadingDialog);
        this.activity = activity;
        setContentView(R.layout.dialog_loading);
        ((ImageView) findViewById(R.id.iv_loading)).setImageResource(drawableRes);
        ((TextView) findViewById(R.id.tv_loading)).setText(message);
        // Outside touches do not close it; Back still can, since setCancelable is left unchanged.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Replies can land after the Activity is destroyed, when its windows are already gone; the
     * dialog is then left alone. Dismissing a dialog that is not showing does nothing.
     */
    @Override
    public void dismiss() {
        if (!activity.isDestroyed()) {
            super.dismiss();
        }
    }
}
