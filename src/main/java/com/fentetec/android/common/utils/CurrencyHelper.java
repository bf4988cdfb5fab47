/*
 * Turns integer cent amounts into euro text: getCurrencyNumber does the formatting, and the other
 * two methods prefix the euro sign, one also striking the whole text through for display.
 */
package com.fentetec.android.common.utils;

import android.text.SpannableString;
import android.text.style.StrikethroughSpan;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CurrencyHelper {
    public static String getCurrencyString(long val)
    {
        return "\u20ac " + getCurrencyNumber(val);
    }

    public static String getCurrencyNumber(long val)
    {
        double number = val / 100.0;
        long abs = Math.abs(val);
        String pattern = "0.00";

        // amounts of one unit or more get grouping separators
        if (abs >= 100)
        {
            // This pattern has no required integer digit, so it is used only from 100 cents up,
            // e.g. 123456 becomes "1,234.56"; smaller amounts keep "0.00" so 5 prints "0.05", and
            // abs sends -50 that way too, giving "-0.50".
            pattern = "#,###.00";
        }

        try
        {
            // Locale.US symbols fix ',' as the grouping mark and '.' as the decimal mark whatever
            // the device locale is.
            DecimalFormat df = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US));
            df.setDecimalSeparatorAlwaysShown(false);
            return df.format(number);
        }
        catch (Exception e)
        {
            return "";
        }
    }

    public static SpannableString getCurrencyStrike(long val)
    {
        SpannableString spannableString = new SpannableString("\u20ac " + getCurrencyNumber(val));
        spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), 0);
        return spannableString;
    }
}
