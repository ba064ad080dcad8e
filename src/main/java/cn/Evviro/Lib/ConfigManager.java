/*
 * Reads a key=value text file from the app's assets into a string map once, at construction, and
 * then serves typed values from that map. Parsing skips lines that start with '#' and lines with
 * no '=', removes every tab and space, and cuts a value at its first '#'. The integer and boolean
 * getters parse the map again on every call and fall back to a fixed default when parsing fails.
 * The string getters keep their result in a field and give "" for a missing key. getValue and the
 * two URL getters return the raw map entry.
 */
package cn.Evviro.Lib;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**   
 * 类描述：解析程序配置文件   
 */
public class ConfigManager {

    /**
     * 所有的配置信息，从相应配置文件中读取的
     */
    private Map<String, String> mapConfigInfo = null;

    /**
     * 终端操作系统
     */
    private int clientOS;

    /**
     * 客户端类型
     */
    private int clientType;

    /**
     * 不同用户自定义
     */
    private String clientCustom;

    /**
     * 标志是否发布，true：发布，false：未发布
     */
    private boolean isRelease;

    /**
     * 终端所属的站点id
     */
    private int defaultSiteID;

    /**
     * 终端所属的公司id
     */
    private int defaultComID;

    /**
     * 更新本地服务器地址表存放的URL地址
     */
    private String urlEjtclientServerTable;

    /**
     * 数据库名称
     */
    private String dbDame;

    /**
     * 访问视频帧的个数
     */
    private int videoFps;

    /**
     * 生成视频帧的高度
     */
    private int videoHeight;

    /**
     * 视频帧的宽度
     */
    private int videoWidth;

    /**
     * 默认生成目录
     */
    private String sdcardDir;

    /**
     * 静态参数
     */
    private String sharedDataStaticName;
    /**
     * 每一个页面显示的记录条数
     */
    private  int pageSize;
    /**
     * 短信发送方式
     */
    private int smsModelType;

    /**
     * 多媒体标识符ID号
     */
    private String gitId;

    /**
     * @param config
     *            配置文件名，在assets路径下
     */
    public ConfigManager(AssetManager assets, String config) {
        // The map is filled only here. Later getters only read it, so changes to the asset after
        // construction are not seen.
        this.mapConfigInfo = load(assets, config);
    }

    /**
     * @param strFile
     *            配置文件名，在assets路径下
     */
    private Map<String, String> load(AssetManager assets, String strFile) {
        // If the asset cannot be opened, an empty map is returned. If reading fails partway, the
        // entries read so far are kept and returned.
        Map<String, String> initConfig = new HashMap<String, String>();
        InputStream in;
        try {
            in = assets.open(strFile);
            BufferedReader br = new BufferedReader(new InputStreamReader(in,
                    "utf-8"));
            String instring = "";
            String key = "";
            String value = "";
            int sp = 0;
            while ((instring = br.readLine()) != null) {
                // The '#' test runs before whitespace is removed, so an indented line such as "
                // #A=1" is not skipped: it becomes "#A=1" and is stored under the key "#A".
                if (instring.startsWith("#")) {
                    continue;
                } else {
                    // Every space is removed, so values cannot hold spaces: "DB_NAME = my db"
                    // gives key "DB_NAME" and value "mydb".
                    instring = instring.replace("\t", "");
                    instring = instring.replace(" ", "");
                    // The split is at the first '=', so "A=b=c" gives key "A" and value "b=c".
                    sp = instring.indexOf("=");
                    if (sp == -1) {
                        continue;
                    }
                    key = instring.substring(0, sp);
                    value = instring.substring(sp + 1);
                    // A trailing note is cut off, so "SMS_MODEL_TYPE=2#sms" gives "2". Any '#'
                    // inside a value, such as a URL fragment, is cut the same way.
                    int tmpIndex = value.indexOf("#");
                    if (tmpIndex != -1) {
                        value = value.subSequence(0, tmpIndex).toString();
                    }
                    // If a key appears twice, the later line overwrites the earlier one.
                    initConfig.put(key, value);
                }
            }
        } catch (IOException e) {
            LogFile.v("ConfigManager~load:" + e.getMessage());
        }

        return initConfig;
    }

    public Map<String, String> getMapConfigInfo() {
        return mapConfigInfo;
    }

