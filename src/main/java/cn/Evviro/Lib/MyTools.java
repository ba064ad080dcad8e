package cn.Evviro.Lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Input checks, coin amounts, web page helpers and file helpers.
 */
public class MyTools {

    /**
     * 微豆 (10 = ¥1) for an amount in yuan, rounded up to a whole coin past floating-point noise
     * (6 × 0.7 is 42 coins).
     */
    public static int coins(double yuan) {
        return (int) Math.ceil(yuan * 10 - 0.001);
    }

    /** Whether the link is on the server's host; a link without a host is not. */
    public static boolean onServerHost(String url, String serverUrl) {
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(serverUrl).getHost());
    }

    /**
     * Hands a link to a host other than the server's to an outside browser, and drops it when no
     * app can open it. Returns false for a link to the server, which the caller's WebView loads.
     */
    public static boolean openedOutside(Activity activity, String url, String serverUrl) {
        if (onServerHost(url, serverUrl)) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
        }
        return true;
    }

    /**
     * Dismisses the dialog a second from now, through the view's queue, so the main thread is not
     * held. A null dialog is left alone.
     */
    public static void dismissLater(final Dialog dialog, View view) {
        if (dialog != null) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            }, 1000);
        }
    }

    /**
     * 验证手机号码: 11 digits starting with 13-19; "" is not a number.
     */
    public static boolean isMobileNO(String mobiles) {
        return mobiles.matches("1[3-9]\\d{9}");
    }

    /**
     * 验证邮箱格式, e.g. name@host.com; "" does not match.
     */
    public static boolean isEmail(String email) {
        return email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /**
     * Path of a content:// Uri from the MediaStore "_data" column; "" when the cursor is null.
     */
    public static String getRealPathFromURI(Uri contentUri, Activity activity) {
        String result = "";
        String[] proj = { MediaStore.Images.Media.DATA };
        CursorLoader loader = new CursorLoader(activity, contentUri, proj, null,
                null, null);
        Cursor cursor = loader.loadInBackground();
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst())
                result = cursor.getString(column_index);
        }
        return result;
    }

    /**
     * Directory for camera capture files: the external storage root.
     */
    public static String getBasePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Current time down to the millisecond, e.g. "20240131235959123", for file names.
     */
    public static String getUniqueDateString() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
    }
}
