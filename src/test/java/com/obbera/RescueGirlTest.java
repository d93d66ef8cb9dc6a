/*
 * Exercises RescueGirl's startup and the static calls the game makes. Its answers are read from
 * system properties such as game.performanceLevel and game.netType. Its effects are read through
 * Robolectric shadows of the activity manager, clipboard, connectivity, alarm and notification
 * services. The reminder tests set activity open times, pause, resume or destroy the activity, and
 * then check the alarms set and the notification a fired alarm posts.
 */
package com.obbera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;

public class RescueGirlTest extends GameTest {

    /**
     * Bytes in a megabyte, for the free-memory thresholds.
     */
    private static final long MB = 1048576L;

    private static void setFreeMemory(long bytes) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.availMem = bytes;
        Context app = RuntimeEnvironment.getApplication();
        // The activity manager's availMem is the figure the game's performance level is chosen
        // from at launch.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
    }

    /** The seconds until the game's activities 0 to 4 open, as GetActivityOpenTime answers them. */
    private static void setOpenTimes(String... seconds) {
        for (int n = 0; n < seconds.length; n++) {
            // One property per activity index: setOpenTimes("3600") sets only
            // game.activityOpenTime.0.
            System.setProperty("game.activityOpenTime." + n, seconds[n]);
        }
    }

    private static List<ScheduledAlarm> alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static String info(ScheduledAlarm alarm) {
        // The reminder text travels in the alarm's PendingIntent as the info extra.
        return shadowOf(alarm.operation).getSavedIntent().getStringExtra("info");
    }

    @Test
    public void start() throws Exception {
        setFreeMemory(512 * MB);
        RescueGirl game = launch().get();

        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Matrix keeps the last intent it was given. Launch is expected to send function code 2053
        // with screen_orientation true.
        assertEquals(2053, Matrix.lastIntent.getIntExtra("function_code", 0));
        assertTrue(Matrix.lastIntent.getBooleanExtra("screen_orientation", false));
        // 512 MB free is above the threshold, so the level is 0.
        assertEquals("0", System.getProperty("game.performanceLevel"));
    }

    @Test
    public void performanceLevelIsOneBelowOneHundredMegabytes() throws Exception {
        // One byte under 100 MB gives level 1 and exactly 100 MB gives 0, so the test is a strict
        // less-than.
        setFreeMemory(100 * MB - 1);
        launch();
        assertEquals("1", System.getProperty("game.performanceLevel"));
        setFreeMemory(100 * MB);
        launch();
        assertEquals("0", System.getProperty("game.performanceLevel"));
    }

    @Test
    public void openWebURLViewsTheAddress() throws Exception {
        RescueGirl game = launch().get();
        // openWebURL is private, so it is reached by reflection. It is invoked with a null target
        // because it is static.
        Method open = RescueGirl.class.getDeclaredMethod("openWebURL", String.class);
        open.setAccessible(true);
        open.invoke(null, "http://example.com/news");

        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/news", view.getDataString());
    }

    @Test
    public void copyStringToPasteBoardSetsTheClipboard() throws Exception {
        RescueGirl game = launch().get();
        RescueGirl.CopyStringToPasteBoard("邀请码 42");
        // The clipboard is set on the UI thread, so the queue must run before reading it.
        idle();
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 42", clipboard.getText().toString());
    }

    /** The game asks for the net type with these networks up; answers what it was told. */
    private static String netType(NetworkInfo active, NetworkInfo wifi) {
        // getContext is the context the game's statics use. Its connectivity shadow supplies both
        // the active network and the Wi-Fi entry.
        ConnectivityManager cm = (ConnectivityManager) RescueGirl.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(active);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        RescueGirl.CheckNetwork();
        // The answer lands in game.netType only after the posted work runs.
        idle();
        return System.getProperty("game.netType");
    }

    private static NetworkInfo connected(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void checkNetworkTellsTheGameTheNetType() throws Exception {
        launch();
        NetworkInfo wifi = connected(ConnectivityManager.TYPE_WIFI);
        // A connected Wi-Fi network reports 1.
        assertEquals("1", netType(wifi, wifi));
    }

    @Test
    public void netTypeIsOtherWhenWiFiIsOnButNotConnectedAndNoneWithoutNetwork() throws Exception {
        launch();
        NetworkInfo wifiOn = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        // With mobile active and Wi-Fi available but disconnected, the answer is 2. With no active
        // network and no Wi-Fi entry, it is 0.
        assertEquals("2", netType(connected(ConnectivityManager.TYPE_MOBILE), wifiOn));
        assertEquals("0", netType(null, null));
    }

    @Test
    public void pauseAndDestroySetRemindersAndResumeCancelsThem() throws Exception {
        // Only activity 0 has a time. The second alarm still falls 21600 seconds after the pause.
        setOpenTimes("3600", "0", "0", "0", "0");
        ActivityController<RescueGirl> controller = launch();
        RescueGirl game = controller.get();
        long before = System.currentTimeMillis();

        controller.pause();
        List<ScheduledAlarm> set = alarms(game);
        assertEquals(2, set.size());
        // A delta of 1000 ms allows for time passing between before and the alarm being set. The
        // first alarm repeats daily.
        assertEquals(before + 3600 * 1000L, set.get(0).triggerAtTime, 1000);
        assertEquals(before + 21600 * 1000L, set.get(1).triggerAtTime, 1000);
        assertEquals(AlarmManager.INTERVAL_DAY, set.get(0).interval);

        controller.resume();
        // Resuming cancels every reminder.
        assertEquals(0, alarms(game).size());

        controller.pause().stop().destroy();
        // Pausing and then destroying still leaves exactly two alarms, so setting them again
        // replaces them rather than adding more.
        assertEquals(2, alarms(game).size());
    }

    @Test
    public void reminderSlotsKeepTheTwoSoonestTimes() throws Exception {
        // With these times the first alarm gets 1800, the least nonzero time, and the second gets
        // activity 4's 5000 rather than 3600. Each carries its own text.
        setOpenTimes("0", "7200", "3600", "1800", "5000");
        ActivityController<RescueGirl> controller = launch();
        long before = System.currentTimeMillis();
        controller.pause();

        List<ScheduledAlarm> set = alarms(controller.get());
        assertEquals(2, set.size());
        assertEquals(before + 1800 * 1000L, set.get(0).triggerAtTime, 1000);
        assertEquals("相传某地区有女神招募帅哥，速来围观，晚了就没了！", info(set.get(0)));
        assertEquals(before + 5000 * 1000L, set.get(1).triggerAtTime, 1000);
        assertEquals("啦啦啦，你抢的绣球可以打开了，晚了就要被抢走了！", info(set.get(1)));
    }

    @Test
    public void firedReminderPostsTheNotificationThatOpensTheGame() throws Exception {
        // Even with every time at zero, alarms are set, so there is one to fire.
        setOpenTimes("0", "0", "0", "0", "0");
        ActivityController<RescueGirl> controller = launch();
        RescueGirl game = controller.get();
        controller.pause();
        ScheduledAlarm alarm = alarms(game).get(0);
        shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        idle();

        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder is posted with notification id 1.
        Notification notification = shadowOf(nm).getNotification(1);
        assertEquals(info(alarm), notification.tickerText.toString());
        assertEquals("拯救女神", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(info(alarm), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification is auto-cancelled when tapped and plays the default sound.
        assertNotEquals(0, notification.flags & Notification.FLAG_AUTO_CANCEL);
        assertNotEquals(0, notification.defaults & Notification.DEFAULT_SOUND);

        notification.contentIntent.send();
        // The content intent starts RescueGirl again, which the application shadow records.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RescueGirl.class.getName(), open.getComponent().getClassName());
    }
}
