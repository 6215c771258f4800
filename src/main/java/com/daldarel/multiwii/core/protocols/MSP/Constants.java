/*
 * Holds the integer MSP command ids used to request data from the board and send settings to it,
 * plus deprecated model-type numbers. Some values are shared by two names: 241, 130, 184 and 185.
 * Java rejects duplicate case labels, so one switch can list only one name for each of these
 * values. Within the low config range, a reading command is usually followed by its setter at the
 * next id, while older commands have their setters in the 200s.
 */
package com.daldarel.multiwii.core.protocols.MSP;

public class Constants {

    /**
     * Its setter is MSP_SET_SENSOR_ALIGNMENT, at 220.
     */
    public static final int MSP_SENSOR_ALIGNMENT = 126;

    /**
     * Its setter is MSP_SET_3D, at 217.
     */
    public static final int MSP_3D = 124;

    /**
     * Its setter is MSP_SET_RC_DEADBAND, at 218.
     */
    public static final int MSP_RC_DEADBAND = 125;


/*
	 * msp commands
	 */

    public static final int MSP_PASSTHROUGH_SERIAL = 244;

    /**
     * These sit next to MSP_DATAFLASH_SUMMARY, which is 70.
     */
    public static final int MSP_DATAFLASH_ERASE = 72;
    public static final int MSP_DATAFLASH_READ = 71;

    public static final int MSP_API_VERSION = 1;
    public static final int MSP_FC_VARIANT = 2;
    public static final int MSP_FC_VERSION = 3;
    public static final int MSP_BOARD_INFO = 4;
    public static final int MSP_BUILD_INFO = 5;
    /**
     * From here, each reading id is followed by its setter at id + 1, e.g. MSP_INAV_PID 6 and
     * MSP_SET_INAV_PID 7, or MSP_NAME 10 and MSP_SET_NAME 11.
     */
    public static final int MSP_INAV_PID = 6;
    public static final int MSP_SET_INAV_PID = 7;
    public static final int MSP_NAME = 10;
    public static final int MSP_SET_NAME = 11;
    /**
     * Ids 32 to 62 pair in the same way: MSP_BATTERY_CONFIG 32 is set through 33, and so on.
     */
    public static final int MSP_BATTERY_CONFIG = 32;
    public static final int MSP_SET_BATTERY_CONFIG = 33;
    public static final int MSP_MODE_RANGES = 34;
    public static final int MSP_SET_MODE_RANGE = 35;
    public static final int MSP_FEATURE = 36;
    public static final int MSP_SET_FEATURE = 37;
    public static final int MSP_BOARD_ALIGNMENT_CONFIG = 38;
    public static final int MSP_SET_BOARD_ALIGNMENT_CONFIG = 39;
    public static final int MSP_CURRENT_METER_CONFIG = 40;
    public static final int MSP_SET_CURRENT_METER_CONFIG = 41;
    public static final int MSP_MIXER_CONFIG = 42;
    public static final int MSP_SET_MIXER_CONFIG = 43;
    public static final int MSP_RX_CONFIG = 44;
    public static final int MSP_SET_RX_CONFIG = 45;
    public static final int MSP_LED_COLORS = 46;
    public static final int MSP_SET_LED_COLORS = 47;
    public static final int MSP_LED_STRIP_CONFIG = 48;
    public static final int MSP_SET_LED_STRIP_CONFIG = 49;
    public static final int MSP_RSSI_CONFIG = 50;
    public static final int MSP_SET_RSSI_CONFIG = 51;
    public static final int MSP_ADJUSTMENT_RANGES = 52;
    public static final int MSP_SET_ADJUSTMENT_RANGE = 53;
    public static final int MSP_CF_SERIAL_CONFIG = 54;
    public static final int MSP_SET_CF_SERIAL_CONFIG = 55;
    public static final int MSP_VOLTAGE_METER_CONFIG = 56;
    public static final int MSP_SET_VOLTAGE_METER_CONFIG = 57;
    /**
     * Unlike its neighbours, 58 has no setter among these constants. The pairing then shifts to
     * odd reading ids: 59/60 and 61/62.
     */
    public static final int MSP_SONAR_ALTITUDE = 58;
    public static final int MSP_PID_CONTROLLER = 59;
    public static final int MSP_SET_PID_CONTROLLER = 60;
    public static final int MSP_ARMING_CONFIG = 61;
    public static final int MSP_SET_ARMING_CONFIG = 62;
    public static final int MSP_DATAFLASH_SUMMARY = 70;

