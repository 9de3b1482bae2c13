/*
 * Pins the exact output of the number, parsing, rounding, empty-check and server-date helpers,
 * including their edge cases: truncation instead of rounding in short counts, -1 for anything that
 * is not a plain integer, and the current time for a date that cannot be parsed.
 */
package com.miriria.lib.helper;

import org.junit.Test;

import java.util.*;

import static org.junit.Assert.*;

public class FormatHelpersTest {

    @Test
    public void countsShortenWithOneDecimalBelowTenUnits() {
        // 9999 gives 9.9k, so the decimal is cut, not rounded; from ten units on (10500) no
        // decimal is shown, and negatives keep their sign.
        long[] in = {0, 999, 1000, 1500, 9999, 10500, 123456, 1200000, 5000000000L, -1500};
        String[] out = {"0", "999", "1k", "1.5k", "9.9k", "10k", "123k", "1.2M", "5G", "-1.5k"};
        for (int i = 0; i < in.length; i++)
            assertEquals(out[i], Function.coolFormat2(in[i]));
        // Long.MIN_VALUE is only expected to come out in scientific notation starting with -9.2E.
        assertTrue(Function.coolFormat2(Long.MIN_VALUE).startsWith("-9.2E"));
        // coolFormat uses lower-case m and b, and 999999 stays at 999k rather than becoming 1m.
        assertEquals(Arrays.asList("1.5k", "15k", "999k", "1m", "1.5m", "2b"), Arrays.asList(
                Function.coolFormat(1500, 0), Function.coolFormat(15000, 0), Function.coolFormat(999999, 0),
                Function.coolFormat(1000000, 0), Function.coolFormat(1500000, 0), Function.coolFormat(2000000000, 0)));
    }

    @Test
    public void parsingRoundingAndEmptyChecks() {
        assertEquals(42, Function.getInt("42"));
        assertEquals(-7, Function.getInt(-7));
        // Anything that is not a plain integer gives -1: null, a decimal, a leading space or an
        // empty string.
        for (Object bad : new Object[]{null, "4.2", " 42", ""})
            assertEquals(-1, Function.getInt(bad));
        assertEquals(2.5, Helper.round(2.46, 1), 0);
        assertEquals(2.4, Helper.round(2.44, 1), 0);
        assertEquals(1234.57, Helper.round(1234.5678, 2), 0);
        assertEquals(2.0, Helper.round(2.46, 0), 0);
        assertTrue(Helper.isNullOrEmpty(null) && Helper.isNullOrEmpty(""));
        // A single space counts as not empty.
        assertFalse(Helper.isNullOrEmpty(" "));
    }

    @Test
    public void serverTimeIsUtcMinusThreeAndABadDateGivesNow() {
        String f = "dd/MM/yyyy HH:mm:ss";
        // 17:00 read as UTC-3 is 20:00 UTC on 12 June 2014, which is 1402603200000 ms.
        assertEquals(1402603200000L, DateHelper.convertToDeviceTimeZone("12/06/2014 17:00:00", f).getTime());
        long before = System.currentTimeMillis();
        // Unparseable text or the wrong pattern gives the current time, so the result must fall
        // between the two clock readings.
        for (String bad : new String[]{"not a date", "2014-06-12 17:00:00"}) {
            long got = DateHelper.convertToDeviceTimeZone(bad, f).getTime();
            assertTrue(bad, got >= before && got <= System.currentTimeMillis());
        }
    }
}
