/*
 * Holds the flight controller's status fields, which are filled in elsewhere, and turns arming
 * flags into alarms and text. getArmingMessage reads the blocking bits 8..15 of the arming word
 * passed to it and names each one from armingFlagsMessages. When bit 15 is set, it adds each
 * sensor's hardware status from Sensors. riseArmingFlagsAlarm tests the same bit range, but on the
 * stored armingFlags field instead of a parameter.
 */
package com.daldarel.multiwii.core.FC;

import com.daldarel.multiwii.helpers.Functions;

public class FC_Status {

	public int cycleTime;
	public int MSPversion;
	public int MultiWiiVersion = 0;
	public int SensorPresent = 0;
	public long multiCapability = 0;
	public int currentProfile = 0;
	public int currentRateProfile;
	public int max_profile_count;
	public int armingFlags;
	public int loopTime;
	public boolean isHardwareHealthy;
	public int i2cErrorsCount;
	
	
	public FC_Sensors Sensors = new FC_Sensors();

	
	@Deprecated public int multiType;

	@Deprecated public FC_MultiCapability multi_Capability = new FC_MultiCapability();
	
	public int ActiveFlightModebyBit = 0;
	public FC_Info FCInfo = new FC_Info();

	public int averageSystemLoadPercent = 0;
	
	public int[] transponderData;
	public boolean transponderSupported;
	
	/**
	 * Indexed by bit position, 0 to 15; an empty entry adds only a newline to the message.
	 */
	final String[] armingFlagsMessages = {"OK_TO_ARM",	"PREVENT_ARMING",		"ARMED",					"WAS_EVER_ARMED",		"",	"",	"",	"", 
											"BLOCKED_UAV_NOT_LEVEL", "BLOCKED_SENSORS_CALIBRATING", "BLOCKED_SYSTEM_OVERLOADED", "BLOCKED_NAVIGATION_NOT_SAFE", "BLOCKED_COMPASS_NOT_CALIBRATED", "BLOCKED_ACCELEROMETER_NOT_CALIBRATED",	"", "BLOCKED_HARDWARE_FAILURE"};
	
	public String getArmingMessage(int armingFlags){
		String message =  "";
		
		// bits 8..15 are the blocking flags
		for (int i = 8; i < 16; i++) {
			if (Functions.BitCheckOnPosition(armingFlags, i)) message +=  armingFlagsMessages[i] + "\n";    
		}
		
		// Bit 15 is the hardware-failure flag, so a per-sensor breakdown follows the list of flag
		// names.
		if (Functions.BitCheckOnPosition(armingFlags, 15)) {
			message +=  "\nSensor status:";
			message +=  "\nGyro:"+ FC_Sensors.getSensorStatusToString(Sensors.getHwGyroStatus());
			message +=  "\nAccelerometer:"+FC_Sensors.getSensorStatusToString(Sensors.getHwAccelerometerStatus());
			message +=  "\nCompass:"+FC_Sensors.getSensorStatusToString(Sensors.getHwCompassStatus());
			message +=  "\nBarometer:"+FC_Sensors.getSensorStatusToString(Sensors.getHwBarometerStatus());
			message +=  "\nGPS:"+FC_Sensors.getSensorStatusToString(Sensors.getHwGPSStatus());
			message +=  "\nRangefinder:"+FC_Sensors.getSensorStatusToString(Sensors.getHwRangefinderStatus());
			message +=  "\nPitotmeter:"+FC_Sensors.getSensorStatusToString(Sensors.getHwPitotmeterStatus());
		}
		
		// With bits 8 and 9 set (0x300) the result is "BLOCKED UAV NOT LEVEL\nBLOCKED SENSORS
		// CALIBRATING"; trim drops the trailing newline, and no blocking bits gives "".
		return message.replace("_", " ").trim();
	}
	
	public boolean riseArmingFlagsAlarm(){
		// Returns true at the first blocking bit found, so any single one of bits 8..15 raises the
		// alarm.
		for (int i = 8; i < 16; i++) {
			if (Functions.BitCheckOnPosition(armingFlags, i)) return true;    
		}
		return false;
	}
}
