package cn.Evviro.Lib;

import android.content.Context;
import android.content.pm.PackageManager;

import java.net.URI;

import org.apache.http.client.methods.HttpPost;

/**
 * httppost类的扩展类
 * 
 * 设置请求地址和User-Agent
 * 
 */
public class HttpPostEvviro extends HttpPost {

    /**
     * 构造函数：设置agent和发送请求地址<br>
     *
     * @param url 请求地址
     * @param context 用于读取应用版本号
     */
    public HttpPostEvviro(String url, Context context) {
        super();
        // URI.create throws IllegalArgumentException for a malformed url.
        setURI(URI.create(url));
        // If the version lookup fails, the header reads "evviro-android-null"; otherwise it reads,
        // for example, "evviro-android-1.2.0".
        String appVerison = null;
        try {
            appVerison = EnvInfo.getVersionName(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 设置Agent
        setHeader("User-Agent", "evviro-android-" + appVerison);
    }
}
