/*
 * Hosts the Cocos2d-x game and connects it to Android services and to the game-center SDK's Matrix
 * calls. Static methods that need the main thread store their argument in a static field and post
 * a message to uiHandler, so onCreate must have built uiHandler first. Login, pay, user-center,
 * forum, settings and quit requests are RescueGirl intents carrying screen_orientation and a
 * function_code, passed to Matrix. The JSON replies go to the callbacks, and the login callback
 * keeps the token for later payments. Pause and destroy schedule up to two reminder alarms, which
 * AlarmBroadCastReceiver shows as notifications, and resume cancels them.
 */
package com.obbera;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class RescueGirl extends Cocos2dxActivity {

    static {
        // Loaded when the class initializes, before any native method declared below can be
        // called.
        System.loadLibrary("game");
    }

    protected static final String RESPONSE_TYPE_CODE = "code";
    private static boolean s_gameLogin = false;
    private static UpdateManager mUpdateManager = null;
    /**
     * Null until onCreate runs, so nothing may post to it before then.
     */
    private static Handler uiHandler = null;

    /**
     * These are shared with uiHandler: a static method writes one just before posting the matching
     * message, and the handler reads it when it runs, so a second call in between overwrites the
     * first value.
     */
    private static String mStrAddress = "";
    private static String s_strClipString = "";
    private static PicCut PicCutInstance = null;
    private static String PicCutTempPath = "";
    /**
     * Written by the login callback and read by Pay360; Logout360 sets it back to empty.
     */
    static String mAccessToken = "";
    private static IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            Log.d("cocos2d-x", "mLoginCallback finished");
            // 从登录结果中取 access_token 作为 token 交给游戏
            String accessToken = parseAccessTokenFromLoginResult(data);
            // A parse failure leaves all three strings empty, so the game still receives
            // OnLoginEnd with an empty token, and mAccessToken keeps its earlier value.
            String username = "", token = "", memberId = "";
            if (accessToken != null) {
                username = "360User";
                token = accessToken;
                mAccessToken = token;
                memberId = "360ID";
            }
            Log.i("cocos2d-x", "------token received = " + (token.length() > 0));
            // bAutoLogin is passed as false for every result.
            OnLoginEnd(username, token, memberId, false);
        }
    };

    /**
     * mPayCallback 发起支付后，360SDK收银台的回调
     */
    protected static IDispatcherCallback mPayCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            boolean isCallbackParseOk = false;
            try {
                JSONObject jsonRes = new JSONObject(data);
                // error_code 为 -1、1、0、-2 时提示 error_msg
                int errorCode = jsonRes.getInt("error_code");
                // Only these four codes count as a well-formed reply. Any other code, a missing
                // field or unparsable JSON leaves isCallbackParseOk false, so the format-error
                // toast is shown instead.
                switch (errorCode) {
                case -1:
                case 1:
                case 0:
                case -2:
                    String errorMsg = jsonRes.getString("error_msg");
                    Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    isCallbackParseOk = true;
                    break;
                    
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (!isCallbackParseOk) {
                Toast.makeText(getContext(), "格式错误", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Creates the PicCut helper on first use and keeps it in a static field, because
     * onActivityResult later passes results to that same instance.
     */
    public void gotoNewPicCut(String strName) {
        if (PicCutInstance == null) {
            PicCutInstance = new PicCut(this);
        }
        PicCutInstance.ShowPickDialog(strName);
    }
    
    /**
     * Stores the path and posts message 402, so gotoNewPicCut runs on the main thread; without a
     * context nothing happens.
     */
    public static void PicCut(String strTempPath) {
        if (RescueGirl.getContext() != null)
        {
            PicCutTempPath = strTempPath;
            Message msg = new Message();
            msg.what = 402;
            uiHandler.sendMessage(msg);
        }
        return;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 403 and 405 pass the returned intent to PicCutInstance, and 404 passes
        // PicCut.temp if that file exists. PicCutInstance must already exist for all three. A null
        // intent returns early, which skips super.onActivityResult.
        switch (requestCode) {
        case 403:
            if (data != null && !"".equals(data)) {
                PicCutInstance.startPhotoZoom(data.getData());
            } else {
                return;
            }
            break;
            
        case 404:
            if (PicCut.temp.exists()) {
                PicCutInstance.startPhotoZoom(Uri.fromFile(PicCut.temp));
            }
            break;
            
        case 405:
            if (data != null && !"".equals(data)) {
                PicCutInstance.setPicToView(data);
            } else {
                return;
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
                             WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // Matrix.init is skipped when the activity is recreated from saved state.
        if (savedInstanceState == null) {
            Matrix.init(this);
        }

        mUpdateManager = new UpdateManager(getContext());

        // Created on the thread running onCreate, which is the main thread. It serves update
        // checks (1), clipboard writes (7), picture cutting (402) and network checks (408).
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1:
                    // An address of zero or one character, e.g. "", uses the library's own update
                    // check; a longer address goes to UpdateManager.
                    if (mStrAddress.length() <= 1)
                    {
                        com.qihoo.appstore.updatelib.UpdateManager.checkUpdate(getContext());
                    }
                    else
                    {
                        mUpdateManager.checkUpdateInfo(mStrAddress);
                    }
                    break;
                case 7:
                    ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(s_strClipString);
                    break;
                case 402:
                    gotoNewPicCut(PicCutTempPath);
                    break;
                case 408:
                    {
                        // The result of CheckNetWorkConnected goes straight to native SetNetType.
                        int iConnectedType = CheckNetWorkConnected(getContext());
                        SetNetType(iConnectedType);
                        Log.i("cocos2d-x", "iConnectedType = " + iConnectedType);
                        break;
                    }
                }
            }
        };
        // 设置横竖屏，screen_orientation 值是 true 时横屏显示
        doSdkSettings(true);
        
        // A failure while reading memory info is caught so it cannot stop onCreate;
        // SetPerformanceLevel is then not called.
        try {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            // availMem is in bytes, and dividing by 1048576 gives whole MiB. For example, 80 MiB
            // free gives level 1, while 100 MiB or more gives level 0.
            long availMem = mi.availMem / 1048576L;
            Log.d("cocos2d-x", " availMem is " + availMem);

            SetPerformanceLevel(availMem < 100L ? 1 : 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 设置横竖屏等
    protected void doSdkSettings(boolean isLandScape) {
        // The callback ignores the reply, so nothing here depends on when Matrix finishes.
        Intent intent = getSettingIntent(isLandScape);
        Matrix.execute(getContext(), intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
            }
        });
    }

    private Intent getSettingIntent(boolean isLandScape) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putInt("function_code", 2053);
        Intent intent = new Intent(this, RescueGirl.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Posts to uiHandler without checking for a context, so onCreate must already have run.
     */
    public static void CheckUpdate(String strAddress) {
        mStrAddress = strAddress;
        Message msg = new Message();
        msg.what = 1;
        uiHandler.sendMessage(msg);
    }

    /**
     * 从登录结果中解析 access_token，失败时返回 null
     */
    private static String parseAccessTokenFromLoginResult(String loginRes) {
        // Expects a JSON object whose data member holds access_token. Any exception, including one
        // from a null or non-JSON loginRes, is caught and yields null.
        String accessToken = null;
        try {
            JSONObject json = new JSONObject(loginRes);
            JSONObject data = json.getJSONObject("data");
            accessToken = data.getString("access_token");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accessToken;
    }

    /**
     * 获取登录用的Intent对象
     */
    private static Intent getLoginIntent() {
        Intent intent = new Intent(getContext(), RescueGirl.class);

        intent.putExtra("screen_orientation", true);
        intent.putExtra("function_code", 257);
        // 登录界面不显示关闭按钮
        intent.putExtra("login_show_close_icon", false);
        // 不支持离线
        intent.putExtra("support_offline", false);
        // 使用360SDK的自动登录
        intent.putExtra("show_autologin_switch", true);
        // 自动登录失败时显示对话框
        intent.putExtra("show_dlg_on_failed_autologin", true);
        return intent;
    }

    /**
     * Differs from getLoginIntent in its function_code and in leaving out the auto-login extras.
     */
    private static Intent getSwitchAccountIntent() {
        Intent intent = new Intent(getContext(), RescueGirl.class);
        intent.putExtra("screen_orientation", true);
        intent.putExtra("function_code", 258);
        intent.putExtra("login_show_close_icon", false);
        intent.putExtra("support_offline", false);

        return intent;
    }

    /**
     * Login进行360登录处理 bForceLogin 强制登录，忽略自动登录
     */
    public static void Login360(boolean bForceLogin) {
        // When bForceLogin is true, the switch-account intent goes through invokeActivity;
        // otherwise the login intent goes through execute. Both report to mLoginCallback.
        if (RescueGirl.getContext() != null) {
            if (bForceLogin) {
                Intent intent = getSwitchAccountIntent();
                Matrix.invokeActivity(getContext(), intent, mLoginCallback);
            } else {
                Intent intent = getLoginIntent();
                Matrix.execute(getContext(), intent, mLoginCallback);
            }
        }
    }

    /**
     * 360支付处理
     */
    public static void Pay360(int iMoney, String strProductName, String extInfo, String serverID, String token, String user360ID, String productID, String url, String roleName, String roleID, String orderID) {
        if (RescueGirl.getContext() != null) {
            // iMoney is taken as yuan and converted to fen below, e.g. 6 becomes "600". The fixed
            // rate of 10 means one yuan buys 10 game coins.
            Bundle bundle = new Bundle();
            // 支付页面设置横竖屏
            bundle.putBoolean("screen_orientation", true);
            // 购买金额（单位：分）
            bundle.putString("amount", String.valueOf(iMoney * 100));

            // 兑换比率：用1元钱可以换多少游戏币
            bundle.putString("rate", String.valueOf(10));
            // 商品的名字
            bundle.putString("product_name", strProductName);
            // Uses the token saved by the last successful login, which is empty before any login
            // and after Logout360.
            bundle.putString("access_token", mAccessToken);
            bundle.putString("qihoo_user_id", user360ID);
            bundle.putString("product_id", productID);
            bundle.putString("notify_uri", url);
            bundle.putString("app_user_name", roleName);
            bundle.putString("app_user_id", roleID);
            // 自定义的订单号
            bundle.putString("app_order_id", orderID);
            // 标识游戏名称
            bundle.putString("app_name",getContext().getResources().getString(R.string.app_name));
            bundle.putString("app_ext_1", extInfo);

            Intent intent = new Intent(getContext(), RescueGirl.class);
            intent.putExtras(bundle);
            intent.putExtra("function_code", 1025);

            // 设置支付收银台的背景透明
            intent.putExtra("login_bg_transparent", true);

            Matrix.invokeActivity(getContext(), intent, mPayCallback);
        }
    }

    /**
     * 打开360个人中心
     */
    public static void UserCenter360() {
        // Opens the SDK user page with a null callback, so no reply reaches the game.
        if (RescueGirl.getContext() != null) {
            // 个人信息页面设置横竖屏
            Bundle bundle = new Bundle();
            bundle.putBoolean("screen_orientation", true);

            bundle.putInt("function_code", 2057);
            Intent intent = new Intent(getContext(), RescueGirl.class);
            intent.putExtras(bundle);

            Matrix.invokeActivity(getContext(), intent, null);
        }
    }

    /**
     * 用户注销
     */
    public static void Logout360() {
        if (getContext() != null) {
            // Forgets the token that Login360 kept, so Pay360 sends none until the next login.
            mAccessToken = "";
        }
    }

    /**
     * 打开360论坛
     */
    public static void ShowBBS() {
        // Follows the same pattern as UserCenter360, with another function_code and no callback.
        if (getContext() != null) {
            Bundle bundle = new Bundle();
            // 论坛设置横竖屏
            bundle.putBoolean("screen_orientation", true);

            bundle.putInt("function_code", 2049);
            Intent intent = new Intent(getContext(), RescueGirl.class);
            intent.putExtras(bundle);

            Matrix.invokeActivity(getContext(), intent, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cancels both reminder alarms while the game is in front; onPause schedules them again.
        clearNotification();
        MobclickAgent.onResume(this);
    }
    
    @Override 
    protected void onPause() {
        // Cancelling first means the alarms scheduled next reflect the current GetActivityOpenTime
        // values, not those from an earlier pause.
        clearNotification();
        showNotification();
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean needInterpret = true;
        // Back opens the SDK quit dialog, whose reply goes to mQuitCallback. Back and menu return
        // true, which consumes the event; any other key returns false without calling
        // super.onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i("cocos2d-x", "onback");

            {
                Bundle bundle = new Bundle();
                bundle.putBoolean("screen_orientation", true);
                bundle.putInt("function_code", 2050);
                Intent intent = new Intent(this, RescueGirl.class);
                intent.putExtras(bundle);
                Matrix.invokeActivity(this, intent, mQuitCallback);
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            Log.i("cocos2d-x", "onmenu");
        } else {
            needInterpret = false;
        }
        return needInterpret;
    }

    @Override
    public void onDestroy() {
        clearNotification();
        showNotification();
        Matrix.destroy(this);
        super.onDestroy();
        // Set by doGameKillProcessExit. The kill is posted to mHandler so that it runs after
        // onDestroy and super.onDestroy have returned.
        if (mShouldGameKillProcessExit) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        }
    }

    /**
     * Implemented in the game library loaded above. showNotification treats GetActivityOpenTime's
     * value as seconds and ignores it unless it is positive.
     */
    private static native int GetActivityOpenTime(int activityType);
    private static native void OnLoginEnd(String username, String token, String memberId, boolean bAutoLogin);
    private static native void SetPause(boolean bPause);
    private static native void SetNetType(int iConnectedType);
    private static native void SetPerformanceLevel(int level);

    //延后杀进程
    Handler mHandler = new Handler();
    private boolean mShouldGameKillProcessExit = false;
    /**
     * Handles the quit dialog's reply: which 1 starts polling with mTestIfTopChooser, and which 2
     * finishes at once. Any other value, or unparsable JSON, does nothing.
     */
    private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {

        @Override
        public void onFinished(String data) {
            try {
                JSONObject obj = new JSONObject(data);
                int which = obj.optInt("which", -1);

                switch (which) {
                case 1:
                    // Resetting the polling state makes each quit start counting from zero.
                    mHaveShowedChooser = false;
                    mTestIfTopChooserCount = 0;
                    mHandler.post(mTestIfTopChooser);
                    break;
                case 2:
                    //1.game killProcess when next timing onDestroy be called.
                    //2.在activity.onDestroy()完成之后进行杀进程
                    doGameKillProcessExit();
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private int mTestIfTopChooserCount = 0;
        private boolean mHaveShowedChooser = false;
        // Re-posts itself every 200 ms until canDoGameKillProcessExit allows the exit.
        private Runnable mTestIfTopChooser = new Runnable() {

            @Override
            public void run() {
                if (canDoGameKillProcessExit()) {
                    doGameKillProcessExit();
                } else {
                    mHandler.postDelayed(mTestIfTopChooser, 200);
                }

            }
        };

        // 选择框出现后又被隐藏，或检测多次仍未出现时，才可以退出
        private boolean canDoGameKillProcessExit() {
            // If the chooser never appears, the checks with counts 0, 1 and 2 return false, so the
            // fourth check, about 600 ms after the first, returns true. Once the top package has
            // been "android", mHaveShowedChooser stays true, and the check returns false until
            // another package is on top.
            boolean result = true;
            String topPkgName = "";

            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
            if (runningTasks != null) {
                ActivityManager.RunningTaskInfo info = runningTasks.get(0);
                if (info != null) {
                    ComponentName cn = info.topActivity;
                    if (cn != null) {
                        topPkgName = cn.getPackageName();
                    }
                }
            }

            boolean isCurrTopChooser = "android".equals(topPkgName);
            if (isCurrTopChooser) {
                mHaveShowedChooser = true;
            }

            if (mTestIfTopChooserCount <= 2 || mHaveShowedChooser) {
                ++mTestIfTopChooserCount;

                if (!mHaveShowedChooser || isCurrTopChooser) {
                    result = false;
                }
            }

            return result;
        }

        // Finishing leads to onDestroy, and the flag set here makes onDestroy post the process
        // kill.
        private void doGameKillProcessExit() {
            RescueGirl.this.finish();
            mShouldGameKillProcessExit = true;
            //after finish, when next timing onDestroy be called, then kill myself
        }
    };


    /**
     * Fills two reminder slots, starting with open times 0 and 1. Each of times 2, 3 and 4, if
     * positive, takes slot 1 when it is sooner than slot 1's time or slot 1 is empty; otherwise it
     * takes slot 2 on the same test. A replaced time is dropped, not moved to the other slot.
     */
    private void showNotification() {
        String  contentText1 = "英雄，早啊！你的女神正等着你开启新一天的冒险呢！";
        String  contentText2 = "土豪又在招募好朋友，参与就可以获得大量金钱！";
        int iLeftTime1         = GetActivityOpenTime(0);
        int iLeftTime2         = GetActivityOpenTime(1);
        int iLeftTime3         = GetActivityOpenTime(2);
        
        // Example: times 0, 500 and 300 for events 0, 1 and 2 put 300 into slot 1. Event 3's time
        // of 400 is not sooner than 300 but is sooner than 500, so it takes slot 2.
        if (iLeftTime3 > 0 && (iLeftTime3 < iLeftTime1 || iLeftTime1 == 0))
        {
            // 软的把时间换在低优先级上
            contentText1  = "土豪又在招募好朋友，参与就可以获得大量金钱！";
            iLeftTime1    = iLeftTime3;
        }
        else if (iLeftTime3 > 0 && (iLeftTime3 < iLeftTime2 || iLeftTime2 == 0))
        {                                         
            // 软的把时间换在低优先级上
            contentText2  = "土豪又在招募好朋友，参与就可以获得大量金钱！";
            iLeftTime2    = iLeftTime3;
        }

        iLeftTime3         = GetActivityOpenTime(3);
        if (iLeftTime3 > 0 && (iLeftTime3 < iLeftTime1 || iLeftTime1 == 0))
        {
            // 软的把时间换在低优先级上
            contentText1  = "相传某地区有女神招募帅哥，速来围观，晚了就没了！";
            iLeftTime1    = iLeftTime3;
        }
        else if (iLeftTime3 > 0 && (iLeftTime3 < iLeftTime2 || iLeftTime2 == 0))
        {
            // 软的把时间换在低优先级上
            contentText2  = "相传某地区有女神招募帅哥，速来围观，晚了就没了！";
            iLeftTime2    = iLeftTime3;
        }

        iLeftTime3         = GetActivityOpenTime(4);
        if (iLeftTime3 > 0 && (iLeftTime3 < iLeftTime1 || iLeftTime1 == 0))
        {
            contentText1  = "啦啦啦，你抢的绣球可以打开了，快去看看有什么宝贝！";
            iLeftTime1    = iLeftTime3;
        }
        else if (iLeftTime3 > 0 && (iLeftTime3 < iLeftTime2 || iLeftTime2 == 0))
        {
            contentText2  = "啦啦啦，你抢的绣球可以打开了，晚了就要被抢走了！";
            iLeftTime2    = iLeftTime3;
        }
        
        // iIndex becomes the alarm request code, so alarms only use codes 0 and 1, the two that
        // clearNotification cancels. With fewer than two slots set, the general reminder takes the
        // next code at 21600 seconds, which is six hours.
        int iIndex = 0;
        if (iLeftTime1 > 0) {
            showNotification(iLeftTime1, contentText1, iIndex++);
        }
        if (iLeftTime2 > 0) {
            showNotification(iLeftTime2, contentText2, iIndex++);
        }
        if (iIndex < 2)
        {
            contentText2 = "亲, 无数女神等你解救,家里孩子嗷嗷待哺，快来看看吧！";
            showNotification(21600, contentText2, iIndex);
        }
    }

    /**
     * Sets a daily repeating RTC alarm that first fires iLeftTime seconds from now, e.g. 21600
     * gives 21,600,000 ms. FLAG_CANCEL_CURRENT replaces a pending intent that has the same request
     * code, so the new text is the one delivered.
     */
    private void showNotification(int iLeftTime, String contentText, int iIndex) {
        if (iLeftTime > 0) {
            Log.i("cocos2d-x", contentText);
            Intent intent = new Intent(this, AlarmBroadCastReceiver.class);

            Bundle bundle = new Bundle();
            bundle.putString("info", contentText);
            bundle.putInt("id", 1);
            intent.putExtras(bundle);

            // 绑定消息通知处理器
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, iIndex, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + iLeftTime * 1000, AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    /**
     * Rebuilds the receiver intent with request codes 0 and 1. Extras play no part in
     * PendingIntent matching, so these match the scheduled alarms and cancel them.
     */
    private void clearNotification() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        for (int i = 0; i < 2; i ++) {
            Intent intent = new Intent(this, AlarmBroadCastReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, i, intent, 0);
            am.cancel(pendingIntent);
        }
    }

    /**
     * When iCount is 1 or less, iEventType picks the call: 0 records a plain event, 1 begins an
     * event and starts a page, 2 ends both, and any other type does nothing. A larger iCount
     * records the event with that count, whatever the type.
     */
    public static void UMOnEvent(int iEventType, String strEventID, int iCount)
    {
        if (iCount <= 1)
        {
            switch(iEventType)
            {
            case 0:
                MobclickAgent.onEvent(RescueGirl.getContext(), strEventID);
                break;

            case 1:
                MobclickAgent.onEventBegin(RescueGirl.getContext(), strEventID);
                MobclickAgent.onPageStart(strEventID);
                break;

            case 2:
                MobclickAgent.onEventEnd(RescueGirl.getContext(), strEventID);
                MobclickAgent.onPageEnd(strEventID);
                break;
            }
        }
        else
        {
            MobclickAgent.onEvent(RescueGirl.getContext(), strEventID, iCount);
        }
    }
    /**
     * Starts an ACTION_VIEW activity from the activity context, so that context must exist.
     */
    private static void openWebURL(String strURL)
    {
        Uri uri = Uri.parse(strURL);
        RescueGirl.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
    /**
     * The clipboard is written on the main thread by message 7, which reads s_strClipString.
     */
    public static void CopyStringToPasteBoard(String str)
    {
        if (RescueGirl.getContext() != null)
        {
            s_strClipString = str;
            Message msg = new Message();
            msg.what = 7;
            uiHandler.sendMessage(msg);
        }
    }
    /**
     * Returns nothing; the game learns the connection kind only through SetNetType once uiHandler
     * runs.
     */
    public static void CheckNetwork()
    {
        if (RescueGirl.getContext() != null)
        {
            Message msg = new Message();
            msg.what = 408;
            uiHandler.sendMessage(msg);
        }        
    }
    public int CheckNetWorkConnected(Context context)
    {
        // Returns 0 for no connection, 1 when the active connection is WiFi, and 2 for any
        // other connected and available network.
        if (context == null)
        {
            Log.i("cocos2d-x", "The net was bad!");
            return 0;
        }

        ConnectivityManager mConnectivityManager = (ConnectivityManager) context .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // A connected network that is not available falls through to 0, as does having no active
        // network.
        if (mNetworkInfo != null && mNetworkInfo.isConnected())
        {
            Log.i("cocos2d-x", "The net was connected");
            if (mNetworkInfo.isAvailable()) 
            {
                // Any type other than WiFi, including mobile data, returns 2.
                if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) 
                {
                    Log.i("cocos2d-x", "The net was connectedForWiFi");
                    return 1;
                }
                else
                {
                    Log.i("cocos2d-x", "The net was connectedFor3G");
                    return 2;
                }
            } 
        } 
        Log.i("cocos2d-x", "The net was bad!");
        return 0;
    }
}
