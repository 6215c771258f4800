/*
 * Holds the user settings: flat fields for control and gamepad options, service addresses, and one
 * Profile for the model or link. The constructor loads every key from the private "settings"
 * preferences file, using each field's initial value as the fallback. SaveSettings writes the same
 * keys back. The profile values are stored under flat keys beside the others, so only the current
 * profile is ever persisted. A key has to be spelled the same in ReadSettings and SaveSettings,
 * otherwise a saved value is never read back.
 */
package com.daldarel.multiwii.app.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * User settings, kept in SharedPreferences: loaded on construction, written by SaveSettings.
 */
public class Settings {

    /**
     * Holds exactly one Profile, and getCurrentProfile always returns that same object.
     */
    public Profiles profiles = new Profiles();

    /**
     * Defaults to off on a fresh install, because ReadSettings falls back to this value.
     */
    public boolean AutoLoggingEnabled = false;

    /**
     * The four aux axes default to 0, 1, 2 and 3, so each one gets a distinct index until the user
     * remaps them.
     */
    public int CopterControlAuxAxisX = 0;
    public int CopterControlAuxAxisY = 1;
    public int CopterControlAuxAxisZ = 2;
    public int CopterControlAuxAxisH = 3;
    public boolean CopterControlAUXAxisXReverse = false;
    public boolean CopterControlAUXAxisY2Reverse = false;
    public boolean CopterControlAUXAxisZReverse = false;
    public boolean CopterControlAUXAxisHReverse = false;
    public boolean CopterControlAUXAxisXSpringBack = false;
    public boolean CopterControlAUXAxisYSpringBack = false;
    public boolean CopterControlAUXAxisZSpringBack = false;
    public boolean CopterControlAUXAxisHSpringBack = false;
    public int CopterControlAuxUseMotionSensorMode = 0;
    /**
     * Defaults to 100, and ReadSettings keeps that value when the key is absent.
     */
    public int CopterControlAuxRefreshRate = 100;
    /**
     * Empty means the screen's own default.
     */
    public String GamePadAxisMapping = "";
    public String GamePadAxisRevers = "";
    /**
     * The airspace status service AirMapHelper asks.
     */
    public String AirMapURL = "https://api.airmap.com/status/v2/point";
    /**
     * Where MessageSystem posts for the messages.
     */
    public String MessagesURL = "https://messages.example/api/getmessages.php";

    /**
     * Opened once in the constructor; both reading and writing go through this same file.
     */
    private final SharedPreferences prefs;

    public Settings(Context context) {
        // MODE_PRIVATE limits the file to this app, and the name "settings" must stay the same or
        // stored values are lost.
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Runs at construction, so App and the screens see the stored values as soon as they get
        // the object.
        ReadSettings();
    }

    /**
     * Each getter passes the field's current value as its default, so a missing key leaves the
     * initializer in place. On a fresh install, for example, Protocol stays 1230 and RefreshRate
     * stays 150.
     */
    private void ReadSettings() {
        // Each key is read with the getter that matches the type SaveSettings used for it. A key
        // stored under another type would make the read fail.
        AutoLoggingEnabled = prefs.getBoolean("AutoLoggingEnabled", AutoLoggingEnabled);
        CopterControlAuxAxisX = prefs.getInt("CopterControlAuxAxisX", CopterControlAuxAxisX);
        CopterControlAuxAxisY = prefs.getInt("CopterControlAuxAxisY", CopterControlAuxAxisY);
        CopterControlAuxAxisZ = prefs.getInt("CopterControlAuxAxisZ", CopterControlAuxAxisZ);
        CopterControlAuxAxisH = prefs.getInt("CopterControlAuxAxisH", CopterControlAuxAxisH);
        CopterControlAUXAxisXReverse = prefs.getBoolean("CopterControlAUXAxisXReverse", CopterControlAUXAxisXReverse);
        CopterControlAUXAxisY2Reverse = prefs.getBoolean("CopterControlAUXAxisY2Reverse", CopterControlAUXAxisY2Reverse);
        CopterControlAUXAxisZReverse = prefs.getBoolean("CopterControlAUXAxisZReverse", CopterControlAUXAxisZReverse);
        CopterControlAUXAxisHReverse = prefs.getBoolean("CopterControlAUXAxisHReverse", CopterControlAUXAxisHReverse);
        CopterControlAUXAxisXSpringBack = prefs.getBoolean("CopterControlAUXAxisXSpringBack", CopterControlAUXAxisXSpringBack);
        CopterControlAUXAxisYSpringBack = prefs.getBoolean("CopterControlAUXAxisYSpringBack", CopterControlAUXAxisYSpringBack);
        CopterControlAUXAxisZSpringBack = prefs.getBoolean("CopterControlAUXAxisZSpringBack", CopterControlAUXAxisZSpringBack);
        CopterControlAUXAxisHSpringBack = prefs.getBoolean("CopterControlAUXAxisHSpringBack", CopterControlAUXAxisHSpringBack);
        CopterControlAuxUseMotionSensorMode = prefs.getInt("CopterControlAuxUseMotionSensorMode", CopterControlAuxUseMotionSensorMode);
        CopterControlAuxRefreshRate = prefs.getInt("CopterControlAuxRefreshRate", CopterControlAuxRefreshRate);
        GamePadAxisMapping = prefs.getString("GamePadAxisMapping", GamePadAxisMapping);
        GamePadAxisRevers = prefs.getString("GamePadAxisRevers", GamePadAxisRevers);
        AirMapURL = prefs.getString("AirMapURL", AirMapURL);
        MessagesURL = prefs.getString("MessagesURL", MessagesURL);

        // Profile keys have no prefix, so they always belong to the single current profile.
        Profile p = profiles.getCurrentProfile();
        p.ProfileName = prefs.getString("ProfileName", p.ProfileName);
        p.Protocol = prefs.getInt("Protocol", p.Protocol);
        p.RefreshRate = prefs.getInt("RefreshRate", p.RefreshRate);
        // Enforces the "never 0" rule. StartActivity uses RefreshRate as the delay between polls,
        // so a stored 0 or -5 is replaced by 150.
        if (p.RefreshRate <= 0) p.RefreshRate = Profile.DEFAULT_REFRESH_RATE;
        p.PeriodicSpeaking = prefs.getInt("PeriodicSpeaking", p.PeriodicSpeaking);
        p.VoltageAlarm = prefs.getFloat("VoltageAlarm", p.VoltageAlarm);
        p.NoDataReceivedWarning = prefs.getBoolean("NoDataReceivedWarning", p.NoDataReceivedWarning);
        p.MapCenterPeriod = prefs.getInt("MapCenterPeriod", p.MapCenterPeriod);
        p.MapType = prefs.getInt("MapType", p.MapType);
        p.HideAirportsOnMaps = prefs.getBoolean("HideAirportsOnMaps", p.HideAirportsOnMaps);
        p.MapZoomLevel = prefs.getInt("MapZoomLevel", p.MapZoomLevel);
    }

