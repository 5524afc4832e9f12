/*
 * Starts one download of a URL through the system DownloadManager, saved in the app's external
 * downloads folder as temp.apk, and reports its progress to a Handler. run calls startDownload,
 * which enqueues the request built by createRequest and then stays in queryDownloadProgress until
 * the download succeeds, fails, disappears or a query throws. Each message's what is a
 * DownloadManager status constant, and RUNNING messages also carry the percent as obj. Because run
 * blocks until polling ends, messages posted to a handler on the same thread are not handled until
 * it returns.
 */
package com.teltavel.extend;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.teltavel.engine.ModLog;

class DownloadRunnable implements Runnable {
    private Context mContext;
    /**
     * Receives one message for each poll that finds the download, plus one FAILED message if the
     * download can no longer be found.
     */
    private Handler mHandler;
    private String mUrl;

    public DownloadRunnable(String url, Context context, Handler handler) {
        mUrl = url;
        mContext = context;
        mHandler = handler;
    }

    @Override
    public void run() {
        startDownload();
    }

    private long startDownload() {
        DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // The id returned by enqueue is the only link to this download, and it is what the query
        // filters on.
        long taskId = manager.enqueue(createRequest(mUrl));

        queryDownloadProgress(taskId, manager);

        return taskId;
    }

    private void queryDownloadProgress(long reference, DownloadManager manager) {
        boolean running = true;

        DownloadManager.Query query = new DownloadManager.Query();
        // Filtering by this single id limits the cursor to this download's row, so moveToFirst
        // reads that row or finds nothing.
        query.setFilterById(reference);

        // Busy-polls with no sleep between queries, so the loop spins until the download reaches
        // SUCCESSFUL or FAILED, or is gone.
        while (running) {
            Cursor cursor = null;

            try {
                cursor = manager.query(query);

                // An empty cursor (for example, a download removed from the manager) ends polling
                // as a failure.
                if (cursor != null && cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                    switch (status) {
                        case DownloadManager.STATUS_PAUSED: {
                            // PAUSED and PENDING only report the state and keep the loop running.
                            mHandler.obtainMessage(DownloadManager.STATUS_PAUSED).sendToTarget();
                            break;
                        }
                        case DownloadManager.STATUS_PENDING: {
                            mHandler.obtainMessage(DownloadManager.STATUS_PENDING).sendToTarget();
                            break;
                        }
                        case DownloadManager.STATUS_RUNNING: {
                            int totalSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            int downloadedSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            // Percent of bytes done, e.g. 512 of 2048 gives 25. Total size is -1
                            // or 0 before the server reports it, and the progress 0 then.
                            int progress = totalSize > 0 ? (int) ((((float) downloadedSize) / totalSize) * 100.0f) : 0;

                            // The percent travels boxed as an Integer in the message's obj field.
                            mHandler.obtainMessage(DownloadManager.STATUS_RUNNING, progress).sendToTarget();
                            break;
                        }
                        case DownloadManager.STATUS_SUCCESSFUL: {
                            // Only SUCCESSFUL, FAILED and the empty-cursor case clear running, and
                            // each sends exactly one final message.
                            running = false;
                            mHandler.obtainMessage(DownloadManager.STATUS_SUCCESSFUL).sendToTarget();
                            break;
                        }
                        case DownloadManager.STATUS_FAILED: {
                            running = false;
                            mHandler.obtainMessage(DownloadManager.STATUS_FAILED).sendToTarget();
                            break;
                        }
                    }
                }
                else {
                    running = false;
                    mHandler.obtainMessage(DownloadManager.STATUS_FAILED).sendToTarget();
                }

                // The cursor is closed on every pass before the next query opens a new one.
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception ex) {
                // Any exception ends polling after logging, with no final message sent to the
                // handler.
                ModLog.e("DownloadDialog.queryDownloadProgress", ex);
                break;
            }
        }
    }

    private DownloadManager.Request createRequest(String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The file name is fixed, so every download made by this class targets the same temp.apk
        // in the app's own external downloads folder.
        request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, "temp.apk");
        return request;
    }
}
