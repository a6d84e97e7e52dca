/*
 * Sends API calls to the configured server root plus /api/index.php/{module}/{method} and unwraps
 * the JSON envelope that comes back. request and requestWithTokenMaunally first check
 * connectivity, then post name/value pairs with an access token and from=2. They pass the body to
 * parseResponse, which returns the payload or throws BizFailure for server error codes. Transport
 * problems become OperationTimeOutException, NetWorkNotAvailableException or ZYException. download
 * returns a response stream instead of parsing it, and requestBase issues a plain GET with
 * URL-encoded data.
 */
package cn.ixsario.api.web;

import android.annotation.SuppressLint;

import cn.jalvodor.android.utils.NetworkDetector;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.NetWorkNotAvailableException;
import cn.jalvodor.exception.OperationTimeOutException;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.http.Post;
import cn.ixsario.App;
import cn.ixsario.AppConfig;

import com.jalvodor.net.WebHttpClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;

/**
 * 网络请求操作类
 */
public class BaseWeb {

    /**
     * Keys of the server's JSON envelope, read by parseResponse.
     */
    private static final String RESPONSE_CODE = "code";
    private static final String RESPONSE_MESSAGE = "message";
    private static final String RESPONSE_RESULT = "result";
    private static final String RESPONSE_ERROR = "error";
    // 服务器url
    public static String API_URL = AppConfig.getServerRootUrl();

    /**
     * Post方式请求服务器接口
     *
     * @param module 接口所属模块名
     * @param method 接口方法名
     * @param params 请求参数
     * @return JsonElement 服务器返回Json元素(具体的业务数据)
     * @throws ZYException API调用时非业务异常
     * @throws BizFailure  API返回的错误信息
     */
    @SuppressLint("SimpleDateFormat")
    protected static JsonElement request(String module, String method, Object... params)
            throws ZYException, BizFailure {
        // 判断网络是否可用
        if (!NetworkDetector.isNetworkAvailable(App.getAppContext())) {
            // Connectivity is checked first, so an offline call fails with
            // NetWorkNotAvailableException even when its parameters are malformed.
            throw new NetWorkNotAvailableException();
        }
        // params alternate names and values: for example ("orgid", 5, "uid", 7) has length 4. An
        // odd count throws before any request is built.
        if (params.length % 2 != 0)
            throw new IllegalArgumentException("Invalid parameters count: " + params.length);

        // 建立post请求
        Post post = new Post(buildRequestUrl(module, method));
        App.Logger.d("start city server url", buildRequestUrl(module, method));
        // Calls to the Oauth2 and TrustApp modules are sent without access_token and from; every
        // other module gets the current session token.
        if (!module.equals("Oauth2") && !module.equals("TrustApp")) {
            post.append("access_token", ((App) App.getAppContext()).getAppSession().getToken());
            post.append("from", 2);
        }

        // Catch order matters. SocketTimeoutException is an IOException, so it must be caught
        // first to become OperationTimeOutException. BizFailure from parseResponse is rethrown
        // unchanged before the catch-all can wrap it. A RuntimeException from parseResponse ends
        // in the last branch as a ZYException.
        try {
            // 发送post和接收返回内容
            String response = post.execute(params);
            // 打印返回值
            App.Logger.e("response", response);
            // 相应结果提取到一个json对象
            return parseResponse(response);
        } catch (SocketTimeoutException e) {
            // 日志记录
            App.Logger.e("request", "request exception", e);

            throw new OperationTimeOutException(e);
        } catch (IOException ioe) {
            // 日志记录
            App.Logger.e("request", "request exception", ioe);
            throw new ZYException(ioe);
        } catch (BizFailure bf) {
            App.Logger.e("request", "other request exception", bf);
            throw bf;
        } catch (Exception e) {
            App.Logger.e("request", "other request exception", e);
            throw new ZYException(e);
        }
    }

    /**
     * Same flow as request, except that the caller supplies the access token instead of having it
     * read from the app session.
     */
    protected static JsonElement requestWithTokenMaunally(String module, String method,
            String accessToken, Object... params) throws ZYException, BizFailure {
        // 判断网络是否可用
        if (!NetworkDetector.isNetworkAvailable(App.getAppContext())) {
            throw new NetWorkNotAvailableException();
        }
        if (params.length % 2 != 0) {
            throw new IllegalArgumentException("Invalid parameters count: " + params.length);
        }

        // 建立post请求
        Post post = new Post(buildRequestUrl(module, method));
        App.Logger.d("start city server url", buildRequestUrl(module, method));
        if (!module.equals("Oauth2") && !module.equals("TrustApp")) {
            post.append("access_token", accessToken);
            post.append("from", 2);
        }

        try {
            // 发送post和接收返回内容
            String response = post.execute(params);
            // 打印返回值
            App.Logger.e("response", response);
            // 相应结果提取到一个json对象
            return parseResponse(response);
        } catch (SocketTimeoutException e) {
            throw new OperationTimeOutException(e);
        } catch (IOException ioe) {
            // 日志记录
            App.Logger.e("request", "request exception", ioe);
            throw new ZYException(ioe);
        } catch (BizFailure bf) {
            App.Logger.e("request", "other request exception", bf);
            throw bf;
        } catch (Exception e) {
            App.Logger.e("request", "other request exception", e);
            throw new ZYException(e);
        }
    }


