package com.jalvodor.thread;

/**
 * 异步控制辔头: handed to AsynProcessor.execute for one run. It carries the tag given to start()
 * and the abort signal set by stop(); the worker should end once isAborted() is true.
 */
public class AsynBridle {

    private final Object m_Tag;
    private volatile boolean m_Aborted;

    public AsynBridle(Object tag) {
        m_Tag = tag;
        m_Aborted = false;
    }

    public Object getTag() {
        return m_Tag;
    }

    public void abort() {
        m_Aborted = true;
    }

    public boolean isAborted() {
        return m_Aborted;
    }
}
