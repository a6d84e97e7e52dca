/*
 * Pairs one message with the message group it belongs to, so both travel as a single BaseModel;
 * the constructor and setters store the given references as they are.
 */
package cn.ixsario.model;

import cn.jalvodor.model.BaseModel;

/**
 * 一条消息实体
 */
public class PersonalLetterStruct extends BaseModel {
    private PLMessage     mPLMessage;
    private PersonalLetter mPersonalLetter;

    public PersonalLetterStruct(PLMessage plm, PersonalLetter pl) {
        mPLMessage = plm;
        mPersonalLetter = pl;
    }

    public PLMessage getPLMessage() {
        return mPLMessage;
    }

    public void setPLMessage(PLMessage pLMessage) {
        mPLMessage = pLMessage;
    }

    public PersonalLetter getPersonalLetter() {
        return mPersonalLetter;
    }

    public void setPersonalLetter(PersonalLetter personalLetter) {
        mPersonalLetter = personalLetter;
    }

}
