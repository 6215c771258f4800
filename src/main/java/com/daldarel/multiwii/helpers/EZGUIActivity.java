package com.daldarel.multiwii.helpers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.TextView;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.core.protocols.MSP.MSPDecode;
import com.daldarel.multiwii.core.protocols.ProtocolMainClass;

/**
 * Base of the screens that talk MSP through EZ* hooks. It polls the FC at the profile refresh rate
 * while resumed (EZLoopRun), hands every MSP reply to EZMSPExecuted_, and asks before a write
 * (EZSaveSettingsMSP then EZSend_MSP_SET_Requests_after_SaveSettings). Subclasses set swipeLayout
 * after their content view.
 */
public class EZGUIActivity extends AppCompatActivity {
    public App app;
    public SwipeRefreshLayout swipeLayout;
    public Handler mHandler = new Handler();
    /** Mirrors app.isUnlocked; writes are refused while false. */
    public boolean unlocked = false;

    private boolean killme = false;

    private Runnable update = new Runnable() {
        @Override
        public void run() {
            EZLoopRun();
            if (!killme)
                mHandler.postDelayed(update, app.settings.profiles.getCurrentProfile().RefreshRate);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Functions.SetAnimation(this);
        super.onCreate(savedInstanceState);
        app = (App) getApplication();
        unlocked = app.isUnlocked;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        EZonCreate_();
    }

    @Override
    protected void onResume() {
        super.onResume();
        unlocked = app.isUnlocked;
        // Registered on every resume, as another screen may have replaced the listener meanwhile.
        app.mspProtocol.setOnMSPExecutedListener(this, new ProtocolMainClass.MSPListener() {
            @Override
            public void MSPExecuted(int MSP) {
                EZMSPExecuted_(MSP);
            }

            @Override
            public void MSPFrameReceived(MSPDecode.MSPFrame mspFrame) {
            }

            @Override
            public void MSPCRCError(int MSP) {
                EZMSPCRCError_(MSP);
            }

            @Override
            public void LTM(int LTM) {
                EZLTMExecuted_(LTM);
            }
        });
        killme = false;
        mHandler.postDelayed(update, app.settings.profiles.getCurrentProfile().RefreshRate);
        EZonResume_();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacks(update);
        killme = true;
        app.mspProtocol.UnregisterOnMSPExecutedListener();
        EZonPause_();
    }

    public void EZonCreate_() {
    }

    public void EZonResume_() {
    }

    public void EZonPause_() {
    }

    /** One polling step: takes in what arrived and sends the standard requests. */
    public void EZLoopRun() {
        app.mspProtocol.ReadAndProcessData();
        app.mspProtocol.SendStandardRequests();
    }

    /** Shows the refresh indicator; subclasses send their requests and hide it on the reply. */
    public void EZSend_MSP_GET_Requests() {
        SetSwipeLayout(true);
    }

    /** Asks before sending, then calls EZSend_MSP_SET_Requests_after_SaveSettings. */
    public void EZSaveSettingsMSP() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_action_av_upload);
        builder.setTitle(getString(R.string.Continue));
        builder.setMessage(getString(R.string.SendDataToFC))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        EZSend_MSP_SET_Requests_after_SaveSettings();
                    }
                })
                .setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    public void EZSend_MSP_SET_Requests_after_SaveSettings() {
    }

    public void EZMSPExecuted_(int MSP) {
    }

    public void EZMSPCRCError_(int MSP) {
    }

    public void EZLTMExecuted_(int LTM) {
    }

    public void SetSwipeLayout(boolean refreshing) {
        if (swipeLayout != null) swipeLayout.setRefreshing(refreshing);
    }

    public void ShowFunctionLockedSnackbar() {
        Snackbar.make(findViewById(android.R.id.content), getString(R.string.FunctionLocked), Snackbar.LENGTH_LONG).show();
    }

    /**
     * The number shown in a tagged TextView ("min;max;step;precision[;name]") times
     * 10^precision: "0.45" with precision 2 gives 45. A comma is taken as the decimal mark.
     */
    public int GetTextTV(int TVid) {
        TextView TV = (TextView) findViewById(TVid);
        int precision = Functions.GetTextFieldProperties(TV).precision_t;
        return (int) Math.round(Float.parseFloat(TV.getText().toString().replace(",", ".")) * Math.pow(10, precision));
    }

    /** Shows value / 10^precision with a dot and drops the edited mark of the cell. */
    public void SetTextTVandClearBackground(float value, int TVid) {
        TextView TV = (TextView) findViewById(TVid);
        int precision = Functions.GetTextFieldProperties(TV).precision_t;
        TV.setText(Functions.FormatFloat((float) (value / Math.pow(10, precision)), precision).replace(",", "."));
        TV.setBackgroundResource(R.drawable.table_cell_bg);
    }
}
