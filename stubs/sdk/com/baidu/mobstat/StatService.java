// Stand-in for the Baidu Mobstat analytics SDK (not served by any registry): keeps and sends no data.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    public static void onPageStart(Context context, String page) {}
    public static void onPageEnd(Context context, String page) {}
    public static void setDebugOn(boolean on) {}
    public static void autoTrace(Context context, boolean trace, boolean fragments) {}
    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval, boolean wifiOnly) {}
    public static void setSessionTimeOut(int seconds) {}
    public static void setLogSenderDelayed(int seconds) {}
}
