/*
 * Converts a pixel length to dp using the display density of the given context.
 */
package cn.Evviro.Lib;

import android.content.Context;

/**
 * Pixel and dp conversion with the display density.
 */
public class SizeConversionUtil {

    /**
     * px to dp, rounded, e.g. 660 px at density 2 gives 330 dp.
     */
    public static int px2dip(Context context, int pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest value for non-negative input.
        return (int) (pxValue / scale + 0.5f);
    }
}
