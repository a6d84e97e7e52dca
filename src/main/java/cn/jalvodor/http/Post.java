package cn.jalvodor.http;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;

/**
 * Form POST (application/x-www-form-urlencoded, UTF-8). The fields are the appended ones
 * followed by the name/value pairs given to execute or download; every value is sent as
 * String.valueOf(value).
 */
public class Post extends Request {

    private static final String CHARSET = "UTF-8";

    public Post(String url) {
        super(url);
        httpParams = new ArrayList<NameValuePair>();
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void append(String name, Object object) {
        httpParams.add(new BasicNameValuePair(name, String.valueOf(object)));
    }

    /**
     * params: name1, value1, name2, value2, ...
     */
    @Override
    protected HttpRequestBase executeObject(Object... params) {
        List<NameValuePair> fields = new ArrayList<NameValuePair>(httpParams);
        for (int i = 0; i + 1 < params.length; i += 2) {
            fields.add(new BasicNameValuePair(String.valueOf(params[i]),
                    String.valueOf(params[i + 1])));
        }
        HttpPost post = new HttpPost(url);
        try {
            post.setEntity(new UrlEncodedFormEntity(fields, CHARSET));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return post;
    }
}
