/*
 * Runs the subclass's execute method on one background thread and hands it an AsynBridle built
 * from the start tag. start creates a thread only when none exists or the last one has ended. stop
 * aborts the bridle, interrupts the thread and can join it. Public methods are synchronized, so
 * the starts and stops on one instance run one at a time.
 */
package com.jalvodor.thread;

import com.jalvodor.common.Trackfactor;

/**
 * 异步处理器
 */
public abstract class AsynProcessor extends Trackfactor {
    /**
     * 异步控制辔头
     */
    private AsynBridle m_Bridle;

    /**
     * 持有线程
     */
    private Thread m_Thread;

    /**
     * 创建异步处理器
     */
    public AsynProcessor() {
        m_Bridle = null;
        m_Thread = null;
    }

    /**
     * 处理器执行体
     * @param bridle 异步控制辔头
     */
    protected abstract void execute(AsynBridle bridle);

    /**
     * 执行开启动作
     * @param tag 附加数据标记对象
     */
    private void doStart(Object tag) {
        // A call while the thread is alive is ignored, so the running job keeps its bridle and
        // tag.
        if (null == m_Thread || !m_Thread.isAlive()) {
            m_Bridle = new AsynBridle(tag);
            m_Thread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    execute(m_Bridle);
                }
            });

            //启动线程
            m_Thread.start();
        }
    }

    /**
     * 执行关闭动作
     * @param millis 超时值 0表示无须等待，-1表示永远等待
     */
    private void doStop(int millis) {
        if (m_Thread != null) {
            m_Bridle.abort();
            m_Thread.interrupt();
            // 0 skips joining, -1 joins without limit, and any other value joins for that many
            // milliseconds.
            if (0 != millis) {
                try {
                    if (-1 == millis) {
                        m_Thread.join();
                    } else {
                        m_Thread.join(millis);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            // Cleared even when a timed join returns before the thread ends, so a later start
            // creates a new thread.
            m_Thread = null;
        }
    }

    /**
     * 开启处理器
     * @param tag 附加数据标记对象
     */
    public synchronized void start(Object tag) {
        doStart(tag);
    }

    /**
     * 开启处理器
     */
    public synchronized void start() {
        doStart(null);
    }

    /**
     * 停止处理器
     * @param millis 超时值 0表示无须等待
     */
    public synchronized void stop(int millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("millis");
        }

        doStop(millis);
    }

    /**
     * 停止处理器
     */
    public synchronized void stop() {
        doStop(-1);
    }
}
