/*
 * Shows and edits the flight controller's navigation settings: checkboxes map to bits of two flag
 * bytes, and text fields map to numeric limits. onResume registers an MSP listener, starts a
 * polling loop and requests the current config; each reply refreshes the widgets from
 * app.mspProtocol.gps.NavConfig. Save packs the widgets into an FC_NavConfig, sends it as a binary
 * payload and then asks for an EEPROM write. The write acknowledgement triggers a fresh read, so
 * the screen ends up showing what the controller actually stored. onPause stops the loop and drops
 * the listener.
 */
package com.daldarel.multiwii.ezgui.nav;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.core.FC.FC_NavConfig;
import com.daldarel.multiwii.core.protocols.MSP.MSPDecode;
import com.daldarel.multiwii.core.protocols.MSP.Payload;
import com.daldarel.multiwii.core.protocols.ProtocolMainClass;
import com.daldarel.multiwii.helpers.CustomInputDialog;
import com.daldarel.multiwii.helpers.Functions;

import java.util.ArrayList;

import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_EEPROM_WRITE;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_NAV_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_NAV_CONFIG;

public class NavSettingsActivity extends AppCompatActivity
{
    /**
     * Set in onPause and cleared in onResume; the update runnable checks it before posting itself
     * again, so a run already in progress during pause does not restart the loop.
     */
    private boolean killme=false;
    /**
     * Built in a field initializer as the activity is created, so posted runnables run on the UI
     * thread and can touch the widgets.
     */
    Handler mHandler = new Handler();
    App app;
    CheckBox EnableGPSFilteringCB;
    CheckBox EnableGPSForwardPredictionFilterCB;
    CheckBox DontResetHomePositionAtArmCB;
    CheckBox NavControlsHeadingCB;
    CheckBox FlyWithTailFirstCB;
    CheckBox TurnToTakeoffHeadingAtHomeCB;
    CheckBox WaitToReachRTHAltCB;
    CheckBox EnableSlowNavigationCB;
    CheckBox IgnoreThrottleDuringNavAndRTHCB;
    CheckBox TakeoverBaroModeCB;
    EditText WPRadiusET;
    EditText RTHAltitudeET;
    EditText CrosstrackGainET;
    EditText MaxNavSpeedET;
    EditText MinNavSpeedET;
    EditText MaxNavBankingET;
    EditText SafeWPdistanceET;
    EditText MaxNavAltitudeET;
    EditText FenceRadiusET;
    EditText LandSpeedET;
    SwipeRefreshLayout swipeLayout;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        Functions.SetAnimation(this);
		super.onCreate(savedInstanceState);
        app=(App)this.getApplication();
		setContentView(R.layout.nav_settings);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getSupportActionBar().setTitle(getString(R.string.NavSettings));

        EnableGPSFilteringCB=(CheckBox)findViewById(R.id.CheckBoxEnableGPSFiltering);
        EnableGPSForwardPredictionFilterCB=(CheckBox)findViewById(R.id.CheckBoxEnableGpsForwardPredictionFilter);
        DontResetHomePositionAtArmCB=(CheckBox)findViewById(R.id.CheckBoxDontresetHomePositionAtArm);
        NavControlsHeadingCB=(CheckBox)findViewById(R.id.CheckBoxNavControlsHeading);
        FlyWithTailFirstCB=(CheckBox)findViewById(R.id.CheckBoxFlyWithTailFirst);
        TurnToTakeoffHeadingAtHomeCB=(CheckBox)findViewById(R.id.CheckBoxTurnToTakeoffHeadingAtHome);
        WaitToReachRTHAltCB=(CheckBox)findViewById(R.id.CheckBoxWaitToReachRTHalt);
        EnableSlowNavigationCB=(CheckBox)findViewById(R.id.CheckBoxEnableSlowNavigation);
        IgnoreThrottleDuringNavAndRTHCB=(CheckBox)findViewById(R.id.CheckBoxIgnoreThrottleDuringNavAndRTH);
        TakeoverBaroModeCB=(CheckBox)findViewById(R.id.checkBoxTakeoverBaroMode);

