/*
 * Plays the game's side of the SDK calls. Each static, such as Login360, Pay360, UserCenter360 or
 * ShowBBS, is expected to hand Matrix an intent with a given function_code. Matrix.lastCallback
 * lets a test answer with a JSON string, as the SDK would. Answers reach the game through the
 * game.login property or as toasts. Sign-in state carries across calls: the token from a sign-in
 * is sent with the next Pay360 and cleared by Logout360.
 */
package com.obbera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class SdkTest extends GameTest {

    private static void pay() {
        // A price of 6 is expected to become an amount of "600" at a rate of "10". The remaining
        // strings fill in the order.
        RescueGirl.Pay360(6, "钻石", "ext", "s1", "tok", "u360", "p1", "http://pay.test/notify", "勇者", "r1", "o1");
    }

    private static void signIn(String token) {
        RescueGirl.Login360(true);
        // Answers the sign-in the way the SDK does, with the token under data.access_token.
        Matrix.lastCallback.onFinished("{\"data\":{\"access_token\":\"" + token + "\"}}");
    }

    private static void setTopPackage(Context context, String pkg) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".Top");
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The quit path looks at the top running task. This makes pkg the package of that task.
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    private static void passTime(int ms) {
        // Advances the UI looper's clock so that delayed posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void signInHandsTheTokenToTheGameAndToPay() throws Exception {
        launch();
        RescueGirl.Login360(false);
        // Login360's flag picks the code: false sends 257, and true (in signIn) sends 258.
        assertEquals(257, Matrix.lastIntent.getIntExtra("function_code", 0));
        signIn("abc123");
        assertEquals(258, Matrix.lastIntent.getIntExtra("function_code", 0));
        // The token is the second of four comma-separated fields.
        assertEquals("360User,abc123,360ID,false", System.getProperty("game.login"));

        pay();
        assertEquals("abc123", Matrix.lastIntent.getStringExtra("access_token"));
    }

    @Test
    public void signInAnswerWithoutTokenGivesEmptyLogin() throws Exception {
        launch();
        RescueGirl.Login360(false);
        Matrix.lastCallback.onFinished("{\"data\":{}}");
        // Without a token every text field is empty, leaving only the commas and false.
        assertEquals(",,,false", System.getProperty("game.login"));
    }

    @Test
    public void payShowsTheCashiersAnswer() throws Exception {
        launch();
        pay();
        Intent order = Matrix.lastIntent;
        assertEquals(1025, order.getIntExtra("function_code", 0));
        // 6 in the call appears here as "600", that is, multiplied by 100.
        assertEquals("600", order.getStringExtra("amount"));
        assertEquals("10", order.getStringExtra("rate"));
        assertEquals("钻石", order.getStringExtra("product_name"));
        assertEquals("o1", order.getStringExtra("app_order_id"));
        assertEquals("拯救女神", order.getStringExtra("app_name"));
        assertEquals("未支付", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payAnswersShowTheirMessageOnlyForKnownCodes() throws Exception {
        launch();
        pay();
        // Codes -1, 1, 0 and -2 each toast their own error_msg.
        for (int code : new int[] {-1, 1, 0, -2}) {
            Matrix.lastCallback.onFinished("{\"error_code\":" + code + ",\"error_msg\":\"msg" + code + "\"}");
            assertEquals("msg" + code, ShadowToast.getTextOfLatestToast());
        }
        Matrix.lastCallback.onFinished("{\"error_code\":7,\"error_msg\":\"msg7\"}");
        // Any other code shows 格式错误 in place of the message.
        assertEquals("格式错误", ShadowToast.getTextOfLatestToast());
        Matrix.lastCallback.onFinished("{\"error_code\":0,\"error_msg\":\"ok\"}");
        // Text that is not JSON also ends with 格式错误, replacing the earlier "ok" toast.
        Matrix.lastCallback.onFinished("not json");
        assertEquals("格式错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userCentreOpens() throws Exception {
        launch();
        RescueGirl.UserCenter360();
        assertEquals(2057, Matrix.lastIntent.getIntExtra("function_code", 0));
    }

    @Test
    public void forumOpens() throws Exception {
        launch();
        RescueGirl.ShowBBS();
        assertEquals(2049, Matrix.lastIntent.getIntExtra("function_code", 0));
    }

    @Test
    public void signOutForgetsTheToken() throws Exception {
        launch();
        signIn("abc123");
        RescueGirl.Logout360();
        pay();
        // After Logout360 the token sent with a payment is the empty string.
        assertEquals("", Matrix.lastIntent.getStringExtra("access_token"));
    }

    @Test
    public void shortUpdateAddressAsksTheAppStore() throws Exception {
        launch();
        // An empty address leads to the 已是最新版本 toast, not the update dialog.
        RescueGirl.CheckUpdate("");
        idle();
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeyQuitsThroughTheSdkDialog() throws Exception {
        ActivityController<RescueGirl> controller = launch();
        RescueGirl game = controller.get();
        // Menu is handled and sends 2053, the same code that launch sends.
        assertTrue(game.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        assertEquals(2053, Matrix.lastIntent.getIntExtra("function_code", 0));
        assertTrue(game.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(2050, Matrix.lastIntent.getIntExtra("function_code", 0));

        // An answer with which set to 2 finishes the game, and after destroy and idle the process
        // has been killed.
        Matrix.lastCallback.onFinished("{\"which\":2}");
        assertTrue(game.isFinishing());
        controller.pause().stop().destroy();
        idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void quitWaitsForTheChooserAndIgnoresOtherAnswers() throws Exception {
        RescueGirl game = launch().get();
        game.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // An answer without which leaves the game running, even a second later.
        Matrix.lastCallback.onFinished("{}");
        passTime(1000);
        assertFalse(game.isFinishing());

        setTopPackage(game, "android");
        // which 1 finishes only while the game's own package is on top. With another package on
        // top, a second passes without finishing. 200 ms after the game's package returns, the
        // game finishes.
        Matrix.lastCallback.onFinished("{\"which\":1}");
        passTime(1000);
        assertFalse(game.isFinishing());
        setTopPackage(game, game.getPackageName());
        passTime(200);
        assertTrue(game.isFinishing());
    }
}
