/*
 * Models one serial port's settings: its identifier, a function bitmask and per-function baud rate
 * values. The constructor unpacks functionMask into one boolean per function, and lets only one
 * telemetry protocol be chosen. Each setter changes a boolean and then calls packFunctionMask,
 * which rebuilds functionMask from all the booleans, so after any setter the mask follows the
 * booleans. The baud getters and setters add or remove a fixed offset per function between the
 * stored value and the index they expose. toString turns the identifier into a port label.
 */
package com.daldarel.multiwii.core.FC;

import com.daldarel.multiwii.helpers.Functions;

public class FC_UART {

	/**
	 * Hold the masks 1 << n for the same positions as the F_ constants below; IBUS has no mask
	 * here.
	 */
	@Deprecated public static int FUNCTION_MSP = (1 << 0); //1
	@Deprecated public static int FUNCTION_GPS = (1 << 1);//2
	@Deprecated public static int FUNCTION_TELEMETRY_FRSKY = (1 << 2);
	@Deprecated public static int FUNCTION_TELEMETRY_HOTT = (1 << 3);
	@Deprecated public static int FUNCTION_TELEMETRY_LTM = (1 << 4);
	@Deprecated public static int FUNCTION_TELEMETRY_SMARTPORT = (1 << 5);
	
	@Deprecated public static int FUNCTION_RX_SERIAL = (1 << 6);//64
	@Deprecated public static int FUNCTION_BLACKBOX = (1 << 7); //128
	@Deprecated public static int FUNCTION_TELEMETRY_MAVLINK = 1 << 8; //256

	
	/**
	 * Bit positions used both to read functionMask in the constructor and to rebuild it in
	 * packFunctionMask.
	 */
	private static int F_MSP = 0; 
	private static int F_GPS = 1;
	private static int F_TELEMETRY_FRSKY = 2;
	private static int F_TELEMETRY_HOTT = 3;
	private static int F_TELEMETRY_LTM = 4;
	private static int F_TELEMETRY_SMARTPORT = 5;
	
	private static int F_RX_SERIAL = 6;
	private static int F_BLACKBOX = 7;
	private static int F_TELEMETRY_MAVLINK = 8;
	private static int F_TELEMETRY_IBUS = 9;
	
	
	public int identifier;
	public int functionMask;
	public int msp_baudrateIndex;
	public int gps_baudrateIndex;
	public int telemetry_baudrateIndex;
	public int blackbox_baudrateIndex;
	
	private boolean MSPCB;
	 private boolean BlackboxCB;
	 private boolean SerialRXCB;
	 private boolean GPSCB;
	 private boolean TelemetryFrsky;
	 private boolean TelemetryHott;
	 private boolean TelemetryLTM;
	 private boolean TelemetrySmartPort;
	 private boolean TelemetryMavlink;
	 /**
	  * Has no bit of its own; it is true when no telemetry bit was chosen.
	  */
	 private boolean TelemetryNone;
	 private boolean TelemetryIBUS;
	 
	 
	public  FC_UART(int identifier,int functionMask,int msp_baudrateIndex,int gps_baudrateIndex,int telemetry_baudrateIndex,int blackbox_baudrateIndex){
		this.identifier = identifier;
		this.functionMask = functionMask;
		this.msp_baudrateIndex = msp_baudrateIndex;
		this.gps_baudrateIndex = gps_baudrateIndex;
		this.telemetry_baudrateIndex = telemetry_baudrateIndex;
		this.blackbox_baudrateIndex = blackbox_baudrateIndex;
		
		// The non-telemetry functions are read on their own, so any mix of them can be on at once.
		MSPCB =	Functions.BitCheckOnPosition(functionMask, F_MSP);
		BlackboxCB = Functions.BitCheckOnPosition(functionMask, F_BLACKBOX);
		SerialRXCB = Functions.BitCheckOnPosition(functionMask, F_RX_SERIAL);
		GPSCB =	Functions.BitCheckOnPosition(functionMask, F_GPS);
		
		
		TelemetryFrsky = false;
		TelemetryHott = false;
		TelemetryLTM = false;
		TelemetrySmartPort = false;
		TelemetryMavlink = false;
		TelemetryNone = false;
		TelemetryIBUS = false;
		
		// Only the first set bit in this order wins: a mask with bits 2 and 4 (0x14) turns on
		// TelemetryFrsky alone. TelemetryNone is set only when none of bits 2, 3, 4, 5, 8 and 9 is
		// set.
		if (Functions.BitCheckOnPosition(functionMask, F_TELEMETRY_FRSKY)) TelemetryFrsky = true;
		else if (Functions.BitCheckOnPosition(functionMask, F_TELEMETRY_HOTT)) TelemetryHott = true;
		else if (Functions.BitCheckOnPosition(functionMask, F_TELEMETRY_LTM)) TelemetryLTM = true;
		else if (Functions.BitCheckOnPosition(functionMask, F_TELEMETRY_SMARTPORT)) TelemetrySmartPort = true;
		else if (Functions.BitCheckOnPosition(functionMask, F_TELEMETRY_MAVLINK)) TelemetryMavlink = true;
		else if (Functions.BitCheckOnPosition(functionMask, F_TELEMETRY_IBUS)) TelemetryIBUS = true;
		else TelemetryNone = true;
	}
	
	
	
