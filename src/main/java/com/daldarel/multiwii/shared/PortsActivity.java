/*
 * Shows and edits the function and baud-rate settings of each serial port on a flight controller
 * over MSP. onStart requests the port configuration, EZMSPFrameReceived parses each 7-byte port
 * entry into a UART object in uarts, and EZMSPExecuted_ turns that list into nine parameter-view
 * items per port. Edits come back through the ItemValueChanged listener into the UART objects,
 * each of which keeps its raw function bit mask and a set of boolean flags in step. Saving writes
 * uarts back in the same 7-byte layout, then sends the set, EEPROM write and reboot commands, and
 * the reboot result triggers a reload after a delay.
 */
package com.daldarel.multiwii.shared;

import android.os.Bundle;

import com.daldarel.multiwii.core.FC.FC_Info;
import com.daldarel.multiwii.core.protocols.MSP.MSPDecode;
import com.daldarel.multiwii.core.protocols.MSP.Payload;
import com.daldarel.multiwii.helpers.EZGUIActivityNG1;
import com.daldarel.multiwii.helpers.Functions;
import com.daldarel.multiwii.helpers.ParametersView.ParametersView;
import com.daldarel.multiwii.helpers.ParametersView.ParametersViewItem;
import com.daldarel.multiwii.helpers.ParametersView.ValuesListView;

import java.util.ArrayList;
import java.util.List;

import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_CF_SERIAL_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_EEPROM_WRITE;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_REBOOT;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_CF_SERIAL_CONFIG;

public class PortsActivity extends EZGUIActivityNG1
{
	/**
	 * Port list shared by every stage: refilled by the parse, read by the view build, updated by
	 * the listener and serialized on save, always in the order the board reported the ports.
	 */
	private List<UART> uarts = new ArrayList<>();
	/**
	 * Choice lists for the spinners; the value paired with each label is the index the UART
	 * setters and getters work with, so list order must match the getter and setter switch cases
	 * below.
	 */
	List<ValuesListView> mspBaudRates = new ArrayList<>();
	List<ValuesListView> gpsBaudRates = new ArrayList<>();
	List<ValuesListView> telemetryBaudRates = new ArrayList<>();
	List<ValuesListView> blackboxBaudRates = new ArrayList<>();
	List<ValuesListView> telemetryTypes = new ArrayList<>();
	List<ValuesListView> sensorTypes = new ArrayList<>();
	List<ValuesListView> peripheralsTypes = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Functions.ShowStylizedAlertDialog(this,"May contain bugs","This is completely new part of the app and very little testing has been done. If you find an bug please report to support@app.example","OK", null);

		// Registration has to come before the isFirmwareSupported checks below, which compare the
		// connected board against these entries.
		addSupportedFirmware(new SupportedFirmware(FC_Info.SupportedFirmwares.BetaFlight,1,31,1,36));
		addSupportedFirmware(new SupportedFirmware(FC_Info.SupportedFirmwares.CleanFlight,1,31,1,36));

		if (isFirmwareSupported() == firmwareSupportedStatus.NotSupported)
		{
			Functions.ShowStylizedAlertDialog(this,"Firmware may be not supported","Your flight controller firmware may be not supported by this configurator\n" + "MSP API:" + String.valueOf(app.mspProtocol.info.FCInfo.getAPI_VERSION_MAJOR()) +"."+ String.valueOf(app.mspProtocol.info.FCInfo.getAPI_VERSION_MINOR()),"OK", null);
			// Sends an analytics event carrying the board identifier, firmware version and API
			// version so unsupported setups can be counted.
			app.fabricLogger.logEvent("Unsupported firmware - PortsActivity", "firmware",app.mspProtocol.info.FCInfo.getFLIGHT_CONTROLLER_IDENTIFIER() + " " + app.mspProtocol.info.FCInfo.getFC_firmware_VersionToString() + " API:" + app.mspProtocol.info.FCInfo.getAPI_VersionToString());
		}

		if (isFirmwareSupported() == firmwareSupportedStatus.Unknown)
		{
			Functions.ShowStylizedAlertDialog(this,"Firmware unknown","Flight controller version is unknown.","OK", null);
		}

		getParametersView().setTitle("");
		getParametersView().setDescription("");


