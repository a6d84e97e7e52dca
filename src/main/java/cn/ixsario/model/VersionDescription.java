package cn.ixsario.model;

import cn.jalvodor.model.BaseModel;

import com.google.gson.annotations.SerializedName;

/**
 * Latest version published at AppConfig.VERSION_DETECTION_URL.
 */
public class VersionDescription extends BaseModel {

    @SerializedName("versionName")
    private String versionName;

    @SerializedName("versionDescription")
    private String versionDescription;

    public String getVersionName() {
        return versionName;
    }

    public String getVersionDescription() {
        return versionDescription;
    }
}