	public int getTelemetryTypeIndex() {
		// Returns -1 when every telemetry flag is false, as after setTelemetryFrsky(false) on a
		// port built with FrSky; TelemetryNone is checked first and wins over any other flag.
		return TelemetryNone ? 0 : TelemetryFrsky ? 1 : TelemetryHott ? 2 :TelemetryLTM ? 3 : TelemetrySmartPort ? 4 : TelemetryMavlink ? 5 : TelemetryIBUS ? 6 : -1;
	}
	
	public void setTelemetryTypeIndex(int telemetryTypeIndex) {
		// Clears every flag first, so an index from 0 to 6 leaves exactly one set; any other index
		// leaves none, and getTelemetryTypeIndex then returns -1.
		TelemetryNone = false;
		TelemetryFrsky = false;
		TelemetryHott = false;
		TelemetryLTM = false;
		TelemetrySmartPort = false;
		TelemetryMavlink = false;
		TelemetryIBUS = false;
		
		switch (telemetryTypeIndex) {
		case 0:
			TelemetryNone = true;
			break;
		case 1:
			TelemetryFrsky = true;
			break;
		case 2:
			TelemetryHott = true;
			break;
		case 3:
			TelemetryLTM = true;
			break;
		case 4:
			TelemetrySmartPort = true;
			break;
		case 5:
			TelemetryMavlink = true;
			break;
		case 6:
				TelemetryIBUS = true;
				break;

		default:
			break;
		}
		
		packFunctionMask();
	}
	
	//pack all checkbox settings
	private void packFunctionMask(){
		// The mask starts from zero, so any bit of the old functionMask outside the F_ positions
		// is lost.
		int tmpMask = 0;
		
		// Each call gets the mask built so far, and its result is ORed in; TelemetryNone has no
		// position, so it is never packed.
		tmpMask |= Functions.BitSetOnPosition(tmpMask, F_MSP, MSPCB);
		tmpMask |= Functions.BitSetOnPosition(tmpMask, F_GPS, GPSCB);
		
		tmpMask |= Functions.BitSetOnPosition(tmpMask, F_TELEMETRY_FRSKY, TelemetryFrsky);
		tmpMask |= Functions.BitSetOnPosition(tmpMask, F_TELEMETRY_HOTT, TelemetryHott);
		tmpMask |= Functions.BitSetOnPosition(tmpMask, F_TELEMETRY_LTM, TelemetryLTM);
		tmpMask |= Functions.BitSetOnPosition(tmpMask, F_TELEMETRY_SMARTPORT, TelemetrySmartPort);
		tmpMask |= Functions.BitSetOnPosition(tmpMask, F_RX_SERIAL, SerialRXCB);
		tmpMask |= Functions.BitSetOnPosition(tmpMask, F_BLACKBOX, BlackboxCB);
		tmpMask |= Functions.BitSetOnPosition(tmpMask, F_TELEMETRY_MAVLINK, TelemetryMavlink);
		tmpMask |= Functions.BitSetOnPosition(tmpMask, F_TELEMETRY_IBUS, TelemetryIBUS);
		
		functionMask = tmpMask;
	}
	
		
	
	
	// stored value is the index plus one
	public int getMsp_baudrateIndex(){
		// A stored 3 gives index 2; setMsp_baudrateIndex adds the 1 back.
		return this.msp_baudrateIndex - 1;
	
	}
	// stored value is the index plus one
	public int getGps_baudrateIndex(){
		return this.gps_baudrateIndex - 1;

	}
	// stored value equals the index
	public int getTelemetry_baudrateIndex(){
		return this.telemetry_baudrateIndex;


	}
	// stored value is the index plus two
	public int getBlackbox_baudrateIndex(){
		// A stored 5 gives index 3; setBlackbox_baudrateIndex adds the 2 back.
		return this.blackbox_baudrateIndex - 2;


	}
	public void setMsp_baudrateIndex(int msp_baudrateIndex){
		this.msp_baudrateIndex = msp_baudrateIndex + 1;
	}	

