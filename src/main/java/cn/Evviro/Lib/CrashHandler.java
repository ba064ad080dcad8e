/*
 * Installs itself as the process-wide default handler for uncaught exceptions. On a crash it
 * starts a thread that shows a toast, then gathers the cause chain's stack traces, screen metrics,
 * OS and app version, and every static Build field into one Properties object. It writes that
 * object to a timestamped file under the external "Log" directory and exits the process. init must
 * be called before any crash, because handleException uses the stored Context. handleException
 * returns true on every path, so the saved previous handler is never called. The singleton's
 * Properties persists, so a later report also holds the keys from an earlier one.
 */
package cn.Evviro.Lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**   
 * 类描述：自定义异常处理类   
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private static final String VERSION_RELEASE = "Android_Release";
    private static final String VERSION_SDK = "Android_SDK";
    private static final String SCREEN_INFO = "Screen_Info";
    private static final String STACK_TRACE = "Stack_Trace";

    /** 系统默认的UncaughtException处理类 */
    private Thread.UncaughtExceptionHandler m_defaultHandler;

    /** CrashHandler实例 */
    private static CrashHandler m_instance = new CrashHandler();

    /** 程序的Context对象 */
    private Context m_context;

    /** 用来存储设备信息和异常信息 */
    private Properties m_deviceCrashInfo = new Properties();

    /** 获取CrashHandler实例 ,单例模式 */
    public static CrashHandler getInstance() {
        return m_instance;
    }

    /**
     * 初始化<br>
     *
     * @param ctx
     */
    public void init(Context ctx) {
        m_context = ctx;
        // The previous default handler is saved before this instance replaces it.
        m_defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理<br>
     *
     * @param thread
     * @param ex
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogFile.v(TAG, "捕获到未处理的异常。");
        // handleException returns true on every path, so this condition is always false and
        // control goes to the exit branch.
        if (!handleException(ex) && m_defaultHandler != null) {
            LogFile.v(TAG, "调用系统默认的异常处理器");
            m_defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // The one-second pause gives the toast thread a chance to display before
                // System.exit ends the process with status 10.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                LogFile.v(e);
            }
            LogFile.v(TAG, "killProcess");
            System.exit(10);
        }
    }

    /**
     * 自定义错误处理,将错误信息保存到本地文件<br>
     *
     * @param ex
     * 
     * @return 始终返回true
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return true;
        }
        new Thread() {
            @Override
            public void run() {
                // A Toast needs a thread with a Looper. Looper.prepare creates one for this new
                // thread, and loop keeps it running until the process exits.
                Looper.prepare();
                Toast.makeText(m_context, "非常抱歉，程序异常了。", Toast.LENGTH_SHORT)
                        .show();
                Looper.loop();
            }

        }.start();
        // The stack trace and device details are put into the Properties first, so the file
        // written by saveCrashInfoToFile holds both.
        collectStackTraceInfo(ex);

        collectCrashDeviceInfo(m_context);
        saveCrashInfoToFile(ex);
        return true;
    }

    private void saveCrashInfoToFile(Throwable ex) {
        // For example, the report path is "<external storage>/Log/cr_<yyMMddkkmmss>.txt". "kk"
        // formats the hour as 1–24, so the midnight hour appears as 24.
        final String pathLog = Environment.getExternalStorageDirectory()
                .toString() + File.separator + "Log" + File.separator;
        try {
            File file = new File(pathLog);
            if (!file.exists()) {
                file.mkdirs();
            }
            SimpleDateFormat format = new SimpleDateFormat("yyMMddkkmmss");
            String time = format.format(new Date());
            // Names have one-second resolution. A second crash within the same second reuses the
            // name, and FileOutputStream truncates the earlier file.
            final String filename = pathLog + "cr_" + time + ".txt";

            File file1 = new File(filename);
            if (!file1.exists()) {
                file1.createNewFile();
            }
            LogFile.v(TAG, "保存错误信息文件：" + filename);
            FileOutputStream fos = new FileOutputStream(file1);
            // Properties.store writes a comment header line and a timestamp line, then each entry
            // as an escaped key=value line.
            m_deviceCrashInfo.store(fos, "");
            fos.flush();
            fos.close();
        } catch (Exception e) {
            LogFile.v(TAG, "an error occured while writing report file.");
            LogFile.v(e);
        }
    }

    /**
     * 收集程序崩溃的设备信息<br>
     *
     * @param ctx
     */
    private void collectCrashDeviceInfo(Context ctx) {
        LogFile.v(TAG, "系统信息...");
        String screenInfo = getDisplayMetrics(ctx);
        m_deviceCrashInfo.put(SCREEN_INFO, screenInfo);
        m_deviceCrashInfo.put(VERSION_SDK, String.valueOf(Build.VERSION.SDK_INT));
        m_deviceCrashInfo.put(VERSION_RELEASE, Build.VERSION.RELEASE);
        LogFile.v(TAG, SCREEN_INFO + "=" + screenInfo);
        LogFile.v(TAG, VERSION_SDK + "=" + Build.VERSION.SDK_INT);
        LogFile.v(TAG, VERSION_RELEASE + "=" + Build.VERSION.RELEASE);

        LogFile.v(TAG, "App信息...");
        try {
            String appInfo = EnvInfo.getVersionName(ctx);
            // If the package lookup fails, no "appVersion" entry is added, and the report is
            // written without it.
            m_deviceCrashInfo.put("appVersion", appInfo);
            LogFile.v(TAG, "appVersion=" + appInfo);
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }

        LogFile.v(TAG, "设备详细信息...");
        // field.get(null) reads the static fields of Build. A field that cannot be read this way
        // throws, and is logged and skipped without stopping the loop.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                String name = field.getName();
                String value = String.valueOf(field.get(null));
                m_deviceCrashInfo.put(name, value);
                LogFile.v(TAG, name + "=" + value);
            } catch (Exception e) {
                Log.e(TAG, "Error while collect crash info", e);
            }
        }
    }

    /**
     * 收集堆栈信息<br>
     *
     * @param ex
     */
    private void collectStackTraceInfo(Throwable ex) {
        LogFile.v(TAG, "堆栈信息...");
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // ex.printStackTrace already prints each "Caused by" section. This loop then appends a
        // separate full trace for every cause in turn.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        String result = writer.toString();
        printWriter.close();
        m_deviceCrashInfo.put(STACK_TRACE, result);
        LogFile.v(TAG, STACK_TRACE + "=" + result);
    }

    /**
     * 取得DisplayMetrics<br>
     *
     * @param ctx
     * @return String<br>
     */
    public static String getDisplayMetrics(Context ctx) {
        // An example result:
        // "screenWidth-1080/screenHeight-1920/density-3.0/xdpi-480.0/ydpi-480.0/". Every field
        // ends with '/'.
        String str = "";
        DisplayMetrics dm = new DisplayMetrics();
        dm = ctx.getApplicationContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels; // 屏幕的宽
        int screenHeight = dm.heightPixels; // 屏幕的高
        float density = dm.density; // 屏幕密度
        // xdpi and ydpi are physical pixels per inch along each axis, unlike density, which is the
        // scaling factor.
        float densityDpi = dm.xdpi; // 屏幕密度
        float ydensityDpi = dm.ydpi; // 屏幕密度
        str += "screenWidth-" + screenWidth + "/";
        str += "screenHeight-" + screenHeight + "/";
        str += "density-" + density + "/";
        str += "xdpi-" + densityDpi + "/";
        str += "ydpi-" + ydensityDpi + "/";
        return str;
    }
}
