/*
 * Walks through a followed service account's chat. It opens the chat from ServingAct's list, uses
 * three bottom menus (two keywords and a pop-up of sub-menus), follows a one-article card into
 * WebAct and a link sub-menu, and sends a text and an album picture. It then checks the older
 * ServingMessageAct for the same service. texts collects the visible message texts by walking the
 * container recursively, last takes the newest of them, and subMenu clicks an entry in the latest
 * pop-up window. await polls these until the expected text appears.
 */
package cn.ixsario.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.ui.find.ServingAct;
import cn.ixsario.ui.message.ServingMessageAct;
import cn.ixsario.ui.message.ServingMessageAct1;
import cn.ixsario.util.ui.WebAct;
import cn.jalvodor.model.ImageInFolder;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A followed service's chat: menus, a sub-menu, keyword replies, an article card, a text and a picture. */
public class ServiceAccountTest extends MessageTestBase {

    /** Texts shown in a service chat's messages (bubbles and card titles), in order. */
    static List<String> texts(Activity act) {
        List<String> out = new ArrayList<>();
        // The walk starts at the message container, so header and input texts are never collected.
        collect(act.findViewById(R.id.ll_container), out);
        return out;
    }

    /**
     * Walks depth-first in child order, so the list follows screen order. A hidden view prunes its
     * whole subtree, and a matched text view or picture container is not descended into.
     */
    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        int id = v.getId();
        // Only these four ids count as message text; a visible picture container adds the word pic
        // instead.
        if (id == R.id.tv_content || id == R.id.tv_highlight_single_title || id == R.id.tv_highlight
                || id == R.id.tv_card_normal)
            out.add(((TextView) v).getText().toString());
        else if (id == R.id.hs_attach_pic_container)
            out.add("pic");
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }

    private static String last(Activity act) {
        List<String> t = texts(act);
        // Gives an empty string for an empty chat, so await conditions on last do not throw while
        // messages are still loading.
        return t.isEmpty() ? "" : t.get(t.size() - 1);
    }

    /** Taps the sub-menu name in the pop-up the last menu opened. */
    private static void subMenu(String name) {
        // Expects the pop-up's content to be a LinearLayout whose children are all TextViews, one
        // per sub-menu.
        LinearLayout pop = (LinearLayout) shadowOf((Application) App.getAppContext()).getLatestPopupWindow().getContentView();
        // Every child whose text equals the name gets clicked, not only the first.
        for (int i = 0; i < pop.getChildCount(); i++)
            if (((TextView) pop.getChildAt(i)).getText().toString().equals(name))
                pop.getChildAt(i).performClick();
    }

    @Test
    public void menusKeywordsArticlesTextAndPicture() throws Exception {
        // the messages tab's service entry lists the services I follow
        ServingAct services = Robolectric.buildActivity(ServingAct.class).setup().get();
        ListView lv = services.findViewById(R.id.mlv_serving);
        // Waits until there is a real row beyond the headers and footers before tapping the first
        // one.
        await(() -> lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
        lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).performClick();
        Intent open = shadowOf(services).getNextStartedActivity();
        // The intent from the tapped row is kept so its serving extra can open the older chat
        // later.
        ServingMessageAct1 act = Robolectric.buildActivity(ServingMessageAct1.class, open).setup().get();
        assertEquals("一中服务号", ((TextView) act.findViewById(R.id.tv_header_center_text)).getText().toString());
        await(() -> texts(act).contains("欢迎关注一中服务号！点击下方菜单了解学校简介和校园资讯。"));

        // a keyword menu answers with text, another with a card of several articles
        LinearLayout menus = act.findViewById(R.id.ll_menu_operation);
        // Menu positions are fixed: 0 and 1 are keyword menus, and 2 is the one that opens the
        // sub-menu pop-up.
        menus.getChildAt(0).performClick();
        await(() -> last(act).startsWith("示范市第一中学位于"));
        menus.getChildAt(1).performClick();
        await(() -> last(act).equals("期中考试安排"));

        // "more" opens its sub-menus: a keyword with a one-article card, which opens the article
        menus.getChildAt(2).performClick();
        subMenu("办公指南");
        // Either outcome counts: the sub-menu's reply text as the newest item, or the article
        // title appearing anywhere in the chat.
        await(() -> last(act).equals("请假、调课与教室预约的办理方法。") || texts(act).contains("教师办公指南"));
        LinearLayout list = act.findViewById(R.id.ll_container);
        // The card is read from the second-to-last child of the container, so one more view
        // follows it. Its title view's parent is the view that takes the tap.
        View card = list.getChildAt(list.getChildCount() - 2).findViewById(R.id.tv_highlight_single_title);
        ((View) card.getParent()).performClick();
        Intent article = shadowOf(act).getNextStartedActivity();
        assertEquals(WebAct.class.getName(), article.getComponent().getClassName());
        // The article opens in WebAct with the material's URL and need_sso set, and need_sso
        // defaults to false if it is missing.
        assertTrue(article.getStringExtra("url").endsWith("/MaterialManage/ViewMaterial/materid/3"));
        assertTrue(article.getBooleanExtra("need_sso", false));
        // and a link
        menus.getChildAt(2).performClick();
        subMenu("门户网站");
        // A link sub-menu starts a screen with the link's url directly, with no card in between.
        assertEquals("http://www.education-portal.example/", shadowOf(act).getNextStartedActivity().getStringExtra("url"));

        // text, then a picture from the album
        act.findViewById(R.id.ll_opreation_mode_switcher).performClick();
        ((EditText) act.findViewById(R.id.edt_content)).setText("请问几点放学");
        // The mode switcher clicked above shows the text field and send button that this step
        // uses.
        act.findViewById(R.id.btn_send).performClick();
        await(() -> texts(act).contains("请问几点放学"));
        act.findViewById(R.id.btn_send_plus).performClick();
        act.findViewById(R.id.tv_add_pic_from_filesys).performClick();
        // The album was started for a result, so the test answers it itself with a four-byte file
        // that begins like a PNG header.
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        File png = new File(act.getCacheDir(), "notice.png");
        Files.write(png.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
        ArrayList<ImageInFolder> chosen = new ArrayList<>();
        chosen.add(new ImageInFolder(png.getPath()));
        // The chosen image list goes back under selected_image_list on the intent that started the
        // pick.
        shadowOf(act).receiveResult(pick.intent, 83921, new Intent().putParcelableArrayListExtra("selected_image_list", chosen));
        await(() -> last(act).equals("pic"));

        // the older service chat (as the service grid opens it) sends text too
        ServingMessageAct old = Robolectric.buildActivity(ServingMessageAct.class,
                new Intent(App.getAppContext(), ServingMessageAct.class).putExtra("serving",
                        open.<android.os.Parcelable> getParcelableExtra("serving"))).setup().get();
        // The older chat must show the text sent from the newer one, so both read the same
        // conversation.
        await(() -> texts(old).contains("请问几点放学"));
        ((EditText) old.findViewById(R.id.edt_content)).setText("谢谢");
        old.findViewById(R.id.btn_send).performClick();
        await(() -> texts(old).contains("谢谢"));

        // its keywords are answered on the phone, with a card
        ((EditText) old.findViewById(R.id.edt_content)).setText("资讯");
        old.findViewById(R.id.btn_send).performClick();
        // Waits for the card view; the keyword must then be the second-to-last collected text,
        // with the card's text after it.
        await(() -> old.findViewById(R.id.fl_highlight) != null);
        assertEquals("资讯", texts(old).get(texts(old).size() - 2));
    }
}