    @Deprecated
    public static final int MSP_BF_BUILD_INFO = 69; // not used

    @Deprecated
    public static final int MSP_BF_CONFIG = 66; // DEPRECATED - multitype
    @Deprecated
    public static final int MSP_SET_BF_CONFIG = 67; // DEPRECATED - multitype

    /**
     * 68 lies between the deprecated ids 66, 67 and 69.
     */
    public static final int MSP_REBOOT = 68;

    /**
     * Pairs continue from 73 to 81, except MSP_SDCARD_SUMMARY at 79, which stands alone.
     */
    public static final int MSP_LOOP_TIME = 73;
    public static final int MSP_SET_LOOP_TIME = 74;
    public static final int MSP_FAILSAFE_CONFIG = 75;
    public static final int MSP_SET_FAILSAFE_CONFIG = 76;
    public static final int MSP_RXFAIL_CONFIG = 77;
    public static final int MSP_SET_RXFAIL_CONFIG = 78;
    public static final int MSP_SDCARD_SUMMARY = 79;
    public static final int MSP_BLACKBOX_CONFIG = 80;
    public static final int MSP_SET_BLACKBOX_CONFIG = 81;

    public static final int MSP_TRANSPONDER_CONFIG = 82;
    public static final int MSP_SET_TRANSPONDER_CONFIG = 83;

    public static final int MSP_OSD_CONFIG = 84;		// out message		Returns OSD settings
    public static final int MSP_SET_OSD_CONFIG = 85;	// in message		Sets OSD settings

	/**
	 * 86 and 87 read and write the same font character data.
	 */
	public static final int MSP_OSD_CHAR_READ = 86;		// out message		Returns OSD font character
    public static final int MSP_OSD_CHAR_WRITE = 87;	// in message		Sets OSD font character


    public static final int MSP_VTX_CONFIG = 88;		// out message		Get vtx settings - betaflight
    public static final int MSP_SET_VTX_CONFIG = 89;	// in message		Set vtx settings - betaflight
    public static final int MSP_ADVANCED_CONFIG = 90;	// out message		Get advanced settings (Blackbox ratio, gyro sync, etc)
    public static final int MSP_SET_ADVANCED_CONFIG = 91;   // in message 		Save settings from the Advanced settings tab

    public static final int MSP_FILTER_CONFIG = 92;			// out message         Get filter settings
    public static final int MSP_SET_FILTER_CONFIG = 93;		// in message          Set filter config
    public static final int MSP_PID_ADVANCED = 94;
    public static final int MSP_SET_PID_ADVANCED = 95;

    public static final int MSP_SENSOR_CONFIG = 96;      // out message         Get sensor types (gyro, acc, etc)
    public static final int MSP_SET_SENSOR_CONFIG = 97;  // in message          Set sensor types


    /**
     * 98 is the highest id in the low config range. The ids from 200 upwards send data to the
     * board.
     */
    public static final int	MSP_CAMERA_CONTROL = 98;
    /**
     * Setters 200 to 204 match reading ids elsewhere: MSP_RC 105, MSP_RAW_GPS 106, MSP_PID 112,
     * MSP_BOX 113 and MSP_RC_TUNING 111.
     */
    public static final int MSP_SET_RAW_RC = 200;
    public static final int MSP_SET_RAW_GPS = 201;
    public static final int MSP_SET_PID = 202;
    public static final int MSP_SET_BOX = 203;
    public static final int MSP_SET_RC_TUNING = 204;
    public static final int MSP_ACC_CALIBRATION = 205;
    public static final int MSP_MAG_CALIBRATION = 206;
    @Deprecated
    public static final int MSP_SET_MISC = 207;

    public static final int MSP_RESET_CONF = 208;

    /**
     * 209 is declared further down, as MSP_SET_WP.
     */
    public static final int MSP_SELECT_SETTING = 210;

