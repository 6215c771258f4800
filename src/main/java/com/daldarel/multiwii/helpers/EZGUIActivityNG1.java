/*
 * Sets up a settings screen whose whole content is one ParametersView. It keeps a single MSP
 * listener registered while the screen is started or resumed, and drops it on pause. It checks the
 * connected FC against the firmware list the subclass builds through addSupportedFirmware. The
 * Read/Write menu and pull-to-refresh lead into the overridable hooks, while SetSwipeLayout drives
 * the refresh indicator.
 */
package com.daldarel.multiwii.helpers;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.core.FC.FC_Info;
import com.daldarel.multiwii.core.protocols.MSP.MSPDecode;
import com.daldarel.multiwii.core.protocols.ProtocolMainClass;
import com.daldarel.multiwii.helpers.ParametersView.ParametersView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens that show the FC's settings as one ParametersView. The subclasses override
 * the EZ* hooks: the MSP listener calls EZMSPFrameReceived and then EZMSPExecuted_ for every
 * frame, pull-to-refresh and Read call EZSend_MSP_GET_Requests, and Write calls
 * EZSend_MSP_SET_Requests_after_SaveSettings while the app is unlocked.
 */
public class EZGUIActivityNG1 extends AppCompatActivity {

    public App app;
    public Handler mHandler = new Handler();
    private ParametersView parametersView;
    /**
     * With no entries, isFirmwareSupported answers NotSupported as soon as the API version is
     * known.
     */
    private List<SupportedFirmware> supportedFirmwares = new ArrayList<>();

    public enum firmwareSupportedStatus {Supported, NotSupported, Unknown}

    /**
     * A firmware and the MSP API range a screen was made for.
     */
    public static class SupportedFirmware {
        FC_Info.SupportedFirmwares firmware;
        /**
         * Handed as separate major and minor parts to the protocol's isThisFirmwareSupported,
         * which does the range comparison.
         */
        int minApiMajor, minApiMinor, maxApiMajor, maxApiMinor;

        public SupportedFirmware(FC_Info.SupportedFirmwares firmware, int minApiMajor, int minApiMinor, int maxApiMajor, int maxApiMinor) {
            this.firmware = firmware;
            this.minApiMajor = minApiMajor;
            this.minApiMinor = minApiMinor;
            this.maxApiMajor = maxApiMajor;
            this.maxApiMinor = maxApiMinor;
        }
    }

    /**
     * Kept as one object in a field, so onStart and onResume register the same instance.
     */
    private final ProtocolMainClass.MSPListener mspListener = new ProtocolMainClass.MSPListener() {
        @Override
        public void MSPFrameReceived(MSPDecode.MSPFrame mspFrame) {
            EZMSPFrameReceived(mspFrame);
        }

        @Override
        public void MSPExecuted(int MSP) {
            EZMSPExecuted_(MSP);
        }

        // CRC errors and LTM frames stop here and never reach the subclass.
        @Override
        public void MSPCRCError(int MSP) {
        }

        @Override
        public void LTM(int LTM) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (App) getApplication();
        // The view fills the whole window and is the only content.
        parametersView = new ParametersView(this);
        parametersView.getView().setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(parametersView.getView());
        // A pull runs the same read path as the Read menu item.
        parametersView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                EZSend_MSP_GET_Requests();
            }
        });
    }

    @Override
    protected void onStart() {
        // registered before the subclasses send their requests from onStart
        app.mspProtocol.setOnMSPExecutedListener(this, mspListener);
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again here because onPause unregisters it, and a pause followed by a resume
        // without a stop never calls onStart again.
        app.mspProtocol.setOnMSPExecutedListener(this, mspListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Without this, frames would keep reaching a screen that is no longer in the foreground.
        app.mspProtocol.UnregisterOnMSPExecutedListener();
    }

    public ParametersView getParametersView() {
        return parametersView;
    }

    public void SetSwipeLayout(boolean refreshing) {
        parametersView.getSwipeRefreshLayout().setRefreshing(refreshing);
    }

    public void addSupportedFirmware(SupportedFirmware supportedFirmware) {
        supportedFirmwares.add(supportedFirmware);
    }

    /**
     * Unknown while the FC has not reported its MSP API version.
     */
    public firmwareSupportedStatus isFirmwareSupported() {
        // A version of 0 counts as not yet reported and is tested first, so it never turns into
        // NotSupported.
        if (app.mspProtocol.info.FCInfo.getAPI_Version() == 0) return firmwareSupportedStatus.Unknown;
        // The first matching entry returns Supported; the order of the entries only decides how
        // soon the match is found.
        for (SupportedFirmware f : supportedFirmwares) {
            if (app.mspProtocol.isThisFirmwareSupported(f.firmware, f.minApiMajor, f.minApiMinor, f.maxApiMajor, f.maxApiMinor))
                return firmwareSupportedStatus.Supported;
        }
        return firmwareSupportedStatus.NotSupported;
    }

    public boolean FirmwareEqualsAndAPIVersionGreaterEqualThan(FC_Info.SupportedFirmwares firmware, int apiMajor, int apiMinor) {
        // The version is packed as major*100 + minor: 1.40 becomes 140. The minor must stay below
        // 100 for the ordering to hold.
        return app.mspProtocol.FirmwareEquals(firmware) && app.mspProtocol.APIversionGreaterEqualThan(apiMajor * 100 + apiMinor);
    }

    public void EZSend_MSP_GET_Requests() {
        // Only shows the indicator; nothing here hides it, so an override has to call
        // SetSwipeLayout(false) once its replies are in.
        SetSwipeLayout(true);
    }

    /**
     * Empty, so Write does nothing on a screen that doesn't override it.
     */
    public void EZSend_MSP_SET_Requests_after_SaveSettings() {
    }

    public void EZMSPFrameReceived(MSPDecode.MSPFrame mspFrame) {
    }

    public void EZMSPExecuted_(int MSP) {
    }

    public void ShowFunctionLockedSnackbar() {
        // Anchored to the ParametersView, which is the screen's content view.
        Snackbar.make(parametersView.getView(), R.string.FunctionLocked, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_standard_read_write, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.MenuRead:
                EZSend_MSP_GET_Requests();
                return true;
            case R.id.MenuWrite:
                // Writing needs the unlocked state. Reading is always allowed.
                if (app.isUnlocked)
                    EZSend_MSP_SET_Requests_after_SaveSettings();
                else
                    ShowFunctionLockedSnackbar();
                return true;
        }
        // Items other than Read and Write, such as Up, go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
