/*
 * Stores the identity values one by one through setters and derives the firmware type and
 * printable version strings from them. getFirmwareType matches the four-letter identifier exactly,
 * so an empty or unrecognised identifier gives Unknown. Before any reply every number is zero and
 * every string is empty, so the versions print "0.0" and "0.0.0".
 */
package com.daldarel.multiwii.core.FC;

/**
 * Identity of the firmware and board, from MSP replies 1 to 5.
 */
public class FC_Info {
    /**
     * Fixed character counts of the identity strings; the setters below don't check stored strings
     * against them.
     */
    public static final int BOARD_IDENTIFIER_LENGTH = 4;
    public static final int BUILD_DATE_LENGTH = 11;
    public static final int BUILD_TIME_LENGTH = 8;
    public static final int GIT_SHORT_REVISION_LENGTH = 7;

    public enum SupportedFirmwares {BetaFlight, CleanFlight, Inav, Unknown}

    /**
     * The defaults of zero and "" mean the getters return no null before the replies arrive,
     * unless a setter stores one.
     */
    private int MSP_PROTOCOL_VERSION = 0;
    private int API_VERSION_MAJOR = 0;
    private int API_VERSION_MINOR = 0;
    private String FLIGHT_CONTROLLER_IDENTIFIER = "";
    private int FC_VERSION_MAJOR = 0;
    private int FC_VERSION_MINOR = 0;
    private int FC_VERSION_PATCH_LEVEL = 0;
    private String BOARD_IDENTIFIER = "";
    private int BOARD_HARDWARE_REVISION = 0;
    private String BUILD_DATE = "";
    private String BUILD_TIME = "";
    private String GIT_SHORT_REVISION = "";
    /**
     * 0 flight controller, 1 OSD, 2 both.
     */
    public int boardType_FCorOSD = 0;

    public SupportedFirmwares getFirmwareType() {
        // A string switch compares exactly and is case-sensitive, so "btfl" gives Unknown; a null
        // identifier stored through the setter makes this throw a NullPointerException.
        switch (FLIGHT_CONTROLLER_IDENTIFIER) {
            case "BTFL":
                return SupportedFirmwares.BetaFlight;
            case "CLFL":
                return SupportedFirmwares.CleanFlight;
            case "INAV":
                return SupportedFirmwares.Inav;
            default:
                return SupportedFirmwares.Unknown;
        }
    }

    /**
     * API 1.20 gives 120.
     */
    public int getAPI_Version() {
        // The single number orders correctly only while the minor stays below 100: 1.20 gives 120
        // and 2.5 gives 205.
        return API_VERSION_MAJOR * 100 + API_VERSION_MINOR;
    }

    /**
     * The minor number of API 1.x: API 1.20 gives 20.
     */
    public int getAPI_Version_int() {
        // The major number is dropped, so 2.20 also gives 20; comparisons with this value hold
        // only within one major version.
        return API_VERSION_MINOR;
    }

    public String getAPI_VersionToString() {
        // The minor number has no zero padding: minor 5 prints "1.5", not "1.05".
        return API_VERSION_MAJOR + "." + API_VERSION_MINOR;
    }

    public String getFC_firmware_VersionToString() {
        return FC_VERSION_MAJOR + "." + FC_VERSION_MINOR + "." + FC_VERSION_PATCH_LEVEL;
    }

    public int getMSP_PROTOCOL_VERSION() { return MSP_PROTOCOL_VERSION; }
    public void setMSP_PROTOCOL_VERSION(int v) { MSP_PROTOCOL_VERSION = v; }
    public int getAPI_VERSION_MAJOR() { return API_VERSION_MAJOR; }
    public void setAPI_VERSION_MAJOR(int v) { API_VERSION_MAJOR = v; }
    public int getAPI_VERSION_MINOR() { return API_VERSION_MINOR; }
    public void setAPI_VERSION_MINOR(int v) { API_VERSION_MINOR = v; }
    public String getFLIGHT_CONTROLLER_IDENTIFIER() { return FLIGHT_CONTROLLER_IDENTIFIER; }
    public void setFLIGHT_CONTROLLER_IDENTIFIER(String v) { FLIGHT_CONTROLLER_IDENTIFIER = v; }
    public int getFC_VERSION_MAJOR() { return FC_VERSION_MAJOR; }
    public void setFC_VERSION_MAJOR(int v) { FC_VERSION_MAJOR = v; }
    public int getFC_VERSION_MINOR() { return FC_VERSION_MINOR; }
    public void setFC_VERSION_MINOR(int v) { FC_VERSION_MINOR = v; }
    public int getFC_VERSION_PATCH_LEVEL() { return FC_VERSION_PATCH_LEVEL; }
    public void setFC_VERSION_PATCH_LEVEL(int v) { FC_VERSION_PATCH_LEVEL = v; }
    public String getBOARD_IDENTIFIER() { return BOARD_IDENTIFIER; }
    public void setBOARD_IDENTIFIER(String v) { BOARD_IDENTIFIER = v; }
    public int getBOARD_HARDWARE_REVISION() { return BOARD_HARDWARE_REVISION; }
    public void setBOARD_HARDWARE_REVISION(int v) { BOARD_HARDWARE_REVISION = v; }
    public String getBUILD_DATE() { return BUILD_DATE; }
    public void setBUILD_DATE(String v) { BUILD_DATE = v; }
    public String getBUILD_TIME() { return BUILD_TIME; }
    public void setBUILD_TIME(String v) { BUILD_TIME = v; }
    public String getGIT_SHORT_REVISION() { return GIT_SHORT_REVISION; }
    public void setGIT_SHORT_REVISION(String v) { GIT_SHORT_REVISION = v; }
}