		// The MSP baud and sensor lists depend on the firmware family; a board matching neither
		// branch leaves mspBaudRates and sensorTypes empty, so those spinners have no entries.
		if(app.mspProtocol.FirmwareEquals(FC_Info.SupportedFirmwares.BetaFlight) || app.mspProtocol.FirmwareEquals(FC_Info.SupportedFirmwares.CleanFlight))
		{
			mspBaudRates.add(new ValuesListView("9600", 0));
			mspBaudRates.add(new ValuesListView("19200", 1));
			mspBaudRates.add(new ValuesListView("38400", 2));
			mspBaudRates.add(new ValuesListView("57600", 3));
			mspBaudRates.add(new ValuesListView("115200", 4));
			mspBaudRates.add(new ValuesListView("230400", 5));
			mspBaudRates.add(new ValuesListView("250000", 6));
			mspBaudRates.add(new ValuesListView("500000", 7));
			mspBaudRates.add(new ValuesListView("1000000", 8));

			sensorTypes.add(new ValuesListView("Disabled", 0));
			sensorTypes.add(new ValuesListView("GPS", 1));
			sensorTypes.add(new ValuesListView("ESC", 2));
		}

		if(app.mspProtocol.FirmwareEquals(FC_Info.SupportedFirmwares.Inav))
		{
			mspBaudRates.add(new ValuesListView("9600", 0));
			mspBaudRates.add(new ValuesListView("19200", 1));
			mspBaudRates.add(new ValuesListView("38400", 2));
			mspBaudRates.add(new ValuesListView("57600", 3));
			mspBaudRates.add(new ValuesListView("115200", 4));

			sensorTypes.add(new ValuesListView("GPS", 1));
		}

		// These lists are the same for every firmware family.
		gpsBaudRates.add(new ValuesListView("AUTO", 0));
		gpsBaudRates.add(new ValuesListView("9600", 1));
		gpsBaudRates.add(new ValuesListView("19200", 2));
		gpsBaudRates.add(new ValuesListView("38400", 3));
		gpsBaudRates.add(new ValuesListView("57600", 4));
		gpsBaudRates.add(new ValuesListView("115200", 5));

		telemetryBaudRates.add(new ValuesListView("AUTO", 0));
		telemetryBaudRates.add(new ValuesListView("9600", 1));
		telemetryBaudRates.add(new ValuesListView("19200", 2));
		telemetryBaudRates.add(new ValuesListView("38400", 3));
		telemetryBaudRates.add(new ValuesListView("57600", 4));
		telemetryBaudRates.add(new ValuesListView("115200", 5));

		// The entry values here pair with the minus-one offset used when the peripherals rate
		// spinner is built and the plus-one applied when it is read back in ItemValueChanged.
		blackboxBaudRates.add(new ValuesListView("AUTO", -1));
		blackboxBaudRates.add(new ValuesListView("19200", 1));
		blackboxBaudRates.add(new ValuesListView("38400", 2));
		blackboxBaudRates.add(new ValuesListView("57600", 3));
		blackboxBaudRates.add(new ValuesListView("115200", 4));
		blackboxBaudRates.add(new ValuesListView("230400", 5));
		blackboxBaudRates.add(new ValuesListView("250000", 6));

		peripheralsTypes.add(new ValuesListView("Disabled", 0));
		peripheralsTypes.add(new ValuesListView("BlackBox logging", 1));
		peripheralsTypes.add(new ValuesListView("TBS SmartAudio", 2));
		peripheralsTypes.add(new ValuesListView("IRC Tramp", 3));


		telemetryTypes.add(new ValuesListView("Disabled", 0));
		telemetryTypes.add(new ValuesListView("FrSky", 1));
		telemetryTypes.add(new ValuesListView("HoTT", 2));
		telemetryTypes.add(new ValuesListView("SmartPort", 3));
		telemetryTypes.add(new ValuesListView("LTM", 4));
		telemetryTypes.add(new ValuesListView("MAVLink", 5));
		telemetryTypes.add(new ValuesListView("IBUS", 6));

