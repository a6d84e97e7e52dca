/*
 * Province entry with its list of City objects, built from JSON by hand or restored from a Parcel
 * through QuickSetParcelableUtil. Parse failures are passed with the offending data to
 * BuildModelDebugUtil.Debug and then rethrown, so callers still see the JSONException.
 */
package cn.ixsario.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.util.BuildModelDebugUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaInfo extends BaseModel implements Parcelable {
    /**
     * 省份id
     */
    private int pId;
    /**
     * 省份名称
     */
    private String pName;
    private List<City> city;

    public AreaInfo() {
    }

    /**
     * pkey and pname are required. city is optional, and when it is absent the list stays null
     * rather than empty.
     */
    public AreaInfo(JSONObject areaInfoData) throws JSONException {
        try {
            setpId(areaInfoData.getInt("pkey"));
            setpName(areaInfoData.getString("pname"));
            if (areaInfoData.has("city")) {
                // getString yields JSON text whether city is an array or a string holding one, so
                // both forms parse. Each element is likewise turned to text and reparsed, which
                // accepts objects or JSON-encoded strings.
                JSONArray tempJSA = new JSONArray(areaInfoData.getString("city"));
                city = new ArrayList<City>();
                for (int i = 0; i < tempJSA.length(); i++) {
                    JSONObject tempJSO = new JSONObject(tempJSA.get(i).toString());
                    city.add(new City(tempJSO));
                }
            }
        } catch (JSONException e) {
            BuildModelDebugUtil.Debug(this.getClass(), areaInfoData, e);
            throw e;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        QuickSetParcelableUtil.write(dest, this);
    }

    public static final Creator<AreaInfo> CREATOR = new Creator<AreaInfo>() {
        @Override
        public AreaInfo[] newArray(int size) {
            return new AreaInfo[size];
        }

        @Override
        public AreaInfo createFromParcel(Parcel source) {
            AreaInfo area = (AreaInfo) QuickSetParcelableUtil.read(source, AreaInfo.class);
            return area;
        }
    };

    public int getpId() {
        return pId;
    }

    public void setpId(int pId) {
        this.pId = pId;
    }

    public String getpName() {
        return pName;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }

    public List<City> getCity() {
        return city;
    }

    public void setCity(List<City> city) {
        this.city = city;
    }
}
