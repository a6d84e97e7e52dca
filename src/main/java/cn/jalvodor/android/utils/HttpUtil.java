package cn.jalvodor.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP calls outside the API envelope (version check, file downloads).
 */
public class HttpUtil {

    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 15 * 1000;

    /**
     * Progress of downloadFile, in bytes. totalSize is -1 when the server sends no length;
     * the last call has currentSize == totalSize.
     */
    public interface IDownloadCallback {
        void onProgress(long currentSize, long totalSize);
    }

    /**
     * POSTs with an empty body and returns the response body as UTF-8 text.
     */
    public static String postRespString(String url) throws IOException {
        HttpURLConnection conn = open(url);
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.getOutputStream().close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out, -1, null);
            in.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    public static void downloadFile(String url, File file) throws IOException {
        downloadFile(url, file, null);
    }

    /**
     * GETs url into file, creating its parent folders. A status other than 200 throws.
     */
    public static void downloadFile(String url, File file, IDownloadCallback callback)
            throws IOException {
        HttpURLConnection conn = open(url);
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Http status: " + code);
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                long done = copy(in, out, conn.getContentLength(), callback);
                if (callback != null) {
                    callback.onProgress(done, done);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        return conn;
    }

    /**
     * Copies in to out; with a callback and a known total, reports each new whole percent
     * below 100.
     */
    private static long copy(InputStream in, OutputStream out, long total,
            IDownloadCallback callback) throws IOException {
        byte[] buf = new byte[8192];
        long done = 0;
        long lastPercent = -1;
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            done += n;
            if (callback != null && total > 0 && done < total) {
                long percent = done * 100 / total;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    callback.onProgress(done, total);
                }
            }
        }
        return done;
    }
}