    /**
     * 文件下载
     *
     * @param module 接口所属模块名
     * @param method 接口方法名
     * @param params 请求参数
     * @return InputStream 文件流
     * @throws ZYException API调用时非业务异常
     * @throws BizFailure  API返回的错误信息
     */
    public static InputStream download(String module, String method, Object... params)
            throws ZYException, BizFailure {
        // 判断网络是否可用
        if (!NetworkDetector.isNetworkAvailable(App.getAppContext())) {
            throw new NetWorkNotAvailableException();
        }

        // 建立post请求
        Post post = new Post(buildRequestUrl(module, method));
        App.Logger.d("start city server url", buildRequestUrl(module, method));
        // Only Oauth2 skips the token here, and no from parameter is added, unlike in request.
        if (!module.equals("Oauth2")) {
            post.append("access_token", ((App) App.getAppContext()).getAppSession().getToken());
        }

        // Here a RuntimeException from the download is reported as a BizFailure carrying its
        // message, while I/O errors become ZYException.
        try {
            // 获得文件流
            return post.download(params);
        } catch (IOException ioe) {
            // 日志记录
            App.Logger.e("request", "request exception", ioe);
            throw new ZYException(ioe);
        } catch (RuntimeException re) {
            // 日志记录
            App.Logger.e("request", "request exception", re);
            throw new BizFailure(re.getMessage());
        } catch (Exception e) {
            App.Logger.e("request", "other request exception", e);
            throw new ZYException(e);
        }
    }

    /**
     * 拼接服务器URL
     *
     * @param module 接口所属模块名
     * @param method 接口方法名
     * @return String 服务器url
     */
    protected static String buildRequestUrl(String module, String method) {
        String url;
        // For example, module "CareApi" and method "GetStudents" give root +
        // "/api/index.php/CareApi/GetStudents". The root is read from AppConfig on every call.
        url = String.format("/api/index.php/%s/%s", module, method);
        return AppConfig.getServerRootUrl() + url;
    }

    /**
     * 分析从服务器取得的json
     *
     * @param response 服务器返回值
     * @return JsonElement 服务返回的服务正文
     * @throws ZYException API调用时非业务异常
     * @throws BizFailure  API返回的错误信息
     */
    protected static JsonElement parseResponse(String response) throws ZYException, BizFailure {
        try {
            JsonParser parser = new JsonParser();
            // The body must be a JSON object; malformed text or a non-object throws here and ends
            // as a ZYException in the catch below.
            JsonObject obj = parser.parse(response).getAsJsonObject();
            String code = null;
            // A response with an error key and code 10004, 10005 or 10008 fails early with the
            // mapped localized message and no code. Other error responses fall through to the code
            // check.
            if (obj.has(RESPONSE_ERROR)) {
                code = obj.get(RESPONSE_CODE).getAsString();
                if (code.equals("10004") || code.equals("10005") || code.equals("10008")) {
                    Integer resMsg = AppConfig.CodeMsg.codeMsgMap.get(code);
                    if (resMsg != null) {
                        throw new BizFailure(App.getAppContext().getString(resMsg));
                    }
                }
            }
            // No code key means the whole object is the payload, so {"a":1} is returned as is.
            if (!obj.has(RESPONSE_CODE)) {
                return obj.getAsJsonObject();
            } else {
                // 应用请求错误码
                code = obj.get(RESPONSE_CODE).getAsString();

                // 没有错误
                if (code.equals("00000")) {
                    // Success returns only the result member: {"code":"00000","result":[1,2]}
                    // yields [1,2].
                    return obj.get(RESPONSE_RESULT);
                }

                // 应用请求失败提取服务器返回的消息
                String message = obj.get(RESPONSE_MESSAGE).getAsString();
                // 日志记录
                App.Logger.d("start city server message", "code: " + code + " message: " + message);

                // A listed code with an entry in codeMsgMap gets a BizFailure carrying the code
                // and the localized text. Unlisted codes, and listed ones without an entry, use
                // the server's message. For example, code 00012 with message "x" throws
                // BizFailure("00012", mapped text) if mapped, else BizFailure("x").
                if (code.equals("00001") || code.equals("10004") || code.equals("10005")
                        || code.equals("10008") ||
                        code.equals("00101") ||
                        code.equals("00102") ||
                        code.equals("00103")
                        || code.equals("00002") || code.equals("00004") || code.equals("00005")
                        || code.equals("00009") || code.equals("00011") || code.equals("00012")
                        || code.equals("00022")) {
                    Integer resMsg = AppConfig.CodeMsg.codeMsgMap.get(code);
                    if (resMsg != null) {
                        throw new BizFailure(code, App.getAppContext().getString(resMsg));
                    }
                }
                // 抛出有问题信息
                throw new BizFailure(message);
            }
        } catch (Exception e) {
            App.Logger.e("parseResponse", "parseResponse exception", e);
            // A missing field such as message makes getAsString fail with a NullPointerException,
            // which is rethrown as a RuntimeException. BizFailure passes through unchanged, and
            // anything else is wrapped in ZYException.
            if (e instanceof NullPointerException) {
                // 把NULL指针转换为运行时异常进行处理
                throw new RuntimeException(e);
            } else if (e instanceof BizFailure) {
                // 运行时请求错误抛出异常信息
                throw (BizFailure) e;
            } else {
                // 其他异常转换为请求异常信息
                throw new ZYException(e);
            }
        }
    }
    @SuppressWarnings("deprecation")
    protected static String requestBase(String strAddress, String strData) throws Exception {
        WebHttpClient whcRequest = new WebHttpClient("application/json", "UTF-8");
        whcRequest.setHttpMethod("GET");
        // The one-argument URLEncoder.encode uses the platform default charset; data "a b&c" is
        // sent as ?data=a+b%26c.
        whcRequest.setAddress(strAddress + "?data=" + URLEncoder.encode(strData));
        whcRequest.execute();
        return whcRequest.getResponseString();
    }

}
