/*
 * Static state shared across the app. It holds display labels (some also used as preference keys),
 * the OPTn and spNNKey preference keys, the RFCOMM service UUID and BMP header bytes for the
 * analyser's screen, the screen background colours, the link state that the UI and receiving
 * threads exchange, and the latest text and unit of each of the 45 data blocks. The labels are
 * non-final, so code elsewhere can change them at runtime.
 */
package com.obdavio.variable;

import com.obdavio.commands.buttons;

import java.util.UUID;

/**
 * Shared names and state. Several BL_* labels double as preference keys: MainActivity stores a
 * sensor's label under BL_CO2, BL_CH4, BL_COir, BL_NO2ir, BL_VOC and BL_TCD, and stores the O2, CO
 * and NO labels under "O2", "CO" and "NO", which SampleData, DeviceInfo and header() read back.
 * The OPTn keys hold booleans and the spNNKey keys ints, so no label may equal one of them.
 */
public class variables {

    // Labels
    public static String BL_O2 = "O2";
    /**
     * BL_CH4 and BL_CHx hold the same text, "CHx", so as preference keys they name one entry.
     */
    public static String BL_CO2 = "CO2";
    public static String BL_CH4 = "CHx";
    public static String BL_CHx = "CHx";
    /**
     * Labels only; none of these is listed among the keys the class comment names.
     */
    public static String BL_SL = "SL";
    public static String BL_SCO = "SCO";
    public static String BL_ETA = "ETA";
    public static String BL_LAM = "LAMBDA";
    /**
     * Holds a space, which a preference key or CSV header accepts as it stands.
     */
    public static String BL_DewPoint = "Dew point";
    public static String BL_Tgas = "Tgas";
    public static String BL_Tamb = "Tamb";
    public static String BL_T1 = "T1";
    public static String BL_T2 = "T2";
    public static String BL_T3 = "T3";
    public static String BL_T4 = "T4";
    public static String BL_PRESS = "PRESS";
    public static String BL_CO = "CO";
    public static String BL_NO = "NO";
    public static String BL_XXX = "XXX";
    public static String BL_YYY = "YYY";
    public static String BL_ZZZ = "ZZZ";
    public static String BL_UUU = "UUU";
    /**
     * The m labels repeat the plain ones: BL_XXXm is "XXX", the same as BL_XXX. Text alone can't
     * tell them apart.
     */
    public static String BL_XXXm = "XXX";
    public static String BL_YYYm = "YYY";
    public static String BL_ZZZm = "ZZZ";
    public static String BL_UUUm = "UUU";
    /**
     * The rel labels differ from the plain ones only by the " rel" suffix.
     */
    public static String BL_XXXrel = "XXX rel";
    public static String BL_YYYrel = "YYY rel";
    public static String BL_ZZZrel = "ZZZ rel";
    public static String BL_UUUrel = "UUU rel";
    public static String BL_VOC = "VOC";
    public static String BL_NO2 = "NO2";
    /**
     * BL_NOx and BL_NOxm both hold "NOx".
     */
    public static String BL_NOx = "NOx";
    public static String BL_NOxm = "NOx";
    /**
     * BL_COm, BL_NOm and BL_NO2m hold "CO", "NO" and "NO2". The first two match the keys under
     * which the O2, CO and NO labels are stored.
     */
    public static String BL_COm = "CO";
    public static String BL_NOm = "NO";
    public static String BL_NO2m = "NO2";
    public static String BL_COrel = "CO rel";
    public static String BL_NOrel = "NO rel";
    public static String BL_NOxrel = "NOx rel";
    public static String BL_NO2rel = "NO2 rel";
    public static String BL_UI1 = "UI1";
    public static String BL_UI2 = "UI2";
    public static String BL_H2 = "H2";
    public static String BL_N2O = "N2O";
    public static String BL_Pabs = "Pabs";
    public static String BL_SO2 = "SO2";
    public static String BL_H2S = "H2S";
    public static String BL_Cl2 = "Cl2";
    public static String BL_NH3 = "NH3";
    public static String BL_HCl = "HCl";
    public static String BL_CxHy = "CxHy";
    /**
     * Stored as a preference key along with BL_NO2ir and BL_TCD, so changing this text moves the
     * stored entry to a new key.
     */
    public static String BL_COir = "CO IR";
    public static String BL_NO2ir = "NO2 IR";
    public static String BL_TCD = "TCD";

