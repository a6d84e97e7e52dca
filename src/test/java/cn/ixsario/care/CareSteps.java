package cn.ixsario.care;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import stubserver.State;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;


import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;

/** Steps shared by the care tests. */
final class CareSteps {

    private CareSteps() {
    }

    /** Runs the main looper's clock forward, as time passes on the device. */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** MainAct's shown tab fragment of class cls (look views up in it: ids repeat between tabs). */
    static <T extends Fragment> T tab(FragmentActivity act, Class<T> cls) {
        for (Fragment f : act.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f) && f.isVisible())
                return cls.cast(f);
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Stores a care note to a student of school 100 (a row of the stand-in server), dated the 10th of month. */
    static JsonObject addCare(State st, int uid, String uname, boolean parent, int student, String month, String content) {
        JsonObject c = new JsonObject();
        c.addProperty("id", st.nextId("care", "id"));
        c.addProperty("uid", uid);
        c.addProperty("orgid", 100);
        c.addProperty("content", content);
        c.addProperty("source", 2);
        c.addProperty("ctime", month);
        c.addProperty("type", "1");
        c.addProperty("uname", uname);
        c.addProperty("face", "");
        c.addProperty("isdel", "0");
        c.addProperty("timestamp", LocalDate.parse(month + "-10").atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
        c.addProperty("isempty", 0);
        c.addProperty("receiver", student);
        c.add("type_data", new JsonArray());
        c.addProperty("_cate", parent ? 2 : 1);
        st.add("care", c);
        return c;
    }

}
