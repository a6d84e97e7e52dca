package cn.ixsario.poll;

import android.content.Context;
import android.content.Intent;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.App;
import cn.ixsario.api.biz.UserBiz;
import cn.ixsario.local.data.WeiboActivitySqlHelper;
import cn.ixsario.local.data.WeiboHomeworkSqlHelper;
import cn.ixsario.local.data.WeiboInformationSqlHelper;
import cn.ixsario.local.data.WeiboNoticeSqlHelper;
import cn.ixsario.local.data.WeiboSqlHelper;
import cn.ixsario.model.NewMessageCount;
import cn.ixsario.model.User;
import cn.ixsario.model.WeiboCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Polls the unread counts (UserApi/countNew) every interval and merges them into one shared
 * NewMessageCount, then broadcasts ixsario.action.new.message.count.changed. One instance is
 * shared; it can be used before (or without) start(). destroy() ends it, and the next
 * getInstance makes a new one.
 */
public class MessageCountPollThread extends Thread {

    public static final String ACTION_COUNT_CHANGED = "ixsario.action.new.message.count.changed";

    private static MessageCountPollThread instance;

    private final Context context;
    private final int interval;
    private final NewMessageCount newMessageCount = new NewMessageCount();
    private final Object lock = new Object();
    private volatile boolean cancelled;
    private boolean immediate;

    private MessageCountPollThread(Context context, int interval) {
        this.context = context.getApplicationContext();
        this.interval = interval;
    }

    public static synchronized MessageCountPollThread getInstance(Context context, int interval) {
        if (instance == null) {
            instance = new MessageCountPollThread(context, interval);
        }
        return instance;
    }

    public static MessageCountPollThread getInstance() {
        return getInstance(App.getAppContext(), 30 * 1000);
    }

    /** Starts polling; a second call on a running poller does nothing. */
    @Override
    public synchronized void start() {
        if (getState() == State.NEW) {
            super.start();
        }
    }

    public NewMessageCount getNewMessageCount() {
        return newMessageCount;
    }

    /** Polls now instead of waiting for the rest of the interval. */
    public void executeImmediately() {
        synchronized (lock) {
            immediate = true;
            lock.notifyAll();
        }
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /** Ends polling and drops the shared instance. */
    public void destroy() {
        cancelled = true;
        synchronized (MessageCountPollThread.class) {
            if (instance == this) {
                instance = null;
            }
        }
        interrupt();
    }

    @Override
    public void run() {
        while (!cancelled) {
            poll();
            synchronized (lock) {
                try {
                    if (!immediate && !cancelled) {
                        lock.wait(interval);
                    }
                } catch (InterruptedException e) {
                    return;
                }
                immediate = false;
            }
        }
    }

    /**
     * since_id1..4 are the newest cached weibo ids of the default org's categories (information,
     * notice, homework, activity, by their position among the school's categories); the school
     * letters are cached under the school id, each in its own category, so -1 asks for every category.
     */
    private void poll() {
        User user = App.getCurrentUser();
        if (user == null || user.getDefaultOrganization() == null) {
            return;
        }
        int orgId = user.getDefaultOrgId();
        int schoolId = user.getDefaultOrganization().getSchoolId();
        List<WeiboCategory> cates = new ArrayList<WeiboCategory>();
        if (user.getCategorys() != null) {
            for (WeiboCategory cate : user.getCategorys()) {
                if (cate.getOrgID() == schoolId) {
                    cates.add(cate);
                }
            }
        }
        int[] sinceIds = new int[4];
        for (int j = 0; j < cates.size() && j < 4; j++) {
            int cateId = cates.get(j).getId();
            switch (j) {
                case 0:
                    sinceIds[j] = WeiboInformationSqlHelper.getInstance(context).getMaxWeiboID(orgId, cateId);
                    break;
                case 1:
                    sinceIds[j] = WeiboNoticeSqlHelper.getInstance(context).getMaxWeiboID(orgId, cateId);
                    break;
                case 2:
                    sinceIds[j] = WeiboHomeworkSqlHelper.getInstance(context).getMaxWeiboID(orgId, cateId);
                    break;
                case 3:
                    sinceIds[j] = WeiboActivitySqlHelper.getInstance(context).getMaxWeiboID(orgId, cateId);
                    break;
            }
        }
        int maxSchoolLetterId = WeiboSqlHelper.getInstance(context).getMaxWeiboID(schoolId, -1);
        try {
            NewMessageCount count = UserBiz.countNew(orgId, sinceIds[0], sinceIds[1],
                    sinceIds[2], sinceIds[3], maxSchoolLetterId, schoolId);
            if (newMessageCount.update(count)) {
                context.sendBroadcast(new Intent(ACTION_COUNT_CHANGED));
            }
        } catch (BizFailure e) {
            App.Logger.e("MessageCountPollThread", "countNew failure", e);
        } catch (ZYException e) {
            App.Logger.e("MessageCountPollThread", "countNew exception", e);
        }
    }
}
