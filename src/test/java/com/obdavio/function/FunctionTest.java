/*
 * Unit tests of function's decoding. A data block's two bytes are read with an offset of 32768 and
 * then scaled; a unit comes from the top five bits of a byte; analyser codes map to spinner
 * positions depending on GasComponentsFragment.v21.
 */
package com.obdavio.function;

import com.obdavio.fragments.GasComponentsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Runs under Robolectric, which supplies the Android framework classes on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class FunctionTest {

    /**
     * Narrows an int to a byte, so a literal such as 0x80 (which is -128 as a byte) can be passed
     * without a cast each time.
     */
    private static byte b(int value) {
        return (byte) value;
    }

    @Test
    public void dataBlocksScaleTheOffsetValueAndShowNegativesAsDashes() {
        // (0x8064 - 32768) * 1 / 256^0 / 10^2
        assertEquals("1.0", function.DoubleDataBlock(b(0x80), b(0x64), b(2), b(0), b(0), b(1)));
        // Only the low three bits of bL give the decimals: 8 + 1 is one decimal.
        assertEquals("20.9", function.DoubleDataBlock(b(0x80), b(209), b(9), b(0), b(0), b(1)));
        // 0x7FFF is 32767, one below the 32768 offset, so the value is -1 and shows as dashes.
        assertEquals("-----", function.DoubleDataBlock(b(0x7F), b(0xFF), b(0), b(0), b(0), b(1)));
        // (10 * 512) / 256^1
        assertEquals("20", function.IntegerDataBlock(b(0x80), b(10), b(0), b(1), b(2), b(0)));
        // -0.1 is cut toward zero.
        assertEquals("0", function.IntegerDataBlock(b(0x7F), b(0xFF), b(1), b(0), b(0), b(1)));
        // 0x7FF0 is 32752, 16 below the offset. Unlike the -0.1 above, it doesn't cut to zero, so
        // it shows as dashes.
        assertEquals("-----", function.IntegerDataBlock(b(0x7F), b(0xF0), b(0), b(0), b(0), b(1)));
    }

    @Test
    public void unitIsTheCodeInTheTopFiveBits() {
        // 7 shifted right by 3 is code 0 and 9 is code 1; the low three bits don't change the
        // unit.
        assertEquals("ppm", function.UnitCheck(b(7)));
        assertEquals("%", function.UnitCheck(b(9)));
        assertEquals(" \u00B0C", function.UnitCheck(b(16)));
        assertEquals("l/h", function.UnitCheck(b(17 * 8 + 7)));
        // Code 18 has no unit and gives null.
        assertNull(function.UnitCheck(b(18 * 8)));
    }

    @Test
    public void sharedAnalyserCodesPickTheirSpinnerEntryByV21() {
        // v21 is a static flag, so each group sets it before its checks, and the test leaves it
        // false.
        GasComponentsFragment.v21 = true;
        assertEquals(21, function.setSpinnerSelection(48));
        assertEquals(38, function.setSpinnerSelection(50));
        GasComponentsFragment.v21 = false;
        assertEquals(23, function.setSpinnerSelection(48));
        assertEquals(39, function.setSpinnerSelection(50));
        // Codes with no entry select position 0 whatever v21 holds.
        assertEquals(0, function.setSpinnerSelection(255));
        assertEquals(0, function.setSpinnerSelection(64));
    }
}
