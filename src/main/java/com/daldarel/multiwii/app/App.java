package com.daldarel.multiwii.app;

import android.app.Application;

import com.daldarel.multiwii.app.settings.Settings;
import com.daldarel.multiwii.core.Communication.Communication;
import com.daldarel.multiwii.core.Communication.Drivers.BLE_Driver;
import com.daldarel.multiwii.core.protocols.MSP.MSP_Cleanflight;
import com.daldarel.multiwii.core.protocols.ProtocolMainClass;
import com.daldarel.multiwii.helpers.Notifications;
import com.daldarel.multiwii.helpers.SoundManager;
import com.daldarel.multiwii.helpers.TTS;
import com.daldarel.multiwii.helpers.UnitsConverter;

/**
 * The application object: holds the settings, the logger and the link to the flight controller.
 */
public class App extends Application {

    private static App instance;

    public Settings settings;
    public FabricLogger fabricLogger;
    public ProtocolMainClass mspProtocol;
    public Communication connection;
    public boolean isUnlocked = false;
    public boolean SIMULATION_STARTED = false;
    public TTS tts;
    public Notifications notifications;
    public SoundManager soundManager;
    public UnitsConverter unitsConverter;
    public FrequentJobs frequentJobs;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The logger registers the crash reporter, which the protocol code's logging needs.
        fabricLogger = new FabricLogger(this);
        settings = new Settings(this);
        connection = new BLE_Driver(this);
        CreateProtocol();
        tts = new TTS(this);
        notifications = new Notifications(this);
        soundManager = new SoundManager(this);
        unitsConverter = new UnitsConverter();
        frequentJobs = new FrequentJobs(this);
        frequentJobs.start();
    }

    /**
     * Creates the protocol class for the current profile's FC family (Protocol 1230: Cleanflight,
     * Betaflight, INAV).
     */
    public void CreateProtocol() {
        mspProtocol = new MSP_Cleanflight(connection);
    }

    public void Say(String text) {
        tts.Speak(text);
    }
}
