/*
 * Checks that RescueGirl passes session changes and game events to the analytics agent, whose
 * calls are read from the log under the MobclickAgent tag. Because logged() drains the log, each
 * assertion sees only the calls since the previous one.
 */
package com.obbera;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class AnalyticsTest extends GameTest {

    /** The calls the analytics agent logged, oldest first; reading clears them. */
    private static List<String> logged() {
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            calls.add(item.msg);
        }
        ShadowLog.clear();
        return calls;
    }

    @Test
    public void eventsAndSessionReachTheAgent() throws Exception {
        ActivityController<RescueGirl> controller = launch();
        // setup() runs through onResume, so launching alone logs the session start.
        assertEquals(List.of("onResume"), logged());
        RescueGirl.UMOnEvent(0, "open_shop", 1);
        assertEquals(List.of("onEvent open_shop"), logged());
        controller.pause();
        assertEquals(List.of("onPause"), logged());
    }

    @Test
    public void eventTypeAndCountChooseTheCall() throws Exception {
        launch();
        // Drops the onResume entry so that only event calls are left to compare.
        logged();
        RescueGirl.UMOnEvent(1, "stage", 0);
        // With type 1 and count 0, both a timed event and a page start. Type 2 ends both.
        assertEquals(List.of("onEventBegin stage", "onPageStart stage"), logged());
        RescueGirl.UMOnEvent(2, "stage", 1);
        assertEquals(List.of("onEventEnd stage", "onPageEnd stage"), logged());
        RescueGirl.UMOnEvent(3, "stage", 1);
        assertEquals(List.of(), logged());
        RescueGirl.UMOnEvent(1, "buy", 5);
        // Type 3 logs nothing. Type 1 with count 5 becomes a plain counted event rather than a
        // begin and page start.
        assertEquals(List.of("onEvent buy 5"), logged());
    }
}
