/*
 * Carries the inputs for a personal-letter group job: the letter to load, plus two flags that say
 * whether its message group should be fetched and whether it should be updated. Each getter and
 * setter only stores or returns one value. No code in this file reads the flags.
 */
package cn.ixsario.service.job;

import cn.ixsario.model.PersonalLetter;

public class PersonalLetterGroupJobParam extends JobParam {

    /** 表示要加载的PL */
    private PersonalLetter pl;
    /** 是否需要拉取PlMsgGroup */
    private boolean isNeedFetchPlMsgGroup;
    /** 是否要更新PlMsgGroup */
    private boolean isNeedUpdatePlMsgGroup;

    public PersonalLetter getPl() {
        return pl;
    }

    public void setPl(PersonalLetter pl) {
        this.pl = pl;
    }

    public boolean isNeedFetchPlMsgGroup() {
        return isNeedFetchPlMsgGroup;
    }

    public void setNeedFetchPlMsgGroup(boolean isNeedFetchPlMsgGroup) {
        this.isNeedFetchPlMsgGroup = isNeedFetchPlMsgGroup;
    }

    public boolean isNeedUpdatePlMsgGroup() {
        return isNeedUpdatePlMsgGroup;
    }

    public void setNeedUpdatePlMsgGroup(boolean isNeedUpdatePlMsgGroup) {
        this.isNeedUpdatePlMsgGroup = isNeedUpdatePlMsgGroup;
    }
}
