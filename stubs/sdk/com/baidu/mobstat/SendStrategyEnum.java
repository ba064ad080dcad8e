// Stand-in for the Baidu Mobstat analytics SDK (not served by any registry).
package com.baidu.mobstat;

public enum SendStrategyEnum {
    SET_TIME_INTERVAL
}
