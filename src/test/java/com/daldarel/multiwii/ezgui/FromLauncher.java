package com.daldarel.multiwii.ezgui;

import android.app.Activity;
import android.widget.Spinner;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.standin.FcStandIn;
import com.daldarel.multiwii.testing.FcLink;
import com.daldarel.multiwii.testing.Launcher;

/**
 * The launcher as a user leaves it before opening a screen: FC family picked, connected to the FC
 * stand-in, and polled until the FC's modes and limits are known; open() then taps a screen in its list.
 */
public class FromLauncher {
    private static Launcher launcher;

    public static FcStandIn connect(FcStandIn fc, boolean multiWii) {
        FcLink link = FcLink.attach(fc);
        launcher = new Launcher();
        ((Spinner) launcher.start.findViewById(R.id.spinnerFcFamily)).setSelection(multiWii ? 1 : 0);
        launcher.controller.pause().resume();
        link.connect();
        App app = App.getInstance();
        FcLink.runUntil(() -> app.mspProtocol.pidAux.ModesNames.length > 0 && app.mspProtocol.radio.maxthrottle > 0
                && app.mspProtocol.info.MultiWiiVersion > 0, 10000);
        return fc;
    }

    public static <T extends Activity> T open(int labelId, Class<T> screen) {
        return launcher.open(labelId, screen).get();
    }
}
