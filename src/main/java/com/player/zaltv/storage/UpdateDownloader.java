/*
 * Downloads a file from a URL into the public Downloads folder and then launches the package
 * installer on it. downloadUpdate picks the file name, removes any old copy and starts a
 * DownloadTask. The task streams the body to disk off the main thread, reports status through
 * UpdateListener and holds a wake lock while it runs. On success it hands the file to the
 * installer and finishes the activity; errors come back as a message string and are shown in a
 * Toast.
 */
package com.player.zaltv.storage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public final class UpdateDownloader {

    public interface UpdateListener {
        void onStatus(String reason);
    }

    public final Activity activity;
    private final UpdateListener listener;

    public UpdateDownloader(final Activity activity, final UpdateListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public final void downloadUpdate(String url) {
        String fileName = fileNameFromUrl(url);
        if (TextUtils.isEmpty(fileName)) {
            // Used when the URL yields no name; nextInt may be negative, giving names such as
            // update_-42.apk.
            fileName = "update_" + (new Random()).nextInt() + ".apk";
        }
        final String destination = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS) + "/" + fileName;

        Uri uri = Uri.parse("file://" + destination);
        Uri contentUri = Uri.parse("content://" + destination);

        // Delete update file if exists
        final File file = new File(destination);
        if (file.exists()) {
            file.delete();
        }

        // start download
        DownloadTask downloadTask = new DownloadTask(activity, destination, listener);
        downloadTask.execute(url);
    }

    private static String fileNameFromUrl(String url) {
        if (url == null) { return ""; }

        try {
            URL uri = new URL(url);
            String host = uri.getHost();
            // A URL that ends with its host has no path and so no file name.
            if (host.length() > 0 && url.endsWith(host)) {
                return "";
            }
        } catch (MalformedURLException e) {
            return "";
        }

        int limit = url.length();
        int queryFirst = url.indexOf('?');
        if (queryFirst == -1) { queryFirst = limit; }
        int fragmentFirst = url.indexOf('#');
        if (fragmentFirst == -1) { fragmentFirst = limit; }
        // The name is the last path segment, before any query or fragment.
        int index = url.lastIndexOf('/', Math.min(queryFirst, fragmentFirst)) + 1;

        // For .../dir/app.apk?v=2 the search stops at '?', finds the slash before app.apk and
        // returns app.apk; a URL ending in '/' returns an empty name.
        return url.substring(
            index, Math.min(queryFirst, fragmentFirst)
        );
    }

    /**
     * Returns null on success or an error message, and onPostExecute uses that result to choose
     * between the Toast and the install. The activity is held weakly so an unfinished download
     * does not keep it alive.
     */
    static final class DownloadTask extends AsyncTask<String, Integer, String> {

        private final WeakReference<Activity> activityRef;
        private PowerManager.WakeLock wakeLock;
        private final String filePath;
        private final UpdateListener listener;

        DownloadTask(final Activity activity, final String filePath, final UpdateListener listener) {
            activityRef = new WeakReference<>(activity);
            this.filePath = filePath;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            HttpURLConnection connection = null;
            FileOutputStream output = null;

            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // create destination file
                input = connection.getInputStream();
                output = new FileOutputStream(filePath);

                byte[] data = new byte[4096];
                long total = 0;

                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling
                    if (isCancelled()) {
                        // Returning after a cancel means onPostExecute is not called (AsyncTask
                        // calls onCancelled instead), so no install starts.
                        input.close();
                        return null;
                    }
                    // total is a long, so total * 100 cannot overflow int on large files; for
                    // example, 2048 of 4096 bytes gives 50.
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }

            } catch (Exception e) {
                // Any failure, including a bad URL or a write error, becomes the message shown to
                // the user.
                return e.toString();
            } finally {
                // Runs on every exit, including the error and cancel returns.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException ignored) {
                }

                if (connection != null) connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // If the activity is already gone, neither the wake lock nor the status message is set
            // up.
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            try {
                PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        getClass().getName());
                }
                // The timeout releases the lock even if onPostExecute never runs.
                wakeLock.acquire(1800000); // 30 minutes
            } catch (Exception ignored) {
            }

            if (listener != null) {
                listener.onStatus("Downloading Updates ...");
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            if (listener != null) {
                progress[0].intValue();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Released first so the lock is dropped even when the activity has since been
            // destroyed.
            if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();

            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            if (result != null) {
                Toast.makeText(activity, "Download error: " + result + ". Please try again", Toast.LENGTH_LONG).show();
            } else {
                Uri uri = Uri.parse("file://" + filePath);
                Uri contentUri = Uri.parse("content://" + filePath);
                if (listener != null) {
                    listener.onStatus("Installing Updates ...");
                }
                // set install intent
                Intent install = new Intent(Intent.ACTION_VIEW);
                // Above Android M the file is shared through a FileProvider whose authority is the
                // package name plus ".provider", which must match the manifest entry; older
                // versions use the plain file URI.
                install.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // set data and type
                install.setDataAndType((Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                        ? FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", new File(filePath))
                        : uri, "application/vnd.android.package-archive");
                // Lets the installer read the content URI.
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(install);
                activity.finish();
            }
        }
    }
}
