package cn.ixsario;

import cn.ixsario.api.biz.Oauth2Biz;
import cn.ixsario.api.biz.UserBiz;
import cn.ixsario.model.Auth;
import cn.ixsario.model.User;
import cn.ixsario.poll.MessageCountPollThread;
import cn.jalvodor.java.utils.StringUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;

import stubserver.StubServer;

/** Runs the app under Robolectric against the stand-in server on 127.0.0.1:80 (the seed's city root). */
@RunWith(AppRunner.class)
public abstract class AppTestBase {
    public static final String TEACHER = "13800000001";
    public static final String PASSWORD = "123456";

    protected static StubServer server;

    /** Each test class gets the server afresh, with only the seed's data. */
    @BeforeClass
    public static void startServer() {
        StubServer.start(80).stop();
        server = StubServer.start(80);
    }

    /** What MainAct.onDestroy does: no poller of this test's app outlives it into the next test. */
    @After
    public void endPolling() {
        MessageCountPollThread poller = MessageCountPollThread.getInstance();
        poller.setCancelled(true);
        poller.destroy();
    }

    /** Logs in as the app's LoginAct does (token, then user info) and caches the session. */
    protected static User login(String phone) throws Exception {
        User form = new User();
        form.setPhoneNumber(phone);
        form.setMd5Pwd(StringUtil.toMD5String(PASSWORD));
        String token = Oauth2Biz.accessToken(form).getAccessToken();
        User user = UserBiz.getUserInfo(token);
        ((App) App.getAppContext()).getAppSession().cacheAuthInfo(new Auth(token, user), true);
        return user;
    }
}
