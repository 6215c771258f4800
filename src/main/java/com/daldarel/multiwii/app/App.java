package com.daldarel.multiwii.app;

import android.app.Application;

import com.daldarel.multiwii.app.settings.Settings;
import com.daldarel.multiwii.core.Communication.Communication;
import com.daldarel.multiwii.core.protocols.ProtocolMainClass;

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
    }
}
