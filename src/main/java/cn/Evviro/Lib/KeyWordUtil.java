/*
 * Builds a SpannableString over the text and gives every literal keyword match a colour span and a
 * text-size span.
 */
package cn.Evviro.Lib;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Highlights a keyword inside a text.
 */
public class KeyWordUtil {

    /**
     * Returns text with every occurrence of keyword drawn in color at textSize dp. The keyword is
     * matched literally, so "12(微豆)" needs no escaping.
     */
    public static SpannableString matcherSearchTitle(int textSize, int color, String text,
            String keyword) {
        SpannableString s = new SpannableString(text);
        Matcher m = Pattern.compile(Pattern.quote(keyword)).matcher(s);
        // find resumes after each match, so matches never overlap: "aa" in "aaa" is marked once,
        // over 0 to 2.
        while (m.find()) {
            // Both spans cover the same range and are exclusive at both ends, so text inserted at
            // either edge later takes neither style.
            s.setSpan(new ForegroundColorSpan(color), m.start(), m.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new AbsoluteSizeSpan(textSize, true), m.start(), m.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }
}
