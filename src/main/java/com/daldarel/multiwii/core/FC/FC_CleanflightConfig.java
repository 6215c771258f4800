/*
 * Holds the configuration that Cleanflight-family firmware reports, in fields the decoders fill.
 * It also keeps a feature table whose bits depend on the firmware identifier. PrepareFeaturesFor
 * has to run first to build that table. SetFeaturesList then marks each feature from a mask, and
 * GenerateFeaturesMask turns the marks back into a mask starting from FeaturesMask. getMixerName
 * turns the 1-based Mixer number into a display name.
 */
package com.daldarel.multiwii.core.FC;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration blocks of Cleanflight-family firmware (Cleanflight, Betaflight, INAV).
 */
public class FC_CleanflightConfig {
    /**
     * 1-based mixer type, 0 until read.
     */
    public int Mixer;
    /**
     * Each of the three angles is 0 until the board alignment is read.
     */
    public int BoardAlignmentRoll, BoardAlignmentPitch, BoardAlignmentYaw;
    public int FeaturesMask;
    /**
     * Starts as an empty string rather than null, so screens can show it before it is read.
     */
    public String craftName = "";

    public int rxConfig_serialrx_provider, rxConfig_maxcheck, rxConfig_midrc, rxConfig_mincheck;
    public int rxConfig_spektrum_sat_bind, rx_min_usec, rx_max_usec;
    public int rxConfig_rcInterpolation, rxConfig_rcInterpolationInterval, rxConfig_airModeActivateThreshold;
    public int rxConfig_rssi_channel, rxConfig_fpvCamAngleDegrees;
    public int rxConfig_rx_spi_protocol, rxConfig_rx_spi_id, rxConfig_rx_spi_rf_channel_count;
    public int gpsConfig_provider, gpsConfig_sbasMode;

    /**
     * Cell voltages in tenths of a volt.
     */
    public int batteryConfig_vbatmincellvoltage, batteryConfig_vbatmaxcellvoltage, batteryConfig_vbatwarningcellvoltage;
    public int batteryConfig_multiwiiCurrentMeterOutput;
    public int batteryConfig_currentMeterScale, batteryConfig_currentMeterOffset, batteryConfig_currentMeterType;
    public int batteryConfig_batteryCapacity, batteryCapacity, currentMeterSource, voltageMeterSource;

    public int failsafeConfig_failsafe_delay, failsafeConfig_failsafe_off_delay, failsafeConfig_failsafe_throttle;
    public int auto_disarm_delay, disarm_kill_switch;
    public int acc_hardware, baro_hardware, mag_hardware, pitot_hardware;
    public int gyro_soft_lpf_hz, gyro_soft_notch_hz, gyro_soft_notch_cutoff;
    public int gyro_sync_denom, pid_process_denom, use_unsyncedPwm, motor_pwm_protocol, motor_pwm_rate;
    public int digitalIdleOffsetValue, gyro_use_32khz, motorPwmInversion;
    public int deadband3d_low, deadband3d_high, neutral3d;
    public int sensorAlignmentConfig_gyro_align, sensorAlignmentConfig_acc_align, sensorAlignmentConfig_mag_align;
    public int PIDController;
    /**
     * Three ints, allocated up front so each element can be written directly.
     */
    public int[] uid = new int[3];

    public boolean blackbox_flashReady, blackbox_supported;
    public int blackbox_sectors, blackbox_totalSize, blackbox_usedSize, blackBoxChunkAddress;
    /**
     * An empty array rather than null, so code that reads its length before the first chunk
     * arrives sees 0.
     */
    public byte[] blackBoxFileChunk = new byte[0];

    public int inav_maxNumberOfWayoints, inav_isWaypointListValid, inav_currentMissionWaypointCount;

    /**
     * Both lists start empty and are never null.
     */
    public List<FC_Mode> ModeRangesCleanFlight = new ArrayList<>();
    public List<FC_UART> SerialConfigs = new ArrayList<>();

    /**
     * Empty until PrepareFeaturesFor runs; getFeatures returns this same list, not a copy.
     */
    private final List<FC_Feature> features = new ArrayList<>();

    /**
     * Index 0 is the empty string so that each index equals its 1-based mixer number. There are 27
     * entries, so 1 to 26 are valid.
     */
    private static final String[] MIXERS = {"", "Tricopter", "Quad +", "Quad X", "Bicopter", "Gimbal", "Y6",
            "Hex +", "Flying Wing", "Y4", "Hex X", "Octo X8", "Octo Flat +", "Octo Flat X", "Airplane",
            "Heli 120", "Heli 90", "V-tail Quad", "Hex H", "PPM to SERVO", "Dualcopter", "Singlecopter",
            "A-tail Quad", "Custom", "Custom Airplane", "Custom Tricopter", "Quad X 1234"};

    public String getMixerName(int mixer) {
        // For example, 3 gives "Quad X", while 0 (not read yet) or 27 gives "Unknown (0)" or
        // "Unknown (27)".
        if (mixer > 0 && mixer < MIXERS.length) return MIXERS[mixer];
        return "Unknown (" + mixer + ")";
    }

