/*
 * A city entry parsed from the province list JSON, holding the server address data that the app
 * needs for that city. The three required keys throw on absence, after the JSON is logged. The
 * school id falls back to an empty string. The object is carried between screens as a Parcelable
 * through QuickSetParcelableUtil.
 */
package cn.ixsario.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.util.BuildModelDebugUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * City of the province list: its name, the API server root, the MQTT address (host[:port]) and
 * the school id.
 */
public class City extends BaseModel implements Parcelable {

    private String cName;
    private String url;
    private String mqtt;
    private String sch_id;

    private City() {
    }

    /** "cname", "url" and "mqtt" are required; "sch_id" is optional. */
    public City(JSONObject jo) throws JSONException {
        try {
            // getString converts non-string values, so a numeric "cname" is read as its text
            // instead of failing.
            cName = jo.getString("cname");
            url = jo.getString("url");
            mqtt = jo.getString("mqtt");
            // optString is used so that a city without "sch_id" still parses. A missing key gives
            // "" here, not null.
            sch_id = jo.optString("sch_id", "");
        } catch (JSONException e) {
            BuildModelDebugUtil.Debug(this.getClass(), jo, e);
            // Rethrown after logging, so one bad city entry fails its constructor instead of
            // yielding a City with null fields.
            throw e;
        }
    }

    public String getcName() {
        return cName;
    }

    public String getUrl() {
        return url;
    }

    public String getMqtt() {
        return mqtt;
    }

    public String getSch_id() {
        return sch_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        QuickSetParcelableUtil.write(dest, this);
    }

    public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
        @Override
        public City createFromParcel(Parcel source) {
            return QuickSetParcelableUtil.read(source, City.class);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };
}
