/*
 * Static helpers that read facts about the app and device. They cover the version name and code
 * from the package manager, a root storage directory, whether any network is connected, and the
 * SIM's IMSI with a carrier number derived from it. getAppRootPath and getCellularID depend on
 * GlobalData.appInit having run, because they read its config and Context.
 */
package cn.Evviro.Lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;

public class EnvInfo {

    /**
     * 取得应用程序的version name<br>
     *
     * @param context
     * @return
     * @throws PackageManager.NameNotFoundException<br>
     */
    public static String getVersionName(Context context)
            throws PackageManager.NameNotFoundException {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是当前应用的包名
        String packageName = context.getPackageName();
        // Flags 0 ask for the basic package info only. NameNotFoundException is passed on to the
        // caller.
        PackageInfo packInfo = packageManager.getPackageInfo(packageName, 0);
        String version = packInfo.versionName;
        return version;
    }

    /**
     * 取得应用程序的版本code<br>
     *
     * @param context
     * @return code<br>
     * @throws PackageManager.NameNotFoundException
     */
    public static int getVersionCode(Context context)
            throws PackageManager.NameNotFoundException {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是当前应用的包名
        String packageName = context.getPackageName();
        PackageInfo packInfo = packageManager.getPackageInfo(packageName, 0);
        int version = packInfo.versionCode;
        return version;
    }

    /**
     * 取得应用的根目录<br>
     *
     * @param context
     * @return<br>
     */
    public static String getAppRootPath(Context context) {
        File filePath = null;
        String state = Environment.getExternalStorageState();
        // If external storage is not mounted, one device model uses a fixed path and all others
        // use the app's private files directory.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            if (Build.MODEL.indexOf("HTC T528d") != -1) {
                filePath = new File("/mnt/emmc/");
            } else {
                filePath = context.getFilesDir();
            }
        } else {
            filePath = Environment.getExternalStorageDirectory();
        }

        // The subdirectory is named by SDCARD_DIR in the config. For example, "App" becomes
        // "<base>/App".
        File file = new File(filePath, GlobalData.getConfig()
                .getSdcardDir());
        if (!file.exists()) {
            // mkdir creates only the last level. If it fails, the base directory itself is
            // returned instead of the subdirectory.
            boolean ret = file.mkdir();
            if (ret) {
                return file.getAbsolutePath();
            } else {
                return filePath.getAbsolutePath();
            }
        } else {
            return file.getAbsolutePath();
        }
    }

    /**
     * 判断网络是否连接<br>
     *
     * @return<br>
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean bRet = false;
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return bRet;
        } else {
            // Returns true as soon as any network reports CONNECTED, whatever its type. It returns
            // false when there is no service or no network list.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        bRet = true;
                        break;
                    }
                }
            }
        }
        return bRet;
    }

    /**
     * 取得用户运营商ID<br>
     *
     * @return<br>
     */
    public static int getCellularID() {
        // 3 is the result when the IMSI is null or matches none of the prefixes below.
        int iRet = 3;
        String imsi = getIMSI(GlobalData.getContext());

        if (imsi != null) {
            // startsWith(prefix, 3) tests the characters after the first three. For example,
            // "12301…" matches "01" and gives 1, and "123002…" matches "002" and gives 2.
            if (imsi.startsWith("01", 3) || imsi.startsWith("001", 3)) {
                iRet = 1;
            } else if (imsi.startsWith("03", 3) || imsi.startsWith("003", 3)) {
                iRet = 3;
            } else if (imsi.startsWith("02", 3) || imsi.startsWith("002", 3)) {
                iRet = 2;
            }
        }
        return iRet;
    }

    /**
     * 取得用户IMSI<br>
     *
     * @param context
     * @return<br>
     */
    public static String getIMSI(Context context) {
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // getSubscriberId can return null, for example with no SIM present, and getCellularID then
        // gives its default 3.
        return telManager.getSubscriberId();
    }

}
