/*
 * Static holder for state shared across the app: the application Context, the ConfigManager loaded
 * from the asset "config.txt", a MyGps instance, the current screen id and a home-press flag.
 * appInit must run before getConfig or getContext is used. It sets DEBUG from the debuggable flag,
 * loads the config, starts LogFile in the configured directory, and installs CrashHandler.
 * appClose closes the log and clears config and gps, so getConfig returns null until appInit runs
 * again.
 */
package cn.Evviro.Lib;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**   
 * 类描述：完成程序的初始化和销毁，存放相关全局参数
 */
public class GlobalData {
    /**
     * DEBUG starts as true and keeps that value until appInit reads the debuggable flag.
     */
    public static boolean DEBUG = true;
    private static final String TAG = "GlobalData";
    static private Context context;
    static private ConfigManager config = null;
    static private MyGps gps = null;

    /**标志当前跳转的view*/
    private static int curActivity = -1;

    /**标志是否点击home
     * 程序运行场景：程序处于前台，操作手机返回桌面，在点击手机上通知栏进入到应用
     */
    private static boolean isHomePress = true;

    static public void appInit(Context _context) {
        int flag = _context.getApplicationInfo().flags;// 获取应用程序的flags，当DebugFlgas!=0，表明为调试状态
        if ((flag & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            //log工具开启
            DEBUG = true;
        } else {
            //log工具关闭
            DEBUG = false;
        }
        context = _context;
        // config and gps are created only when null, so a repeated appInit keeps them. The context
        // is replaced and the crash handler is installed again.
        if (config == null) {
            config = new ConfigManager(_context.getAssets(), "config.txt");
        }
        // This must follow config creation, since LogFile.init takes its directory from the
        // config's SDCARD_DIR.
        LogFile.init(getConfig().getSdcardDir(), true);
        LogFile.v(TAG, "appInit。应用程序启动");
        if (gps == null) {
            gps = new MyGps();
        }

        // CrashHandler is installed last, so an exception thrown earlier in appInit is not handled
        // by it.
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(context);
    }

    static public void appClose() {
        LogFile.v(TAG, "appClose。应用程序退出");
        LogFile.close();
        config = null;
        gps = null;
    }

    static public ConfigManager getConfig() {
        return config;
    }

    static public Context getContext() {
        return context;
    }

    static public MyGps getGps() {
        return gps;
    }

    public static int getCurActivity() {
        return curActivity;
    }

    public static void setCurActivity(int curActivity) {
        GlobalData.curActivity = curActivity;
    }

    public static boolean isHomePress() {
        return isHomePress;
    }

    public static void setHomePress(boolean isHomePress) {
        GlobalData.isHomePress = isHomePress;
    }

}
