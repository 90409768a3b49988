/*
 * A started service whose onStartCommand hands each download to a new thread. The thread streams
 * the URL into a file named after the URL's last path segment and reposts one notification id with
 * the progress text. It then calls stopSelf with that start's id.
 */
package utils;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the file of extra "url" into the app's files directory on a worker thread, showing the
 * progress in a NotificationBean (id from extra "notifyId"), then stops itself.
 */
public class DownloadServices extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent.getStringExtra("url");
        // A missing notifyId defaults to 0, so downloads started without it share one
        // notification.
        final int notifyId = intent.getIntExtra("notifyId", 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, notifyId);
                // stopSelf(startId) stops the service only if no later start has arrived, so one
                // finished download does not end another still running.
                stopSelf(startId);
            }
        }).start();
        // START_NOT_STICKY means the system does not restart the service after killing it, so an
        // interrupted download is not resumed.
        return START_NOT_STICKY;
    }

    private void download(String url, int notifyId) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        showProgress(manager, notifyId, "正在下载");
        // getExternalFilesDir returns null when external storage is unavailable; the internal
        // files directory is used then.
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getFilesDir();
        }
        File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // getContentLength returns -1 when the size is unknown. The guard below then skips
            // percentages, and only the start and end texts appear.
            int total = connection.getContentLength();
            InputStream inputStream = connection.getInputStream();
            FileOutputStream outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = 0;
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
                done += len;
                if (total > 0) {
                    int percent = (int) (done * 100 / total);
                    // Updates come in steps of at least 5 points to limit notification posts.
                    // Example: total 1000 and done 60 gives 6%, which is posted; the next post
                    // needs 11% or more.
                    if (percent >= lastPercent + 5) {
                        lastPercent = percent;
                        showProgress(manager, notifyId, "正在下载 " + percent + "%");
                    }
                }
            }
            outputStream.close();
            inputStream.close();
            connection.disconnect();
            showProgress(manager, notifyId, "下载完成");
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a failed connection or write, replaces the progress text
            // with the failure text under the same id.
            showProgress(manager, notifyId, "下载失败");
        }
    }

    private void showProgress(NotificationManager manager, int notifyId, String text) {
        NotificationBean notification = new NotificationBean(this, getApplicationInfo().icon, text,
                System.currentTimeMillis());
        manager.notify(notifyId, notification);
    }
}
