/*
 * Holds byte values for device orders as public static, non-final fields, with each group numbered
 * by byte position. The settings and date/time groups hold nine bytes each and the remaining
 * groups three.
 */
package com.obdavio.commands;

public class orders {

    // Settings COMMANDS
    // Oxygen
    public static byte s_1_1 = (byte) 32;
    public static byte s_1_2 = 6;
    public static byte s_1_3 = 4;
    public static byte s_1_4 = 0;
    public static byte s_1_5 = 0;
    public static byte s_1_6 = 0;
    /**
     * A byte only reaches 127, so the cast stores 128 as -128.
     */
    public static byte s_1_7 = (byte) 128;
    public static byte s_1_8 = 3;
    public static byte s_1_9 = 0;

    // Carbon
    public static byte s_2_1 = (byte) 32;
    public static byte s_2_2 = 6;
    public static byte s_2_3 = 4;
    public static byte s_2_4 = 0;
    public static byte s_2_5 = 0;
    public static byte s_2_6 = 0;
    public static byte s_2_7 = 0;
    public static byte s_2_8 = 4;
    public static byte s_2_9 = 0;


    // Date/Time.
    public static byte ds_1_1 = (byte) 32;
    public static byte ds_1_2 = 1;
    public static byte ds_1_3 = 4;
    public static byte ds_1_4 = 0;
    public static byte ds_1_5 = 0;
    /**
     * In the signed byte, 169 wraps to 169 - 256 = -87.
     */
    public static byte ds_1_6 = (byte) 169;
    public static byte ds_1_7 = 24;
    public static byte ds_1_8 = 0;
    public static byte ds_1_9 = 0;

    // Change speed
    public static byte s_3_1 = (byte) 0x17;
    public static byte s_3_2 = 0;
    public static byte s_3_3 = 0;

    // DataLogger
    public static byte d_1_1 = 6;
    public static byte d_1_2 = 0;
    public static byte d_1_3 = 6;

    // Stationary monitoring
    public static byte stat_1_1 = (byte) 0x11;
    public static byte stat_1_2 = 0;
    public static byte stat_1_3 = (byte) 0x11;

}