    // Preference keys: OPTn holds whether column n is shown and recorded
    public static final String OPT1 = "OPT1";
    /**
     * OPTn matches column n in DataPreference's array, which runs from OPT1 to OPT45.
     */
    public static final String OPT2 = "OPT2";
    public static final String OPT3 = "OPT3";
    public static final String OPT4 = "OPT4";
    public static final String OPT5 = "OPT5";
    public static final String OPT6 = "OPT6";
    public static final String OPT7 = "OPT7";
    public static final String OPT8 = "OPT8";
    public static final String OPT9 = "OPT9";
    public static final String OPT10 = "OPT10";
    public static final String OPT11 = "OPT11";
    public static final String OPT12 = "OPT12";
    public static final String OPT13 = "OPT13";
    public static final String OPT14 = "OPT14";
    public static final String OPT15 = "OPT15";
    public static final String OPT16 = "OPT16";
    public static final String OPT17 = "OPT17";
    public static final String OPT18 = "OPT18";
    public static final String OPT19 = "OPT19";
    public static final String OPT20 = "OPT20";
    public static final String OPT21 = "OPT21";
    public static final String OPT22 = "OPT22";
    public static final String OPT23 = "OPT23";
    public static final String OPT24 = "OPT24";
    public static final String OPT25 = "OPT25";
    public static final String OPT26 = "OPT26";
    public static final String OPT27 = "OPT27";
    public static final String OPT28 = "OPT28";
    public static final String OPT29 = "OPT29";
    public static final String OPT30 = "OPT30";
    public static final String OPT31 = "OPT31";
    public static final String OPT32 = "OPT32";
    public static final String OPT33 = "OPT33";
    public static final String OPT34 = "OPT34";
    public static final String OPT35 = "OPT35";
    public static final String OPT36 = "OPT36";
    public static final String OPT37 = "OPT37";
    public static final String OPT38 = "OPT38";
    public static final String OPT39 = "OPT39";
    public static final String OPT40 = "OPT40";
    public static final String OPT41 = "OPT41";
    public static final String OPT42 = "OPT42";
    public static final String OPT43 = "OPT43";
    public static final String OPT44 = "OPT44";
    public static final String OPT45 = "OPT45";
    /**
     * Outside the 45 columns; DataPreference's check boxes stop at OPT45.
     */
    public static final String OPT47 = "OPT47";
    public static final String OPT48 = "OPT48";

    // Preference keys of the analyser's four screen layouts, one per line
    public static final String sp11Key = "sp11";
    public static final String sp12Key = "sp12";
    public static final String sp13Key = "sp13";
    public static final String sp14Key = "sp14";
    public static final String sp15Key = "sp15";
    public static final String sp16Key = "sp16";
    public static final String sp17Key = "sp17";
    public static final String sp18Key = "sp18";
    public static final String sp19Key = "sp19";
    /**
     * Screen 2 has seven lines, so its keys stop at sp27.
     */
    public static final String sp21Key = "sp21";
    public static final String sp22Key = "sp22";
    public static final String sp23Key = "sp23";
    public static final String sp24Key = "sp24";
    public static final String sp25Key = "sp25";
    public static final String sp26Key = "sp26";
    public static final String sp27Key = "sp27";
    public static final String sp31Key = "sp31";
    public static final String sp32Key = "sp32";
    public static final String sp33Key = "sp33";
    public static final String sp34Key = "sp34";
    public static final String sp35Key = "sp35";
    public static final String sp36Key = "sp36";
    public static final String sp37Key = "sp37";
    public static final String sp38Key = "sp38";
    public static final String sp39Key = "sp39";
    public static final String sp41Key = "sp41";
    public static final String sp42Key = "sp42";
    public static final String sp43Key = "sp43";
    public static final String sp44Key = "sp44";
    public static final String sp45Key = "sp45";
    public static final String sp46Key = "sp46";
    public static final String sp47Key = "sp47";
    public static final String sp48Key = "sp48";
    public static final String sp49Key = "sp49";

    /**
     * One of the text fields in GeneralParameters.
     */
    public static final String macKey = "MAC";

    // Serial Port Profile, the service an RFCOMM link to the analyser uses
    public static final UUID myUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Wraps the 1792 bytes of a screen frame, the 128 x 112 pixel monochrome LCD at 16 bytes a
     * row, into a 1-bit BMP: file header, info header and a two-colour table (a cleared pixel
     * white, a set one black). The height is positive, so the rows are stored bottom-up and the
     * top row comes out at the bottom; DeviceScreen flips the image to put it back on top.
     */
    public static final byte[] fileHeader = {
            'B', 'M', 0x40, 0x07, 0, 0, 0, 0, 0, 0, 62, 0, 0, 0,
            40, 0, 0, 0, (byte) 128, 0, 0, 0, 112, 0, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0x07, 0, 0,
            0x13, 0x0B, 0, 0, 0x13, 0x0B, 0, 0, 2, 0, 0, 0, 2, 0, 0, 0,
            (byte) 255, (byte) 255, (byte) 255, 0, 0, 0, 0, 0};

    // The two bytes of padding that end the BMP file after the pixel rows
    public static final byte[] supplement = {0, 0};

