/*
 * Downloads one URL through the system DownloadManager and reports its state to a Handler until
 * the download ends. run enqueues a request built for the URL and then stays inside the polling
 * loop, so the thread that runs this task is blocked for the whole download. Each poll sends a
 * message whose what field is the DownloadManager status constant. Only the running state also
 * carries a progress percentage, as the message object.
 */
package com.teltavel.extend;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.teltavel.engine.ModLog;

class DownloadTask implements Runnable {

    private String url;
    private Context context;
    private Handler handler;

    public DownloadTask(String url, Context context, Handler handler) {
        this.url = url;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        startDownload();
    }

    /**
     * Returns the id only after polling has ended, because queryProgress does not return earlier.
     */
    private long startDownload() {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = downloadManager.enqueue(buildRequest(url));
        queryProgress(downloadId, downloadManager);

        return downloadId;
    }

    /**
     * Polls repeatedly with a query filtered to this id. The loop stops on failure, success, a
     * missing row or any exception, while the paused, pending and running states keep it going.
     */
    private void queryProgress(long id, DownloadManager downloadManager) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        boolean downloading = true;
        while (downloading) {
            try {
                Cursor cursor = downloadManager.query(query);
                if (cursor != null && cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    switch (status) {
                        case DownloadManager.STATUS_PAUSED:
                            handler.obtainMessage(DownloadManager.STATUS_PAUSED).sendToTarget();
                            break;

                        case DownloadManager.STATUS_RUNNING:
                            int totalSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            int currentSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            // Gives the percentage of bytes so far: 250 of 1000 gives 25. A total
                            // of zero or below, as when the size is not yet known, gives 0 and
                            // avoids dividing by it.
                            int progress = totalSize > 0 ? (int) (((float) currentSize / (float) totalSize) * 100) : 0;
                            handler.obtainMessage(DownloadManager.STATUS_RUNNING, progress).sendToTarget();
                            break;

                        case DownloadManager.STATUS_PENDING:
                            handler.obtainMessage(DownloadManager.STATUS_PENDING).sendToTarget();
                            break;

                        case DownloadManager.STATUS_FAILED:
                            handler.obtainMessage(DownloadManager.STATUS_FAILED).sendToTarget();
                            downloading = false;
                            break;

                        case DownloadManager.STATUS_SUCCESSFUL:
                            handler.obtainMessage(DownloadManager.STATUS_SUCCESSFUL).sendToTarget();
                            downloading = false;
                            break;
                    }
                }
                else {
                    // The download is gone from the manager.
                    handler.obtainMessage(DownloadManager.STATUS_FAILED).sendToTarget();
                    downloading = false;
                }
                // Each poll opens a new cursor, so it is closed before the next query.
                if (cursor != null) {
                    cursor.close();
                }
            }
            catch (Exception e) {
                // An exception ends polling without sending any message, so the handler may never
                // see a final status.
                ModLog.e("DownloadDialog.queryDownloadProgress", e);
                break;
            }
        }
    }

    /**
     * 构建下载请求
     */
    private DownloadManager.Request buildRequest(String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The file always lands in the app's external Downloads folder under the one name
        // temp.apk, so a later download writes to the same file name.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "temp.apk");
        return request;
    }
}
