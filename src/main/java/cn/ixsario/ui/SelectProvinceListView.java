/*
 * Shows a list of area entries that it downloads as text from a fixed address and parses as a JSON
 * array. doRefreshNew performs the HTTP GET, joins the response lines and hands the text to
 * processData, which builds one AreaInfo per array element. Every network, status or parse failure
 * is swallowed, so a refresh yields an empty or partial list rather than an exception. Footer
 * loading always yields nothing, so the list is never extended.
 */
package cn.ixsario.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.model.AreaInfo;
import cn.ixsario.ui.listview.BaseListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于选择省份的ListView
 * 
 */
public class SelectProvinceListView extends BaseListView {

    /**
     * Only stored and returned through the accessors below; nothing in this class reads it.
     */
    private WaitingView waitingView;

    public SelectProvinceListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The divider is a transparent drawable, so rows show no visible separator line.
        setDivider(context.getResources().getDrawable(R.drawable.transparent_image));
    }

    @Override
    protected void onRefreshSucceed(List<BaseModel> models, int operateType) {
        super.onRefreshSucceed(models, operateType);
        // An empty list usually means doRefreshNew failed silently, because its errors are caught
        // rather than rethrown.
        if (models == null || models.size() == 0) {
            Log.e("======= GROWUPLISTVIEW =======", "数据源出问题！！！");
        }
    }

    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
        // Stays empty on a non-200 status or any caught exception, which processData turns into an
        // empty list.
        String tempResult = "";

        HttpGet httpGet = new HttpGet("http://provinces.example/header_zhongxue.txt");
        HttpResponse httpResponses;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        InputStream is = null;
        try {
            httpResponses = httpClient.execute(httpGet);

            // 若状态码为200 ok
            if (httpResponses.getStatusLine().getStatusCode() == 200) {
                // 取出响应字符串
                is = httpResponses.getEntity().getContent();// 获取输入流
                BufferedReader buReader = new BufferedReader(new InputStreamReader(is));//用输入流构建缓冲字符流
                String s = buReader.readLine();//字符流读取字符
                while (s != null) {//若没有读到文末
                    Log.e("LoginAct java ", "the result is : " + s);
                    // Lines are joined with no separator, which leaves the JSON valid because
                    // whitespace between tokens is not needed.
                    tempResult += s;//字符拼接
                    s = buReader.readLine();//读取
                }
                is.close();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs on every path, so the client's connections are released even after a failure.
            httpClient.getConnectionManager().shutdown();
        }

        return this.processData(tempResult);
    }

    @Override
    protected void onRefreshFailed(int operateType) {
        super.onRefreshFailed(operateType);
    }

    @Override
    protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // Always empty, so a footer request adds no rows.
        return new ArrayList<BaseModel>();
    }

    private List<BaseModel> processData(String jsonStrResult) throws ZYException {
        List<BaseModel> areaList = new ArrayList<BaseModel>();

        JSONArray tempJSA = null;
        JSONObject tempJSO = null;
        try {
            // A null or blank input skips parsing and falls through to return the empty list.
            if (jsonStrResult == null || jsonStrResult.trim().equals("")) {
            } else {
                tempJSA = new JSONArray(jsonStrResult);

                for (int i = 0; i < tempJSA.length(); i++) {
                    // Each element is turned back into text and re-parsed as an object. An element
                    // that is not an object throws, which ends the loop.
                    tempJSO = new JSONObject(tempJSA.get(i).toString());
                    areaList.add(new AreaInfo(tempJSO));
                }

                return areaList;
            }
        } catch (JSONException e) {
            // After a parse error, entries added before the failure are kept. With "[{…},5]", one
            // AreaInfo is returned.
            e.printStackTrace();
        }

        return areaList;
    }

    public void cancelRefreshTask() {
        // Does nothing when no task exists. Passing true asks cancel to interrupt work that is
        // already running.
        if (this.refreshTask != null) {
            refreshTask.cancel(true);
        }
    }

    public WaitingView getWaitingView() {
        return waitingView;
    }

    public void setWaitingView(WaitingView waitingView) {
        this.waitingView = waitingView;
    }

}
