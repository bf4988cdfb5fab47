/*
 * Checks the static string, time and currency helpers, run under Robolectric because the currency
 * helper builds Android spans. The time checks set the default zone to one four hours behind UTC,
 * so any parsing or formatting done in the local zone instead of UTC would shift the result. The
 * original zone is restored in finally so later tests are not affected.
 */
package com.fentetec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.SpannableString;
import android.text.style.StrikethroughSpan;

import com.fentetec.android.common.utils.CurrencyHelper;
import com.fentetec.android.common.utils.StringHelper;
import com.fentetec.android.common.utils.TimeHelper;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void stringChecks() {
        assertTrue(StringHelper.isEmpty((String) null));
        assertTrue(StringHelper.isEmpty(""));
        // A single space counts as non-empty, so no trimming is done.
        assertFalse(StringHelper.isEmpty(" "));
        assertTrue(StringHelper.isEmpty((CharSequence) null));
        assertTrue(StringHelper.isValidEmail("ann@example.com"));
        assertFalse(StringHelper.isValidEmail("ann@"));
        assertFalse(StringHelper.isValidEmail(""));
        // Two characters are accepted and one is refused, which puts the minimum password length
        // at two.
        assertTrue(StringHelper.isValidPassword("ab"));
        assertFalse(StringHelper.isValidPassword("a"));
    }

    @Test
    public void timesAreReadAndWrittenInUtc() {
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/Curacao"));
            // Sixty seconds past the epoch, both without a zone and with fractional seconds and a
            // Z suffix.
            assertEquals(60, TimeHelper.getTimestamp("1970-01-01T00:01:00"));
            assertEquals(60, TimeHelper.getTimestamp("1970-01-01T00:01:00.5000Z"));
            // Unparsable and empty input both give 0 instead of throwing.
            assertEquals(0, TimeHelper.getTimestamp("not a date"));
            assertEquals(0, TimeHelper.getTimestamp(""));
            // Late evening in UTC is chosen on purpose: reading it in the local zone and writing
            // it in UTC would move it to the next day. The output is day first.
            assertEquals("01/12/2026", TimeHelper.getCreatedAt("2026-12-01T23:30:00.0000"));
            // A date without a time part does not parse and gives an empty string.
            assertEquals("", TimeHelper.getCreatedAt("2026-12-01"));
            assertEquals("", TimeHelper.getCreatedAt((String) null));
            // 86400 seconds is exactly one day past the epoch, so the second day of the month is
            // shown.
            assertEquals("02/01/1970", TimeHelper.getCreatedAt(86400L));
            long now = TimeHelper.getCurrentTimestamp();
            // The timestamp is in seconds, not milliseconds; one second of slack covers a tick
            // between the two reads.
            assertTrue(Math.abs(now - System.currentTimeMillis() / 1000) <= 1);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void amountsInCentsAreFormatted() {
        // Amounts are in cents: 123456 becomes 1,234.56 with a grouping comma, and 5 becomes 0.05
        // with a leading zero.
        assertEquals("1,234.56", CurrencyHelper.getCurrencyNumber(123456));
        assertEquals("1.00", CurrencyHelper.getCurrencyNumber(100));
        assertEquals("0.05", CurrencyHelper.getCurrencyNumber(5));
        // A negative amount keeps its sign in front.
        assertEquals("-2.50", CurrencyHelper.getCurrencyNumber(-250));
        // The currency string is the euro sign, a space, and then the formatted number.
        assertEquals("\u20ac 18.00", CurrencyHelper.getCurrencyString(1800));
        SpannableString struck = CurrencyHelper.getCurrencyStrike(2500);
        assertEquals("\u20ac 25.00", struck.toString());
        // Exactly one strikethrough span lies over the whole text.
        assertEquals(1, struck.getSpans(0, struck.length(), StrikethroughSpan.class).length);
    }
}
