package cn.ixsario.model;

import cn.jalvodor.model.BaseModel;

/**
 * One entry of a local public-service message: its text, icon and link.
 */
public class PublicServiceMessage extends BaseModel {

    private String content;
    private int iconId;
    private String url;

    public String getContent() {
        return content;
    }

    public int getIconId() {
        return iconId;
    }

    public String getUrl() {
        return url;
    }
}
