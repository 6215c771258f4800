/*
 * Runs a background loop that acts on the flight controller state held by App every 100 ms while
 * the connection is up. When simulation is on, it sends simulated GPS and battery frames; it also
 * speaks status announcements and raises warning notifications. Each pass of frequentJobs works on
 * three timers: a speaking interval set in the profile, a 1 s check for data flow, sensor and I2C
 * errors and flight-mode switches, and a 5 s check for home/hold position and controller identity.
 * Fields keep the last seen modes, satellite count and error count between passes, so that these
 * are announced only when they change. start begins the loop and stop ends it.
 */
package com.daldarel.multiwii.app;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.core.protocols.MSP.MSPDecode;
import com.daldarel.multiwii.core.protocols.MSP.Payload;
import com.daldarel.multiwii.helpers.Simulation;
import com.daldarel.multiwii.helpers.TTS;
import com.daldarel.multiwii.helpers.geo.GeoTools;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_RAW_GPS;

/**
 * Frequent Jobs class will take care of frequent timed tasks
 */


public class FrequentJobs {


    public Simulation simulation;
    /**
     * Mode states from the previous 1 s check, compared index by index with ActiveFlightModes to
     * detect switches; it starts as 20 false entries and is reallocated when the mode array length
     * differs.
     */
    private boolean[] oldActiveModes;
    /**
     * Last satellite count spoken; it starts at 0, so a first count above zero is announced.
     */
    private int oldNumberOfSatellites;
    private Thread freqJobsThread;
    /**
     * Volatile so that a stop() called from another thread is seen by the loop in run().
     */
    private volatile boolean threadWorking;
    private App app;
    /**
     * Due times are absolute milliseconds from System.currentTimeMillis(); a block runs once its
     * time is in the past, and each starts at 0, so every check runs on the first connected pass.
     */
    private long nextSpeakingTime;
    private long nextCheckTime;
    private int checkPeriod;
    private long nextSlowCheckTime;
    private int slowCheckPeriod;
    /**
     * Last I2C error count reported; a notification is shown whenever the current count differs,
     * up or down.
     */
    private int tempLastI2CErrorCount;
    /**
     * Time of the last check that saw data flowing; the no-data notification shows the seconds
     * elapsed since then.
     */
    private long lastDataFlowTime;
    /**
     * Heading passed to the simulated target; it is incremented by one on each simulation pass.
     */
    int heading = 0;

    public FrequentJobs(App app) {
        simulation = new Simulation();
        threadWorking = false;
        this.app = app;
        nextSpeakingTime = 0;
        nextCheckTime = 0;
        checkPeriod = 1000;
        nextSlowCheckTime = 0;
        slowCheckPeriod = 5000; // 5 sec
        tempLastI2CErrorCount = 0;
        lastDataFlowTime = 0;
        oldActiveModes = new boolean[20];
    }

    /**
     * When simulation is on, sends a GPS frame and a frame with command 249 built from the
     * Simulation state, then places a target 10f ahead on the current heading and steps the
     * simulation toward it.
     */
    private void simulation() {
        if (app.SIMULATION_STARTED) {
            // A position of exactly 0,0 counts as unset and is replaced by a fixed starting point.
            if (simulation.latLng.latitude == 0 && simulation.latLng.longitude == 0) {
                simulation.latLng = new LatLng(48.830066, 2.441416);
            }

            Payload content = new Payload();


            // Coordinates go out as degrees times 10^7 in 32 bits, e.g. 48.830066 becomes
            // 488300660; altitude goes out as meters times 100 and speed as times 1000, each in 16
            // bits.
            content.add8(1);
            content.add8(simulation.getNumSat());
            content.add32((int) (simulation.latLng.latitude * 10000000));
            content.add32((int) (simulation.latLng.longitude * 10000000));
            content.add16((int) (simulation.altitude_m * 100));
            content.add16((int) (simulation.speed * 1000));
            app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_SET_RAW_GPS, content, MSPDecode.MSPFrame.Priority.NORMAL));

            // The same Payload object is cleared and refilled for the second frame.
            content.clear();
            content.add8(simulation.getVBat());
            content.add8(2);

