/*
 * Sends text fields and one file to a URL as a single multipart/form-data POST and returns the
 * response body as UTF-8 text. post() writes each field as its own part, then the file part's
 * headers, then the file bytes in 8 KB chunks, then the closing boundary. The response is read
 * from the normal stream on 200 and from the error stream on 400. Any other status or I/O failure
 * becomes a ZYException, and a socket timeout becomes an OperationTimeOutException.
 */
package cn.ixsario.api.biz.binary;

import cn.jalvodor.exception.OperationTimeOutException;
import cn.jalvodor.exception.ZYException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

/**
 * Multipart/form-data POST of text fields and one file. Like the API requests, only status 200
 * or 400 is read; the body is returned as UTF-8 text.
 */
public class FormPost {

    /**
     * Every part is delimited by this string, so it must not occur in any field value or in the
     * file bytes.
     */
    private static final String BOUNDARY = "----FormPostBoundary7d4a6d158c9";
    private static final String CRLF = "\r\n";

    public static String post(String url, Map<String, String> params, FormFile file)
            throws ZYException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(15 * 1000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Field values are written as raw UTF-8 with no escaping. A value that contains
                // CRLF followed by the boundary would split the part.
                out.write(("--" + BOUNDARY + CRLF
                        + "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + CRLF
                        + CRLF + param.getValue() + CRLF).getBytes("UTF-8"));
            }
            out.write(("--" + BOUNDARY + CRLF
                    + "Content-Disposition: form-data; name=\"" + file.getFieldName()
                    + "\"; filename=\"" + file.getFileName() + "\"" + CRLF
                    + "Content-Type: " + file.getContentType() + CRLF + CRLF).getBytes("UTF-8"));
            InputStream in = file.getData();
            // This check runs after the file part's headers are already written. On failure the
            // request is abandoned through the IOException path.
            if (in == null) {
                throw new IOException("No file data: " + file.getFileName());
            }
            byte[] buf = new byte[8192];
            int n;
            try {
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                // The caller's stream is closed here even if copying fails, so the FormFile must
                // not be reused after this call.
                in.close();
            }
            // The leading CRLF ends the file data, which carries no line break of its own, before
            // the final "--" delimiter.
            out.write((CRLF + "--" + BOUNDARY + "--" + CRLF).getBytes("UTF-8"));
            out.close();

            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_BAD_REQUEST) {
                throw new IOException("Http status: " + code);
            }
            // A 400 response carries its body on the error stream, so reading getInputStream()
            // would throw instead of returning the server's message.
            InputStream body = code == HttpURLConnection.HTTP_OK ? conn.getInputStream()
                    : conn.getErrorStream();
            ByteArrayOutputStream resp = new ByteArrayOutputStream();
            while ((n = body.read(buf)) != -1) {
                resp.write(buf, 0, n);
            }
            body.close();
            return resp.toString("UTF-8");
        } catch (SocketTimeoutException e) {
            throw new OperationTimeOutException(e);
        } catch (IOException e) {
            throw new ZYException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
