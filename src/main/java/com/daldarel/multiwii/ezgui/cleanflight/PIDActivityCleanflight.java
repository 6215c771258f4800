/*
 * Shows and edits a flight controller's PID, rate, RC, deadband, PID controller, profile and
 * filter settings over MSP. onResume registers mspListener, starts the update polling loop and,
 * after 500 ms, calls SendRequests. Each reply reaches MSPExecuted, which copies values from
 * app.mspProtocol into TextViews. SendSETRequests reads the edited fields back as scaled integers
 * and sends SET frames, then an EEPROM write. Its reply triggers SendRequests again, so the screen
 * reloads from the board. ProfilesDataRead and PIDControllerDataRead keep the spinners from
 * sending commands until their values have been read. onPause stops the loop and unregisters the
 * listener.
 */
package com.daldarel.multiwii.ezgui.cleanflight;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.core.protocols.MSP.MSPDecode;
import com.daldarel.multiwii.core.protocols.MSP.Payload;
import com.daldarel.multiwii.core.protocols.ProtocolMainClass;
import com.daldarel.multiwii.helpers.Functions;
import com.daldarel.multiwii.helpers.NumberPickerNew;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_EEPROM_WRITE;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_FILTER_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_PID;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_PID_CONTROLLER;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_RC_DEADBAND;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_RC_TUNING;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_FILTER_CONFIG;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_PID;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_PID_CONTROLLER;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_RC_DEADBAND;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_RC_TUNING;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_RESET_CURR_PID;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_STATUS;

public class PIDActivityCleanflight extends AppCompatActivity {
    //region vars
    SwipeRefreshLayout swipeLayout;
    /**
     * Application object; holds mspProtocol, whose info, pidAux and cleanflightConfig carry the
     * last values read from the board, plus settings and the unlock flag.
     */
    App app;
    /**
     * Profile and PID controller spinners; both are disabled unless the app is unlocked.
     */
    Spinner ProfileS,PIDControllerS;

    ProtocolMainClass.MSPListener mspListener;
    /**
     * Set true by the first MSP_STATUS reply. It is cleared when the user picks another profile
     * and set again when the next status arrives, so a profile is only sent once the current one
     * is known.
     */
    private boolean ProfilesDataRead = false;
    /**
     * Set true when MSP_PID_CONTROLLER arrives and cleared while a new controller is being sent,
     * so programmatic spinner updates never send a command.
     */
    private boolean PIDControllerDataRead = false;

    /**
     * One picker instance serves as click listener for every editable field in the four id arrays
     * below.
     */
    NumberPickerNew numberPickerNew = new NumberPickerNew(this);

    int[] textViewIds_PID = new int[]{
            R.id.PIDTV00, R.id.PIDTV01, R.id.PIDTV02,
            R.id.PIDTV10, R.id.PIDTV11, R.id.PIDTV12,
            R.id.PIDTV20, R.id.PIDTV21, R.id.PIDTV22,
            R.id.PIDTV30, R.id.PIDTV31, R.id.PIDTV32,
            R.id.PIDTV60, R.id.PIDTV61, R.id.PIDTV62,
            R.id.PIDTV70, R.id.PIDTV71, R.id.PIDTV72,
            R.id.PIDTV80, R.id.PIDTV81, R.id.PIDTV82,
            R.id.PIDTV_Strength_Angle, R.id.PIDTV_Strength_Horizon,
            R.id.PIDTV_Transition_Horizon,
            R.id.PIDTV50, R.id.PIDTV51, R.id.PIDTV52,
            R.id.PIDTV40,R.id.PIDTV41,R.id.PIDTV42
    };
    /**
     * Fixed order: roll, pitch and yaw rate, TPA, then TPA breakpoint. MSP_RC_TUNING and
     * SendSETRequests address these by index 0..4.
     */
    int TextViewIds_Rates_TPA[] = new int[]{
            R.id.PIDTV_ROLL_rate,
            R.id.PIDTV_PITCH_rate,
            R.id.PIDTV_YAW_rate,
            R.id.PIDTV_TPA,
            R.id.PIDTV_TPA_Breakpoint
    };
    /**
     * Indices 0..7 are used by number elsewhere: 0/1 throttle mid and expo drive chart1, 2/3 are
     * the deadbands, 4/5 RC rate and expo drive chart2, 6 is yaw expo and 7 is yaw rate.
     */
    int TextViewIds_RC[] = new int[]{
            R.id.PIDTV_ThrottleMID,
            R.id.PIDTV_ThrottleEXPO,
            R.id.PIDTV_RC_Deadband,
            R.id.PIDTV_Yaw_Deadband,
            R.id.PIDTV_RC_Rate,
            R.id.PIDTV_RC_Expo,
            R.id.PIDTV_RC_Yaw_Expo,
            R.id.PIDTV_RC_Yaw_Rate



    };

