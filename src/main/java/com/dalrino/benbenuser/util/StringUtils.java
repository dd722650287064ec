/*
 * Formatting helpers: a number as text with a fixed number of decimals, and text with one coloured
 * range.
 */
package com.dalrino.benbenuser.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

public class StringUtils {

    /**
     * The value with the given number of decimals, e.g. (2.345, 2) gives "2.35".
     */
    public static String getStringValueWithLengthSuffix(double value, int decimals) {
        // The pattern is built from decimals, so 2 gives "%.2f". Locale.CHINA keeps the decimal
        // separator as a point.
        return String.format(Locale.CHINA, "%." + decimals + "f", value);
    }

    /**
     * Gives the same result as getStringValueWithLengthSuffix for the same arguments.
     */
    public static String getValueWithLengthSuffix(double value, int decimals) {
        return getStringValueWithLengthSuffix(value, decimals);
    }

    /**
     * The text with the characters from start to end in the given colour.
     */
    public static CharSequence getSpannableString(Context context, String text, int start, int end, int colorResId) {
        SpannableString spannableString = new SpannableString(text);
        // start is inclusive and end exclusive, so ("ab12", 2, 4) colours "12".
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncoloured.
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorResId)),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