        WPRadiusET=(EditText)findViewById(R.id.editTextWpRadius);
        RTHAltitudeET=(EditText)findViewById(R.id.EditTextRTHAltitude);
        CrosstrackGainET=(EditText)findViewById(R.id.EditTextCrosstrackGain);
        MaxNavSpeedET=(EditText)findViewById(R.id.EditTextMaxNavSpeed);
        MinNavSpeedET=(EditText)findViewById(R.id.EditTextMinNavSpeed);
        MaxNavBankingET=(EditText)findViewById(R.id.EditTextMaxNavBanking);
        LandSpeedET=(EditText)findViewById(R.id.EditTextLandSpeed);
        SafeWPdistanceET=(EditText)findViewById(R.id.EditTextSafeWPDistance);
        MaxNavAltitudeET=(EditText)findViewById(R.id.EditTextMaxNavAltitude);
        FenceRadiusET=(EditText)findViewById(R.id.EditTextFenceRadius);
		
		
		swipeLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
		// Scheme colors for animation
		swipeLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		// A pull-down gesture sends the same config read request as the Read menu item.
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			readDataFromMW();
			}
		});

	}
	
	@Override
    protected void onResume()
    {
        super.onResume();

        // Cleared before the loop is posted, or the first run would stop at once after a pause and
        // resume.
        killme=false;
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Fills the widgets right away from the last config cached in the protocol object, before
        // the fresh read below has been answered.
        DisplaySettings();
        //Check if the app is unlocked
        if (app.isUnlocked)
        {
            // Polling only starts when unlocked; otherwise the dialog below finishes the activity
            // on either button.
            mHandler.postDelayed(update, app.settings.profiles.getCurrentProfile().RefreshRate);
        }
        else
        {
            String alertdialogTxt;
            if (Functions.appInstalledOrNot(getApplicationContext(), "com.daldarel.ez_gui_unlocker"))
                alertdialogTxt= getString(R.string.PressYesToStartUnlocker);
            else
                alertdialogTxt= getString(R.string.DoYouWantToUnlock);

            AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
            dlgAlert.setTitle(getString(R.string.Locked));
            dlgAlert.setMessage(alertdialogTxt );
            dlgAlert.setCancelable(false);
            dlgAlert.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    // Opens the unlocker by its intent action; if no activity answers and
                    // startActivity throws, its store page is opened instead.
                    try {
                        startActivity(new Intent("com.daldarel.ez_gui_unlocker.MAIN"));
                    }
                    catch (Exception ex)
                    {
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                                .setData(Uri.parse("market://details?id=com.daldarel.ez_gui_unlocker"));
                        startActivity(goToMarket);
                    }

                    finish();
                }
            });

            dlgAlert.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    finish();
                }
            });
            dlgAlert.create().show();
        }
        //Check if the app is unlocked END


        app.mspProtocol.setOnMSPExecutedListener(this, new ProtocolMainClass.MSPListener() {
            @Override
            public void MSPExecuted(int MSP)
            {
                // Only the config read reply and the EEPROM write acknowledgement matter here;
                // other MSP codes fall through and are ignored.
                switch (MSP)
                {
                    case MSP_NAV_CONFIG: // nav config read
                       swipeLayout.setRefreshing(false);
                        DisplaySettings();
                        Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.SettingsBeenRead), Toast.LENGTH_SHORT);
                        toast.show();

                        break;

                    // After the controller has stored the settings, they are read back so the
                    // fields show the values that were actually stored; the spinner stays on until
                    // that reply arrives.
                    case MSP_EEPROM_WRITE: // config saved into FC
                        swipeLayout.setRefreshing(true);
                        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_NAV_CONFIG);
                        Toast toast2 = Toast.makeText(getApplicationContext(), getString(R.string.Settingssaved), Toast.LENGTH_SHORT);
                        toast2.show();
                        break;
                }


            }
            @Override
            public void MSPFrameReceived(MSPDecode.MSPFrame mspFrame) {
            }

            @Override
            public void LTM( int LTMcode) {
            }

            @Override
            public void MSPCRCError(int MSP) {
            }

        });
        // This first read replaces the cached values shown above by DisplaySettings once the reply
        // arrives.
        swipeLayout.setRefreshing(true);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_NAV_CONFIG);


    }
	
	   @Override
	    protected void onPause()
	    {
	        super.onPause();
            // Removing the pending callback and raising killme together stop the loop whether or
            // not a run is executing right now.
            mHandler.removeCallbacks(update);
	        killme=true;
            app.mspProtocol.UnregisterOnMSPExecutedListener();
	    }

    /**
     * Each checkbox mirrors one bit: NAVflags1 bits 0x01 to 0x80 feed eight boxes and NAVflags2
     * bits 0x01 and 0x02 feed two. The bit order here must match the one used in Save.
     */
    void DisplaySettings()
    {
        EnableGPSFilteringCB.setChecked((app.mspProtocol.gps.NavConfig.NAVflags1 & (0x01))>0);
        EnableGPSForwardPredictionFilterCB.setChecked((app.mspProtocol.gps.NavConfig.NAVflags1 & (0x02))>0);
        DontResetHomePositionAtArmCB.setChecked((app.mspProtocol.gps.NavConfig.NAVflags1 & (0x04))>0);
        NavControlsHeadingCB.setChecked((app.mspProtocol.gps.NavConfig.NAVflags1 & (0x08))>0);
        FlyWithTailFirstCB.setChecked((app.mspProtocol.gps.NavConfig.NAVflags1 & (0x010))>0);
        TurnToTakeoffHeadingAtHomeCB.setChecked((app.mspProtocol.gps.NavConfig.NAVflags1 & (0x020))>0);
        EnableSlowNavigationCB.setChecked((app.mspProtocol.gps.NavConfig.NAVflags1 & (0x040))>0);
        WaitToReachRTHAltCB.setChecked((app.mspProtocol.gps.NavConfig.NAVflags1 & (0x080))>0);
        IgnoreThrottleDuringNavAndRTHCB.setChecked((app.mspProtocol.gps.NavConfig.NAVflags2 & (0x01))>0);
        TakeoverBaroModeCB.setChecked((app.mspProtocol.gps.NavConfig.NAVflags2 & (0x02))>0);

        WPRadiusET.setText(String.valueOf(app.mspProtocol.gps.NavConfig.NAVwp_radius));
        RTHAltitudeET.setText(String.valueOf(app.mspProtocol.gps.NavConfig.NAVrth_altitude));
        // The gain is held in hundredths and shown as a decimal, so a stored 50 displays as "0.5".
        CrosstrackGainET.setText(String.valueOf(app.mspProtocol.gps.NavConfig.NAVcrosstrack_gain/100.0f));
        MaxNavSpeedET.setText(String.valueOf(app.mspProtocol.gps.NavConfig.NAVspeed_max));
        MinNavSpeedET.setText(String.valueOf(app.mspProtocol.gps.NavConfig.NAVspeed_min));
       	// Banking is held in hundredths and shown in whole units, so a stored 3000 displays as
       	// "30".
       	MaxNavBankingET.setText(String.valueOf(app.mspProtocol.gps.NavConfig.NAVbank_max/100));
        SafeWPdistanceET.setText(String.valueOf(app.mspProtocol.gps.NavConfig.NAVsafe_wp_distance));
        MaxNavAltitudeET.setText(String.valueOf(app.mspProtocol.gps.NavConfig.NAVmax_altitude));
        LandSpeedET.setText(String.valueOf(app.mspProtocol.gps.NavConfig.NAVland_speed));
        FenceRadiusET.setText(String.valueOf(app.mspProtocol.gps.NavConfig.NAVfence));

    }

    /**
     * Every field is parsed before anything is sent, so a blank or non-numeric entry throws
     * NumberFormatException and nothing reaches the controller. The caller catches that exception.
     */
    void Save()
    {
        FC_NavConfig conf=new FC_NavConfig();

        byte NAVflags1=0;
        // Each box adds its own distinct bit, so the sum equals a bitwise OR. The compound
        // assignment narrows the int sum back to a byte, so all eight boxes checked give
        // 1+2+4+8+16+32+64+(-128) = -1, the byte 0xFF.
        NAVflags1+=(EnableGPSFilteringCB.isChecked()?(byte)0x01:0)
                +(EnableGPSForwardPredictionFilterCB.isChecked()?(byte)0x02:0)
                +(DontResetHomePositionAtArmCB.isChecked()?(byte)0x04:0)
                +(NavControlsHeadingCB.isChecked()?(byte)0x08:0)
                +(FlyWithTailFirstCB.isChecked()?(byte)0x010:0)
                +(TurnToTakeoffHeadingAtHomeCB.isChecked()?(byte)0x020:0)
                +(EnableSlowNavigationCB.isChecked()?(byte)0x040:0)
                +(WaitToReachRTHAltCB.isChecked()?(byte)0x080:0);
        conf.NAVflags1=NAVflags1;
        byte NAVflags2=0;
        NAVflags2+=(IgnoreThrottleDuringNavAndRTHCB.isChecked()?(byte)0x01:0)
                +(TakeoverBaroModeCB.isChecked()?(byte)0x02:0);
        conf.NAVflags2=NAVflags2;

        conf.NAVwp_radius=Integer.parseInt(WPRadiusET.getText().toString());
        conf.NAVrth_altitude=Integer.parseInt(RTHAltitudeET.getText().toString());
        // A comma is turned into a point so values typed with a comma decimal separator still
        // parse; "0,5" becomes 0.5, then 50 after scaling back to hundredths.
        conf.NAVcrosstrack_gain =(int)(Float.parseFloat(CrosstrackGainET.getText().toString().replace(",", "."))*100f);
        conf.NAVspeed_max=Integer.parseInt(MaxNavSpeedET.getText().toString());
        conf.NAVspeed_min=Integer.parseInt(MinNavSpeedET.getText().toString());
        // The inverse of the division in DisplaySettings: typing 30 sends 3000.
        conf.NAVbank_max=Integer.parseInt(MaxNavBankingET.getText().toString())*100;
        conf.NAVsafe_wp_distance=Integer.parseInt(SafeWPdistanceET.getText().toString());
        conf.NAVmax_altitude=Integer.parseInt(MaxNavAltitudeET.getText().toString());
        conf.NAVfence=Integer.parseInt(FenceRadiusET.getText().toString());
        conf.NAVland_speed=Integer.parseInt(LandSpeedET.getText().toString());
        // The screen has no field for the waypoint count, so the value from the last read is sent
        // back unchanged; this relies on a config having been read first.
        conf.NAVmax_wp_number=app.mspProtocol.gps.NavConfig.NAVmax_wp_number;
        SendRequestMSP_SET_NAV_CONFIG(conf);
        // save config into FC
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_EEPROM_WRITE);

    }

    /**
     * Builds the 21-byte MSP_SET_NAV_CONFIG payload. The 16-bit fields go low byte first, so a
     * waypoint radius of 300 (0x12C) is sent as 0x2C and then 0x01. Crosstrack gain, land speed
     * and max waypoint count each take one byte. The field order here differs from the order on
     * screen and follows the wire layout.
     */
    public void SendRequestMSP_SET_NAV_CONFIG(FC_NavConfig conf)
    {
        ArrayList<Character> payload=new ArrayList<Character>();

        payload.add((char)conf.NAVflags1);
        payload.add((char)conf.NAVflags2);
        payload.add((char)(conf.NAVwp_radius&0xFF));
        payload.add((char)((conf.NAVwp_radius >> 8)&0xFF));
        payload.add((char)(conf.NAVsafe_wp_distance&0xFF));
        payload.add((char)((conf.NAVsafe_wp_distance>> 8)&0xFF));
        payload.add((char)(conf.NAVmax_altitude&0xFF));
        payload.add((char)((conf.NAVmax_altitude >> 8)&0xFF));
        payload.add((char)(conf.NAVspeed_max&0xFF));
        payload.add((char)((conf.NAVspeed_max >> 8)&0xFF));
        payload.add((char)(conf.NAVspeed_min&0xFF));
        payload.add((char)((conf.NAVspeed_min >> 8)&0xFF));
        payload.add((char)conf.NAVcrosstrack_gain);
        payload.add((char)(conf.NAVbank_max&0xFF));
        payload.add((char)((conf.NAVbank_max>> 8)&0xFF));
        payload.add((char)(conf.NAVrth_altitude&0xFF));
        payload.add((char)((conf.NAVrth_altitude >> 8)&0xFF));
        payload.add((char)conf.NAVland_speed);
        payload.add((char)(conf.NAVfence&0xFF));
        payload.add((char)((conf.NAVfence >> 8)&0xFF));
        payload.add((char)conf.NAVmax_wp_number);

        // 215: set nav config
        app.mspProtocol.SendOneRequestWithPayload( new MSPDecode.MSPFrame(MSP_SET_NAV_CONFIG ,new Payload().setPayload(payload)));
    }

    /**
     * Each tick reads and processes whatever protocol data has arrived, sends the regular status
     * requests, then reposts itself after the current profile's refresh rate.
     */
    private Runnable update = new Runnable()
    {
        @Override
        public void run() {
            app.mspProtocol.ReadAndProcessData();
            app.mspProtocol.SendStandardRequests();

            if (!killme)
                mHandler.postDelayed(update, app.settings.profiles.getCurrentProfile().RefreshRate);
        }
    };
	
    /**
     * Has the public one-View signature Android needs for handlers named in a layout's onClick
     * attribute; passes the view and this activity to CustomInputDialog.
     */
    public void ShowCustomDialogOnClick(View v)
    {
        CustomInputDialog.ShowCustomDialogOnClick(v,this);
    }


    /**
     * Only starts the request; the listener registered in onResume turns the spinner off and
     * refreshes the fields when the reply arrives.
     */
    private void readDataFromMW() {
        swipeLayout.setRefreshing(true);
        // request nav config
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_NAV_CONFIG);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_misc, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = true;
        // Read fetches immediately, while Save asks for confirmation first because it overwrites
        // the controller's settings.
        switch (item.getItemId()) {
            case R.id.MenuRead:
                readDataFromMW();
                break;
            case R.id.MenuSave:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.ic_action_av_upload);
                builder.setTitle(getString(R.string.Continue));
                builder.setMessage(getString(R.string.SendDataToFC))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The spinner stays on until the re-read that follows the save has
                                // completed, and goes off when a field holds no number.
                                swipeLayout.setRefreshing(true);
                                try {
                                    Save();
                                } catch (NumberFormatException e) {
                                    swipeLayout.setRefreshing(false);
                                    Toast.makeText(getApplicationContext(), getString(R.string.Error), Toast.LENGTH_SHORT).show();
                                }
                            }



                        })
                        .setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                break;
            default:
                // Unknown items return false so the framework or a parent can still handle them.
                handled = false;
                break;
        }
        return handled;
    }
}