    /**
     * Gyro, D-term and yaw low-pass fields in the order MSP_SET_FILTER_CONFIG writes them.
     */
    int TextViewIds_LFP_Filters[] = new int[]{
            R.id.PIDTV_LFP_GyroSoft,
            R.id.PIDTV_LFP_DTerm,
            R.id.PIDTV_LFP_Yaw
    };


    /**
     * Set in onPause so that an update run already in progress does not post itself again.
     */
    private boolean killme = false;
    /**
     * Created with the activity on the main thread, so update and the delayed SendRequests run on
     * the UI thread and can touch views.
     */
    Handler mHandler = new Handler();
    /**
     * Polling loop: processes incoming bytes and sends the standard requests each RefreshRate
     * milliseconds of the current app profile.
     */
    private Runnable update = new Runnable() {
        public void run() {
            app.mspProtocol.ReadAndProcessData();
            app.mspProtocol.SendStandardRequests();
            // Re-posting only while not paused keeps a single chain alive; onPause also removes
            // any pending post.
            if (!killme)
                mHandler.postDelayed(update, app.settings.profiles.getCurrentProfile().RefreshRate);
        }
    };
    //endregion

    //region Usual PID
    private void SetTextTV(int ID, String text) {
        // Looks up the view on each call; the id must exist in pid_cleanflight or TV is null.
        TextView TV = (TextView) findViewById(ID);
        TV.setText(text);
    }

    /**
     * Shows a stored integer as a decimal: divides by 10^precision taken from the field's
     * properties and formats with that many digits. For example, 45 with precision 1 becomes
     * "4.5". A comma from the locale is turned into a dot so GetTextTV can parse it back.
     */
    private void SetTextTV(float value, int TVid) {
        int precision = Functions.GetTextFieldProperties(this, TVid).precision_t;
        TextView TV = (TextView) findViewById(TVid);
       TV.setText(Functions.FormatFloat((float) (value / Math.pow(10, precision)), precision).replace(",", "."));


    }

    /**
     * Inverse of SetTextTV: parses the text and multiplies by 10^precision. With precision 1,
     * "4.5" gives 45. Math.round keeps a product that lands just below an integer from being cut
     * down by one. Non-numeric text makes Float.parseFloat throw NumberFormatException.
     */
    private int GetTextTV(int TVid) {
        TextView TV = (TextView) findViewById(TVid);
        int precision = Functions.GetTextFieldProperties(this, TVid).precision_t;
        return (int)Math.round(Float.parseFloat(TV.getText().toString().replace(",", ".")) * Math.pow(10,precision ));
    }

    // P
    private void SetTextP(int Pnumber, int value) {
        // P of PID row Pnumber is the first of its three entries; the value is scaled down by the
        // field's precision as in SetTextTV.
        TextView TV = (TextView) findViewById(textViewIds_PID[Pnumber * 3]);
        int precision_t= Functions.GetTextFieldProperties(TV).precision_t;
        TV.setText(Functions.FormatFloat((float)(value/Math.pow(10,precision_t)),precision_t).replace(",","."));

    }

    // I
    private void SetTextI(int Inumber, int value) {
        TextView TV = (TextView) findViewById(textViewIds_PID[Inumber * 3 + 1]);
        int precision_t= Functions.GetTextFieldProperties(TV).precision_t;
        TV.setText(Functions.FormatFloat((float)(value/Math.pow(10,precision_t)),precision_t).replace(",","."));
    }

    // D
    private void SetTextD(int Dnumber, int value) {
        // D is the third entry of the row.
        TextView TV = (TextView) findViewById(textViewIds_PID[Dnumber * 3 + 2]);
        int precision_t= Functions.GetTextFieldProperties(TV).precision_t;
        TV.setText(Functions.FormatFloat((float)(value/Math.pow(10,precision_t)),precision_t).replace(",","."));
    }

    // GET P
    private int GetTextP(int Pnumber) {
        // Reads P of a row back as the integer that goes into the MSP_SET_PID payload.
        TextView TV = (TextView) findViewById(textViewIds_PID[Pnumber * 3]);
        int precision_t= Functions.GetTextFieldProperties(TV).precision_t;
        return (int)Math.round(Float.parseFloat(TV.getText().toString().replace(",",".")) * Math.pow(10,precision_t )) ;

    }

    // GET I
    private int GetTextI(int Inumber) {
        TextView TV = (TextView) findViewById(textViewIds_PID[Inumber * 3 + 1]);
        int precision_t= Functions.GetTextFieldProperties(TV).precision_t;
        Log.d("aaa","GetTextI: " +String.valueOf(Float.parseFloat(TV.getText().toString().replace(",",".")) * Math.pow(10,precision_t )));
        return (int)Math.round(Float.parseFloat(TV.getText().toString().replace(",",".")) * Math.pow(10,precision_t )) ;
    }

    // GET D
    private int GetTextD(int Dnumber) {
        // Reads the D entry of a row.
        TextView TV = (TextView) findViewById(textViewIds_PID[Dnumber * 3 + 2]);
        int precision_t= Functions.GetTextFieldProperties(TV).precision_t;
        return (int)Math.round(Float.parseFloat(TV.getText().toString().replace(",",".")) * Math.pow(10,precision_t )) ;
    }

