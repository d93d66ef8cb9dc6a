package com.obbera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The tests play the native game's part: they call RescueGirl's statics as the game does. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

    /** Starts the game as Android does: the manifest's launcher entry, through onResume. */
    @SuppressWarnings("unchecked")
    static ActivityController<RescueGirl> launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<RescueGirl> activity = (Class<RescueGirl>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup();
    }

    /** Runs what the game's calls posted to the UI thread. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
