/*
 * Offers an update from the address the game gives and downloads it on a background thread.
 * checkUpdateInfo only stores the address. Accepting opens a progress dialog and starts the
 * thread, which streams the address into a file under external storage. The thread reports back
 * only through mHandler. That handler is bound to the looper of the thread that constructs the
 * manager, so the manager must be built on the UI thread. Through the handler the thread moves the
 * bar, starts the installer when done, or just closes the dialog on failure.
 */
package com.obbera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers the update at the address the game gave, downloads it under external storage with a
 * progress dialog, then hands the file to the installer.
 */
public class UpdateManager {

    /**
     * Message codes sent from the download thread to mHandler. DOWNLOAD carries the percentage in
     * arg1.
     */
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int DOWNLOAD_FAIL = 3;

    private Context mContext;
    private String mAddress;
    /**
     * Written on the download thread and read by installApk only after DOWNLOAD_FINISH passes
     * through the message queue.
     */
    private File mApkFile;
    /**
     * Replaced on each showDownloadDialog call, so progress always goes to the bar in the dialog
     * now showing.
     */
    private ProgressBar mProgress;
    private Dialog mDownloadDialog;
    // Set by the download dialog's cancel button, read by the download thread.
    private volatile boolean mCancelUpdate = false;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DOWNLOAD:
                // arg1 is already a percentage, computed on the download thread.
                mProgress.setProgress(msg.arg1);
                break;
            case DOWNLOAD_FINISH:
                mDownloadDialog.dismiss();
                installApk();
                break;
            case DOWNLOAD_FAIL:
                mDownloadDialog.dismiss();
                break;
            }
        }
    };

    public UpdateManager(Context context) {
        mContext = context;
    }

    /**
     * Only stores the address. Nothing is fetched unless the player presses the positive button.
     */
    public void checkUpdateInfo(String address) {
        mAddress = address;
        new AlertDialog.Builder(mContext)
                .setTitle("软件更新")
                .setMessage("发现新版本，是否下载更新？")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showDownloadDialog();
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    private void showDownloadDialog() {
        // Inflated again for each dialog, so mProgress never points at a bar from an earlier
        // dialog.
        View view = LayoutInflater.from(mContext).inflate(R.layout.update_progress, null);
        mProgress = view.findViewById(R.id.progress);
        mDownloadDialog = new AlertDialog.Builder(mContext)
                .setTitle("正在下载更新")
                .setView(view)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCancelUpdate = true;
                    }
                })
                .show();
        // Cleared after the dialog is shown and before the thread starts, so a cancel from an
        // earlier download cannot stop this one.
        mCancelUpdate = false;
        new Thread(mDownloadRunnable).start();
    }

    private Runnable mDownloadRunnable = new Runnable() {
        @Override
        public void run() {
            mApkFile = new File(Environment.getExternalStorageDirectory(),
                                Uri.parse(mAddress).getLastPathSegment());
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(mAddress).openConnection();
                // Is -1 when the server sends no Content-Length. Then no progress messages are
                // sent, but the copy still runs.
                int length = conn.getContentLength();
                // An error answer (400 or above) throws here, as a failed download.
                InputStream is = conn.getInputStream();
                FileOutputStream fos = new FileOutputStream(mApkFile);
                byte[] buf = new byte[1024];
                long count = 0;
                int numread;
                // The flag is read before each read, so a cancel takes effect once the current
                // blocking read returns. A read of 0 or -1 ends the loop.
                while (!mCancelUpdate && (numread = is.read(buf)) > 0) {
                    fos.write(buf, 0, numread);
                    count += numread;
                    if (length > 0) {
                        // count is a long, so count * 100 cannot overflow. For example, 2500 of
                        // 5000 bytes sends 50.
                        mHandler.obtainMessage(DOWNLOAD, (int) (count * 100 / length), 0).sendToTarget();
                    }
                }
                fos.close();
                is.close();
                conn.disconnect();
                // A cancelled download sends no message and starts no installer. Its dialog was
                // already closed by pressing its own button.
                if (!mCancelUpdate) {
                    mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A refused connection or an error answer both end here. The dialog closes and
                // nothing is installed.
                mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
            }
        }
    };

    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
        // NEW_TASK lets the installer start from any Context, not only from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
