/*
 * Keeps at most one alert dialog and one progress dialog on screen, through static fields shared
 * by every caller in the process. init sets the button-label and title resource ids used by every
 * later alert; until it runs they are 0. showDialog first closes any open alert and progress
 * dialog, then builds a non-cancelable alert. The progress methods show a new dialog only when
 * none is flagged as showing, and dismissProcessDialog clears that flag. Every show method casts
 * its Context to Activity and shows nothing if that activity is finishing.
 */
package cn.Evviro.Lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogTools {
    static private AlertDialog mDialog = null;
    static private ProgressDialog mProcessDialog;
    static private AlertDialog.Builder dialog;
    /**
     * lock is taken only around building and closing the alert dialog. The progress-dialog fields
     * are read and written without it.
     */
    static private Object lock = new Object();

    /**
     * 0 means not set. A titleId of 0 leaves the alert without a title, while the button ids are
     * passed to the builder as they are.
     */
    static private int btnOKStringId = 0;
    static private int btnCancelStringId = 0;
    static private int titleId = 0;

    static private boolean isDialogShow = false;
    static private boolean isProgressShow = false;

    /** information type */
    public static final int T_INFO = 0x06e;

    /** confirm type */
    public static final int T_CONFIRM = 0x082;

    /**
     * Properties configuration
     * 
     * @param OkId Confirm button name
     * @param cancelId Cancel button name
     * @param _titleId 程序名称
     * 
     */
    static public void init(int OkId, int cancelId, int _titleId) {
        // This must run before the first showDialog, or the buttons are built from id 0.
        btnOKStringId = OkId;
        btnCancelStringId = cancelId;
        titleId = _titleId;
    }

    /**
     * 弹出提示框<br>
     *
     * @param ctx
     * @param msgType
     *            消息类型 0x06e information type 0x082 confirm type
     * @param msgId
     *            消息Id
     * @param callback
     *            ok callback
     */
    static public void showDialog(Context ctx, int msgType, int msgId,
            DialogInterface.OnClickListener callback) {
        // Resolves the string resource through the Context, then uses the String overload.
        String msg = ctx.getString(msgId);
        showDialog(ctx, msgType, msg, callback);
    }

    /**
     * 弹出提示框<br>
     *
     * @param ctx
     * @param msgType
     *            消息类型
     * @param msgContent
     *            消息内容
     * @param callback
     *            ok callback
     */
    static public void showDialog(Context ctx, int msgType, String msgContent,
            DialogInterface.OnClickListener callback) {
        // Closes the progress dialog and any earlier alert first, so only one dialog is on screen
        // when the new alert appears.
        removeDialog();
        synchronized (lock) {
            dialog = new AlertDialog.Builder(ctx);
            int dialogType = T_INFO;
            // Any msgType other than T_CONFIRM, including unknown values, ends as T_INFO with only
            // an OK button.
            switch (msgType) {
            case T_INFO: {
                dialogType = T_INFO;
                break;
            }
            case T_CONFIRM: {
                dialogType = T_CONFIRM;
                break;
            }
            }
            if (msgContent != null) {
                dialog.setMessage(msgContent);
            }
            if (titleId != 0) {
                dialog.setTitle(titleId);
            }
            if (dialogType == T_INFO) {
                // Both buttons share one callback. It tells them apart by the which argument,
                // DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
                dialog.setPositiveButton(btnOKStringId, callback);
            } else {
                dialog.setPositiveButton(btnOKStringId, callback);
                dialog.setNegativeButton(btnCancelStringId, callback);
            }
            // Back cannot close the alert, so it closes only through a button or removeDialog.
            dialog.setCancelable(false);
            // ctx must be an Activity; any other Context fails this cast with ClassCastException.
            if (!((Activity) ctx).isFinishing()) {
                mDialog = dialog.show();
                isDialogShow = true;
            } else {
                mDialog = null;
                dialog = null;
            }
        }
    }

    /**
     * 弹出可取消进度框<br>
     *
     * @param context
     */
    static public void showProcessDialog(Context context) {
        showProcessDialog(context, false);
    }

    static public void showProcessDialogEx(Context context, String msg) {
        showProcessDialog(context, false, msg);
    }

    /**
     * 弹出进度TIP框<br>
     *
     * @param ctx
     * @param isModal
     *            是否模态对话框, true:窗口不可取消,false:窗口可取消
     * @param msg
     *            提示内容
     */
    static public void showProcessDialog(Context ctx, boolean isModal,
            String msg) {
        // While a progress dialog is flagged as showing, the call is ignored, including its new
        // msg. Use setMessage to change the text of the open dialog.
        if (!isProgressShow) {
            if (!((Activity) ctx).isFinishing()) {
                mProcessDialog = new ProgressDialog(ctx);
                mProcessDialog.setMessage(msg);
                mProcessDialog.setIndeterminate(true);
                // Touching outside never closes the dialog. Back still closes it unless isModal is
                // true.
                mProcessDialog.setCanceledOnTouchOutside(false);
                if (isModal) {
                    mProcessDialog.setCancelable(false);
                }
                mProcessDialog.show();
                isProgressShow = true;
            } else {
                isProgressShow = false;
                mProcessDialog = null;
            }
        }
    }

    /**
     * 弹出进度TIP框<br>
     *
     * @param ctx
     * @param isModal 是否模态对话框, true:窗口不可取消,false:窗口可取消
     */
    static public void showProcessDialog(Context ctx, boolean isModal) {
        if (!isProgressShow) {
            if (!((Activity) ctx).isFinishing()) {
                mProcessDialog = new ProgressDialog(ctx);
                mProcessDialog.setMessage("正在处理,请稍等...");
                mProcessDialog.setIndeterminate(true);
                mProcessDialog.setCanceledOnTouchOutside(false);
                if (isModal) {
                    mProcessDialog.setCancelable(false);
                }
                mProcessDialog.show();
                isProgressShow = true;
            } else {
                isProgressShow = false;
                mProcessDialog = null;
            }
        }
    }

    /**
     * 关闭进度tip框<br>
     */
    static public void dismissProcessDialog() {
        // isProgressShow is reset also when the user has closed the dialog with Back.
        if (isProgressShow && mProcessDialog != null
                && mProcessDialog.isShowing()) {
            mProcessDialog.dismiss();
        }
        isProgressShow = false;
    }

    /**
     * 关闭对话框<br>
     */
    static public void removeDialog() {
        dismissProcessDialog();
        synchronized (lock) {
            // The alert is dismissed only while isDialogShow is set and it is still on screen.
            // mDialog and the flag are reset only in that case.
            if (isDialogShow && mDialog != null && mDialog.isShowing()) {
                LogFile.v("mDialog.isShowing():" + mDialog.isShowing());
                mDialog.dismiss();
                mDialog = null;
                isDialogShow = false;
            }
        }
    }

    static public void setMessage(String message) {
        // This works only after a show call has created mProcessDialog. The field is null before
        // that, or when the activity was finishing.
        mProcessDialog.setMessage(message);
    }
}