            app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(249, content, MSPDecode.MSPFrame.Priority.NORMAL));

            simulation.target = GeoTools.LocationFromHeadingAndDistance(simulation.latLng, heading++, 10f);
            simulation.processNext();
        }
    }

    /**
     * Called about every 100 ms. Each block below runs only when its own due time has passed, so
     * one call may run none, some or all of them.
     */
    private void frequentJobs() {
        simulation();

        // A PeriodicSpeaking of zero or less turns announcements off. If TTS is still speaking,
        // nextSpeakingTime stays as it is and the check repeats on the next 100 ms pass.
        if (app.settings.profiles.getCurrentProfile().PeriodicSpeaking > 0)
            if (nextSpeakingTime < System.currentTimeMillis()) {
                if (!app.tts.IsSpeaking()) {
                    // The next interval is set before anything is spoken; a sensor failure below
                    // replaces it with 5 s from now.
                    nextSpeakingTime = System.currentTimeMillis() + app.settings.profiles.getCurrentProfile().PeriodicSpeaking;

                    if (app.mspProtocol.FirmwareEquals("INAV")) {

                        if (app.mspProtocol.info.Sensors.SensorFailure) {
                            app.tts.PlayEarcon(TTS.SOUND_Warning);
                            app.Say(app.getString(R.string.Warning) + ". " + app.getString(R.string.sensor_failure));
                            // Give it some seconds to finish
                            nextSpeakingTime = System.currentTimeMillis() + 5000;
                        }
                        if (app.mspProtocol.info.riseArmingFlagsAlarm()) {
                            app.tts.PlayEarcon(TTS.SOUND_Warning);
                            app.Say(app.getString(R.string.Warning) + " ");

                            // The arming message is spoken only in an English locale, with the
                            // word BLOCKED removed.
                            if (Locale.getDefault().getLanguage().equals("en"))
                                app.Say(app.mspProtocol.info.getArmingMessage(app.mspProtocol.info.armingFlags).replace("BLOCKED", "").trim());
                        }

                    }
                    // VBat is in tenths of a volt, so 126 is spoken as 12.6 volts, and values of
                    // 10 or less are not announced. The low-battery warning compares the same
                    // volts with the profile VoltageAlarm; an alarm of 0 or less disables it.
                    if (app.mspProtocol.battery.VBat > 10) {
                        app.Say(app.getString(R.string.BatteryLevelIs) + " " + String.valueOf(app.mspProtocol.battery.VBat / 10f) + " " + app.getString(R.string.TTS_Volts));

                        if (app.settings.profiles.getCurrentProfile().VoltageAlarm > 0.0f)
                            if ((app.mspProtocol.battery.VBat / 10f) < app.settings.profiles.getCurrentProfile().VoltageAlarm) {
                                app.tts.PlayEarcon(TTS.SOUND_Warning);
                                app.Say("Battery is low");
                            }
                    }

                    if (app.mspProtocol.imu.alt_m != 0) {
                        // Units setting 5 speaks meters and setting 6 speaks feet; any other
                        // setting says nothing. Below 2 m or 6 ft the value keeps its decimal.
                        // Above that, it is truncated, but the conditional's type is floating
                        // point, so it still prints one decimal: 37.6 m is spoken as 37.0.
                        switch (app.unitsConverter.getDistanceUnitsConf()) {
                            case 5:
                                app.Say(app.getString(R.string.TTS_Altitude) + " " + String.format("%.1f", app.unitsConverter.ConvertFrom_m(app.mspProtocol.imu.alt_m) < 2 ? (app.unitsConverter.ConvertFrom_m(app.mspProtocol.imu.alt_m)) : (int) app.unitsConverter.ConvertFrom_m(app.mspProtocol.imu.alt_m)) + " " + app.getString(R.string.TTS_Meters));
                                break;
                            case 6:
                                app.Say(app.getString(R.string.TTS_Altitude) + " " + String.format("%.1f", app.unitsConverter.ConvertFrom_m(app.mspProtocol.imu.alt_m) < 6 ? (app.unitsConverter.ConvertFrom_m(app.mspProtocol.imu.alt_m)) : (int) app.unitsConverter.ConvertFrom_m(app.mspProtocol.imu.alt_m)) + " " + app.getString(R.string.Feet));
                                break;
                            default:
                                break;
                        }
                    }

                    if (app.mspProtocol.info.Sensors.GPS) {
                        if (app.mspProtocol.isArmed) {
                            if (app.mspProtocol.gps.GPS_fix>0) {

                                // Distance from home is spoken only while armed with a fix and
                                // only under 50000 m. It is given in meters when the units setting
                                // is 5 and in feet otherwise.
                                float distanceInMeters = GeoTools.getDistanceBetweenPoints_m(app.mspProtocol.gps.HOME_WP.getLatLng().latitude, app.mspProtocol.gps.HOME_WP.getLatLng().longitude, app.mspProtocol.gps.getCopterLatLng().latitude, app.mspProtocol.gps.getCopterLatLng().longitude);
                                if (distanceInMeters < 50000) {
                                    app.Say(app.getString(R.string.Distance) + String.format("%.0f", app.unitsConverter.ConvertFrom_m(distanceInMeters)) + (app.unitsConverter.getDistanceUnitsConf() == 5 ? app.getString(R.string.TTS_Meters) : app.getString(R.string.Feet)));
                                }
                            }
                        }
                        if (oldNumberOfSatellites != app.mspProtocol.gps.GPS_numSat) {
                            oldNumberOfSatellites = app.mspProtocol.gps.GPS_numSat;
                            app.Say(String.valueOf(app.mspProtocol.gps.GPS_numSat) + " " + app.getString(R.string.Satellites));
                        }
                        // Unlike the satellite count, the missing-fix message repeats on every
                        // speaking interval.
                        if (app.mspProtocol.gps.GPS_fix == 0) {
                            app.Say(app.getString(R.string.NoGPSFIX));
                        }
                    }

                }


            }
        if (nextCheckTime < System.currentTimeMillis()) {
            nextCheckTime = System.currentTimeMillis() + checkPeriod;

            // Advances the protocol's data-flow detection once per check, before its warning state
            // is read.
            app.mspProtocol.increaseDataFlowDetection();
            if (app.mspProtocol.getDataFlowDetectionWarning() && app.settings.profiles.getCurrentProfile().NoDataReceivedWarning) {
                app.notifications.displayNotification(app.getString(R.string.Warning), app.getString(R.string.NoDataRecieved) + " - " + String.valueOf((System.currentTimeMillis() - lastDataFlowTime) / 1000) + "s", true, 125, false);

                // Elapsed seconds are integer-divided, so the spoken warning comes when the count
                // is a multiple of five, e.g. at 5 s and 10 s. With checks a little over a second
                // apart, a multiple can be skipped.
                if ((System.currentTimeMillis() - lastDataFlowTime) / 1000 % 5 == 0)
                    app.Say(app.getString(R.string.Warning) + ". " + app.getString(R.string.NoDataRecieved));

            }
            // While data flows, the start time keeps moving forward and notification 125 is
            // removed, so the elapsed time counts from the last check that saw data.
            if (!app.mspProtocol.getDataFlowDetectionWarning()) {
                // reset Timer
                lastDataFlowTime = System.currentTimeMillis();
                app.notifications.Cancel(125);
            }
            if (app.mspProtocol.info.Sensors.SensorFailure) {
                app.notifications.displayNotification(app.getString(R.string.Warning), app.getString(R.string.sensor_failure), true, 1, false);
            }

            if ((app.mspProtocol.info.i2cErrorsCount != tempLastI2CErrorCount)) {
                tempLastI2CErrorCount = app.mspProtocol.info.i2cErrorsCount;
                app.notifications.displayNotification(app.getString(R.string.Warning), app.getString(R.string.I2C_errors_count) + ":" + String.valueOf(app.mspProtocol.info.i2cErrorsCount), true, 1, false);
            }




            for (int i = 0; i < app.mspProtocol.pidAux.FlightModesCount; i++) {

                // If the mode list changed length, the old states reset to all false, so modes
                // that are on now are announced as switched on.
                if (oldActiveModes.length != app.mspProtocol.pidAux.ActiveFlightModes.length)
                    oldActiveModes = new boolean[app.mspProtocol.pidAux.ActiveFlightModes.length];

                if (app.mspProtocol.pidAux.ActiveFlightModes[i] != oldActiveModes[i]) {


                    // A switch of the ARM mode sets isArmed, which the speaking block uses for
                    // distance. Arming plays sound 3 and, with auto logging on, starts a log named
                    // after the profile; disarming plays sound 4 and stops the log.
                    if (app.mspProtocol.pidAux.ModesNames[i].equals("ARM")) {
                        app.mspProtocol.isArmed = app.mspProtocol.pidAux.ActiveFlightModes[i];



                        if (app.mspProtocol.isArmed) {
                            app.soundManager.playSound(3);
                            if (app.settings.AutoLoggingEnabled) {
                                app.mspProtocol.logging.StartLogging(app.settings.profiles.getCurrentProfile().ProfileName);
                            }
                        } else {
                            app.soundManager.playSound(4);

                            if (app.settings.AutoLoggingEnabled) {
                                app.mspProtocol.logging.StopLogging();
                            }
                        }
                    } else {
                        String statusText = " ";
                        if (app.mspProtocol.pidAux.ActiveFlightModes[i]) {
                            statusText += app.getString(R.string.isON);
                            app.tts.PlayEarconNow(TTS.SOUND_Earcon_ON); // play earcon
                        } else {
                            statusText += app.getString(R.string.isOFF);
                        }

                        // Other modes are spoken as the lower-cased name plus on/off text, with
                        // the on earcon played first only when switching on.
                        app.tts.Speak((app.mspProtocol.pidAux.ModesNames[i] + statusText).toLowerCase(Locale.ENGLISH));
                    }


                }

                // Stored for each index on every check, so each switch is announced once.
                oldActiveModes[i] = app.mspProtocol.pidAux.ActiveFlightModes[i];
            }
        }
        if (nextSlowCheckTime < System.currentTimeMillis()) {
            nextSlowCheckTime = System.currentTimeMillis() + slowCheckPeriod;

            // Skipped while simulation runs.
            if (!app.SIMULATION_STARTED)
                UpdateHomeAndHoldPosition();

            // drop the connection when the flight controller has not identified itself
            if (app.settings.profiles.getCurrentProfile().Protocol == 1230) {
                if (app.mspProtocol.info.FCInfo.getFLIGHT_CONTROLLER_IDENTIFIER().isEmpty())
                    app.mspProtocol.ZeroConnection();
            }

        }
    }

    public boolean isRunning() {
        return threadWorking;
    }

    /**
     * threadWorking is set before the thread starts; otherwise the loop could read false and exit
     * at once.
     */
    public void start() {

        freqJobsThread = new Thread(new Runnable() {

            @Override
            public void run() {
                while (threadWorking) {
                    try {
                        // Jobs run only while connected. Any exception is printed, and the loop
                        // carries on at the next pass.
                        if (app.connection.Connected)
                            frequentJobs();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // This sleep sets the loop period, and with it the resolution of every
                        // timer above.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }

            }
        });
        threadWorking = true;
        freqJobsThread.start();
    }

    /**
     * The loop ends after its current pass and sleep; the thread is neither interrupted nor
     * joined.
     */
    public void stop() {
        threadWorking = false;
    }

    /**
     * Acts only with a GPS sensor and a nav-capable controller. It requests waypoint 0 on every
     * call; for each mode whose name contains POSHOLD, it requests waypoint 255 while that mode is
     * active and sets HOLD_WP to 0,0 while it is off.
     */
    private void UpdateHomeAndHoldPosition() {
        if (app.mspProtocol.info.Sensors.GPS)
            if (app.mspProtocol.info.multi_Capability.NavCapable) {
                app.mspProtocol.SendRequestMSP_WP(0);

                // check if poshold is active, we need get poshold out of active modes

                for (int i = 0; i < app.mspProtocol.pidAux.FlightModesCount; i++) {
                    if (app.mspProtocol.pidAux.ModesNames[i].contains("POSHOLD"))
                        if (app.mspProtocol.pidAux.ActiveFlightModes[i])
                            app.mspProtocol.SendRequestMSP_WP(255);
                        else // if poshold is off we reset hold location
                            app.mspProtocol.gps.HOLD_WP.setLatLng(new LatLng(0, 0));
                }
            }
    }
}