    /**
     * Builds the feature list for the firmware identifier from MSP 2 ("CLFL", "BTFL", "INAV").
     */
    public void PrepareFeaturesFor(String fcIdentifier) {
        boolean inav = fcIdentifier.equals("INAV");
        // Clearing first means that calling this again for another identifier replaces the table
        // instead of growing it.
        features.clear();
        add(0, "RX_PPM", "PPM receiver", false);
        add(1, "VBAT", "battery voltage monitoring", false);
        // Bits 0 to 23 are added for every identifier. Only the names at bits 2, 17 and 23 depend
        // on whether the firmware is INAV.
        add(2, inav ? "TX_PROF_SEL" : "INFLIGHT_ACC_CAL", inav ? "profile selection by stick" : "in-flight level calibration", true);
        add(3, "RX_SERIAL", "serial receiver", false);
        add(4, "MOTOR_STOP", "don't spin motors when armed", false);
        add(5, "SERVO_TILT", "servo gimbal", true);
        add(6, "SOFTSERIAL", "software serial ports", true);
        add(7, "GPS", "GPS for navigation and telemetry", false);
        add(8, "FAILSAFE", "failsafe on RX signal loss", false);
        add(9, "SONAR", "sonar", true);
        add(10, "TELEMETRY", "telemetry output", true);
        add(11, "CURRENT_METER", "battery current monitoring", false);
        add(12, "3D", "3D mode (for reversible ESCs)", true);
        add(13, "RX_PARALLEL_PWM", "PWM receiver", false);
        add(14, "RX_MSP", "MSP receiver", false);
        add(15, "RSSI_ADC", "analog RSSI input", false);
        add(16, "LED_STRIP", "multicolour LED strip", true);
        add(17, inav ? "DASHBOARD" : "DISPLAY", "OLED screen", true);
        add(18, "OSD", "on-screen display", true);
        add(19, "BLACKBOX", "flight data recorder", true);
        add(20, "CHANNEL_FORWARDING", "forward AUX channels to servo outputs", true);
        add(21, "TRANSPONDER", "race transponder", true);
        add(22, "AIRMODE", "permanently enable air mode", true);
        add(23, inav ? "SUPEREXPO_RATES" : "SDCARD", "", true);
        // INAV adds bits 24, 25, 27 and 28 (no 26) and BTFL adds 24 to 29. Any other identifier,
        // such as "CLFL", stops at bit 23.
        if (inav) {
            add(24, "VTX", "video transmitter", true);
            add(25, "RX_SPI", "SPI receiver", true);
            add(27, "PWM_SERVO_DRIVER", "external PWM servo driver", true);
            add(28, "PWM_OUTPUT_ENABLE", "motor and servo outputs", true);
        } else if (fcIdentifier.equals("BTFL")) {
            add(24, "VTX", "video transmitter", true);
            add(25, "RX_SPI", "SPI receiver", true);
            add(26, "SOFTSPI", "software SPI", true);
            add(27, "ESC_SENSOR", "ESC telemetry", true);
            add(28, "ANTI_GRAVITY", "I-term boost on fast throttle changes", true);
            add(29, "DYNAMIC_FILTER", "dynamic gyro notch filter", true);
        }
    }

    /**
     * Features are appended in call order, so the list runs from low to high bits.
     */
    private void add(int bit, String name, String description, boolean addToOtherList) {
        features.add(new FC_Feature(bit, name, description, addToOtherList));
    }

    public void SetFeaturesList(int mask) {
        // Each listed feature takes its own bit, and unlisted bits are ignored. For example, mask
        // 0x82 marks VBAT (bit 1) and GPS (bit 7) on and everything else off.
        for (FC_Feature f : features) f.State = (mask & (1 << f.bit)) != 0;
    }

    /**
     * Starts from the mask the FC reported, so bits without a listed feature are kept.
     */
    public long GenerateFeaturesMask() {
        // The int is widened without sign extension. A FeaturesMask with bit 31 set becomes
        // 0x80000000L, not a value with the upper 32 bits also set.
        long mask = FeaturesMask & 0xFFFFFFFFL;
        for (FC_Feature f : features) {
            // Each listed feature sets or clears its own bit. For example, FeaturesMask 0x402 with
            // VBAT off gives 0x400 and leaves bit 10 as it was.
            if (f.State) mask |= 1L << f.bit;
            else mask &= ~(1L << f.bit);
        }
        // The result fits in 32 bits, because it starts from 32 bits and listed features use bits
        // 0 to 29.
        return mask;
    }

    public List<FC_Feature> getFeatures() {
        return features;
    }

    /**
     * Throws when the features were not read yet or the bit is not known.
     */
    public FC_Feature getFeature(int bit) {
        // A linear search; bits are unique within one prepared list, so the first match is the
        // only one.
        for (FC_Feature f : features) {
            if (f.bit == bit) return f;
        }
        // Also thrown for a bit that the current firmware's table lacks, such as bit 26 on INAV.
        throw new IllegalStateException("Feature " + bit + " not downloaded");
    }
}
