/*
 * Holds the inputs for a personal-letter job: the letter to load, its chat content, the recipient
 * member uids as one comma-separated string, and an organisation id. The getters and setters only
 * store and return these values, with no parsing or checks.
 */
package cn.ixsario.service.job;

import cn.ixsario.model.PLMessage;
import cn.ixsario.model.PersonalLetter;

public class PersonalLetterJobParam extends JobParam {

    /** 表示要加载的PL */
    private PersonalLetter pl;
    /** 表示要加载的PL的聊天内容 */
    private PLMessage plGroup;
    // 要发送聊天信息的组织成员uid，','号隔开
    private String toUids;
    /**
     * Stays 0 until setOrgId is called.
     */
    private int orgId;

    public String getToUids() {
        return toUids;
    }

    public void setToUids(String toUids) {
        this.toUids = toUids;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public PersonalLetter getPl() {
        return pl;
    }

    public void setPl(PersonalLetter pl) {
        this.pl = pl;
    }

    public PLMessage getPlGroup() {
        return plGroup;
    }

    public void setPlGroup(PLMessage plGroup) {
        this.plGroup = plGroup;
    }
}
