// Stand-in for the Baidu Mobstat analytics SDK (not served by any registry): a marker interface.
package com.baidu.mobstat;

public interface IIgnoreAutoTrace {
}