    public static final int MSP_SET_HEAD = 211;
    public static final int MSP_SET_SERVO_CONF = 212;

    /**
     * 217, 218 and 220 set the values read by ids 124, 125 and 126 at the top of this class.
     */
    public static final int MSP_SET_3D = 217;
    public static final int MSP_SET_RC_DEADBAND = 218;
    public static final int MSP_SET_RESET_CURR_PID = 219;
    public static final int MSP_SET_SENSOR_ALIGNMENT = 220;


    /**
     * 241 also serves as MSP_SERVO_MIX_RULES, so code that receives 241 cannot tell which of the
     * two names was meant.
     */
    public static final int MSP_BIND_MULTIWII = 241;
    public static final int MSP_SERVO_MIX_RULES = 241;
    public static final int MSP_SET_SERVO_MIX_RULE = 242;
    /**
     * Here the setter, 239, sits one id below its reading command.
     */
    public static final int MSP_ACC_TRIM = 240;
    public static final int MSP_SET_ACC_TRIM = 239;
    public static final int MSP_SET_4WAY_IF = 245;

    @Deprecated
    public static final String MSP_HEADER = "$M<";

    @Deprecated
    public static final int MSP_IDENT = 100;
    /**
     * An LTM S frame fires MSP_STATUS. An X frame fires both MSP_STATUS and MSP_STATUS_EX.
     */
    public static final int MSP_STATUS = 101;
    public static final int MSP_STATUS_EX = 150;
    public static final int MSP_SENSOR_STATUS = 151;
    public static final int MSP_RAW_IMU = 102;
    public static final int MSP_SERVO = 103;
    public static final int MSP_MOTOR = 104;
    public static final int MSP_RC = 105;
    /**
     * An LTM G frame fires MSP_RAW_GPS together with MSP_ALTITUDE.
     */
    public static final int MSP_RAW_GPS = 106;
    public static final int MSP_COMP_GPS = 107;
    /**
     * Fired after an LTM A frame updates pitch, roll and heading.
     */
    public static final int MSP_ATTITUDE = 108;
    public static final int MSP_ALTITUDE = 109;
    /**
     * Fired after an LTM S frame updates battery and RSSI.
     */
    public static final int MSP_ANALOG = 110;
    public static final int MSP_RC_TUNING = 111;
    public static final int MSP_PID = 112;
    public static final int MSP_BOX = 113;
    @Deprecated
    public static final int MSP_MISC = 114;

    public static final int MSP_MOTOR_PINS = 115;

    public static final int MSP_BOXNAMES = 116;
    public static final int MSP_PIDNAMES = 117;

    public static final int MSP_WP = 118; // sends one point
    public static final int MSP_BOXIDS = 119;
    public static final int MSP_SERVO_CONF = 120;

    public static final int MSP_UID = 160;
    public static final int MSP_GPSSVINFO = 164; // get Signal Strength
    /**
     * Fired after an LTM X frame updates HDOP and sensor failure.
     */
    public static final int MSP_GPSSTATISTICS = 166; // get GPS debugging data

    public static final int MSP_EEPROM_WRITE = 250;
    public static final int MSP_DEBUGMSG = 253;
    public static final int MSP_DEBUG = 254;

    public static final int MSP_RESERVE_1 = 251; // reserve - not used
    public static final int MSP_RESERVE_2 = 252; // reserve- not used
    public static final int MSP_RESERVE_3 = 255; // reserve - not used
	/**
	 * 130 also serves as MSP_CELLS.
	 */
	public static final int MSP_BATTERY_STATE = 130;
	public static final int MSP_CELLS = 130;
	public static final int MSP_MOTOR_CONFIG = 131;
	public static final int MSP_SET_MOTOR = 214;
	public static final int MSP_SET_NAV_CONFIG = 215;
	public static final int MSP_AMPERAGE_METERS = 129;
	public static final int MSP_VOLTAGE_METERS = 128;
	/**
	 * Fired after an LTM N frame. The next id, 122, is set through MSP_SET_NAV_CONFIG at 215.
	 */
	public static final int MSP_NAV_STATUS = 121;
public static final int MSP_NAV_CONFIG = 122;