		// Only value changes matter here; the button callback is left empty.
		getParametersView().setParametersViewListener(new ParametersView.ParametersViewListener()
		{
			@Override
			public void OnButtonClicked(String ID) {

			}

			@Override
			public void ItemValueChanged(String ID)
			{
				// Any single change re-reads every item of every port, so each UART is rebuilt
				// from the whole view. Items are found by prefix plus port identifier, e.g.
				// identifier 20 gives "P_MSP_RATE20", the same keys EZMSPExecuted_ creates.
				for (int i=0; i< uarts.size(); i++)
				{
					UART uart = uarts.get(i);

					 // The two switches are assigned straight to the flags without repacking; they
					 // reach the function mask only because setTelemetryTypeIndex right after
					 // calls packFunctionMask, so this order must be kept.
					 uart.FUNCTION_MSP = getParametersView().findViewItem("P_MSP" + String.valueOf(uart.getIdentifier())).getValueSwitch();
					 // The stored MSP index is one above the spinner selection, matching the minus
					 // one used when the spinner was built.
					 uart.setMspBaudrateIndex(getParametersView().findViewItem("P_MSP_RATE" + String.valueOf(uart.getIdentifier())).getSelectedSpinnerValue() +1);
                    uart.FUNCTION_RX_SERIAL = getParametersView().findViewItem("P_SERIAL_RX" + String.valueOf(uart.getIdentifier())).getValueSwitch();
					uart.setTelemetryTypeIndex(getParametersView().findViewItem("P_TELEMETRY_TYPE" + String.valueOf(uart.getIdentifier())).getSelectedSpinnerValue());
                    uart.setTelemetryBaudrateIndex(getParametersView().findViewItem("P_TELEMETRY_RATE" + String.valueOf(uart.getIdentifier())).getSelectedSpinnerValue());
					uart.setSensorType(getParametersView().findViewItem("P_SENSOR_TYPE" + String.valueOf(uart.getIdentifier())).getSelectedSpinnerValue());
					uart.setGpsBaudrateIndex(getParametersView().findViewItem("P_SENSOR_RATE" + String.valueOf(uart.getIdentifier())).getSelectedSpinnerValue());
					uart.setPeripheralsType(getParametersView().findViewItem("P_PERIPHERALS_TYPE" + String.valueOf(uart.getIdentifier())).getSelectedSpinnerValue());
					uart.setBlackBoxBaudrateIndex(getParametersView().findViewItem("P_PERIPHERALS_RATE" + String.valueOf(uart.getIdentifier())).getSelectedSpinnerValue()+1);

				}

			}
		});
	}

	@Override
	public void EZSend_MSP_GET_Requests() {
		super.EZSend_MSP_GET_Requests();
		// Also called from onStart and after the post-reboot delay, so every reload goes through
		// this single request.
		app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_CF_SERIAL_CONFIG, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
	}

	@Override
	public void EZMSPFrameReceived(MSPDecode.MSPFrame mspFrame)
	{
		super.EZMSPFrameReceived(mspFrame);

		// Only the serial-configuration reply is parsed here; other IDs fall through to the base
		// class alone.
		switch (mspFrame.Message_ID) {
			case MSP_CF_SERIAL_CONFIG:

				// each port entry is 7 bytes long
				int portsCount = mspFrame.payload.size() / 7;
				// Clearing first makes a reload replace the port list instead of appending to it.
				// With a 21-byte payload the loop reads three ports; a 22-byte payload also gives
				// three, and the extra byte stays unread.
				uarts.clear();

				for (int i = 0; i < portsCount; i++) {
					// Fields are read in wire order: identifier (1 byte), function mask (2 bytes),
					// then the MSP, GPS, telemetry and blackbox baud indexes (1 byte each).
					int identifier = mspFrame.payload.read8();
					int functionMask = mspFrame.payload.read16();
					int msp_baudrateIndex = mspFrame.payload.read8();
					int gps_baudrateIndex = mspFrame.payload.read8();
					int telemetry_baudrateIndex = mspFrame.payload.read8();
					int blackbox_baudrateIndex = mspFrame.payload.read8();

					uarts.add(new UART(identifier, functionMask, msp_baudrateIndex, gps_baudrateIndex, telemetry_baudrateIndex, blackbox_baudrateIndex));
				}
				break;
		}
	}

	@Override
	public void EZMSPExecuted_(int MSP)
	{
		super.EZMSPExecuted_(MSP);

		// After the switch, swipe refresh is turned off and the view is refreshed for every
		// executed ID, not just the two handled here.
		switch (MSP) {
			case MSP_CF_SERIAL_CONFIG:
				// Clearing the items keeps repeated loads from adding a second set of rows for
				// each port.
				getParametersView().getParametersViewItems().clear();

				for (int i=0; i<uarts.size(); i++)
				{

					UART uart = uarts.get(i);
					// Only this first item of each port carries the port name as its last
					// argument, so it heads that port's group of nine items.
					getParametersView().addViewItem(new ParametersViewItem("P_MSP" + String.valueOf(uart.getIdentifier()), ParametersViewItem.Type.Switch,"MSP", "", uart.FUNCTION_MSP,uart.getName()));
					getParametersView().addViewItem(new ParametersViewItem("P_MSP_RATE" + String.valueOf(uart.getIdentifier()), ParametersViewItem.Type.Spinner,"MSP baudrate", "", mspBaudRates, uart.getMspBaudrateIndex() -1,null));
					getParametersView().addViewItem(new ParametersViewItem("P_SERIAL_RX" + String.valueOf(uart.getIdentifier()), ParametersViewItem.Type.Switch,"Serial RX", "", uart.FUNCTION_RX_SERIAL, null));

					getParametersView().addViewItem(new ParametersViewItem("P_TELEMETRY_TYPE" + String.valueOf(uart.getIdentifier()), ParametersViewItem.Type.Spinner,"Telemetry type", "", telemetryTypes, uart.getTelemetryTypeIndex(),null));
					getParametersView().addViewItem(new ParametersViewItem("P_TELEMETRY_RATE" + String.valueOf(uart.getIdentifier()), ParametersViewItem.Type.Spinner,"Telemetry baudrate", "", telemetryBaudRates, uart.telemetryBaudrateIndex, null ));

					getParametersView().addViewItem(new ParametersViewItem("P_SENSOR_TYPE" + String.valueOf(uart.getIdentifier()), ParametersViewItem.Type.Spinner,"Sensor type", "", sensorTypes, uart.getSensorTypeIndex(), null));
					getParametersView().addViewItem(new ParametersViewItem("P_SENSOR_RATE" + String.valueOf(uart.getIdentifier()), ParametersViewItem.Type.Spinner,"Sensor baudrate", "", gpsBaudRates, uart.gpsBaudrateIndex,null ));

					getParametersView().addViewItem(new ParametersViewItem("P_PERIPHERALS_TYPE" + String.valueOf(uart.getIdentifier()), ParametersViewItem.Type.Spinner,"Peripherals type", "", peripheralsTypes, uart.getPeripheralsTypeIndex(), null));
					getParametersView().addViewItem(new ParametersViewItem("P_PERIPHERALS_RATE" + String.valueOf(uart.getIdentifier()), ParametersViewItem.Type.Spinner,"Peripherals baudrate", "", blackboxBaudRates, uart.blackBoxBaudrateIndex -1 ,null));

					// A disabled type forces its rate spinner to AUTO. The next ItemValueChanged
					// then stores rate index 0.
					if(uart.getTelemetryTypeIndex() == 0)
					{
						getParametersView().findViewItem("P_TELEMETRY_RATE" + String.valueOf(uart.getIdentifier())).setSelectedSpinnerValue(0);
					}

					if(uart.getSensorTypeIndex() == 0)
					{
						getParametersView().findViewItem("P_SENSOR_RATE" + String.valueOf(uart.getIdentifier())).setSelectedSpinnerValue(0);
					}

					if(uart.getPeripheralsTypeIndex() == 0)
					{
						getParametersView().findViewItem("P_PERIPHERALS_RATE" + String.valueOf(uart.getIdentifier())).setSelectedSpinnerValue(-1);
					}

				}

				getParametersView().notifyDataSetChanged();

				break;

			case MSP_REBOOT:
				// reload the configuration once the board has rebooted
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
					// Reusing the normal GET path means the rebooted board's ports are parsed and
					// displayed exactly as at start.
					EZSend_MSP_GET_Requests();
					}
				}, 3000);

				break;
		}
		SetSwipeLayout(false);
		getParametersView().notifyDataSetChanged();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EZSend_MSP_GET_Requests();
	}

	@Override
	public void EZSend_MSP_SET_Requests_after_SaveSettings()
	{
		super.EZSend_MSP_SET_Requests_after_SaveSettings();

		// Ports are written in list order using the same 7-byte layout that EZMSPFrameReceived
		// reads, so field order here and there must stay identical. An empty list still sends a
		// set command with an empty payload.
		Payload payload = new Payload();

		for (int i=0; i < uarts.size(); i++)
		{
			PortsActivity.UART u = uarts.get(i);

			payload.add8(u.getIdentifier());
			payload.add16(u.getFunctionMask());
			payload.add8(u.getMspBaudrateIndex());
			payload.add8(u.getGpsBaudrateIndex());
			payload.add8(u.getTelemetryBaudrateIndex());
			payload.add8(u.getBlackBoxBaudrateIndex());
		}

		app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_SET_CF_SERIAL_CONFIG,payload, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));
		// Sent after the set command so the stored configuration includes the new port settings;
		// the reboot that follows makes EZMSPExecuted_ schedule a reload.
		app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_EEPROM_WRITE, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
		app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_REBOOT, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
	}


	/**
	 * One serial port: the raw fields from the reply plus boolean flags decoded from functionMask.
	 * The type-index getters and setters map groups of mutually exclusive flags to the spinner
	 * list positions used by PortsActivity.
	 */
	protected class UART
	{
		/**
		 * Bit positions within the function mask; there are fourteen, and position 8 has no
		 * constant.
		 */
		private final int F_MSP = 0;
		private final int F_GPS = 1;
		private final int F_TELEMETRY_FRSKY = 2;
		private final int F_TELEMETRY_HOTT = 3;
		private final int F_TELEMETRY_LTM = 4;
		private final int F_TELEMETRY_SMARTPORT = 5;
		private final int F_RX_SERIAL = 6;
		private final int F_BLACKBOX = 7;
		private final int F_TELEMETRY_MAVLINK = 9;
		private final int F_ESC_SENSOR = 10;
		private final int F_VTX_SMARTAUDIO = 11;
		private final int F_TELEMETRY_IBUS = 12;
		private final int F_VTX_TRAMP = 13;
		private final int F_RCSPLIT = 14;

		/**
		 * Decoded view of functionMask; the setters change these and then call packFunctionMask to
		 * rebuild the mask from them.
		 */
		public boolean FUNCTION_MSP;
		public boolean FUNCTION_RX_SERIAL;
		public boolean FUNCTION_TELEMETRY_LTM;
		public boolean FUNCTION_TELEMETRY_FRSKY;
		public boolean FUNCTION_TELEMETRY_HOTT;
		public boolean FUNCTION_TELEMETRY_SMARTPORT;
		public boolean FUNCTION_GPS;
		public boolean FUNCTION_TELEMETRY_IBUS;
		public boolean FUNCTION_VTX_SMARTAUDIO;
		public boolean FUNCTION_VTX_TRAMP;
		public boolean FUNCTION_BLACKBOX;
		public boolean FUNCTION_RCSPLIT;
		public boolean FUNCTION_TELEMETRY_MAVLINK;
		public boolean FUNCTION_ESC_SENSOR;
		public boolean FUNCTION_NONE;

		private int identifier;
		private int functionMask;
		private int mspBaudrateIndex;
		private int gpsBaudrateIndex;
		private int telemetryBaudrateIndex;
		private int blackBoxBaudrateIndex;

		/**
		 * The first set flag wins, so if both FUNCTION_TELEMETRY_HOTT and FUNCTION_TELEMETRY_LTM
		 * are set this returns 2. The result lines up with the telemetryTypes list positions 0 to
		 * 6.
		 */
		int getTelemetryTypeIndex()
		{
			int i = 0;

			if(FUNCTION_TELEMETRY_FRSKY) i=1;
			else if(FUNCTION_TELEMETRY_HOTT) i=2;
			else if(FUNCTION_TELEMETRY_SMARTPORT) i=3;
			else if(FUNCTION_TELEMETRY_LTM) i=4;
			else if(FUNCTION_TELEMETRY_MAVLINK) i=5;
			else if(FUNCTION_TELEMETRY_IBUS) i=6;

			return i;
		}

		/**
		 * Each case sets exactly one telemetry flag and clears the rest; an index outside 0 to 6
		 * matches no case, leaves the flags as they were, and the mask is still repacked.
		 */
		void setTelemetryTypeIndex(int telemetryType)
		{
			switch (telemetryType)
			{
				case 0: // Disabled
					FUNCTION_TELEMETRY_FRSKY = FUNCTION_TELEMETRY_HOTT = FUNCTION_TELEMETRY_LTM = FUNCTION_TELEMETRY_SMARTPORT = FUNCTION_TELEMETRY_MAVLINK = FUNCTION_TELEMETRY_IBUS = false;
					break;
				case 1: // FrSky
					FUNCTION_TELEMETRY_FRSKY = true;  FUNCTION_TELEMETRY_HOTT = false;  FUNCTION_TELEMETRY_LTM = false;  FUNCTION_TELEMETRY_SMARTPORT = false;  FUNCTION_TELEMETRY_MAVLINK = false;  FUNCTION_TELEMETRY_IBUS = false;
					break;
				case 2: // HoTT
					FUNCTION_TELEMETRY_FRSKY = false;  FUNCTION_TELEMETRY_HOTT = true;   FUNCTION_TELEMETRY_LTM = false;  FUNCTION_TELEMETRY_SMARTPORT = false;  FUNCTION_TELEMETRY_MAVLINK = false;  FUNCTION_TELEMETRY_IBUS = false;
					break;
				case 3: // SmartPort
					FUNCTION_TELEMETRY_FRSKY = false;  FUNCTION_TELEMETRY_HOTT = false;  FUNCTION_TELEMETRY_LTM = false;  FUNCTION_TELEMETRY_SMARTPORT = true;   FUNCTION_TELEMETRY_MAVLINK = false;  FUNCTION_TELEMETRY_IBUS = false;
					break;
				case 4: // LTM
					FUNCTION_TELEMETRY_FRSKY = false;  FUNCTION_TELEMETRY_HOTT = false;  FUNCTION_TELEMETRY_LTM = true;   FUNCTION_TELEMETRY_SMARTPORT = false;  FUNCTION_TELEMETRY_MAVLINK = false;  FUNCTION_TELEMETRY_IBUS = false;
					break;
				case 5: // MAVLink
					FUNCTION_TELEMETRY_FRSKY = false;  FUNCTION_TELEMETRY_HOTT = false;  FUNCTION_TELEMETRY_LTM = false;  FUNCTION_TELEMETRY_SMARTPORT = false;  FUNCTION_TELEMETRY_MAVLINK = true; FUNCTION_TELEMETRY_IBUS = false;
					break;
				case 6: // IBUS
					FUNCTION_TELEMETRY_FRSKY = false;  FUNCTION_TELEMETRY_HOTT = false;  FUNCTION_TELEMETRY_LTM = false;  FUNCTION_TELEMETRY_SMARTPORT = false;  FUNCTION_TELEMETRY_MAVLINK = false;  FUNCTION_TELEMETRY_IBUS = true;
					break;
			}
			packFunctionMask();
		}

		/**
		 * Checked in the order blackbox, SmartAudio, Tramp, giving the peripheralsTypes positions
		 * 1 to 3, or 0 when none is set.
		 */
		int getPeripheralsTypeIndex()
		{
			int i = 0;

				if(FUNCTION_BLACKBOX) i = 1;
				else if(FUNCTION_VTX_SMARTAUDIO) i = 2;
				else if(FUNCTION_VTX_TRAMP) i = 3;


			return i;
		}

		/**
		 * Same exclusive pattern as setTelemetryTypeIndex over the three peripheral flags; unknown
		 * values leave them unchanged.
		 */
		public void setPeripheralsType(int peripheralsType)
		{
			switch (peripheralsType)
			{
				case 0:
					FUNCTION_BLACKBOX = false; FUNCTION_VTX_SMARTAUDIO = false; FUNCTION_VTX_TRAMP = false;
					break;
				case 1:
					FUNCTION_BLACKBOX = true; FUNCTION_VTX_SMARTAUDIO = false; FUNCTION_VTX_TRAMP = false;
					break;
				case 2:
					FUNCTION_BLACKBOX = false; FUNCTION_VTX_SMARTAUDIO = true; FUNCTION_VTX_TRAMP= false;
					break;
				case 3:
					FUNCTION_BLACKBOX = false; FUNCTION_VTX_SMARTAUDIO = false; FUNCTION_VTX_TRAMP= true;
					break;
			}
			packFunctionMask();
		}

		/**
		 * GPS is checked before the ESC sensor, giving 1 or 2, or 0 when neither flag is set.
		 */
		int getSensorTypeIndex()
		{
			int i = 0;
			if(FUNCTION_GPS) i=1;
			else if(FUNCTION_ESC_SENSOR) i=2;
			return i;
		}

		/**
		 * Cases 0 to 2 set at most one of the two sensor flags; other values leave both unchanged
		 * before the repack.
		 */
		void setSensorType(int sensorType)
		{
			switch (sensorType)
			{
				case 0:
					FUNCTION_GPS = false; FUNCTION_ESC_SENSOR = false;
					break;
				case 1:
					FUNCTION_GPS = true; FUNCTION_ESC_SENSOR = false;
					break;
				case 2:
					FUNCTION_GPS = false; FUNCTION_ESC_SENSOR = true ;
					break;
			}
			packFunctionMask();
		}

		/**
		 * The mask is kept exactly as received until a setter repacks it, so bits with no flag
		 * survive a load and save when nothing was edited.
		 */
		public UART(int identifier, int functionMask, int mspBaudrateIndex, int gpsBaudrateIndex, int telemetryBaudrateIndex, int blackBoxBaudrateIndex)
		{
			super();
			this.identifier = identifier;
			this.functionMask = functionMask;
			this.mspBaudrateIndex = mspBaudrateIndex;
			this.gpsBaudrateIndex = gpsBaudrateIndex;
			this.telemetryBaudrateIndex = telemetryBaudrateIndex;
			this.blackBoxBaudrateIndex = blackBoxBaudrateIndex;
			functionMaskToFunctions();
		}

		/**
		 * Reads each of the fourteen flags from the bit position named by its F_ constant;
		 * FUNCTION_NONE is not touched here.
		 */
		private void functionMaskToFunctions() {
			FUNCTION_MSP = Functions.BitCheckOnPosition(functionMask,F_MSP);
			FUNCTION_GPS = Functions.BitCheckOnPosition(functionMask,F_GPS);
			FUNCTION_TELEMETRY_FRSKY = Functions.BitCheckOnPosition(functionMask,F_TELEMETRY_FRSKY);
			FUNCTION_TELEMETRY_HOTT = Functions.BitCheckOnPosition(functionMask,F_TELEMETRY_HOTT);
			FUNCTION_TELEMETRY_LTM = Functions.BitCheckOnPosition(functionMask,F_TELEMETRY_LTM);
			FUNCTION_TELEMETRY_SMARTPORT = Functions.BitCheckOnPosition(functionMask,F_TELEMETRY_SMARTPORT);
			FUNCTION_RX_SERIAL = Functions.BitCheckOnPosition(functionMask,F_RX_SERIAL);
			FUNCTION_BLACKBOX = Functions.BitCheckOnPosition(functionMask,F_BLACKBOX);
			FUNCTION_TELEMETRY_MAVLINK = Functions.BitCheckOnPosition(functionMask,F_TELEMETRY_MAVLINK);
			FUNCTION_ESC_SENSOR = Functions.BitCheckOnPosition(functionMask,F_ESC_SENSOR);
			FUNCTION_VTX_SMARTAUDIO = Functions.BitCheckOnPosition(functionMask,F_VTX_SMARTAUDIO);
			FUNCTION_TELEMETRY_IBUS = Functions.BitCheckOnPosition(functionMask,F_TELEMETRY_IBUS);
			FUNCTION_VTX_TRAMP = Functions.BitCheckOnPosition(functionMask,F_VTX_TRAMP);
			FUNCTION_RCSPLIT = Functions.BitCheckOnPosition(functionMask,F_RCSPLIT);
		}

		/**
		 * Starts from zero and sets only the fourteen known positions, so any other bit that was
		 * in the received mask is dropped once this runs.
		 */
		private void packFunctionMask() {
			int tmpMask = 0;
			tmpMask |= Functions.BitSetOnPosition(tmpMask,F_MSP,FUNCTION_MSP);
			tmpMask |= Functions.BitSetOnPosition(tmpMask,F_GPS,FUNCTION_GPS);
			tmpMask |= Functions.BitSetOnPosition(tmpMask,F_TELEMETRY_FRSKY,FUNCTION_TELEMETRY_FRSKY);
			tmpMask |= Functions.BitSetOnPosition(tmpMask,F_TELEMETRY_HOTT,FUNCTION_TELEMETRY_HOTT);
			tmpMask |= Functions.BitSetOnPosition(tmpMask,F_TELEMETRY_LTM,FUNCTION_TELEMETRY_LTM);
			tmpMask |= Functions.BitSetOnPosition(tmpMask,F_TELEMETRY_SMARTPORT,FUNCTION_TELEMETRY_SMARTPORT);
			tmpMask |= Functions.BitSetOnPosition(tmpMask,F_RX_SERIAL,FUNCTION_RX_SERIAL);
			tmpMask |= Functions.BitSetOnPosition(tmpMask,F_BLACKBOX,FUNCTION_BLACKBOX);
			tmpMask |= Functions.BitSetOnPosition(tmpMask,F_TELEMETRY_MAVLINK,FUNCTION_TELEMETRY_MAVLINK);
			tmpMask |= Functions.BitSetOnPosition(tmpMask,F_ESC_SENSOR,FUNCTION_ESC_SENSOR);
			tmpMask |= Functions.BitSetOnPosition(tmpMask,F_VTX_SMARTAUDIO,FUNCTION_VTX_SMARTAUDIO);
			tmpMask |= Functions.BitSetOnPosition(tmpMask,F_TELEMETRY_IBUS,FUNCTION_TELEMETRY_IBUS);
			tmpMask |= Functions.BitSetOnPosition(tmpMask,F_VTX_TRAMP,FUNCTION_VTX_TRAMP);
			tmpMask |= Functions.BitSetOnPosition(tmpMask,F_RCSPLIT,FUNCTION_RCSPLIT);

			this.functionMask = tmpMask;
		}



		public int getIdentifier() {
			return identifier;
		}

		public void setIdentifier(int identifier) {
			this.identifier = identifier;
		}

		public int getFunctionMask() {
			return functionMask;
		}

		/**
		 * Replaces the raw mask without updating the flags, and the next type setter overwrites it
		 * again from those flags.
		 */
		public void setFunctionMask(int functionMask) {
			this.functionMask = functionMask;
		}

		public int getMspBaudrateIndex() {
			return mspBaudrateIndex;
		}

		public void setMspBaudrateIndex(int mspBaudrateIndex) {
			this.mspBaudrateIndex = mspBaudrateIndex;
		}

		public int getGpsBaudrateIndex() {
			return gpsBaudrateIndex;
		}

		public void setGpsBaudrateIndex(int gpsBaudrateIndex) {
			this.gpsBaudrateIndex = gpsBaudrateIndex;
		}

		public int getTelemetryBaudrateIndex() {
			return telemetryBaudrateIndex;
		}

		public void setTelemetryBaudrateIndex(int telemetryBaudrateIndex) {
			this.telemetryBaudrateIndex = telemetryBaudrateIndex;
		}

		public int getBlackBoxBaudrateIndex() {
			return blackBoxBaudrateIndex;
		}

		public void setBlackBoxBaudrateIndex(int blackBoxBaudrateIndex) {
			this.blackBoxBaudrateIndex = blackBoxBaudrateIndex;
		}

		/**
		 * Identifiers 0 to 9 map to one-based names, so 4 gives "UART5"; 20, 30 and 31 have their
		 * own names, and any other value such as 12 gives "FC_UART12".
		 */
		@Override
		public String toString() {
			String s;

			switch (identifier)
			{
				case 0:s = "UART1";break;
				case 1:s = "UART2";break;
				case 2:s = "UART3";break;
				case 3:s = "UART4";break;
				case 4:s = "UART5";break;
				case 5:s = "UART6";break;
				case 6:s = "UART7";break;
				case 7:s = "UART8";break;
				case 8:s = "UART9";break;
				case 9:s = "UART10";break;
				case 20:s = "USB VCP";break;
				case 30:s = "SOFTSERIAL1";break;
				case 31:s = "SOFTSERIAL2";break;

				default: s = "FC_UART" + String.valueOf(identifier); break;
			}
			return s;
		}

		/**
		 * Used as the heading text for the first view item of each port.
		 */
		public String getName()
		{
			return toString();
		}
	}
}
