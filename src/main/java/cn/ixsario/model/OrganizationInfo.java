/*
 * Wraps an organization detail response: Gson fills the organization, its spokesmen, a recruitment
 * list and three counts from the keys named on each field. mRecruitModels has no serialized name
 * and is handled only through its getter and setter.
 */
package cn.ixsario.model;

import cn.jalvodor.model.BaseModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrganizationInfo extends BaseModel {

    @SerializedName("OrgData")
    private Organization mOrganization;

    @SerializedName("Spokesman")
    private List<User> mSpokesmen;

    @SerializedName("LookPerson")
    private List<Recruitment> mRecruitments;

    /**
     * Typed as BaseModel so it can hold mixed element kinds; nothing in this class copies
     * mRecruitments into it, so callers fill it through setRecruitModels.
     */
    private List<BaseModel> mRecruitModels;

    /**
     * These three counts come from their own keys and are not worked out from list sizes here.
     */
    @SerializedName("lookperson_count")
    private int mLookpersonCount;

    @SerializedName("supply_count")
    private int mSupplyCount;

    @SerializedName("demand_count")
    private int mDemandCount;

    public int getLookpersonCount() {
        return mLookpersonCount;
    }

    public void setLookpersonCount(int lookpersonCount) {
        mLookpersonCount = lookpersonCount;
    }

    public int getSupplyCount() {
        return mSupplyCount;
    }

    public void setSupplyCount(int supplyCount) {
        mSupplyCount = supplyCount;
    }

    public int getDemandCount() {
        return mDemandCount;
    }

    public void setDemandCount(int demandCount) {
        mDemandCount = demandCount;
    }

    public Organization getOrganization() {
        return mOrganization;
    }

    public void setOrganization(Organization organization) {
        mOrganization = organization;
    }

    public List<User> getSpokesmen() {
        return mSpokesmen;
    }

    public void setSpokesmen(List<User> spokesmen) {
        mSpokesmen = spokesmen;
    }

    public List<Recruitment> getRecruitments() {
        return mRecruitments;
    }

    public void setRecruitments(List<Recruitment> recruitments) {
        mRecruitments = recruitments;
    }

    public List<BaseModel> getRecruitModels() {
        return mRecruitModels;
    }

    public void setRecruitModels(List<BaseModel> recruitModels) {
        mRecruitModels = recruitModels;
    }
}