	public static final int MSP_LED_STRIP_MODECOLOR = 0x7F; // 127
	public static final int MSP_SET_LED_STRIP_MODECOLOR = 0xDD; // 221
	/**
	 * This sets the value read by MSP_MOTOR_CONFIG, at 131.
	 */
	public static final int MSP_SET_MOTOR_CONFIG = 222;
	public static final int MSP_RADIO = 0xC7; // 199

	/**
	 * Here the setter, 65, is declared before its reading id, 64.
	 */
	public static final int MSP_SET_RX_MAP = 65;
	public static final int MSP_RX_MAP = 64;

	/**
	 * 209 sets the point that MSP_WP, at 118, reads.
	 */
	public final static int MSP_SET_WP = 209;

	/**
	 * Ids 12 to 17 pair as read/set in reverse declaration order: the setter is listed first, at
	 * the higher id.
	 */
	public final static int MSP_SET_NAV_POSHOLD = 13;
	public final static int MSP_NAV_POSHOLD = 12;

	public final static int MSP_CALIBRATION_DATA = 14;
	public final static int MSP_SET_CALIBRATION_DATA = 15;

	public final static int MSP_POSITION_ESTIMATION_CONFIG = 16;
	public final static int MSP_SET_POSITION_ESTIMATION_CONFIG = 17;


	/**
	 * 18 to 20 continue the low range after the position-estimation pair.
	 */
	public final static int MSP_WP_MISSION_LOAD = 18;
	public final static int MSP_WP_MISSION_SAVE = 19;
	public final static int MSP_WP_GETINFO = 20;

    /**
     * 180 and 181 form a read/set pair. 182 and 183 have no setter here.
     */
    public static final int MSP_OSD_VIDEO_CONFIG	= 180;
    public static final int MSP_SET_OSD_VIDEO_CONFIG  = 181;
    public static final int MSP_OSD_VIDEO_STATUS = 182	;
    public static final int MSP_OSD_ELEMENT_SUMMARY = 183;
    /**
     * 184 and 185 are shared with the beeper config ids declared just below.
     */
    public static final int MSP_OSD_LAYOUT_CONFIG = 184;
    public static final int MSP_SET_OSD_LAYOUT_CONFIG = 185;
    public static final int MSP_BEEPER_CONFIG = 184;	// out message		get beeper configuration & beeper modes mask
    public static final int MSP_SET_BEEPER_CONFIG = 185;// in message		disable/enable beepers & set beeper modes mask


// model MW flight controller numbering
    @Deprecated
    public static final int TRI = 1;
    /**
     * Model numbers run from TRI = 1 up to 13 here, then from 14 to 22 below. They overlap command
     * ids (TRI and MSP_API_VERSION are both 1), so they form a separate numbering.
     */
    @Deprecated
    public static final int QUADP = 2;
    @Deprecated
    public static final int QUADX = 3;
    @Deprecated
    public static final int BI = 4;
    @Deprecated
    public static final int GIMBAL = 5;
    @Deprecated
    public static final int Y6 = 6;
    @Deprecated
    public static final int HEX6 = 7;
    @Deprecated
    public static final int FLYING_WING = 8;
    @Deprecated
    public static final int Y4 = 9;
    @Deprecated
    public static final int HEX6X = 10;
    @Deprecated
    public static final int OCTOX8 = 11;
    @Deprecated
    public static final int OCTOFLATP = 12;
    @Deprecated
    public static final int OCTOFLATX = 13;
    // model FC numbering
    @Deprecated
    public static final int AIRPLANE = 14;
    @Deprecated
    public static final int HELI_120_CCPM = 15;
    @Deprecated
    public static final int HELI_90_DEG = 16;
    @Deprecated
    public static final int VTAIL4 = 17;
    @Deprecated
    public static final int HEX6H = 18;
    /**
     * 19 is skipped: the value after HEX6H, 18, is 20.
     */
    @Deprecated
    public static final int SINGLECOPTER = 20;
    @Deprecated
    public static final int DUALCOPTER = 21;
    @Deprecated
    public static final int ATAIL4 = 22;
}
