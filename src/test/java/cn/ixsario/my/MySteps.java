package cn.ixsario.my;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.ixsario.AppTestBase;
import cn.ixsario.ui.MainAct;
import cn.ixsario.ui.my.MyFragment;

import stubserver.State;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/** Steps shared by the my-tab tests. */
final class MySteps {

    private MySteps() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainAct (the user is logged in) switched to the my tab. */
    static MainAct myTab() {
        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        idle();
        act.findViewById(cn.ixsario.R.id.fl_tab_my).performClick();
        idle();
        return act;
    }

    /** Taps rowId of from, lets use work on the screen it opens for a result, then hands that result back. */
    static <T extends Activity> T sub(Activity from, int rowId, Class<T> cls, Consumer<T> use) {
        from.findViewById(rowId).performClick();
        Intent request = AppTestBase.started(from, cls);
        T screen = Robolectric.buildActivity(cls, request).setup().get();
        use.accept(screen);
        AppTestBase.answer(from, request, screen);
        return screen;
    }

    /** The view with this id inside MainAct's my tab. */
    @SuppressWarnings("unchecked")
    static <T extends View> T inMyTab(MainAct act, int id) {
        for (Fragment f : act.getSupportFragmentManager().getFragments())
            if (f instanceof MyFragment)
                return (T) f.getView().findViewById(id);
        throw new AssertionError("no my tab");
    }

    /** A w x h PNG picture written to file. */
    static File picture(File file, int w, int h) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The list dialog shown last whose first item reads first. */
    static AlertDialog menu(String first) {
        AlertDialog menu = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getListView() != null
                    && first.equals(String.valueOf(((AlertDialog) d).getListView().getAdapter().getItem(0))))
                menu = (AlertDialog) d;
        assertTrue("no menu " + first, menu != null);
        return menu;
    }

    static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** The rows of the stand-in server's tables now, to drop any later rows with restore. */
    static Map<String, List<JsonElement>> keep(State st, String... tables) {
        Map<String, List<JsonElement>> rows = new HashMap<>();
        for (String t : tables)
            rows.put(t, st.table(t).asList().stream().collect(Collectors.toList()));
        return rows;
    }

    static void restore(State st, Map<String, List<JsonElement>> kept) {
        for (Map.Entry<String, List<JsonElement>> e : kept.entrySet()) {
            JsonArray t = st.table(e.getKey());
            for (int i = t.size() - 1; i >= 0; i--) {
                JsonElement row = t.get(i);
                if (e.getValue().stream().noneMatch(r -> r == row))
                    t.remove(i);
            }
        }
    }

    /** Puts back a stand-in server row as it was (a copy taken before the test changed it). */
    static void restore(JsonObject row, JsonObject copy) {
        for (String k : row.deepCopy().keySet())
            row.remove(k);
        for (String k : copy.keySet())
            row.add(k, copy.get(k));
    }
}
