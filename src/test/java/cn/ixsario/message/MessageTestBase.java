package cn.ixsario.message;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixsario.App;
import cn.ixsario.AppTestBase;
import cn.ixsario.api.biz.PersonalLetterBiz;
import cn.ixsario.R;
import cn.ixsario.local.data.PLMsgGroupSqlHelper;
import cn.ixsario.local.data.PLMsgSqlHelper;
import cn.ixsario.model.PLMessage;
import cn.ixsario.model.PersonalLetterStruct;
import cn.ixsario.model.User;
import cn.ixsario.poll.MessageCountPollThread;
import cn.ixsario.service.BackgroundJobService;
import cn.ixsario.service.IMService;
import cn.ixsario.ui.message.ChooseMemberCanChangeOrgAct;
import cn.ixsario.ui.message.PersonalLetterListAct;
import cn.jalvodor.java.utils.StringUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers for the messages area: the looper, the app's two services as the app binds them, and letters from others. */
public abstract class MessageTestBase extends AppTestBase {
    private ServiceController<IMService> im;

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock keeping pace, until done holds (10 s at most). */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Creates BackgroundJobService; screens that bind it get its binder. */
    protected static BackgroundJobService jobService() {
        BackgroundJobService s = Robolectric.buildService(BackgroundJobService.class).create().get();
        App app = (App) App.getAppContext();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundJobService.class),
                s.onBind(new Intent()));
        return s;
    }

    /** Starts IMService as MainAct does, lets it see the network and waits for its MQTT subscriptions. */
    protected IMService startIm() throws Exception {
        jobService();
        im = Robolectric.buildService(IMService.class).create();
        App.getAppContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Field client = IMService.class.getDeclaredField("mqttClient");
        Field connecting = IMService.class.getDeclaredField("isConnecting");
        client.setAccessible(true);
        connecting.setAccessible(true);
        IMService s = im.get();
        await(() -> {
            try {
                MqttClient c = (MqttClient) client.get(s);
                return c != null && c.isConnected() && !connecting.getBoolean(s);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        return s;
    }

    /**
     * Each test runs as the teacher with no letters on the phone (the database outlives a test) and starts its own
     * unread-count poller (MainAct starts it).
     */
    @Before
    public void teacherWithNoLetters() throws Exception {
        MessageCountPollThread.getInstance().destroy();
        login(TEACHER);
        PLMsgGroupSqlHelper.getInstance(App.getAppContext()).clearPlMsgGroup();
        PLMsgSqlHelper.getInstance(App.getAppContext()).clearPersonalLetters();
    }

    @After
    public void stopIm() throws Exception {
        MessageCountPollThread.getInstance().destroy();
        if (im != null) {
            im.destroy();
            Thread.sleep(300);
            idle();
        }
    }

    /** The chat ChooseMemberCanChangeOrgAct opens for one chosen member (action 57): local, type 1, negative id. */
    protected static Intent newChat(int uid) {
        JsonObject u = server.state.user(uid);
        int id = StringUtil.genMinusUniqueId();
        PLMessage chat = new PLMessage(id);
        chat.setGroupCacheId(id);
        ArrayList<User> members = new ArrayList<>();
        members.add(new User(uid, u.get("username").getAsString(), u.get("face").getAsString()));
        chat.setMemberList(members);
        chat.setOrgId(100);
        chat.setOrgName("一中");
        chat.setType(1);
        return new Intent(App.getAppContext(), PersonalLetterListAct.class).putExtra("pl_group", chat);
    }

    /**
     * Opens a chat as the system delivers its intent, through a Parcel (the chat gets its own copy of the group), and
     * waits for its first page of letters.
     */
    protected static ActivityController<PersonalLetterListAct> openChat(Intent intent) throws InterruptedException {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        delivered.setExtrasClassLoader(PLMessage.class.getClassLoader());
        ActivityController<PersonalLetterListAct> chat = Robolectric.buildActivity(PersonalLetterListAct.class, delivered)
                .setup();
        View waiting = chat.get().findViewById(R.id.waiting_view);
        await(() -> waiting.getVisibility() == View.GONE);
        return chat;
    }

    /** Letters shown in an open chat: text, "pic", "voice" or "tip:text"; "…" marks sending, "!" a failure. */
    protected static List<String> bubbles(Activity act) {
        LinearLayout c = act.findViewById(R.id.ll_container);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < c.getChildCount(); i++) {
            View v = c.getChildAt(i);
            TextView tip = v.findViewById(R.id.tv_tip_content);
            TextView text = v.findViewById(R.id.tv_content);
            if (tip != null) {
                out.add("tip:" + tip.getText());
            } else if (text != null) {
                String s = shown(v, R.id.rl_audio_module) ? "voice"
                        : shown(v, R.id.hs_attach_pic_container) ? "pic" : text.getText().toString();
                out.add(s + (shown(v, R.id.prg_sending_pl) ? "…" : "") + (shown(v, R.id.iv_send_failuer) ? "!" : ""));
            }
        }
        return out;
    }

    private static boolean shown(View parent, int id) {
        View v = parent.findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    /** A group chat of the teacher with uids, made and stored as ChooseMemberCanChangeOrgAct makes a new one. */
    protected static PLMessage storedGroupChat(String uids) throws Exception {
        PersonalLetterStruct made = PersonalLetterBiz.createForPush(uids, 100, "", "[]", "[]");
        PLMsgSqlHelper.getInstance(App.getAppContext()).insertOrUpdatePersonlLetter(made.getPersonalLetter());
        PLMsgGroupSqlHelper.getInstance(App.getAppContext()).insertOrUpdateOnePlMsgGroup(made.getPLMessage());
        return made.getPLMessage();
    }

    /** In a member chooser, picks the named members once the list is there, then taps OK. */
    protected static void pick(ChooseMemberCanChangeOrgAct act, String... names) throws Exception {
        ListView lv = act.findViewById(R.id.lv_member_list);
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        for (String name : names) {
            int pos = rowOf(lv, R.id.tv_name, name);
            assertTrue(name, pos >= 0);
            lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        }
        act.findViewById(R.id.btn_ok).performClick();
    }

    /** The position of the first row of a list whose view id shows a text ending with text, or -1. */
    protected static int rowOf(ListView lv, int id, String text) {
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            TextView t = lv.getAdapter().getView(i, null, lv).findViewById(id);
            if (t != null && t.getVisibility() == View.VISIBLE && t.getText().toString().endsWith(text))
                return i;
        }
        return -1;
    }

    protected static View row(ListView lv, int id, String text) {
        int i = rowOf(lv, id, text);
        return i < 0 ? null : lv.getAdapter().getView(i, null, lv);
    }

    /** The newest letter the stand-in server stored. */
    protected static JsonObject lastLetter() {
        List<JsonObject> l = server.state.rows("pl");
        return l.get(l.size() - 1);
    }

    /** Calls the stand-in server as user uid (e.g. another teacher writing a letter); answers "result". */
    protected static JsonElement postAs(int uid, String method, String... nameValues) throws Exception {
        StringBuilder body = new StringBuilder("from=2&access_token=").append(server.state.login(uid));
        for (int i = 0; i < nameValues.length; i += 2)
            body.append('&').append(nameValues[i]).append('=')
                    .append(URLEncoder.encode(nameValues[i + 1], StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/api/index.php/" + method).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        JsonObject o = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject();
        assertTrue(o.toString(), o.get("code").getAsString().equals("00000"));
        return o.get("result");
    }
}
