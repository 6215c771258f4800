package com.daldarel.multiwii.ezgui;

import android.widget.Spinner;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.app.StartActivity;
import com.daldarel.multiwii.standin.FcStandIn;
import com.daldarel.multiwii.testing.FcLink;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The launcher as a user leaves it before opening a screen: FC family picked, connected to the FC
 * stand-in, and polled until the FC's modes and limits are known.
 */
public class FromLauncher {

    public static FcStandIn connect(FcStandIn fc, boolean multiWii) {
        FcLink link = FcLink.attach(fc);
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        ((Spinner) start.get().findViewById(R.id.spinnerFcFamily)).setSelection(multiWii ? 1 : 0);
        start.pause().resume();
        link.connect();
        App app = App.getInstance();
        FcLink.runUntil(() -> app.mspProtocol.pidAux.ModesNames.length > 0 && app.mspProtocol.radio.maxthrottle > 0
                && app.mspProtocol.info.MultiWiiVersion > 0, 10000);
        start.pause();
        return fc;
    }
}