    // show hide Barometer/Sonar altitude rows
    private void ShowHideBarometerSonarAltitude(boolean visible) {
        // Both ternary forms give VISIBLE for true and GONE for false; GONE also removes the rows
        // from layout.
        findViewById(R.id.raw6).setVisibility((visible ? View.VISIBLE : View.GONE));
        findViewById(R.id.raw7).setVisibility((visible ? View.VISIBLE : View.GONE));
        findViewById(R.id.raw8).setVisibility((!visible ? View.GONE : View.VISIBLE));
    }

    // show hide Magnetometer heading rows
    private void ShowHideMagnetometerHeading(boolean visible) {
        // Heading rows, hidden when the board reports no magnetometer.
        findViewById(R.id.raw9).setVisibility((visible ? View.VISIBLE : View.GONE));
        findViewById(R.id.raw10).setVisibility((!visible ? View.GONE : View.VISIBLE));
    }

    // show hide GPS navigation rows
    private void ShowHideGPSNavigation(boolean visible) {
        // Navigation rows, hidden when the board reports no GPS.
        findViewById(R.id.raw11).setVisibility((visible ? View.VISIBLE : View.GONE));
        findViewById(R.id.raw12).setVisibility((visible ? View.VISIBLE : View.GONE));
        findViewById(R.id.raw13).setVisibility((visible ? View.VISIBLE : View.GONE));
        findViewById(R.id.raw14).setVisibility((!visible ? View.GONE : View.VISIBLE));
    }

    //endregion

    //region onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, ahead of any layout or view work.
        Functions.SetAnimation(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pid_cleanflight);
        app = (App) getApplication();
        // Keeps the display on while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Hardware volume keys adjust the media stream here.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getSupportActionBar().setTitle(getString(R.string.PID));

        // Ads are requested only for locked installs; unlocked ones hide the view instead.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        if (!app.isUnlocked) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }


