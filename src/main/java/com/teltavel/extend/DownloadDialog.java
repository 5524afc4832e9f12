package com.teltavel.extend;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.teltavel.engine.ModLog;

/**
 * Shows a progress dialog for one download; DownloadRunnable polls the download on a worker thread
 * and reports through the dialog's Handler.
 */
class DownloadDialog {
    /**
     * Set by onRegisterScript, which must run before download.
     */
    private static Activity activity = null;

    public static void onRegisterScript(Activity activity) {
        DownloadDialog.activity = activity;
    }

    /**
     * Runs on the UI thread; the dialog closes when the download succeeds or fails.
     */
    public static void download(final String url) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setMessage(url);
        // Not cancelable, so only a success or failure message closes it.
        dialog.setCancelable(false);
        dialog.show();

        // The worker thread reports through this handler, so the dialog changes on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // what is a DownloadManager status; any other status leaves the dialog as it is.
                switch (msg.what) {
                    case DownloadManager.STATUS_RUNNING:
                        // obj is the percentage, 0 to 100 to match setMax.
                        dialog.setProgress((Integer) msg.obj);
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                    case DownloadManager.STATUS_FAILED:
                        ModLog.i("DownloadDialog " + url + (msg.what == DownloadManager.STATUS_SUCCESSFUL ? " done" : " failed"));
                        dialog.dismiss();
                        break;
                }
            }
        };

        new Thread(new DownloadRunnable(url, activity, handler)).start();
    }
}
