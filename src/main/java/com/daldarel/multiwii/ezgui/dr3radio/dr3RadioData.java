/*
 * Holds the settings of one telemetry radio, local or remote, as plain public fields. Static code
 * tables and two lookups turn frequency and board id codes into their names.
 */
package com.daldarel.multiwii.ezgui.dr3radio;

public class dr3RadioData
{
    public static int FREQ_433=0x43;
    public static int FREQ_470=0x47;
    public static int FREQ_868=0x86;
    public static int FREQ_915=0x91;

    public static int DEVICE_ID_RF50=0x4D;
    public static int DEVICE_ID_HM_TRP=0x4E;
    public static int DEVICE_ID_RFD900=0x42;
    /**
     * This board code shares its value 0x43 with FREQ_433; the two tables are looked up by
     * separate methods, so they do not clash.
     */
    public static int DEVICE_ID_RFD900A=0x43;


    /**
     * Starts false and nothing in this class sets it.
     */
    public boolean readed = false;

    public String ProfilName = "";
    public boolean IsRemote = false;
    public String Version="";
    public int Frequency=0;
    public int Board=0;
    public int FORMAT=0;
    public int SERIAL_SPEED=0;
    public int AIR_SPEED=0;
    public int NETID=0;
    public int TXPOWER=0;
    public int ECC=0;
    public int MAVLINK=0;
    public int OPPRESEND=0;

    public int MIN_FREQ=0;
    public int MAX_FREQ=0;
    public int NUM_CHANNELS=0;
    public int DUTY_CYCLE=0;
    public int LBT_RSSI=0;
    public int MANCHESTER=0;
    public int RTSCTS=0;
    public int MAX_WINDOW=0;

    /**
     * Sets only the profile name and the remote flag; every other field keeps its zero or empty
     * default.
     */
    public dr3RadioData(String profilName, boolean isRemote)
    {
        ProfilName=profilName;
        IsRemote=isRemote;
    }

    /**
     * Returns the name for a frequency code, or null for any code not listed, so callers must
     * handle null. For example, 0x86 gives "FREQ_868" and 0x00 gives null. 0x11 ("FAILED") and
     * 0xf0 ("FREQ_NONE") have no matching constant.
     */
    public static String getFrequencyDescryption(int freq)
    {
        String result=null;
        switch (freq)
        {
            case 0x91: result="FREQ_915"; break;
            case 0x86: result="FREQ_868"; break;
            case 0x43: result="FREQ_433"; break;
            case 0x47: result="FREQ_470"; break;
            case 0x11: result="FAILED"; break;
            case 0xf0: result="FREQ_NONE"; break;
        }
        return result;
    }


    /**
     * Returns the name for a board id, or null for an unknown id. For example, 0x43 gives
     * "DEVICE_ID_RFD900A" and 0x11 gives "FAILED". Unlike the frequency lookup, it has no "none"
     * entry.
     */
    public static String getBoardDescryption(int board)
    {
        String result=null;
        switch (board)
        {
            case 0x4D: result="DEVICE_ID_RF50"; break;
            case 0x4E: result="DEVICE_ID_HM_TRP"; break;
            case 0x42: result="DEVICE_ID_RFD900"; break;
            case 0x43: result="DEVICE_ID_RFD900A"; break;
            case 0x11: result="FAILED"; break;
        }
        return result;
    }

}
