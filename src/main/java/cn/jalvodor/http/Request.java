/*
 * Base class for HTTP calls: the constructor builds a new client through HttpClientBuilder, a
 * subclass turns the url and arguments into a concrete request in executeObject, and execute or
 * download send it. execute returns the body as a UTF-8 string for status 200 or 400, while
 * download returns the raw content stream only for status 200 with a non-JSON content type. After
 * each request object is built, the shared parameter list is cleared, so appended parameters apply
 * to one call only.
 */
package cn.jalvodor.http;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * HTTP 请求执行类
 */
public abstract class Request {
    /** 日志标签 */
    protected static final String TAG = "HttpRequest";
    /** 客户端类型 */
    protected static final String clientType = "android";

    /**
     * Set by the one-argument constructor or by a subclass's setUrl; execute and download reject
     * only the empty string, so a null url still reaches executeObject.
     */
    protected String url;
    protected HttpClient httpClient;
    /**
     * Parameter list a subclass may fill; execute and download clear it right after executeObject
     * has built the request.
     */
    protected List<NameValuePair> httpParams;

    /**
     * Each Request gets its own client and connection pool; clients are not shared between
     * instances.
     */
    public Request() {
        httpClient = HttpClientBuilder.getHttpClient();
    }

    public Request(String url) {
        this();
        this.url = url;
    }

    /**
     * 获取请求的响应内容
     * 
     * @param params
     *            请求参数
     */
    public String execute(Object... params)
            throws IOException {
        if ("".equals(url))
            throw new IllegalArgumentException("Invalid Parameter");
        HttpRequestBase http = executeObject(params);
        // The list is cleared only after executeObject has used it; clearing it first would send
        // the request without its parameters.
        if (httpParams != null) {
            httpParams.clear();
        }
        HttpResponse httpResp = httpClient.execute(http);

        int code = httpResp.getStatusLine().getStatusCode();
        // A 400 is treated like success so the caller can read the server's error body; any other
        // status, for example 404, logs the body and throws IOException "Http status: 404".
        if (HttpStatus.SC_OK != code && HttpStatus.SC_BAD_REQUEST != code) {
            Log.e("status is not 200",
                    EntityUtils.toString(httpResp.getEntity(), "UTF-8"));
            throw new IOException("Http status: " + code);
        }

        return EntityUtils.toString(httpResp.getEntity(), "UTF-8");
    }

    /**
     * 获取请求的的输入流内容，用于图片与文件下载
     * 
     * @param params
     *            请求参数
     */
    public InputStream download(Object... params)
            throws IOException {
        if ("".equals(url))
            throw new IllegalArgumentException("Invalid Parameter");
        HttpRequestBase http = executeObject(params);
        if (httpParams != null) {
            httpParams.clear();
        }
        HttpResponse httpResp = httpClient.execute(http);
        int code = httpResp.getStatusLine().getStatusCode();
        // A non-200 entity is consumed before throwing so that the pooled connection can be
        // reused.
        if (HttpStatus.SC_OK != code) {
            if (httpResp.getEntity() != null)
                httpResp.getEntity().consumeContent();
            throw new IOException("Http status: " + code);
        }
        HttpEntity entity = httpResp.getEntity();

        if (entity.getContentType() != null)
            Log.d("request download", entity.getContentType().getValue());

        // A JSON content type here means the server sent an error payload instead of a file; this
        // throws an unchecked RuntimeException, which callers that catch only IOException will not
        // catch.
        if (entity.getContentType() != null
                && entity.getContentType().getValue().contains("application/json")) {
            entity.consumeContent();
            throw new RuntimeException("it is error code");
        }

        // The caller owns the returned stream and must close it to release the connection.
        return entity.getContent();
    }

    public String getUrl() {
        return url;
    }

    public abstract void setUrl(String url);

    /**
     * 执行请求
     * 
     * @param params
     *            请求参数
     */
    protected abstract HttpRequestBase executeObject(Object... params);

    public abstract void append(String name, Object object);

    /**
     * 静态内部类 请求客户端建造器
     */
    public static class HttpClientBuilder {
        private static final String CHARSET = "UTF-8";

        /** 创建HTTP请求客户端 */
        public static HttpClient getHttpClient() {
            HttpParams httpParams = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams, CHARSET);
            // With expect-continue on, a request with a body first sends an Expect: 100-continue
            // header and waits for the server before sending that body.
            HttpProtocolParams.setUseExpectContinue(httpParams, true);
            /** 伪装Safari浏览器 */
            HttpProtocolParams
                    .setUserAgent(
                            httpParams,
                            "Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");

            // 设置从连接池获取连接超时10秒
            ConnManagerParams.setTimeout(httpParams, 10 * 1000);
            // 设置连接超时10秒
            HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
            // 设置等待数据超时15秒
            HttpConnectionParams.setSoTimeout(httpParams, 15 * 1000);

            // Plain sockets are mapped to port 80 and the default SSL socket factory to port 443.
            SchemeRegistry schReg = new SchemeRegistry();
            schReg.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            schReg.register(new Scheme("https", SSLSocketFactory
                    .getSocketFactory(), 443));
            // A thread-safe manager lets one client serve requests from several threads; the
            // 10-second pool timeout set above applies when it has no free connection.
            ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
                    httpParams, schReg);
            return new DefaultHttpClient(conMgr, httpParams);
        }
    }
}