    public int getClientOS() {
        try {
            // Integer.parseInt(null) throws NumberFormatException, so a missing key also yields
            // the default 1, the same as non-numeric text.
            clientOS = Integer.parseInt(mapConfigInfo.get("CLIENT_OS"));
        } catch (NumberFormatException e) {
            clientOS = 1;
        }
        return clientOS;
    }

    public int getClientType() {
        try {
            clientType = Integer.parseInt(mapConfigInfo.get("CLIENT_TYPE"));
        } catch (NumberFormatException e) {
            clientType = 1;
        }
        return clientType;
    }

    public String getClientCustom() {
        // The field is looked up again only while Tools.isEmpty judges it empty. Once it holds a
        // value, that value is returned without touching the map.
        if (Tools.isEmpty(clientCustom)) {
            clientCustom = mapConfigInfo.get("CLIENT_CUSTOM") == null ? ""
                    : mapConfigInfo.get("CLIENT_CUSTOM");
        }
        return clientCustom;
    }

    public boolean isRelease() {
        try {
            // Boolean.parseBoolean never throws. It gives true only for the text "true" in any
            // letter case, so a missing key or "1" gives false.
            isRelease = Boolean.parseBoolean(mapConfigInfo.get("IS_RELEASE"));
        } catch (NumberFormatException e) {
            isRelease = false;
        }
        return isRelease;
    }

    public int getDefaultSiteID() {
        try {
            defaultSiteID = Integer.parseInt(mapConfigInfo
                    .get("DEFAULT_SITE_ID"));
        } catch (NumberFormatException e) {
            // A missing or non-numeric DEFAULT_SITE_ID gives 0, not 1 as with the client getters.
            defaultSiteID = 0;
        }
        return defaultSiteID;
    }

    public int getDefaultComID() {
        try {
            defaultComID = Integer.parseInt(mapConfigInfo.get("DEFAULT_COM_ID"));
        } catch (NumberFormatException e) {
            defaultComID = 0;
        }
        return defaultComID;
    }

    public String getUrlEjtclientServerTable() {
        if (Tools.isEmpty(urlEjtclientServerTable)) {
            urlEjtclientServerTable = mapConfigInfo
                    .get("URL_EJTCLIENT_SERVER_TABLE") == null ? ""
                    : mapConfigInfo.get("URL_EJTCLIENT_SERVER_TABLE");
        }
        return urlEjtclientServerTable;
    }

    public String getDbDame() {
        if (Tools.isEmpty(dbDame)) {
            dbDame = mapConfigInfo.get("DB_NAME") == null ? "" : mapConfigInfo
                    .get("DB_NAME");
        }
        return dbDame;
    }

    public String getSdcardDir() {
        if (Tools.isEmpty(sdcardDir)) {
            sdcardDir = mapConfigInfo.get("SDCARD_DIR") == null ? ""
                    : mapConfigInfo.get("SDCARD_DIR");
        }
        return sdcardDir;
    }

    public String getSharedDataStaticName() {
        if (Tools.isEmpty(sharedDataStaticName)) {
            sharedDataStaticName = mapConfigInfo.get("SHARED_DATA_STATIC_NAME") == null ? "" :
                            mapConfigInfo.get("SHARED_DATA_STATIC_NAME");
        }
        return sharedDataStaticName;
    }

    public int getSmsModelType() {
        try {
            smsModelType = Integer.parseInt(mapConfigInfo.get("SMS_MODEL_TYPE"));
        } catch (NumberFormatException e) {
            smsModelType = 1;
        }
        return smsModelType;
    }

    public String getGitId() {
        if (Tools.isEmpty(gitId)) {
            gitId = mapConfigInfo.get("GIT_ID") == null ? "" : mapConfigInfo.get("GIT_ID");
        }
        return gitId;
    }

    public String getValue(String sKey) {
        // load always returns a map, so this guard matters only for an empty file. In that case
        // the result is "". For a non-empty map, an absent key gives null instead.
        String sValue = "";
        if (mapConfigInfo != null && mapConfigInfo.size() > 0) {
            sValue = mapConfigInfo.get(sKey);
        }
        return sValue;
    }

    /**
     * 获取服务器查询url
     * @return String
     */
    public String getServerURL() {
        return getValue("SERVER_URL");
    }

    /**
     * 获取服务器下载文件url
     * @return String
     */
    public String getServerDocumentURL() {
        return getValue("SERVER_DOCUMENT_URL");
    }

}
