/*
 * Offers one null-or-empty test for strings; a string of spaces counts as not empty.
 */
package cn.Evviro.Lib;

/**
 * String helpers used by ConfigManager.
 */
public class Tools {

    /**
     * true for null and for "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
