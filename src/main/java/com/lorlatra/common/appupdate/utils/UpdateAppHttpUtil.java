/*
 * HTTP for the update module. Queries go through the shared Volley queue: GET parameters are
 * appended to the query string, and POST parameters are sent as a form. The APK is streamed on its
 * own thread into a ".part" file that is renamed when complete. Every download callback is posted
 * to the main thread, and cancelDownload stops the copy at its next chunk.
 */
package com.lorlatra.common.appupdate.utils;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.lorlatra.common.appupdate.listener.HttpManager;
import com.weltaria.common.UserApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * The update module's HTTP: queries through Volley (GET parameters in the query string, POST as a
 * form), the APK by a plain stream on its own thread. Callbacks come on the main thread.
 */
public class UpdateAppHttpUtil implements HttpManager {
    private static final long serialVersionUID = 1L;

    /**
     * Volatile because cancelDownload sets it from the caller's thread while the download thread
     * reads it.
     */
    private transient volatile boolean cancelled;

    @Override
    public void asyncGet(String url, Map<String, String> params, final StringCallback callback) {
        // Uri.Builder encodes each pair; for example, "…/check" with {v: "3"} becomes
        // "…/check?v=3".
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        // Volley delivers both listeners on the main thread.
        VolleySingleton.getInstance(UserApp.curApp()).addToRequestQueue(new StringRequest(builder.build().toString(),
                success(callback), failure(callback)));
    }

    @Override
    public void asyncPost(String url, final Map<String, String> params, final StringCallback callback) {
        VolleySingleton.getInstance(UserApp.curApp()).addToRequestQueue(new StringRequest(Request.Method.POST, url,
                success(callback), failure(callback)) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map into the POST body.
                return params;
            }
        });
    }

    private static Response.Listener<String> success(final StringCallback callback) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onSuccess(response);
            }
        };
    }

    private static Response.ErrorListener failure(final StringCallback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf turns a null error into "null" instead of throwing.
                callback.onFailure(String.valueOf(error));
            }
        };
    }

    @Override
    public void download(final String url, final String path, final String fileName, final DownloadCallback callback) {
        // Reset before the thread starts, so a cancel of an earlier download does not stop this
        // one.
        cancelled = false;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(path, fileName);
                // Data goes to "name.part" first, so the final name only ever holds a complete
                // file.
                File part = new File(path, fileName + ".part");
                try {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onStart();
                        }
                    });
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    // Any status other than 200 goes to the catch below, which deletes the partial
                    // file and reports failure.
                    if (conn.getResponseCode() != 200) {
                        throw new IllegalStateException("HTTP " + conn.getResponseCode());
                    }
                    // Unknown length comes back as -1, and then no progress is posted.
                    final long total = conn.getContentLength();
                    // Creates the target directory if it does not exist yet.
                    part.getParentFile().mkdirs();
                    long done = 0;
                    InputStream in = conn.getInputStream();
                    try {
                        OutputStream out = new FileOutputStream(part);
                        try {
                            byte[] buf = new byte[16384];
                            int n;
                            while ((n = in.read(buf)) > 0) {
                                // Checked once per chunk of up to 16384 bytes. The exception ends
                                // in onFailure("download cancelled") with the partial file
                                // deleted.
                                if (cancelled) {
                                    throw new IllegalStateException("download cancelled");
                                }
                                out.write(buf, 0, n);
                                done += n;
                                // A final copy of the running count is needed for capture by the
                                // posted Runnable.
                                final long size = done;
                                if (total > 0) {
                                    main.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // For example, 8192 of 32768 bytes gives 8192 * 100 /
                                            // 32768 = 25.0 percent.
                                            callback.onProgress(size * 100f / total, size);
                                        }
                                    });
                                }
                            }
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                    // A failed rename is treated as a failed download.
                    if (!part.renameTo(file)) {
                        throw new IllegalStateException("cannot write " + file);
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinish(file);
                        }
                    });
                } catch (final Exception e) {
                    // Removes the partial file on every failure, including cancel.
                    part.delete();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null exception message is passed as "null".
                            callback.onFailure(String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }, "ApkDownloadThread").start();
    }

    @Override
    public void cancelDownload() {
        cancelled = true;
    }
}
