/*
 * Shows a regularly refreshed summary of the connected flight controller: the model type with its
 * picture, firmware version, sensors, capability options, arm count and armed time. For one
 * protocol setting it also shows an extra text block with status and board details. onResume
 * starts a Handler loop that runs the update Runnable every RefreshRate milliseconds of the
 * current profile. Each run reads incoming protocol data, redraws the views from the shared
 * app.mspProtocol state, then sends the next round of requests. onPause stops the loop, and a tap
 * on the banner opens another app or, if it is not installed, its store page.
 */
package com.daldarel.multiwii.ezgui.other;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.core.FC.FC_Sensors;
import com.daldarel.multiwii.core.protocols.MSP.MSPDecode;

import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SENSOR_STATUS;

public class InfoActivity extends AppCompatActivity {
    App app;
    TextView TVInfo;
    /**
     * Created while the activity is constructed on the main thread, so the update Runnable it runs
     * also runs on that thread and may change views directly.
     */
    Handler mHandler = new Handler();

    /**
     * Stop flag for the polling loop, set in onPause and cleared in onResume.
     */
    private boolean killme = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        app = (App) getApplication();
        setContentView(R.layout.info_layout);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        getSupportActionBar().setTitle(getString(R.string.Information));

        TVInfo = ((TextView) findViewById(R.id.textViewInfo));
        //==============================ADS================================
        LinearLayout DroneFlasher_ads = (LinearLayout) findViewById(R.id.DRONE_FLASHER_Ads);
        // A tap on the banner hands a fixed package name to startNewActivity.
        DroneFlasher_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNewActivity(getApplicationContext(), "com.eziosoft.cleanflight_flasher");
            }
        });
    }

    /**
     * This method will start another application with 1 param
     **/
    public void startNewActivity(Context context, String packageName) {
        // getLaunchIntentForPackage returns null when no launchable app with that package is
        // installed, and the fallback below handles that case.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            // App not installed, open its store page instead
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
        }
        // FLAG_ACTIVITY_NEW_TASK is required because the caller passes the application context
        // rather than an activity to startActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        killme = false;
        // Starts the polling loop. The first run comes after one RefreshRate delay rather than at
        // once.
        mHandler.postDelayed(update, app.settings.profiles.getCurrentProfile().RefreshRate);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Both steps are needed to stop the loop: removeCallbacks drops a run that is still
        // queued, and killme stops a run that is already executing from posting itself again.
        mHandler.removeCallbacks(update);
        killme = true;
    }

    /**
     * Runnable
     */
    private Runnable update = new Runnable() {
        public void run() {

            // Decodes whatever has arrived since the previous run before any value is read, so the
            // views below show the latest decoded frames.
            app.mspProtocol.ReadAndProcessData();

            // Builds a tag list from the sensor flags in a fixed order, each tag followed by a
            // space, and leaves it empty when no flag is set. For example, ACC and BARO present
            // gives "[ACC] [BARO] ".
            String Sensors = "";
            if (app.mspProtocol.info.Sensors.SensorFailure) {
                Sensors += "Sensor Failure! ";
            }
            if (app.mspProtocol.info.Sensors.ACC) {
                Sensors += "[ACC] ";
            }
            if (app.mspProtocol.info.Sensors.MAG) {
                Sensors += "[MAG] ";
            }
            if (app.mspProtocol.info.Sensors.BARO) {
                Sensors += "[BARO] ";
            }

            if (app.mspProtocol.info.Sensors.GPS) {
                Sensors += "[GPS] ";
            }
            if (app.mspProtocol.info.Sensors.SONAR) {
                Sensors += "[SONAR] ";
            }
            if (app.mspProtocol.info.Sensors.OPFLOW) {
                Sensors += "[OPFLOW] ";
            }
            if (app.mspProtocol.info.Sensors.PITOT) {
                Sensors += "[PITOT] ";
            }


            // Capability tags are built the same way. NAV also carries a version number worked out
            // from the raw multiCapability value.
            String Options = "";
            if (app.mspProtocol.info.multi_Capability.RXBindCapable) Options += "(RxBind) ";
            if (app.mspProtocol.info.multi_Capability.DynBalCapable) Options += "(DynBalance) ";
            if (app.mspProtocol.info.multi_Capability.FlapsCapable) Options += "(Flaps) ";
            if (app.mspProtocol.info.multi_Capability.NavCapable)
                Options += "(NAV" + app.mspProtocol.info.multi_Capability.getNavVersion(app.mspProtocol.info.multiCapability) + ") ";
            if (app.mspProtocol.info.multi_Capability.ExtendedAUXCapable) Options += "(EXAUX) ";


            int hours, minutes, seconds;
            // Splits the lifetime counter, in seconds, into h:m:s without zero padding. For
            // example, 3725 gives 3725/3600 = 1, (3725 % 3600)/60 = 2 and 3725 % 60 = 5, shown as
            // "1:2:5".
            hours = app.mspProtocol.other.LifeTime / 3600;
            minutes = (app.mspProtocol.other.LifeTime % 3600) / 60;
            seconds = app.mspProtocol.other.LifeTime % 60;
            String LifeTime = hours + ":" + minutes + ":" + seconds;

            ((TextView) findViewById(R.id.textViewMWVersion)).setText(String.valueOf((float) app.mspProtocol.info.MultiWiiVersion / 100));

            String Mixer;
            // A Mixer of 0 falls back to multiType from the info block for the name lookup. Any
            // other value is looked up directly.
            if (app.mspProtocol.cleanflightConfig.Mixer == 0) {
                Mixer = app.mspProtocol.cleanflightConfig.getMixerName(app.mspProtocol.info.multiType);
            } else {
                Mixer = app.mspProtocol.cleanflightConfig.getMixerName(app.mspProtocol.cleanflightConfig.Mixer);
            }

            ((TextView) findViewById(R.id.textViewModelConfiguration)).setText(Mixer);
            ((TextView) findViewById(R.id.textViewSensors)).setText(Sensors);
            ((TextView) findViewById(R.id.textViewOptions)).setText(Options);
            ((TextView) findViewById(R.id.TextViewArmedCount)).setText(String.valueOf(app.mspProtocol.other.ArmCount));
            ((TextView) findViewById(R.id.TextViewArmedTime)).setText(LifeTime);
            ((TextView) findViewById(R.id.TextViewProfile)).setText(String.valueOf(app.mspProtocol.info.currentProfile));


            ImageView image = (ImageView) findViewById(R.id.imageViewModel);

            // Picks the model picture from multiType. Several values share a drawable (15, 16 and
            // 20 all give the heli picture; 7 and 18, 4 and 21, and 17 and 22 are also pairs), and
            // any value without a case, such as 0, 5 or 19, shows the launcher icon.
            switch (app.mspProtocol.info.multiType) {
                case 1:
                    image.setImageResource(R.drawable.marker_tri1);
                    break;
                case 2:
                    image.setImageResource(R.drawable.marker_quadp1);
                    break;
                case 3:
                    image.setImageResource(R.drawable.marker_quadx1);
                    break;
                case 4:
                    image.setImageResource(R.drawable.marker_bi1);
                    break;
                case 6:
                    image.setImageResource(R.drawable.marker_y61);
                    break;
                case 7:
                    image.setImageResource(R.drawable.marker_hex6p1);
                    break;
                case 8:
                    image.setImageResource(R.drawable.marker_fwing1);
                    break;
                case 9:
                    image.setImageResource(R.drawable.marker_y41);
                    break;
                case 10:
                    image.setImageResource(R.drawable.marker_hex6x1);
                    break;
                case 11:
                    image.setImageResource(R.drawable.marker_octox81);
                    break;
                case 12:
                    image.setImageResource(R.drawable.marker_oktoflatp1);
                    break;
                case 13:
                    image.setImageResource(R.drawable.marker_octoflatx1);
                    break;
                case 14:
                    image.setImageResource(R.drawable.marker_airplane1);
                    break;
                case 15:
                    image.setImageResource(R.drawable.marker_heli1);
                    break;
                case 16:
                    image.setImageResource(R.drawable.marker_heli1);
                    break;
                case 17:
                    image.setImageResource(R.drawable.marker_vtail41);
                    break;
                case 18:
                    image.setImageResource(R.drawable.marker_hex6p1);
                    break;
                case 20:
                    image.setImageResource(R.drawable.marker_heli1);
                    break;
                case 21:
                    image.setImageResource(R.drawable.marker_bi1);
                    break;
                case 22:
                    image.setImageResource(R.drawable.marker_vtail41);
                    break;
                default:
                    image.setImageResource(R.drawable.ic_launcher);
                    break;
            }

            //=========================
            //Extra info for MSP based firmwares

            if (app.settings.profiles.getCurrentProfile().Protocol == 1230) {
                // TVInfo is cleared on every run because each line below is added with append.
                // Without this, every tick would add another full copy of the text.
                TVInfo.setText("");
                ((TextView) findViewById(R.id.textViewCleanflightVersion)).setText("v" + app.mspProtocol.info.FCInfo.getFC_firmware_VersionToString());

                //Hide MultiWii info
                findViewById(R.id.TableLayoutInfoMultiWii).setVisibility(View.GONE);

                // A protocol version of 0 is treated as not reported and left out.
                if (app.mspProtocol.info.FCInfo.getMSP_PROTOCOL_VERSION() != 0)
                    TVInfo.append("MSP Protocol version:" + String.valueOf(app.mspProtocol.info.FCInfo.getMSP_PROTOCOL_VERSION()) + "\n");


                TVInfo.append("Status: " + app.mspProtocol.info.getArmingMessage(app.mspProtocol.info.armingFlags) + "\n");
                TVInfo.append("CPU load:" + String.valueOf(app.mspProtocol.info.averageSystemLoadPercent + "%"));
                TVInfo.append("\nCycle time:" + String.valueOf(app.mspProtocol.info.cycleTime + "us"));
                TVInfo.append("\nI2C Errors:" + String.valueOf(app.mspProtocol.info.i2cErrorsCount));

                // Per-sensor hardware status lines appear only for INAV 1.5.0 or later. Their data
                // comes from MSP_SENSOR_STATUS, which is requested only for INAV at the end of
                // each run.
                if (app.mspProtocol.FirmwareEqualsAndFirmwareVersionGreaterEqualThan("INAV", "1.5.0")) {
                    TVInfo.append("\n\nSensor status:");
                    TVInfo.append("\nGyro:" + FC_Sensors.getSensorStatusToString(app.mspProtocol.info.Sensors.getHwGyroStatus()));
                    TVInfo.append("\nAccelerometer:" + FC_Sensors.getSensorStatusToString(app.mspProtocol.info.Sensors.getHwAccelerometerStatus()));
                    TVInfo.append("\nCompass:" + FC_Sensors.getSensorStatusToString(app.mspProtocol.info.Sensors.getHwCompassStatus()));
                    TVInfo.append("\nBarometer:" + FC_Sensors.getSensorStatusToString(app.mspProtocol.info.Sensors.getHwBarometerStatus()));
                    TVInfo.append("\nGPS:" + FC_Sensors.getSensorStatusToString(app.mspProtocol.info.Sensors.getHwGPSStatus()));
                    TVInfo.append("\nRangefinder:" + FC_Sensors.getSensorStatusToString(app.mspProtocol.info.Sensors.getHwRangefinderStatus()));
                    TVInfo.append("\nPitotmeter:" + FC_Sensors.getSensorStatusToString(app.mspProtocol.info.Sensors.getHwPitotmeterStatus()));
                }

                TVInfo.append("\n\n");
                // An API version string of "0.0" is treated as not reported. Otherwise both the
                // text form and the raw number are shown.
                if (!app.mspProtocol.info.FCInfo.getAPI_VersionToString().equals("0.0"))
                    TVInfo.append("API version:" + app.mspProtocol.info.FCInfo.getAPI_VersionToString() + "(" + String.valueOf(app.mspProtocol.info.FCInfo.getAPI_Version()) + ")\n");

                // An empty identifier skips both the line and the logo choice. Only CLFL, INAV and
                // BTFL change the logo; any other identifier leaves the image as it was.
                if (!app.mspProtocol.info.FCInfo.getFLIGHT_CONTROLLER_IDENTIFIER().equals("")) {
                    TVInfo.append("Flight controller identifier:" + app.mspProtocol.info.FCInfo.getFLIGHT_CONTROLLER_IDENTIFIER() + "\n");

                    if (app.mspProtocol.info.FCInfo.getFLIGHT_CONTROLLER_IDENTIFIER().equals("CLFL")) {
                        ((ImageView) findViewById(R.id.imageViewFirmwareLogo)).setImageResource(R.drawable.logo_cleanflight);
                    }
                    if (app.mspProtocol.info.FCInfo.getFLIGHT_CONTROLLER_IDENTIFIER().equals("INAV")) {
                        ((ImageView) findViewById(R.id.imageViewFirmwareLogo)).setImageResource(R.drawable.logo_inav);
                    }
                    if (app.mspProtocol.info.FCInfo.getFLIGHT_CONTROLLER_IDENTIFIER().equals("BTFL")) {
                        ((ImageView) findViewById(R.id.imageViewFirmwareLogo)).setImageResource(R.drawable.logo_betaflight);
                    }
                }

                // The board type is always printed as its raw number, followed by a legend for its
                // values.
                TVInfo.append("Board type:" + String.valueOf(app.mspProtocol.info.FCInfo.boardType_FCorOSD) + "(0 - FC, 1 - OSD, 2 - FC & OSD)\n");

                if (!app.mspProtocol.info.FCInfo.getBOARD_IDENTIFIER().equals("")) {
                    TVInfo.append("Board identifier:" + app.mspProtocol.info.FCInfo.getBOARD_IDENTIFIER() + "\n");
                }

                // A hardware revision of 0 is left out.
                if (app.mspProtocol.info.FCInfo.getBOARD_HARDWARE_REVISION() != 0) {
                    TVInfo.append("Board hardware revision:" + String.valueOf(app.mspProtocol.info.FCInfo.getBOARD_HARDWARE_REVISION()) + "\n");
                }

                // The build time is only shown together with a non-empty build date.
                if (!app.mspProtocol.info.FCInfo.getBUILD_DATE().equals("")) {
                    TVInfo.append("Firmware build date:" + app.mspProtocol.info.FCInfo.getBUILD_DATE() + " " + app.mspProtocol.info.FCInfo.getBUILD_TIME() + "\n");
                }
                if (!app.mspProtocol.info.FCInfo.getGIT_SHORT_REVISION().equals("")) {
                    TVInfo.append("Git short revision:" + app.mspProtocol.info.FCInfo.getGIT_SHORT_REVISION() + "\n");
                }

            } else {
                // For any other protocol setting, the extra views are hidden again on every run.
                TVInfo.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.textViewCleanflightVersion)).setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.imageViewFirmwareLogo)).setVisibility(View.GONE);
            }


            // New requests go out only after this run has drawn its values from the data read at
            // its start.
            app.mspProtocol.SendStandardRequests();
            // The sensor-status request is added only for INAV, which feeds the status lines
            // above.
            if(app.mspProtocol.FirmwareEquals("INAV")){
                app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_SENSOR_STATUS, MSPDecode.MSPFrame.Priority.NORMAL);
            }

            // The run posts itself again only while not paused. RefreshRate is read again each
            // time, so a changed profile rate applies from the next delay.
            if (!killme)
                mHandler.postDelayed(this, app.settings.profiles.getCurrentProfile().RefreshRate);
        }
    };


}