    /**
     * Writes every setting; now=true writes before returning, false in the background.
     */
    public void SaveSettings(boolean now) {
        // The same profile object ReadSettings filled, so any edits made through getCurrentProfile
        // are the values written here.
        Profile p = profiles.getCurrentProfile();
        // Puts every key that ReadSettings reads, with the same name and type, so a save followed
        // by a load gives back the same values.
        SharedPreferences.Editor e = prefs.edit()
                .putBoolean("AutoLoggingEnabled", AutoLoggingEnabled)
                .putInt("CopterControlAuxAxisX", CopterControlAuxAxisX)
                .putInt("CopterControlAuxAxisY", CopterControlAuxAxisY)
                .putInt("CopterControlAuxAxisZ", CopterControlAuxAxisZ)
                .putInt("CopterControlAuxAxisH", CopterControlAuxAxisH)
                .putBoolean("CopterControlAUXAxisXReverse", CopterControlAUXAxisXReverse)
                .putBoolean("CopterControlAUXAxisY2Reverse", CopterControlAUXAxisY2Reverse)
                .putBoolean("CopterControlAUXAxisZReverse", CopterControlAUXAxisZReverse)
                .putBoolean("CopterControlAUXAxisHReverse", CopterControlAUXAxisHReverse)
                .putBoolean("CopterControlAUXAxisXSpringBack", CopterControlAUXAxisXSpringBack)
                .putBoolean("CopterControlAUXAxisYSpringBack", CopterControlAUXAxisYSpringBack)
                .putBoolean("CopterControlAUXAxisZSpringBack", CopterControlAUXAxisZSpringBack)
                .putBoolean("CopterControlAUXAxisHSpringBack", CopterControlAUXAxisHSpringBack)
                .putInt("CopterControlAuxUseMotionSensorMode", CopterControlAuxUseMotionSensorMode)
                .putInt("CopterControlAuxRefreshRate", CopterControlAuxRefreshRate)
                .putString("GamePadAxisMapping", GamePadAxisMapping)
                .putString("GamePadAxisRevers", GamePadAxisRevers)
                .putString("AirMapURL", AirMapURL)
                .putString("MessagesURL", MessagesURL)
                .putString("ProfileName", p.ProfileName)
                .putInt("Protocol", p.Protocol)
                .putInt("RefreshRate", p.RefreshRate)
                .putInt("PeriodicSpeaking", p.PeriodicSpeaking)
                .putFloat("VoltageAlarm", p.VoltageAlarm)
                .putBoolean("NoDataReceivedWarning", p.NoDataReceivedWarning)
                .putInt("MapCenterPeriod", p.MapCenterPeriod)
                .putInt("MapType", p.MapType)
                .putBoolean("HideAirportsOnMaps", p.HideAirportsOnMaps)
                .putInt("MapZoomLevel", p.MapZoomLevel);
        // commit blocks until the file is written; apply returns at once and writes later.
        // StartActivity passes true before rebuilding the protocol.
        if (now) e.commit();
        else e.apply();
    }

    public static class Profiles {
        /**
         * Final and created with the Profiles object, so it is never null and is never swapped for
         * another profile.
         */
        private final Profile currentProfile = new Profile();

        public Profile getCurrentProfile() {
            return currentProfile;
        }
    }

    /**
     * Settings of one model/connection.
     */
    public static class Profile {
        /**
         * Used both as the field's initial value and as the fallback in ReadSettings when a stored
         * rate is not positive.
         */
        static final int DEFAULT_REFRESH_RATE = 150;

        /**
         * Written and read under the key "ProfileName".
         */
        public String ProfileName = "Default";
        /**
         * 1230: MSP of the Cleanflight family (Cleanflight, Betaflight, INAV).
         */
        public int Protocol = 1230;
        /**
         * Milliseconds between screen refreshes; never 0.
         */
        public int RefreshRate = DEFAULT_REFRESH_RATE;
        /**
         * Milliseconds between spoken reports; 0 or less is off.
         */
        public int PeriodicSpeaking = 30000;
        /**
         * Volts; 0 is off.
         */
        public float VoltageAlarm = 0f;
        /**
         * Defaults to on; stored under the key "NoDataReceivedWarning".
         */
        public boolean NoDataReceivedWarning = true;
        /**
         * Seconds.
         */
        public int MapCenterPeriod = 5;
        public int MapType = 1;
        public boolean HideAirportsOnMaps = false;
        /**
         * Defaults to 12 when nothing is stored.
         */
        public int MapZoomLevel = 12;
    }
}