        // init SwipeRefresh
        swipeLayout =
                (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // The swipe layout serves as a busy indicator driven by code: SendRequests and save
        // actions turn it on, and MSP_PID_CONTROLLER turns it off.
        swipeLayout.setColorSchemeResources(R.color.black,
                R.color.ezgui_red, R.color.black,
                R.color.ezgui_red);
        // A manual pull does no reload; it cancels the indicator at once.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeLayout.setRefreshing(false);
            }
        });
        //

        // hide what we don't have (sensors)
        ShowHideBarometerSonarAltitude(app.mspProtocol.info.Sensors.BARO);
        // These rows stay hidden until the menu_showAllPIDs item shows them.
        ShowHideMagnetometerHeading(app.mspProtocol.info.Sensors.MAG);
        ShowHideGPSNavigation(app.mspProtocol.info.Sensors.GPS);

        // Filter fields are shown only for BTFL, matching SendSETRequests, which sends
        // MSP_SET_FILTER_CONFIG only for that firmware.
        if(!app.mspProtocol.FirmwareEquals("BTFL"))
        {
            findViewById(R.id.LinearLayout_LFP_Filters).setVisibility(View.GONE);
        }

        // init pickers
        for (int i = 0; i < textViewIds_PID.length; i++)
            ((TextView) findViewById(textViewIds_PID[i])).setOnClickListener(numberPickerNew);
        // BTFL / CLFL: PID fields are 0-255 integers
        if(app.mspProtocol.FirmwareEquals("BTFL") || app.mspProtocol.FirmwareEquals("CLFL"))
        {
            // Each tag must hold at least five ';'-separated parts or tagData[4] throws. Only the
            // fifth part survives; the first four are replaced by "0;255;1;0".
            for(int i=0;i<textViewIds_PID.length;i++){
                String[] tagData = findViewById(textViewIds_PID[i]).getTag().toString().split(";");
                String fieldName = tagData[4];
                findViewById(textViewIds_PID[i]).setTag("0;255;1;0;"+fieldName);
            }
        }
        // Rates, RC and filter fields keep their layout tags unchanged.
        for (int i = 0; i < TextViewIds_Rates_TPA.length; i++)
            ((TextView) findViewById(TextViewIds_Rates_TPA[i])).setOnClickListener(numberPickerNew);
        for (int i = 0; i < TextViewIds_RC.length; i++)
            ((TextView) findViewById(TextViewIds_RC[i])).setOnClickListener(numberPickerNew);

        for (int i = 0; i < TextViewIds_LFP_Filters.length; i++)
            ((TextView) findViewById(TextViewIds_LFP_Filters[i])).setOnClickListener(numberPickerNew);
        // The PID controller list depends on firmware and API version. The API 120 check must come
        // first because 120 also passes the 116 test.
        PIDControllerS = (Spinner) findViewById(R.id.spinnerPIDController);

        // set proper entries depending on API/firmware
        if (app.mspProtocol.FirmwareEqualsAndAPIVersionGreaterEqualThan("BTFL", 120))
            Functions.PopulateSpinnerFromXML(this, PIDControllerS, R.array.BetaflightPIDController_API120);
        else if (app.mspProtocol.FirmwareEqualsAndAPIVersionGreaterEqualThan("BTFL", 116))
            Functions.PopulateSpinnerFromXML(this, PIDControllerS, R.array.BetaflightPIDController_API116);
        else
            Functions.PopulateSpinnerFromXML(this, PIDControllerS, R.array.CleanflightPIDController_API113);

        PIDControllerS.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Run only when data loaded and when other position selected then actual
                if (PIDControllerDataRead && PIDControllerS.getSelectedItemPosition() != app.mspProtocol.cleanflightConfig.PIDController) {
                    // Payload is a single character holding the spinner position, sent as the
                    // controller index.
                    ArrayList<Character> payload = new ArrayList<Character>();
                    payload.add((char) position);
                    // show swipe refresh
                    swipeLayout.setEnabled(true);
                    swipeLayout.setRefreshing(true);
                    // prevent reading data from mspProtocol.info until refresh
                    PIDControllerDataRead = false;
                    // change PID controller
                    app.mspProtocol.sendOneMSPWithPayload(MSP_SET_PID_CONTROLLER, payload);
                    // save changes persistently
                    app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_EEPROM_WRITE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // SPINNER PROFILE
        ProfileS = (Spinner) findViewById(R.id.spinnerProfileCleanflight);
        ProfileS.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Works like the PID controller spinner: acts only after MSP_STATUS has been read,
                // and only for a profile different from info.currentProfile.
                if (ProfilesDataRead)
                    if (ProfileS.getSelectedItemPosition() != app.mspProtocol.info.currentProfile)
                    {
                        // Cleared until the next MSP_STATUS. That status comes from the reload the
                        // EEPROM write reply triggers, and it resyncs the spinner with the board.
                        ProfilesDataRead=false;
                        swipeLayout.setEnabled(true);
                        swipeLayout.setRefreshing(true);
                        // Selects the profile and then saves. Every value on screen belongs to the
                        // profile, so the reload after MSP_EEPROM_WRITE refills all fields.
                        app.mspProtocol.SendRequestMSP_SELECT_PROFILE(position);
                        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_EEPROM_WRITE);
                    }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        //
        PIDControllerS.setEnabled(app.isUnlocked);
        // Locked installs can view the profile and controller but not change them.
        ProfileS.setEnabled(app.isUnlocked);

        //region chart
        ((TextView) findViewById(TextViewIds_RC[1])).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // GetTextTV returns the stored integer, and dividing by 100 gives the fraction
                // drawChart1 takes. drawChart1 multiplies it back by 100, so a stored 50 ends up
                // as mid 50.
                drawChart1(GetTextTV(TextViewIds_RC[0])/100.0f, GetTextTV(TextViewIds_RC[1])/100.0f);
            }
        });
        ((TextView) findViewById(TextViewIds_RC[0])).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same redraw when throttle mid changes, so chart1 follows either field, including
                // when MSP_RC_TUNING fills them.
                drawChart1(GetTextTV(TextViewIds_RC[0]) / 100.0f, GetTextTV(TextViewIds_RC[1])/100.0f);
            }
        });

        ((TextView) findViewById(TextViewIds_RC[4])).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // RC rate change redraws chart2 with rate and expo as fractions of their stored
                // integers.
                drawChart2(GetTextTV(TextViewIds_RC[4]) / 100.0f, GetTextTV(TextViewIds_RC[5])/100.0f);
            }
        });
        ((TextView) findViewById(TextViewIds_RC[5])).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // RC expo change redraws chart2 the same way.
                drawChart2(GetTextTV(TextViewIds_RC[4])/100.0f , GetTextTV(TextViewIds_RC[5])/100.0f);
            }
        });

        // endregion
        // region listener
        mspListener = new ProtocolMainClass.MSPListener() {
            @Override
            public void MSPExecuted(int MSP) {
                switch (MSP) {
                    // A finished EEPROM write reloads everything so the screen shows what the
                    // board actually stored.
                    case MSP_EEPROM_WRITE:
                        SendRequests();
                        Snackbar.make(swipeLayout, getString(R.string.Settingssaved), Snackbar.LENGTH_SHORT).show();
                        break;
                    // Both branches make the same call. The only effect of the flag test is that
                    // the first status also sets ProfilesDataRead, which enables user profile
                    // changes. Selecting with animate false changes the spinner without the
                    // animation.
                    case MSP_STATUS:
                        if (ProfilesDataRead) {
                            if (ProfileS != null)
                                ProfileS.setSelection(app.mspProtocol.info.currentProfile, false);
                        }else if (ProfileS != null)
                            ProfileS.setSelection(app.mspProtocol.info.currentProfile, false);

                        ProfilesDataRead = true;
                        break;
                    // Fills one row per entry of pidAux.byteP, P/I/D at 3i..3i+2, then resets the
                    // PID field backgrounds to table_cell_bg.
                    case MSP_PID:
                        for (int i = 0; i < app.mspProtocol.pidAux.byteP.length; i++) {
                            SetTextP(i, app.mspProtocol.pidAux.byteP[i]);
                            SetTextI(i, app.mspProtocol.pidAux.byteI[i]);
                            SetTextD(i, app.mspProtocol.pidAux.byteD[i]);
                        }
                        ClearBackgroundsPID();
                        break;
                    // Only the deadband fields come from this reply, but ClearBackgroundsRC resets
                    // the whole RC group, including fields filled by MSP_RC_TUNING.
                    case MSP_RC_DEADBAND:
                        SetTextTV(app.mspProtocol.pidAux.RC_deadband, TextViewIds_RC[2]);
                        SetTextTV(app.mspProtocol.pidAux.Yaw_deadband, TextViewIds_RC[3]);
                        ClearBackgroundsRC();

                        break;
                    // Writing RC fields 0, 1, 4 and 5 here fires their TextWatchers, so both
                    // charts are redrawn from the new values.
                    case MSP_RC_TUNING:
                        SetTextTV(app.mspProtocol.pidAux.RollRate, TextViewIds_Rates_TPA[0]);
                        SetTextTV(app.mspProtocol.pidAux.PitchRate, TextViewIds_Rates_TPA[1]);
                        SetTextTV(app.mspProtocol.pidAux.YawRate, TextViewIds_Rates_TPA[2]);
                        SetTextTV(app.mspProtocol.pidAux.DynThrPID, TextViewIds_Rates_TPA[3]);
                        SetTextTV(app.mspProtocol.pidAux.TPA_breakpoint, TextViewIds_Rates_TPA[4]);
                        ClearBackgroundsRatesTpa();
                        // rc
                        SetTextTV(app.mspProtocol.pidAux.Throttle_MID, TextViewIds_RC[0]);
                        SetTextTV(app.mspProtocol.pidAux.Throttle_EXPO, TextViewIds_RC[1]);
                        SetTextTV(app.mspProtocol.pidAux.RCRate, TextViewIds_RC[4]);
                        SetTextTV(app.mspProtocol.pidAux.RCExpo, TextViewIds_RC[5]);
                        SetTextTV(app.mspProtocol.pidAux.RCYawExpo, TextViewIds_RC[6]);

                        // Yaw rate is editable only for BTFL. Other firmware shows it as 0 and
                        // disabled, and SendSETRequests adds it to the payload only for BTFL.
                        if (app.mspProtocol.FirmwareEquals("BTFL"))
                        {
                            findViewById(TextViewIds_RC[7]).setEnabled(true);
                            SetTextTV(app.mspProtocol.pidAux.RCYawRate, TextViewIds_RC[7]);
                        }
                        else
                        {
                            findViewById(TextViewIds_RC[7]).setEnabled(false);
                            SetTextTV(0, TextViewIds_RC[7]);
                        }
                        break;
                    // An index beyond the spinner's entries would be an invalid selection, so a
                    // toast is shown instead. The flag and the indicator are updated in both
                    // cases.
                    case MSP_PID_CONTROLLER:
                        if (PIDControllerS != null)
                            if (app.mspProtocol.cleanflightConfig.PIDController < PIDControllerS.getAdapter().getCount()) {

                                PIDControllerS.setSelection(app.mspProtocol.cleanflightConfig.PIDController, false);
                            } else {
                                Toast.makeText(getApplicationContext(), "PID Controller type read ERROR", Toast.LENGTH_LONG).show();
                            }
                        // Within this listener only this case turns the busy indicator off.
                        PIDControllerDataRead = true;
                        swipeLayout.setEnabled(false);
                        swipeLayout.setRefreshing(false);
                        break;
                    // The board has reset the current profile's PIDs; reload so the fields show
                    // the new values.
                    case MSP_SET_RESET_CURR_PID:
                        SendRequests();
                        break;

                    // Gyro cutoff comes from cleanflightConfig, the D-term and yaw cutoffs from
                    // pidAux.
                    case MSP_FILTER_CONFIG:
                        SetTextTV(app.mspProtocol.cleanflightConfig.gyro_soft_lpf_hz, TextViewIds_LFP_Filters[0]);
                        SetTextTV(app.mspProtocol.pidAux.dterm_lpf_hz, TextViewIds_LFP_Filters[1]);
                        SetTextTV(app.mspProtocol.pidAux.yaw_lpf_hz, TextViewIds_LFP_Filters[2]);
                        ClearBackgroundsLFP_Filters();
                        break;
                    default:
                        break;
                }
            }

            // Raw frames, CRC errors and LTM ids are not used on this screen.
            @Override
            public void MSPFrameReceived(MSPDecode.MSPFrame mspFrame) {

            }

            @Override
            public void MSPCRCError(int msp) {

            }

            @Override
            public void LTM(int id) {

            }
        };
        //endregion
    }
    //endregion

    //region Clear Backgrounds
    private void ClearBackgroundsPID() {
        // Returns every PID field to the plain cell background after fresh values arrive.
        for (int i = 0; i < textViewIds_PID.length; i++)
            ((TextView) findViewById(textViewIds_PID[i])).setBackgroundResource(R.drawable.table_cell_bg);
    }

    /**
     * Resets the rates and TPA field backgrounds.
     */
    private void ClearBackgroundsRatesTpa() {
        for (int i = 0; i < TextViewIds_Rates_TPA.length; i++)
            ((TextView) findViewById(TextViewIds_Rates_TPA[i])).setBackgroundResource(R.drawable.table_cell_bg);
    }

    /**
     * Resets all eight RC field backgrounds.
     */
    private void ClearBackgroundsRC() {
        for (int i = 0; i < TextViewIds_RC.length; i++)
            ((TextView) findViewById(TextViewIds_RC[i])).setBackgroundResource(R.drawable.table_cell_bg);
    }

    /**
     * Resets the three filter field backgrounds.
     */
    private void ClearBackgroundsLFP_Filters() {
        for (int i = 0; i < TextViewIds_LFP_Filters.length; i++)
            ((TextView) findViewById(TextViewIds_LFP_Filters[i])).setBackgroundResource(R.drawable.table_cell_bg);
    }

    //endregion

    //region Requests
    @Override
    protected void onResume() {
        // Order matters: clear killme before posting update, and register the listener before any
        // request so no reply is missed.
        super.onResume();
        killme = false;
        app.mspProtocol.setOnMSPExecutedListener(this, mspListener);
        mHandler.postDelayed(update, app.settings.profiles.getCurrentProfile().RefreshRate);
        // The first full read starts 500 ms after resume, not at once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SendRequests();
            }
        }, 500);

    }

    /*
    * Requests all PID, rates, profile, PID controller, deadband and filter data from the FC.
    * */
    void SendRequests() {

        // Shows the busy indicator; the MSP_PID_CONTROLLER reply hides it.
        swipeLayout.setEnabled(true);
        swipeLayout.setRefreshing(true);
        Log.d("aaa","SendRequests: ");
        // Six reads at HIGHEST_SEND_NOW_AND_REPEAT priority. Each reply arrives at its own
        // MSPExecuted case, so the order here sets no order of UI updates.
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_PID, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_RC_TUNING, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_STATUS, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_PID_CONTROLLER, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_RC_DEADBAND, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_FILTER_CONFIG, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
    }

    /**
     * Nothing is sent until the user confirms. setCancelable(false) stops back or outside taps
     * from dismissing the dialog, so only Yes or No closes it.
     */
    void SaveSettings() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_action_av_upload);
        builder.setTitle(getString(R.string.Continue));
        builder.setMessage(getString(R.string.SendDataToFC))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.Yes),
                        new DialogInterface.OnClickListener() {
                            // Shows the indicator before sending; it ends after the EEPROM write
                            // reply's reload delivers MSP_PID_CONTROLLER.
                            public void onClick(DialogInterface dialog, int id) {
                                swipeLayout.setEnabled(true);
                                swipeLayout.setRefreshing(true);
                                SendSETRequests();
                            }
                        })
                .setNegativeButton(getString(R.string.No),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // No only closes the dialog; the edited fields stay unchanged and
                                // unsent.
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        // The slide animation is set on the window attributes before show().
        alert.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide_top;
        alert.show();
    }

    /* Send Settings to FC*/
    void SendSETRequests() {
        // One Payload instance is cleared and refilled for each frame. Frames go out as PID, RC
        // tuning, deadbands, filters (BTFL only), then the EEPROM write, whose reply reloads the
        // screen.
        Payload payload = new Payload();
        // PID
        for (int i = 0; i < app.mspProtocol.pidAux.byteP.length; i++) {
            payload.add8(GetTextP(i));
            payload.add8(GetTextI(i));
            payload.add8(GetTextD(i));
        }
        app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_SET_PID, payload, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));
        payload.clear();


        // Rates RC TPA
        payload.add8(GetTextTV(TextViewIds_RC[4])); //RcRate
        // Byte order: RC rate, RC expo, roll/pitch/yaw rate, TPA, throttle mid, throttle expo (one
        // byte each), then the breakpoint as 16 bits. That makes 10 bytes before the optional
        // tail.
        payload.add8(GetTextTV(TextViewIds_RC[5])); //RC expo
        payload.add8(GetTextTV(TextViewIds_Rates_TPA[0])); // rrates
        payload.add8(GetTextTV(TextViewIds_Rates_TPA[1])); // prate
        payload.add8(GetTextTV(TextViewIds_Rates_TPA[2])); // yrate
        payload.add8(GetTextTV(TextViewIds_Rates_TPA[3])); // tpa
        payload.add8(GetTextTV(TextViewIds_RC[0])); // THR MID
        payload.add8(GetTextTV(TextViewIds_RC[1])); // THR exp
        payload.add16(GetTextTV(TextViewIds_Rates_TPA[4])); // Breakpoint

        // Yaw expo is added when the API version int is at least 20, giving 11 bytes.
        if (app.mspProtocol.info.FCInfo.getAPI_Version_int()>=20){
            payload.add8(GetTextTV(TextViewIds_RC[6])); // YAWexp
        }
        // Yaw rate is appended last only for BTFL, so a BTFL board with API 20 or higher gets 12
        // bytes.
        if(app.mspProtocol.FirmwareEquals("BTFL")) payload.add8(GetTextTV(TextViewIds_RC[7])); // YawrcRATE

        app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_SET_RC_TUNING, payload, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));

        // DEADBANDS
        payload.clear();
        // RC and yaw deadband come from the fields. Alt hold and 3D throttle deadband have no
        // fields and are sent back as last read, so a write leaves them unchanged; 5 bytes in all.
        payload.add8(GetTextTV(TextViewIds_RC[2]));
        payload.add8(GetTextTV(TextViewIds_RC[3]));
        payload.add8(app.mspProtocol.pidAux.alt_hold_deadband);
        payload.add16(app.mspProtocol.pidAux.deadband3d_throttle);
        app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_SET_RC_DEADBAND, payload, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));
        // FILTERS LFP

        if(app.mspProtocol.FirmwareEquals("BTFL"))
        {
            // Gyro cutoff as one byte, D-term and yaw cutoffs as 16 bits each, matching the order
            // of TextViewIds_LFP_Filters.
            payload.clear();
            payload.add8(GetTextTV(TextViewIds_LFP_Filters[0]));
            payload.add16(GetTextTV(TextViewIds_LFP_Filters[1]));
            payload.add16(GetTextTV(TextViewIds_LFP_Filters[2]));

            app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_SET_FILTER_CONFIG, payload, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));
        }
        // SAVE ALL TO EEPROM
        app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_EEPROM_WRITE, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);





    }

    @Override
    protected void onPause() {
        // removeCallbacksAndMessages(null) drops both the pending update and the delayed
        // SendRequests. killme stops a run already under way from posting again.
        super.onPause();
        mHandler.removeCallbacksAndMessages(null);
        killme = true;
        // Unregistered so replies that arrive later do not touch this paused screen.
        app.mspProtocol.UnregisterOnMSPExecutedListener();
    }
    //endregion

    //region Options Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pid_cleanflight, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Reads all values again without saving.
            case R.id.MenuReadPID:
                SendRequests();
                handled = true;
                break;
            // Opens the confirmation first; the send happens in the dialog's Yes handler.
            case R.id.MenuSavePID:
                SaveSettings();// save settings to FC
                handled = true;
                break;
            // Only sends the reset and shows the indicator; the MSP_SET_RESET_CURR_PID reply
            // triggers the reload.
            case R.id.MenuResetPID:
                app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_SET_RESET_CURR_PID);
                swipeLayout.setEnabled(true);
                swipeLayout.setRefreshing(true);
                handled = true;
                break;

            // Hides this menu item and shows all sensor-dependent rows, even those for sensors the
            // board lacks.
            case R.id.menu_showAllPIDs:
                item.setVisible(false);
                ShowHideGPSNavigation(true);
                ShowHideMagnetometerHeading(true);
                ShowHideBarometerSonarAltitude(true);
                handled = true;
                break;
            default:
                // Other items, such as the Up button, go to the superclass.
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    //endregion

    //region chart Functions
    void drawChart1(float throttle_MID,float throttle_EXPO){
        // Throttle curve: left axis 1000..2000, with limit lines at 1500 on y and at x index 500,
        // whose label is "1500" because labels start at 1000.
        LineChart chart = (LineChart) findViewById(R.id.chart1);
        chart.clear();
        chart.setPinchZoom(false);
        chart.setTouchEnabled(false);
        chart.animateX(500, Easing.EasingOption.EaseInOutQuart);
        chart.getLegend().setEnabled(false);

        // enable values
        chart.getXAxis().setEnabled(true);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setAvoidFirstLastClipping(true);
        chart.getXAxis().addLimitLine(new LimitLine(500,"1500"));

        chart.getAxisLeft().setStartAtZero(false);
        chart.getAxisLeft().setAxisMaxValue(2000);
        chart.getAxisLeft().setAxisMinValue(1000);




        chart.getAxisLeft().addLimitLine(new LimitLine(1500,"1500"));

        chart.getAxisRight().setEnabled(false);

        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        // Eleven points at 0, 10, ..., 100 percent input. With mid 50 and expo 0 they are 0, 100,
        // ..., 1000. With mid 50 and expo 100, point 7 has tmp 20, 100*400/2500 = 16, so 500 +
        // 20*16/10 = 532.
        int[] lookupT = new int[11];
        for (int i = 0; i < 11; i++) {
            int mid=(int)(throttle_MID*100);
            int expo=(int)(throttle_EXPO*100);
            int tmp = i * 10 - mid;
            // y stays 1 when tmp is 0, where the expo term vanishes anyway and the point is
            // mid*10. With mid in 0..100 the chosen y is never zero.
            int y=1;
            if (tmp>0) y = 100 - mid;
            if (tmp<0) y = mid;

            lookupT[i] = mid*10 + tmp*(100-expo + expo*tmp*tmp/(y*y) )/10;

        }
        int pt=1000;
        // Interpolates 1000 x positions linearly between lookup points. For i = 250, tmp2 = 2 and
        // 50 of 100 steps gives the midpoint of lookupT[2] and lookupT[3]. tmp2 tops out at 9, so
        // tmp2 + 1 stays within the 11 entries.
        for (int i = 0; i < pt; i++)
        {
            int tmp = i*1;
            int tmp2 = tmp / 100;
            int rccommand = lookupT[tmp2] + (tmp - tmp2 * 100) * (lookupT[tmp2 + 1] - lookupT[tmp2]) / 100;

            // With pt = 1000 the integer product and division give rccommand back unchanged;
            // adding 1000 puts it on the 1000..2000 axis.
            float val= rccommand*pt/1000;
            entries.add(new Entry(1000+val, i));
            labels.add(String.valueOf(i+1000));
        }

        // Points are drawn as a plain black line without circles.
        LineDataSet dataset = new LineDataSet(entries, "");
        dataset.setCircleSize(0f);
        dataset.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataset.setColor(Color.BLACK);
        dataset.setCircleColor(Color.WHITE);
        dataset.setLineWidth(2f);
        dataset.setDrawCircles(false);
        dataset.setFillAlpha(65);
        dataset.setFillColor(ColorTemplate.getHoloBlue());
        dataset.setHighLightColor(Color.rgb(244, 117, 117));
        dataset.setValueTextColor(Color.WHITE);
        dataset.setValueTextSize(9f);

        //draw chart here
        LineData data = new LineData(labels, dataset);
        chart.setData(data);
        chart.setDescription("");
        chart.invalidate();
    }

    void drawChart2(float RCRate,float RCExpo){
        // Rate curve on a 0..500 left axis with x labels 0..499.
        LineChart chart = (LineChart) findViewById(R.id.chart2);
        chart.clear();
        chart.setTouchEnabled(false);
        chart.animateX(500, Easing.EasingOption.EaseInOutQuart);
        chart.getLegend().setEnabled(false);

        // enable values
        chart.getXAxis().setEnabled( true);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setAvoidFirstLastClipping(true);

        chart.getAxisLeft().setStartAtZero(false);
        chart.getAxisLeft().setAxisMaxValue(500);
        chart.getAxisLeft().setAxisMinValue(0);
        chart.getAxisLeft().setEnabled(true);
        chart.getAxisRight().setEnabled(false);

        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();

        float a=RCRate;
        float b=RCExpo;
        int[] lookupR = new int[6];
        // Six points at 0..5. With rate 1 and expo 0 the result is 100*i, so 0..500. With rate 1
        // and expo 1, i = 2 gives (2500 - 2100)*200/2500 = 32 while i = 5 stays 500, so expo bends
        // the middle down and keeps the end.
        for (int i = 0; i < 6; i++) {
            lookupR[i] = (int) ((2500 + 100f*b * (i * i - 25)) * i * a * 100 / 2500);
        }
        int pt=500;
        // Linear interpolation over 500 positions; tmp2 reaches 4 at most, so tmp2 + 1 stays
        // within the six entries.
        for (int i = 0; i < pt; i++)
        {
            int tmp = i*1;
            int tmp2 = tmp / 100;
            int rccommand = lookupR[tmp2] * 2 + (tmp - tmp2 * 100) * 2 * (lookupR[tmp2 + 1] - lookupR[tmp2]) / 100;

            // The doubled interpolation and the *500/1000 scaling cancel. With rate 1 and expo 0,
            // i = 250 gives 2*200 + 50*2*100/100 = 500, then 250, so that curve is y = x.
            float val= rccommand*pt/1000;

            entries.add(new Entry(val, i));
            labels.add(String.valueOf(i));
        }

        LineDataSet dataset = new LineDataSet(entries, "");
        dataset.setCircleSize(0f);
        dataset.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataset.setColor(Color.BLACK);
        dataset.setCircleColor(Color.WHITE);
        dataset.setLineWidth(2f);
        dataset.setDrawCircles(false);
        // Unlike chart1, per-point value labels are switched off.
        dataset.setDrawValues(false);
        dataset.setFillAlpha(65);
        dataset.setFillColor(ColorTemplate.getHoloBlue());
        dataset.setHighLightColor(Color.rgb(244, 117, 117));
        dataset.setValueTextColor(Color.WHITE);
        dataset.setValueTextSize(9f);

        //draw chart here
        LineData data = new LineData(labels, dataset);
        chart.setData(data);
        chart.setDescription( "");
        chart.invalidate();
    }
    //endregion

}
