package com.daldarel.multiwii.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.StartActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The launcher screen as a user meets it: it opens a screen by the label it lists. */
public class Launcher {
    public final ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
    public final StartActivity start = controller.get();

    /** Taps the screen labelled labelId, pauses the launcher and starts what the tap asked for. */
    public <T extends Activity> ActivityController<T> open(int labelId, Class<T> screen) {
        ListView list = start.findViewById(R.id.listViewScreens);
        String label = start.getString(labelId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (!label.equals(list.getAdapter().getItem(i))) continue;
            list.performItemClick(null, i, i);
            Intent intent = shadowOf(start).getNextStartedActivity();
            assertEquals(screen.getName(), intent.getComponent().getClassName());
            controller.pause();
            return Robolectric.buildActivity(screen, intent).setup();
        }
        fail("the launcher lists no " + label);
        return null;
    }
}