	public void setGps_baudrateIndex(int gps_baudrateIndex){
		this.gps_baudrateIndex = gps_baudrateIndex + 1;
	}
	
	public void setTelemetry_baudrateIndex(int telemetry_baudrateIndex){
		this.telemetry_baudrateIndex = telemetry_baudrateIndex;
	}

	public void setBlackbox_baudrateIndex(int blackbox_baudrateIndex){
		this.blackbox_baudrateIndex = blackbox_baudrateIndex +2;
	}

	@Override
	public String toString() {
		String name = "";
		
		// Identifiers 0 to 9 map to UART1 to UART10 (identifier plus one), 20 to USB VCP, and 30
		// and 31 to the soft serial ports. Any other value falls through, so 12 gives "FC_UART12".
		switch (identifier)
        {
            case 0:
                name = "UART1";
                break;
            case 1:
                name = "UART2";
                break;
			case 2:
				name = "UART3";
				break;
			case 3:
				name = "UART4";
				break;
			case 4:
				name = "UART5";
				break;
			case 5:
				name = "UART6";

				break;
			case 6:
				name = "UART7";

				break;
			case 7:
				name = "UART8";

				break;
			case 8:
				name = "UART9";

				break;
			case 9:
				name = "UART10";

				break;
			case 20:
				name = "USB VCP";

				break;
			
            case 30:
                name = "SOFTSERIAL1";
                break;
            case 31:
                name = "SOFTSERIAL2";
                break;
            default:
                name =  "FC_UART" + String.valueOf(this.identifier);
                break;
        }
		
        return name;
	}

	public String getName() {
		return toString();
	}
	
	
	public boolean isMSPCB() {
		return MSPCB;
	}

	/**
	 * Each setter below repacks at once, so functionMask is current as soon as it returns.
	 */
	public void setMSPCB(boolean mSPCB) {
		MSPCB = mSPCB;
		packFunctionMask();
	}

	public boolean isBlackboxCB() {
		return BlackboxCB;
	}

	public void setBlackboxCB(boolean blackboxCB) {
		BlackboxCB = blackboxCB;
		packFunctionMask();
	}

	public boolean isSerialRXCB() {
		return SerialRXCB;
	}

	public void setSerialRXCB(boolean serialRXCB) {
		SerialRXCB = serialRXCB;
		packFunctionMask();
	}

	public boolean isGPSCB() {
		return GPSCB;
	}

	public void setGPSCB(boolean gPSCB) {
		GPSCB = gPSCB;
		packFunctionMask();
	}

	public boolean isTelemetryFrsky() {
		return TelemetryFrsky;
	}

	/**
	 * Turning one protocol on does not clear the others: after setTelemetryHott(true) on an FrSky
	 * port, both bits are in the mask, and getTelemetryTypeIndex still returns 1.
	 * setTelemetryTypeIndex is the only setter that keeps the choice exclusive.
	 */
	public void setTelemetryFrsky(boolean telemetryFrsky) {
		TelemetryFrsky = telemetryFrsky;
		packFunctionMask();
	}

	public boolean isTelemetryHott() {
		return TelemetryHott;
	}

	public void setTelemetryHott(boolean telemetryHott) {
		TelemetryHott = telemetryHott;
		packFunctionMask();
	}

	public boolean isTelemetryLTM() {
		return TelemetryLTM;
	}

	public void setTelemetryLTM(boolean telemetryLTM) {
		TelemetryLTM = telemetryLTM;
		packFunctionMask();
	}

	public boolean isTelemetrySmartPort() {
		return TelemetrySmartPort;
	}

	public void setTelemetrySmartPort(boolean telemetrySmartPort) {
		TelemetrySmartPort = telemetrySmartPort;
		packFunctionMask();
	}

	public boolean isTelemetryMavlink() {
		return TelemetryMavlink;
	}

	public void setTelemetryMavlink(boolean telemetryMavlink) {
		TelemetryMavlink = telemetryMavlink;
		packFunctionMask();
	}



	/**
	 * Inside this class, the IBUS flag changes only in the constructor or in
	 * setTelemetryTypeIndex.
	 */
	public boolean isTelemetryIBUS() {
		return TelemetryIBUS;
	}
	
	public boolean isTelemetryNone() {
		return TelemetryNone;
	}



	public void setTelemetryNone(boolean telemetryNone) {
		// Packing leaves the mask as it was for this flag, but getTelemetryTypeIndex checks it
		// first, so setting it true makes the index 0 while other telemetry bits stay in the mask.
		TelemetryNone = telemetryNone;
		
		packFunctionMask();
	}

	
	
}
