package com.jalvodor.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request: method, address and content type are set before execute(); the body of the
 * answer is then read with getResponseString(), decoded in the given charset.
 */
public class WebHttpClient {

    private final String m_ContentType;
    private final String m_Charset;
    private String m_HttpMethod = "GET";
    private String m_Address;
    private String m_ResponseString;

    /**
     * @param contentType 请求内容类型, e.g. "application/json"
     * @param charset 字符集, e.g. "UTF-8"
     */
    public WebHttpClient(String contentType, String charset) {
        m_ContentType = contentType;
        m_Charset = charset;
    }

    public void setHttpMethod(String httpMethod) {
        m_HttpMethod = httpMethod;
    }

    public void setAddress(String address) {
        m_Address = address;
    }

    /**
     * Sends the request and reads the whole answer. A status other than 200 throws.
     */
    public void execute() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(m_Address).openConnection();
        try {
            conn.setRequestMethod(m_HttpMethod);
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(15 * 1000);
            conn.setRequestProperty("Content-Type", m_ContentType + "; charset=" + m_Charset);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Http status: " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            m_ResponseString = out.toString(m_Charset);
        } finally {
            conn.disconnect();
        }
    }

    public String getResponseString() {
        return m_ResponseString;
    }
}
