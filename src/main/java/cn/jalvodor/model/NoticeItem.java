/*
 * Holds one row of the notice list, which is either a section label carrying a string resource id
 * or a notice with sender, organization, time, relation and title fields. Label rows come from the
 * two-argument constructor and leave the notice fields at their defaults. Notice rows start empty
 * and are filled through setters. Parcelling goes through BaseModel's writeToParcel, and no
 * CREATOR is declared here.
 */
package cn.jalvodor.model;

/**
 * One row of the notice list: either a section label (a string resource) or a notice.
 */
public class NoticeItem extends BaseModel {

    /**
     * Chooses the row kind; when true only labelNameResId is meaningful and the notice fields stay
     * 0 or null.
     */
    private boolean isLabel;
    private int labelNameResId;

    private int id;
    private int orgId;
    private String orgName;
    private String senderFace;
    private String senderName;
    private int sendTime;
    private int senderId;
    private String mobile;
    private int relType;
    private int relevancy;
    private int incepterId;
    private String title;

    /**
     * Notice rows start here with every field at its default and are filled by setters; isLabel
     * stays false.
     */
    public NoticeItem() {
    }

    /**
     * The flag is taken as given, so passing false yields a notice row whose only set field is the
     * resource id.
     */
    public NoticeItem(int labelNameResId, boolean isLabel) {
        this.labelNameResId = labelNameResId;
        this.isLabel = isLabel;
    }

    public boolean isLabel() {
        return isLabel;
    }

    public int getLabelNameResId() {
        return labelNameResId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getSenderFace() {
        return senderFace;
    }

    public void setSenderFace(String senderFace) {
        this.senderFace = senderFace;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSendTime(int sendTime) {
        this.sendTime = sendTime;
    }

    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getRelType() {
        return relType;
    }

    public void setRelType(int relType) {
        this.relType = relType;
    }

    public int getRelevancy() {
        return relevancy;
    }

    public void setRelevancy(int relevancy) {
        this.relevancy = relevancy;
    }

    public void setIncepterId(int incepterId) {
        this.incepterId = incepterId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
