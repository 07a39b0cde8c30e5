/*
 * Gives each name in this class a fixed int id, 42 constants in all, with the names in
 * alphabetical order and the ids rising from 0 to 42. Every field is a static final int set from a
 * literal, so Java inlines each value into the code that reads it: changing a value has no effect
 * on that code until it is recompiled. There is no state and no call order to respect.
 */
package com.github.kr328.clash.design;

public class BR {

    /**
     * _all holds 0, the lowest value here. It sorts first because the underscore comes before
     * every lowercase letter in character order.
     */
    public static final int _all = 0;

    public static final int app = 1;

    /**
     * Values skip 2; each id must stay unique within this class.
     */
    public static final int clashRunning = 3;

    public static final int clicked = 4;

    public static final int colorClashStarted = 5;

    public static final int colorClashStopped = 6;

    public static final int configurationEditable = 7;

    public static final int currentInBase = 8;

    public static final int currentInBaseDir = 9;

    public static final int currentProxy = 10;

    public static final int currentTime = 11;

    public static final int expireDate = 12;

    public static final int file = 13;

    public static final int forwarded = 14;

    public static final int hasProviders = 15;

    public static final int insets = 16;

    public static final int master = 17;

    public static final int menu = 18;

    public static final int message = 19;

    public static final int mode = 20;

    public static final int more = 21;

    public static final int open = 22;

    public static final int processing = 23;

    public static final int profile = 24;

    public static final int profileName = 25;

    public static final int provider = 26;

    public static final int selected = 27;

    public static final int self = 28;

    public static final int siteName = 29;

    public static final int state = 30;

    public static final int streaming = 31;

    public static final int surface = 32;

    public static final int trafficPercent = 33;

    public static final int trafficTotal = 34;

    public static final int trafficUsed = 35;

    public static final int update = 36;

    public static final int updatedAt = 37;

    public static final int updating = 38;

    public static final int userEmail = 39;

    public static final int userName = 40;

    public static final int value = 41;

    /**
     * versionName comes last alphabetically, so it also holds the highest id, 42.
     */
    public static final int versionName = 42;

}
