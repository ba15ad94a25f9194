/*
 * Holds key codes as public static byte fields in two groups. The pulsadores are the small values
 * 0 to 23 plus the negative values -1 and -2, and the botones run from 0xE1 to 0xEC. None of the
 * fields is final, so any code can reassign them.
 */
package com.obdavio.commands;

public class buttons {

    // Pulsadores
    public static byte free = -1;
    public static byte freeScreen = -2;
    /**
     * The literal 07 is octal and equals 7, so button holds the same value as seven.
     */
    public static byte button = 07;
    public static byte data = 16;   // 10h
    public static byte print = 20;
    public static byte up = 12;
    public static byte down = 13;
    public static byte left = 11;    // 0bh
    public static byte right = 10;    // 0ah
    public static byte menu = 15;
    public static byte enter = 14;
    public static byte store = 17;
    public static byte paper = 21;
    public static byte nine = 9;
    public static byte eight = 8;
    public static byte seven = 7;
    public static byte six = 6;
    public static byte five = 5;
    public static byte four = 4;
    public static byte three = 3;
    public static byte two = 2;
    public static byte one = 1;
    public static byte zero = 0;
    public static byte del = 18;
    public static byte dot = 19;
    public static byte off = 23;

    // Botones
    public static byte E1H = (byte) 0xE1;
    public static byte E2H = (byte) 0xE2;
    public static byte E3H = (byte) 0xE3;
    public static byte E4H = (byte) 0xE4;
    public static byte E5H = (byte) 0xE5;
    public static byte E6H = (byte) 0xE6;
    public static byte E7H = (byte) 0xE7;
    public static byte E8H = (byte) 0xE8;
    public static byte E9H = (byte) 0xE9;
    public static byte EAH = (byte) 0xEA;
    public static byte EBH = (byte) 0xEB;
    public static byte ECH = (byte) 0xEC;

}
