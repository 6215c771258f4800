/*
 * Runs the link to a flight controller on one background thread that sends queued MSP requests and
 * reads incoming bytes, offering each byte to the MSP, LTM, Mavlink and FrSky decoders in turn.
 * Each decoder callback records which protocol was last seen, hands the frame to its evaluator and
 * resets a no-data counter. Callers raise that counter, and getDataFlowDetectionWarning resets the
 * connection once it passes 3. Outgoing MSP requests are queued or written only while the detected
 * protocol is MSP. Listener callbacks run on the UI thread of the Activity given to a setOn...
 * method, so one must be set before frames arrive.
 */
package com.daldarel.multiwii.core.protocols;

import android.app.Activity;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.app.settings.Settings;
import com.daldarel.multiwii.core.FC.FC;
import com.daldarel.multiwii.core.FC.FC_Info;
import com.daldarel.multiwii.core.Logging.Logging;
import com.daldarel.multiwii.core.common.WaypointNav;
import com.daldarel.multiwii.core.protocols.Frsky.FrskyDecode;
import com.daldarel.multiwii.core.protocols.Frsky.FrskyEvaluate;
import com.daldarel.multiwii.core.protocols.LTM.LTMDecode;
import com.daldarel.multiwii.core.protocols.LTM.LTMEvaluate;
import com.daldarel.multiwii.core.protocols.MSP.MSPDecode;
import com.daldarel.multiwii.core.protocols.MSP.MSPQueue3;
import com.daldarel.multiwii.core.protocols.MSP.Payload;
import com.daldarel.multiwii.core.protocols.Mavlink.MavlinkDecode;
import com.daldarel.multiwii.core.protocols.Mavlink.MavlinkEvaluate;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class ProtocolMainClass extends FC
{

	/**
	 * Set to true just before the thread starts. The loop runs while it stays true, and the thread
	 * itself clears it when the connection drops.
	 */
	public boolean sendingThreadRunning = false;
	private Thread sendingThread;


	private Activity activity;


	public MSPFrameListener mspFrameListener;
	public interface MSPFrameListener
	{
		void MSPFrameReceived(MSPDecode.MSPFrame mspMessageReceived);
	}

	public MSPListener mspListener;
	public interface MSPListener
	{
		void MSPFrameReceived(MSPDecode.MSPFrame mspFrame);
		void MSPExecuted(final int MSP);
		void MSPCRCError(final int MSP);
		void LTM(final int LTM);
	}

	private final boolean QUEUE_METHOD = true;

	/**
	 * Counts increaseDataFlowDetection calls since the last decoded frame of any protocol. Every
	 * decoder callback sets it back to 0.
	 */
	private int dataFlowDetection = 0;


	public enum DetectedProtocol{MSP, LTM, Mavlink, Frsky};
	/**
	 * Starts as MSP and is overwritten by whichever decoder last produced a frame. sendBytes and
	 * all the Send/Add methods act only while it is MSP.
	 */
	public DetectedProtocol detectedProtocol = DetectedProtocol.MSP;

	public MSPQueue3 mspQueue = new MSPQueue3();
	private boolean dataFlowDetectionEnabled = true;

	public boolean isDataFlowDetectionEnabled() {
		return dataFlowDetectionEnabled;
	}

	public void setDataFlowDetectionEnabled(boolean dataFlowDetectionEnabled) {
		this.dataFlowDetectionEnabled = dataFlowDetectionEnabled;
	}

	public void increaseDataFlowDetection()
	{
		dataFlowDetection++;
	}


	public abstract void ZeroConnection();

	/**
	 * Returns true only when detection is enabled and more than three increases came with no frame
	 * in between. For example, four increases give a count of 4, so the connection is zeroed and
	 * the protocol falls back to MSP. The count is not cleared here, so each later call repeats
	 * this until a frame arrives.
	 */
	public boolean getDataFlowDetectionWarning()
	{
		boolean ret = false;
		if (dataFlowDetectionEnabled) {
			if (dataFlowDetection > 3)
			{
				ZeroConnection();
				detectedProtocol = DetectedProtocol.MSP;
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Holds the last byte read by the receive loop. Each decoder is given it in turn.
	 */
	int byteRead = 0;

	public Logging logging = new Logging(this);
	public abstract void SendStandardRequests();

	private MSPDecode mspDecode;
	private LTMDecode ltmDecode;
	private MavlinkDecode mavlinkDecode;
	private FrskyDecode frskyDecode;

	public ProtocolMainClass() {

		mspDecode = new MSPDecode();
		// MSP frames are first evaluated into FC state, then sent to the UI listener and reported
		// to the queue as the received reply. Only after that is the no-data count cleared.
		mspDecode.setMspListener(new MSPDecode.MSPListener() {
			@Override
			public void gotFrame(MSPDecode.MSPFrame mspFrame) {
				detectedProtocol = DetectedProtocol.MSP;
				evaluateCommand(mspFrame);
				MSPFrameListenerFire(mspFrame);
				mspQueue.CurrentReceivedMSP(mspFrame);
				resetDataFlowDetection();
			}
		});

		ltmDecode = new LTMDecode();
		ltmDecode.setLtmListener(new LTMDecode.LtmListener() {
			@Override
			public void gotFrame(LTMDecode.LTMFrame ltmFrame) {
				detectedProtocol = DetectedProtocol.LTM;
				LTMEvaluate.evaluate(ltmFrame, ProtocolMainClass.this);
				resetDataFlowDetection();
			}
		});

		mavlinkDecode = new MavlinkDecode();
		mavlinkDecode.setMavlinklistener(new MavlinkDecode.MavlinkListener() {
			@Override
			public void gotFrame(MavlinkDecode.MavlinkFrame mavlinkFrame) {
				detectedProtocol = DetectedProtocol.Mavlink;
				MavlinkEvaluate.evaluate(mavlinkFrame, ProtocolMainClass.this);
				resetDataFlowDetection();
			}
		});

		frskyDecode = new FrskyDecode();
		frskyDecode.setFrskyListener(new FrskyDecode.FrskyListener() {
			@Override
			public void gotFrame(FrskyDecode.FrskyFrame frskyFrame) {
				detectedProtocol = DetectedProtocol.Frsky;
				FrskyEvaluate.evaluate(frskyFrame, ProtocolMainClass.this);
				resetDataFlowDetection();
			}
		});

	}

	public abstract void evaluateCommand(MSPDecode.MSPFrame mspFrame);

	/**
	 * The null check runs on the UI thread when the Runnable executes, so unregistering before
	 * then skips the call. The frame is passed as is, not copied.
	 */
	public void MSPFrameListenerFire(final MSPDecode.MSPFrame frame)
	{

		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				if(mspFrameListener != null)
					mspFrameListener.MSPFrameReceived(frame);

			}

		});
	}

	/**
	 * Both setOn... methods share one activity field, so the later call decides which Activity
	 * runs both listeners' callbacks.
	 */
	public void setOnMSPFrameListener(Activity activity, ProtocolMainClass.MSPFrameListener l)
	{ 
		this.activity =  activity;
		mspFrameListener = l; 
	}

	public void UnregisterOnMSPFrameListener()
	{
		mspFrameListener = null; 
	}


	/**
	 * Posts MSPExecuted to the UI thread, then logs the current state on the calling thread.
	 */
	@Deprecated
	public void MSPListenerFire(final int MSP)
	{

		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				if(mspListener != null)
					mspListener.MSPExecuted(MSP);

			}

		});

		logging.logCurrentState();

	}

	public void MSPListenerFire(final MSPDecode.MSPFrame mspFrame)
	{
		// The decoder reuses its frame, so the UI thread gets a copy with the read cursor at the start.
		final MSPDecode.MSPFrame copy = new MSPDecode.MSPFrame(mspFrame.Message_ID, mspFrame.payload, mspFrame.priority);

		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				if(mspListener != null)
					mspListener.MSPFrameReceived(copy);

			}

		});
		// Chains to the id-only overload, so every frame also produces MSPExecuted and a state
		// log.
		MSPListenerFire(mspFrame.Message_ID);
	}

	/**
	 * Unlike the Fire methods, this runs the listener directly on the calling thread.
	 */
	private void ListenerMSPCRCError(final int MSP)
	{
		if(mspListener != null)
			mspListener.MSPCRCError(MSP);

	}

	/**
	 * Also called on the caller's thread, with no UI-thread hop.
	 */
	public void ListenerLTM(final int LTM)
	{
		if(mspListener != null)
			mspListener.LTM(LTM);
	}

	public void setOnMSPExecutedListener(Activity activity, MSPListener l)
	{ 
		this.activity =  activity;
		mspListener = l; 
	}

	public void UnregisterOnMSPExecutedListener()
	{
		mspListener = null; 
	}

	private void resetDataFlowDetection()
	{
		dataFlowDetection = 0;
	}

	/**
	 * Starts the send/receive thread only if none is marked running. The flag is set before
	 * start() so the loop condition already holds at its first check.
	 */
	public void ReadAndProcessData()
	{
		if (!sendingThreadRunning) {
			sendingThread = new Thread(new Runnable() {
				@Override
				public void run() {


					Settings appSettings = App.getInstance().settings;


					while (sendingThreadRunning) {
						if (communication.Connected) {
							// Sending only happens when the queue returns a non-empty byte list.
							// Receiving and the watchdog run on every pass either way.
							List<Byte> bytesToBeSent = mspQueue.getBytes(3);
							if (bytesToBeSent != null && bytesToBeSent.size() > 0) {
								sendBytes(bytesToBeSent);
								// The queue's delay to the next refresh is stored as the current
								// profile's RefreshRate. The log line shows it as 1000 /
								// RefreshRate Hz.
								appSettings.profiles.getCurrentProfile().RefreshRate = mspQueue.getDelayToNextRefresh();
								Log.d("QUEUE_T", "run: queue size= " + String.valueOf(mspQueue.getQueueSize()) + " HP size= " + String.valueOf(mspQueue.getHighProrityQueueSize()) + " RR=" + String.valueOf(appSettings.profiles.getCurrentProfile().RefreshRate) + " Hz=" + String.valueOf(1000 / appSettings.profiles.getCurrentProfile().RefreshRate));
							}
							MSP_LTM_ReadAndParseFrames();
							mspQueue.WatchDog();
							try {
								// A 10 ms pause between passes sets the pace of sending and
								// polling.
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

						} else {
							// When the connection drops, the thread clears the flag and exits, so
							// a later ReadAndProcessData call starts a fresh thread.
							sendingThreadRunning = false;
							break;
						}
					}
				}
			});

			sendingThreadRunning = true;
			sendingThread.start();
		}
	}


	/**
	 * Drains every available byte in one pass. A failed Read is logged and reported as a custom
	 * Answers event, then ends this pass. The outer loop tries again after its sleep.
	 */
	private void MSP_LTM_ReadAndParseFrames()
	{

		while (communication.dataAvailable()) {
			try {
				byteRead = communication.Read();
			} catch (Exception nullExc) {
				Log.e("EZ-GUI", "Communication.Read  = null");
				Answers.getInstance().logCustom(new CustomEvent("Communication.Read  = null"));

				return;
			}

			try {
				//each decoder gets the byte until one of them accepts it
				if (mspDecode.decode(byteRead)) {
				} else if (ltmDecode.decode(byteRead)) {
				} else if (mavlinkDecode.decode(byteRead)) {
				} else {
					// FrSky gets every byte the other three decoders reject, and its result is
					// ignored.
					frskyDecode.decode(byteRead);
				}
			} catch (Exception e) {
				// A decoder exception is printed, and reading carries on with the next byte.
				e.printStackTrace();
			}
		}
	}


	/**
	 * Unboxes the list into an array for Write. When the detected protocol is not MSP, bytes
	 * already taken from the queue are not written.
	 */
	private void sendBytes(List<Byte> bytesToSend) {

		if (detectedProtocol == DetectedProtocol.MSP) {
			byte[] arr = new byte[bytesToSend.size()];
			int i = 0;
			for (byte b : bytesToSend) {
				arr[i++] = b;
			}
			communication.Write(arr);
		}
	}


	@Deprecated
	public List<Byte> prepareMSP(int MSPcommandNumber, Payload payload) {

		MSPDecode.MSPFrame mspFrame = new MSPDecode.MSPFrame(MSPcommandNumber, payload);
		return mspFrame.getMSPBytes();

	}

	@Deprecated
	List<Byte> prepareMultipleMSPWithoutPayload(int[] MSPs) {
		List<Byte> bytesToSend = new LinkedList<Byte>();

		for (int MSP : MSPs) {
			MSPDecode.MSPFrame mspFrame = new MSPDecode.MSPFrame(MSP, null);
			bytesToSend.addAll(mspFrame.getMSPBytes());
		}
		return bytesToSend;
	}

	@Deprecated
	public abstract void SendRequestMSP_SET_RAW_RC(int[] rcValues);

	@Deprecated
	public abstract void SendRequestMSP_SET_PID_RAW(int[] pValues, int[] iValues, int[] dValues);

	@Deprecated
	public abstract void SendRequestMSP_SET_MISC(int powerTrigger, int minThrottle, int maxThrottle, int minCommand, int failsafeThrottle, float magDeclination, int vbatScale, float vbatLevelWarn1, float vbatLevelWarn2, float vbatLevelCrit);

	@Deprecated
	public abstract void SendRequestMSP_SET_WP_NAV(WaypointNav waypointNav);

	@Deprecated
	public abstract void SendRequestMSP_WP(int WPNumber);

	@Deprecated
	public abstract void SendRequestMSP_SELECT_PROFILE(int currentProfile);

	@Deprecated
	public void SendOneMSPRequestWithoutPayload(int MSP_MessageID) {
		if (detectedProtocol == DetectedProtocol.MSP) {
			AddOneMSPToQueueWithoutPayload(MSP_MessageID, MSPDecode.MSPFrame.Priority.NORMAL);
		} else {
			return;
		}
	}

	/**
	 * Does nothing unless MSP is the detected protocol. Otherwise it queues a payload-less frame
	 * with the given priority.
	 */
	public void SendOneMSPRequestWithoutPayload(int MSP_MessageID, MSPDecode.MSPFrame.Priority priority) {
		if (detectedProtocol == DetectedProtocol.MSP) {
			AddOneMSPToQueueWithoutPayload(MSP_MessageID, priority);
		} else {
			return;
		}
	}

	@Deprecated
	public void SendMultipleMSPWithoutPayload(int[] MSPs) {
		if (detectedProtocol == DetectedProtocol.MSP) {
			AddMultipleMSPToQueueWithoutPayload(MSPs, MSPDecode.MSPFrame.Priority.NORMAL);
		} else {
			return;
		}
	}

	public void SendMultipleMSPWithoutPayload(int[] MSPs, MSPDecode.MSPFrame.Priority priority) {
		if (detectedProtocol == DetectedProtocol.MSP) {
			AddMultipleMSPToQueueWithoutPayload(MSPs, priority);
		} else {
			return;
		}
	}

	/**
	 * The frame is queued as given, with its own priority, and only while MSP is the detected
	 * protocol.
	 */
	public void SendOneRequestWithPayload(MSPDecode.MSPFrame mspFrame) {
		if (detectedProtocol == DetectedProtocol.MSP) {
			mspQueue.AddMSPFrame(mspFrame);
		} else {
			return;
		}
	}

	@Deprecated
	public void sendOneMSPWithPayload(int messageID, List<Character> payload) {
		if (detectedProtocol == DetectedProtocol.MSP) {
			mspQueue.AddMSPFrame(new MSPDecode.MSPFrame(messageID, new Payload().setPayload(payload)));
		} else {
			return;
		}
	}

	@Deprecated
	private void AddMultipleMSPToQueueWithoutPayload(int[] MSPs) {
		if (detectedProtocol == DetectedProtocol.MSP) {
			for (int MSP : MSPs) {
				mspQueue.AddMSPFrame(new MSPDecode.MSPFrame(MSP, null));
			}
		}
	}

	private void AddMultipleMSPToQueueWithoutPayload(int[] MSPs, MSPDecode.MSPFrame.Priority priority) {
		if (detectedProtocol == DetectedProtocol.MSP) {
			for (int MSP : MSPs) {
				mspQueue.AddMSPFrame(new MSPDecode.MSPFrame(MSP, null, priority));
			}
		}
	}


	@Deprecated
	private void AddOneMSPToQueueWithoutPayload(int MSP) {
		if (detectedProtocol == DetectedProtocol.MSP) {
			mspQueue.AddMSPFrame(new MSPDecode.MSPFrame(MSP, null));
		}
	}

	private void AddOneMSPToQueueWithoutPayload(int MSP, MSPDecode.MSPFrame.Priority priority) {
		if (detectedProtocol == DetectedProtocol.MSP) {
			mspQueue.AddMSPFrame(new MSPDecode.MSPFrame(MSP, null, priority));
		}
	}

	/**
	 * Compares the FC's reported firmware type with the given one.
	 */
	public boolean FirmwareEquals(FC_Info.SupportedFirmwares firmware) {
		if (this.info.FCInfo.getFirmwareType() == firmware) return true;
		else return false;
	}

	@Deprecated
	public boolean FirmwareEquals(String flightControllerIdentifier) {
		return this.info.FCInfo.getFLIGHT_CONTROLLER_IDENTIFIER().equals(flightControllerIdentifier);
	}

	/**
	 * True when the FC's API version is at least apiVersion.
	 */
	public boolean APIversionGreaterEqualThan(int apiVersion) {
		if (apiVersion <= this.info.FCInfo.getAPI_Version()) return true;
		else return false;
	}

	/**
	 * For example, min 1,40 and max 1,42 accept API versions 140 through 142 inclusive, and only
	 * when the firmware type also matches.
	 */
	public boolean isThisFirmwareSupported(FC_Info.SupportedFirmwares supportedFirmware, int minSupportedMspApiMajor, int minSupportedMspApiMinor, int maxSupportedMspApiMajor, int maxSupportedMspApiMinor) {
		// Major and minor are compared together, as getAPI_Version's major * 100 + minor.
		if (supportedFirmware == this.info.FCInfo.getFirmwareType() && this.info.FCInfo.getAPI_Version() >= minSupportedMspApiMajor * 100 + minSupportedMspApiMinor && this.info.FCInfo.getAPI_Version() <= maxSupportedMspApiMajor * 100 + maxSupportedMspApiMinor)
			return true;
		else return false;
	}

	/**
	 * Requires both the identifier string match and the minimum API version.
	 */
	public boolean FirmwareEqualsAndAPIVersionGreaterEqualThan(String flightControllerIdentifier, int apiVersion) {
		return (FirmwareEquals(flightControllerIdentifier) && APIversionGreaterEqualThan(apiVersion));
	}

	/**
	 * firmwareVersion needs at least three dot-separated integers. Fewer parts throw
	 * ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException. Against "2.3.1",
	 * an FC at 2.4.0 passes on minor 4 > 3, while 2.3.0 fails on patch 0 < 1.
	 */
	public boolean FirmwareEqualsAndFirmwareVersionGreaterEqualThan(String flightControllerIdentifier, String firmwareVersion) {

		if (flightControllerIdentifier.equals(this.info.FCInfo.getFLIGHT_CONTROLLER_IDENTIFIER())) {
			String split[] = firmwareVersion.split("\\.");
			int major = Integer.parseInt(split[0]);
			int minor = Integer.parseInt(split[1]);
			int patchLevel = Integer.parseInt(split[2]);

			// The FC's firmware version, compared part by part from the major down.
			int fcMajor = this.info.FCInfo.getFC_VERSION_MAJOR(), fcMinor = this.info.FCInfo.getFC_VERSION_MINOR();
			if (fcMajor > major || (fcMajor == major && (fcMinor > minor || (fcMinor == minor && this.info.FCInfo.getFC_VERSION_PATCH_LEVEL() >= patchLevel))))
				return true;
			else return false;
		} else
			return false;
	}

	public boolean FirmwareEqualOrGreaterThan(int firmwareVer) {
		// firmwareVer is major * 10000 + minor * 100 + patch level, so "2.3.1" is 20301 and "2.10.0"
		// is 21000.
		int currentFirmwareVer = this.info.FCInfo.getFC_VERSION_MAJOR() * 10000 + this.info.FCInfo.getFC_VERSION_MINOR() * 100 + this.info.FCInfo.getFC_VERSION_PATCH_LEVEL();
		return currentFirmwareVer >= firmwareVer;
	}

	@Deprecated
	public static void PayloadAdd8(ArrayList<Character> payload, int value) {
		payload.add((char) (value));
	}

	@Deprecated
	public static void PayloadAdd16(ArrayList<Character> payload, int value) {
		payload.add((char) ((value) & 0xFF));
		payload.add((char) ((value >> 8) & 0xFF));
	}

	@Deprecated
	public static void PayloadAdd32(ArrayList<Character> payload, int value) {
		payload.add((char) ((value) & 0xFF));
		payload.add((char) ((value >> 8) & 0xFF));
		payload.add((char) ((value >> 16) & 0xFF));
		payload.add((char) ((value >> 24) & 0xFF));
	}

	/**
	 * Builds an MSP request as the "$M<" header, payload size, message id, payload bytes and an
	 * XOR checksum over the size, id and payload. For example, msp 100 with no payload gives
	 * '$','M','<',0,100,100, because the checksum is 0 ^ 100. A negative id returns null.
	 */
	@Deprecated
	public List<Byte> prepareMSP_OLD(int msp, Character[] payload) {
		List<Byte> bf = null;

		int checksum = 0;
		byte pl_size = (byte) ((payload != null ? payload.length : 0) & 0xFF);
		if (msp < 0) return null;
		bf = new LinkedList<Byte>();
		for (byte c : "$M<".getBytes()) {
			bf.add(c);
		}
		bf.add(pl_size);
		// The header bytes are left out of the checksum. Only the size, id and payload bytes are
		// XORed in, each masked to 8 bits.
		checksum ^= (pl_size & 0xFF);
		bf.add((byte) (msp & 0xFF));
		checksum ^= (msp & 0xFF);
		if (payload != null) {
			for (char c : payload) {
				bf.add((byte) (c & 0xFF));
				checksum ^= (c & 0xFF);
			}
		}
		bf.add((byte) (checksum));
		return bf;
	}

}
