/*
 * Downloads one file from a URL into a folder chosen by file type under the external storage
 * directory, APP_NAME, Media, and shows a progress dialog while it runs. onPreExecute opens the
 * dialog on the UI thread. doInBackground picks the file name, streams the body to disk and asks
 * the media system to index the file. onPostExecute reports the outcome, which the success flag
 * decides. sendBroadCast chooses between a toast plus opening the file, or an
 * "image_download_locally" local broadcast carrying the saved path and currentUrlIndex.
 */
package me.twig.twigme.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;

import me.twig.twigme.R;
import me.twig.twigme.api.Constants;
import me.twig.twigme.logger.Log;

public class DownloadFileFromUrl extends AsyncTask<String, String, String> {

    /**
     * Set to true only after the file is written and indexed; any early return leaves it false,
     * which onPostExecute treats as an error.
     */
    boolean success = false;
    ProgressDialog progressDialog;
    boolean sendBroadCast = false;
    /**
     * Echoed back in the broadcast so the receiver can match the result to its item; stays -1 with
     * the one-argument constructor.
     */
    int currentUrlIndex = -1;
    Activity parentActivity;

    /**
     * With this constructor sendBroadCast is false, so execute must get at least two strings: the
     * URL, and a file name or null for a generated unique name.
     */
    public DownloadFileFromUrl(Activity activity) {
        parentActivity = activity;
    }

    public DownloadFileFromUrl(Activity activity, boolean fromAdaptor, int position) {
        parentActivity = activity;
        sendBroadCast = fromAdaptor;
        currentUrlIndex = position;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(parentActivity, "Downloading", "Please wait!");
        progressDialog.setCanceledOnTouchOutside(false);

    }

    @Override
    protected String doInBackground(String... f_url) {
        int count;
        HttpURLConnection con = null;
        InputStream input = null;
        OutputStream output = null;
        String FilePath;
        String filename = "", UrlPath = f_url[0];

        // Adapter downloads take the name from the URL and percent-decode it, so my%20photo.jpg is
        // saved as my photo.jpg; if decoding throws, the raw name is used.
        if (sendBroadCast)
            try {
                filename = URLDecoder.decode(Utils.getFileNameFromUrl(UrlPath), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                filename = Utils.getFileNameFromUrl(UrlPath);
            }
        else if (f_url[1] != null) {
            filename = f_url[1];
        } else
            filename = Utils.getUniqueImageFilename(Utils.getFileExtensionFromUrl(UrlPath));
        try {
            URL url = new URL(UrlPath);
            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(30000);
            con.connect();

            // This is -1 when the server sends no length, and then no progress is published.
            int lenghtOfFile = con.getContentLength();

            // Input Stream
            input = new BufferedInputStream(url.openStream(), 8192);

            // SD Card Folder Path
            try {

                // mkdir creates a single level, so each folder on the path is created in turn: the
                // app folder, Media, then the subfolder chosen from the file's extension.
                FilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Constants.APP_NAME;

                File folder = new File(FilePath);
                if (!folder.exists()) folder.mkdir();

                FilePath = FilePath.concat(File.separator + "Media");

                folder = new File(FilePath);
                if (!folder.exists()) folder.mkdir();

                String folderPath = Utils.getTwigMeFolderNameBasedOnFileExtension(filename);
                FilePath = FilePath.concat(File.separator + folderPath);

                // Spaces are escaped as %20 so the string forms a valid file URI for new
                // File(URI).
                URI uri = new URI("file:///" + FilePath.replaceAll(" ", "%20"));
                folder = new File(uri);
                if (!folder.exists()) folder.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
                // Returning null with success still false makes onPostExecute show the download
                // error and, for adapter downloads, broadcast isError true.
                Utils.showToast(parentActivity, null);
                return null;
            }

            // Output stream
            File outputFile = new File(FilePath, filename);
            // The trailing separator makes the prefix test exact; a name such as ../x.jpg resolves
            // outside the folder, and the download stops before anything is written.
            String folderCanonicalPath = new File(FilePath).getCanonicalPath() + File.separator;
            if (!outputFile.getCanonicalPath().startsWith(folderCanonicalPath)) {
                input.close();
                return null;
            }
            output = new FileOutputStream(outputFile);

            byte data[] = new byte[1024];

            long total = 0;

            while ((count = input.read(data)) != -1) {
                total += count;
                // Publish progress
                if (lenghtOfFile > 0)
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();

            // On API 21 and 22 the file is registered directly in MediaStore images as image/jpeg.
            // Other versions from 19 up broadcast a media scan of the file, and older ones send a
            // media-mounted broadcast with its path.
            if (Build.VERSION.SDK_INT >= 19) {
                if (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, outputFile.toString());
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    parentActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(outputFile);
                    mediaScanIntent.setData(contentUri);
                    parentActivity.sendBroadcast(mediaScanIntent);
                }
            } else {
                parentActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse(outputFile.getAbsolutePath())));
            }

            success = true;
            return outputFile.getAbsolutePath();
        } catch (Exception e) {
            Log.e("Error: ", e.getMessage());
            return null;
        } finally {
            // Closing here covers every early return and exception; closing a stream that was
            // already closed above, or an IOException from it, is ignored.
            if (output != null)
                try {
                    output.close();
                } catch (IOException ignored) {
                }
            if (input != null)
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            if (con != null)
                con.disconnect();
        }
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        progressDialog.setProgress(Integer.parseInt(progress[0]));
        progressDialog.setMessage(String.valueOf(progress[0]).concat("%"));
    }


    @Override
    protected void onPostExecute(String res) {
        // Runs on the UI thread, and the dialog is dismissed on both paths before the result is
        // reported.
        progressDialog.dismiss();
        if (success) {
            if (!sendBroadCast) {
                Utils.showToast(parentActivity, "File downloaded");
                if (res != null) {
                    File file = new File(res);
                    try {
                        // Opened with the application context, which FileOpen starts as a new
                        // task.
                        FileOpen.openFile(parentActivity.getApplicationContext(), file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Intent intent = new Intent("image_download_locally");
                intent.putExtra("isError", false);
                intent.putExtra("localFilePath", res);
                intent.putExtra("currentUrlIndex", currentUrlIndex);
                LocalBroadcastManager.getInstance(parentActivity.getApplicationContext())
                        .sendBroadcast(intent);
            }
        } else {
            // The error toast appears for adapter downloads too, alongside the broadcast, whose
            // localFilePath is then null.
            Utils.showToast(parentActivity, parentActivity.getResources().getString(R.string.errorInDownloadingFile));
            if (sendBroadCast) {
                Intent intent = new Intent("image_download_locally");
                intent.putExtra("isError", true);
                intent.putExtra("localFilePath", res);
                intent.putExtra("currentUrlIndex", currentUrlIndex);
                LocalBroadcastManager.getInstance(parentActivity.getApplicationContext())
                        .sendBroadcast(intent);
            }
        }
    }
}
