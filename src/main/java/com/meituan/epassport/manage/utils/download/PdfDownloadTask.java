/*
 * Runs one HTTP GET off the main thread with a new OkHttpClient and streams the body into a new
 * file in the cache directory. The file's name comes from the current time and the suffix given to
 * the constructor. FileProviderUtils turns the file into a uri. onPostExecute then gets that uri
 * on the main thread and sends it to the handler passed in. Any failure gives null, and then no
 * message is sent.
 */
package com.meituan.epassport.manage.utils.download;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.meituan.epassport.manage.FileProviderUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a document into the cache and hands its uri to the handler (message 1000, "uri").
 */
public class PdfDownloadTask extends AsyncTask<String, Void, Uri> {
    private final File dir;
    private final Handler handler;
    private final String suffix;

    public PdfDownloadTask(Context context, Handler handler, String suffix) {
        this.dir = context.getCacheDir();
        this.handler = handler;
        this.suffix = suffix;
    }

    @Override
    protected Uri doInBackground(String... urls) {
        // The millisecond timestamp sets the name: at time 123 with suffix "pdf" the file is
        // download_123.pdf.
        File file = new File(dir, "download_" + System.currentTimeMillis() + "." + suffix);
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(urls[0]).build()).execute()) {
            // A non-success status or a missing body also ends as null, so the handler hears
            // nothing.
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies chunks of up to 8192 bytes until read reports end of stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return FileProviderUtils.getUriForFile(file);
        } catch (Exception e) {
            // Network, file and uri errors all come back as null rather than reaching the caller.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Uri uri) {
        if (uri == null) {
            return;
        }
        Message message = handler.obtainMessage(1000);
        Bundle data = new Bundle();
        data.putParcelable("uri", uri);
        message.setData(data);
        handler.sendMessage(message);
    }
}
