/*
 * Stand-in for Cloudinary's com.cloudinary.android.UploadRequest. dispatch() uploads the file on
 * a background thread as multipart/form-data (part "file", plus "upload_preset" and
 * "cloud_name") with a POST to <server>/upload, where <server> is the app's one server setting
 * (UrlDownloadContentHelper.KEY_SERVER, e.g. http://127.0.0.1:8080, the app's stand-in server
 * com.renvatec.stubs.server.NoteServer). The JSON object it answers is handed to onSuccess as a
 * Map (its "url" is the uploaded file's address). The callback hears onStart, onProgress and then
 * onSuccess or onError on the main thread; onError also when the setting is not set, no upload
 * preset was given, the file is missing, the server cannot be reached or its answer has no
 * "url".
 */
package com.cloudinary.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cloudinary.android.callback.ErrorInfo;
import com.cloudinary.android.callback.UploadCallback;
import com.renvatec.apps.framework.network.http.UrlDownloadContentHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UploadRequest {
    private static final String LINE_END = "\r\n";

    private final Context context;
    private final String filePath;
    private final Object cloudName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UploadCallback callback;
    private String uploadPreset;
    private boolean dispatched;

    UploadRequest(Context context, String filePath, Object cloudName) {
        this.context = context;
        this.filePath = filePath;
        this.cloudName = cloudName;
    }

    public synchronized UploadRequest callback(UploadCallback callback) {
        this.callback = callback;
        return this;
    }

    public synchronized UploadRequest unsigned(String uploadPreset) {
        this.uploadPreset = uploadPreset;
        return this;
    }

    /**
     * Starts the upload and returns its request id.
     */
    public synchronized String dispatch() {
        if (dispatched) {
            throw new IllegalStateException("Request already dispatched");
        }
        dispatched = true;
        final String requestId = UUID.randomUUID().toString();
        // The upload runs at once on a plain daemon thread, whereas Cloudinary queues the request
        // with its background scheduler.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                upload(requestId);
            }
        }, "UploadRequest-" + requestId);
        thread.setDaemon(true);
        thread.start();
        return requestId;
    }

    private void upload(final String requestId) {
        // The file goes to the app's server setting at /upload, whereas Cloudinary sends it to its
        // own upload API.
        final String url = UrlDownloadContentHelper.getServerUrl(context, "/upload");
        if (!url.contains("://")) {
            postError(requestId, new ErrorInfo(ErrorInfo.OPTIONS_FAILURE,
                    "No upload server: the setting " + UrlDownloadContentHelper.KEY_SERVER + " is not set"));
            return;
        }
        if (uploadPreset == null || uploadPreset.length() == 0) {
            postError(requestId, new ErrorInfo(ErrorInfo.OPTIONS_FAILURE, "An unsigned upload needs an upload preset"));
            return;
        }
        final File file = new File(filePath);
        if (!file.isFile()) {
            postError(requestId, new ErrorInfo(ErrorInfo.FILE_DOES_NOT_EXIST, "File does not exist: " + filePath));
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(requestId);
            }
        });
        HttpURLConnection connection = null;
        try {
            String boundary = "----UploadRequest" + UUID.randomUUID().toString().replace("-", "");
            // The cloud name is sent as a form field here, whereas Cloudinary puts it in the path
            // of the upload URL.
            byte[] head = (formField(boundary, "upload_preset", uploadPreset)
                    + (cloudName != null ? formField(boundary, "cloud_name", String.valueOf(cloudName)) : "")
                    + "--" + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName().replace("\"", "_") + "\"" + LINE_END
                    + "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8");
            byte[] tail = (LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8");
            final long totalBytes = file.length();

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            connection.setFixedLengthStreamingMode(head.length + totalBytes + tail.length);

            OutputStream out = connection.getOutputStream();
            out.write(head);
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[64 * 1024];
                long sent = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    sent += count;
                    final long bytes = sent;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(requestId, bytes, totalBytes);
                        }
                    });
                }
            } finally {
                in.close();
            }
            out.write(tail);
            out.close();

            int code = connection.getResponseCode();
            InputStream answer = code >= 200 && code < 300 ? connection.getInputStream() : connection.getErrorStream();
            String body = answer != null ? readAll(answer) : "";
            if (code < 200 || code >= 300) {
                postError(requestId, new ErrorInfo(ErrorInfo.UNKNOWN_ERROR, "Upload failed: HTTP " + code + " " + body));
                return;
            }
            final Map<String, Object> resultData = toMap(new JSONObject(body));
            if (!(resultData.get("url") instanceof String)) {
                postError(requestId, new ErrorInfo(ErrorInfo.UNKNOWN_ERROR, "Upload answer has no url: " + body));
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(requestId, resultData);
                }
            });
        } catch (IOException e) {
            postError(requestId, new ErrorInfo(ErrorInfo.NETWORK_ERROR, String.valueOf(e)));
        } catch (JSONException e) {
            postError(requestId, new ErrorInfo(ErrorInfo.UNKNOWN_ERROR, "Upload answer is not a JSON object: " + e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String formField(String boundary, String name, String value) {
        return "--" + boundary + LINE_END
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END + LINE_END
                + value + LINE_END;
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toJava(object.get(key)));
        }
        return map;
    }

    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    private void postError(final String requestId, final ErrorInfo error) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onError(requestId, error);
            }
        });
    }

    private void post(final Runnable runnable) {
        // With no per-request callback, every event is dropped, whereas Cloudinary also reports
        // events to callbacks registered on MediaManager.
        if (callback != null) {
            mainHandler.post(runnable);
        }
    }
}
