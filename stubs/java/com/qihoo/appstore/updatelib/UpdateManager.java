/*
 * Stand-in for the 360 app store's updater: it answers that there is no newer version.
 */
package com.qihoo.appstore.updatelib;

import android.content.Context;
import android.widget.Toast;

public class UpdateManager {

    public static void checkUpdate(Context context) {
        Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
    }
}
