package cn.ixsario;

import cn.ixsario.api.biz.Oauth2Biz;
import cn.ixsario.api.biz.UserBiz;
import cn.ixsario.local.data.SqlHelper;
import cn.ixsario.model.Auth;
import cn.ixsario.model.User;
import cn.ixsario.poll.MessageCountPollThread;
import cn.jalvodor.java.utils.StringUtil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ixsario.service.BackgroundJobService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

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

    /**
     * Each test class starts as a fresh install does: the database that the app's process-wide helpers share (and
     * reopen on their next call) is closed and deleted.
     */
    @BeforeClass
    public static void freshInstall() {
        SqlHelper db = SqlHelper.getInstance();
        if (db != null) {
            File file = new File(db.getWritableDatabase().getPath());
            SqlHelper.closeDb();
            SQLiteDatabase.deleteDatabase(file);
        }
    }

    /** The app's background tasks end, and their results arrive, within the test that started them. */
    @After
    public void endTasks() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        await(() -> {
            boolean quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
            shadowOf(Looper.getMainLooper()).idle();
            return quiet && pool.getActiveCount() == 0;
        });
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

    /** Runs the main looper, and lets background tasks work, until done holds (at most 10 s). */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Creates BackgroundJobService and hands its binder to whoever binds it, as the system would. */
    protected static void serveBackgroundJobs() {
        Application app = RuntimeEnvironment.getApplication();
        BackgroundJobService service = Robolectric.buildService(BackgroundJobService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundJobService.class),
                service.onBind(null));
    }

    /** The intent of the screen from started last; it must be one of cls. */
    public static Intent started(Activity from, Class<? extends Activity> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertTrue("started " + i, i != null && cls.getName().equals(i.getComponent().getClassName()));
        return i;
    }

    /** Waits until from starts a screen, checks it is cls and starts it from the intent sent. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) throws InterruptedException {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    /** Hands the result that screen set back to from, for the request that started it. */
    public static void answer(Activity from, Intent request, Activity screen) {
        shadowOf(from).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The view with this id inside MainAct's tab fragment of class cls. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T inTab(FragmentActivity act, Class<?> cls, int id) {
        for (Fragment f : act.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f))
                return (T) f.getView().findViewById(id);
        throw new AssertionError("no tab " + cls);
    }

    /** The first TextView under root showing text. */
    public static TextView withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = withText(((ViewGroup) root).getChildAt(i), text);
                if (t != null)
                    return t;
            }
        return null;
    }

    /**
     * The device's media store: the pictures given, as the album lists them; its scanner, which Android asks about a
     * file a camera is to write, answers the file itself.
     */
    public static void answerMediaScans(File... pictures) {
        ContentProvider media = new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA });
                for (int i = 0; i < pictures.length; i++)
                    c.addRow(new Object[] { i + 1, pictures[i].getAbsolutePath() });
                return c;
            }

            @Override
            public Bundle call(String method, String arg, Bundle extras) {
                Bundle out = new Bundle();
                out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
                return out;
            }

            @Override public boolean onCreate() { return true; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        media.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
    }
}
