/*
 * Pairs one message group with a list of models that belongs to it. The list is declared as
 * BaseModel, so callers cast its entries to a concrete type, and both references are stored as
 * passed.
 */
package cn.ixsario.model;

import cn.jalvodor.model.BaseModel;

import java.util.List;

/**
 * @功能描述 消息详情
 */
public class PersonalLetterInfo extends BaseModel {
    private PLMessage         mPLMessage; // 消息群组信息
    private List<BaseModel> mPersonalLetters;

    public PersonalLetterInfo(PLMessage plm, List<BaseModel> pls) {
        mPLMessage = plm;
        mPersonalLetters = pls;
    }

    public PLMessage getPLMessage() {
        return mPLMessage;
    }

    public void setPLMessage(PLMessage pLMessage) {
        mPLMessage = pLMessage;
    }

    public List<BaseModel> getPersonalLetters() {
        return mPersonalLetters;
    }

    public void setPersonalLetters(List<BaseModel> personalLetter) {
        mPersonalLetters = personalLetter;
    }

}