    // Background of the analyser's screen, by screen size
    public static String normalScreenColor = "#C8E6A0";
    /**
     * All three sizes currently share one colour.
     */
    public static String mediumScreenColor = "#C8E6A0";
    public static String largeScreenColor = "#C8E6A0";

    // Link state, shared by the UI thread and ReceivingTask.ReceiveThread
    public static volatile int TabComStatus = 0;
    /**
     * Starts at buttons.free.
     */
    public static volatile byte Key2Send = buttons.free;
    /**
     * Volatile makes each write visible to the other thread at once, but an update such as ++ is
     * still a separate read and write.
     */
    public static volatile int WaitingTimer = 0, ErrorCounter = 0, CycleCounter = 0;
    /**
     * SpecialAccesRequest, SpodziewanaDlugoscOdpowiedziSpecial, SpecialOrder2Send,
     * Answer4SpecialOrderReceived and HandlerVar are all read and written across the two threads.
     */
    public static volatile int SpecialAccesRequest = 0, SpodziewanaDlugoscOdpowiedziSpecial = 0;
    public static volatile int SpecialOrder2Send = 0, Answer4SpecialOrderReceived = 0, HandlerVar = 0;
    /**
     * Not volatile, unlike the fields above it.
     */
    public static byte[] SpecialOrder;

    // The latest values and units of the 45 data blocks
    public static String txtBlock1 = "-----", txtUnit1 = "-----";
    /**
     * Every block and unit starts as "-----", the same text DoubleDataBlock returns for a negative
     * value, so a block never yet received reads like a negative one.
     */
    public static String txtBlock2 = "-----", txtUnit2 = "-----";
    public static String txtBlock3 = "-----", txtUnit3 = "-----";
    public static String txtBlock4 = "-----", txtUnit4 = "-----";
    public static String txtBlock5 = "-----", txtUnit5 = "-----";
    public static String txtBlock6 = "-----", txtUnit6 = "-----";
    public static String txtBlock7 = "-----", txtUnit7 = "-----";
    public static String txtBlock8 = "-----", txtUnit8 = "-----";
    public static String txtBlock9 = "-----", txtUnit9 = "-----";
    public static String txtBlock10 = "-----", txtUnit10 = "-----";
    public static String txtBlock11 = "-----", txtUnit11 = "-----";
    public static String txtBlock12 = "-----", txtUnit12 = "-----";
    public static String txtBlock13 = "-----", txtUnit13 = "-----";
    public static String txtBlock14 = "-----", txtUnit14 = "-----";
    public static String txtBlock15 = "-----", txtUnit15 = "-----";
    public static String txtBlock16 = "-----", txtUnit16 = "-----";
    public static String txtBlock17 = "-----", txtUnit17 = "-----";
    public static String txtBlock18 = "-----", txtUnit18 = "-----";
    public static String txtBlock19 = "-----", txtUnit19 = "-----";
    public static String txtBlock20 = "-----", txtUnit20 = "-----";
    public static String txtBlock21 = "-----", txtUnit21 = "-----";
    public static String txtBlock22 = "-----", txtUnit22 = "-----";
    public static String txtBlock23 = "-----", txtUnit23 = "-----";
    public static String txtBlock24 = "-----", txtUnit24 = "-----";
    public static String txtBlock25 = "-----", txtUnit25 = "-----";
    public static String txtBlock26 = "-----", txtUnit26 = "-----";
    public static String txtBlock27 = "-----", txtUnit27 = "-----";
    public static String txtBlock28 = "-----", txtUnit28 = "-----";
    public static String txtBlock29 = "-----", txtUnit29 = "-----";
    public static String txtBlock30 = "-----", txtUnit30 = "-----";
    public static String txtBlock31 = "-----", txtUnit31 = "-----";
    public static String txtBlock32 = "-----", txtUnit32 = "-----";
    public static String txtBlock33 = "-----", txtUnit33 = "-----";
    public static String txtBlock34 = "-----", txtUnit34 = "-----";
    public static String txtBlock35 = "-----", txtUnit35 = "-----";
    public static String txtBlock36 = "-----", txtUnit36 = "-----";
    public static String txtBlock37 = "-----", txtUnit37 = "-----";
    public static String txtBlock38 = "-----", txtUnit38 = "-----";
    public static String txtBlock39 = "-----", txtUnit39 = "-----";
    public static String txtBlock40 = "-----", txtUnit40 = "-----";
    public static String txtBlock41 = "-----", txtUnit41 = "-----";
    public static String txtBlock42 = "-----", txtUnit42 = "-----";
    public static String txtBlock43 = "-----", txtUnit43 = "-----";
    public static String txtBlock44 = "-----", txtUnit44 = "-----";
    /**
     * Block 45 is the last, matching the 45 OPTn columns and the Components ids 1 to 45.
     */
    public static String txtBlock45 = "-----", txtUnit45 = "-----";
}
