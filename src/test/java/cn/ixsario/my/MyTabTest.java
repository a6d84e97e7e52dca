/*
 * Follows the my tab from showing the logged-in teacher, through an avatar change, to its links.
 * The avatar path runs from the picture menu to a camera intent and a file written where the
 * camera would put its photo. From there it goes to the crop screen and an upload whose new URL
 * appears in the server's user row, in the tab's image and on App's current user. Each link is
 * then tapped in turn and checked by the screen it starts and its extras.
 */
package cn.ixsario.my;

import static cn.ixsario.my.MySteps.inMyTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixsario.App;
import cn.ixsario.AppTestBase;
import cn.ixsario.R;
import cn.ixsario.model.User;
import cn.ixsario.ui.MainAct;
import cn.ixsario.ui.init.PasswordResetAct;
import cn.ixsario.ui.my.CreditsAct;
import cn.ixsario.ui.my.MyDetailInfoAct;
import cn.ixsario.ui.my.MySettingAct;
import cn.ixsario.ui.my.SigninAct;
import cn.ixsario.ui.my.TwoDimensionCodeAct;
import cn.ixsario.util.ui.image.CropImageActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;

/** Job 1: the my tab shows the teacher, changes the avatar (camera, crop, upload) and links to the my screens. */
public class MyTabTest extends AppTestBase {

    @Test
    public void myTabShowsTheTeacherChangesTheAvatarAndLinksOn() throws Exception {
        login(TEACHER);
        JsonObject me = server.state.user(1001);
        // The old face URL, used to tell when the upload has replaced it.
        String was = me.get("face").getAsString();
        MainAct act = MySteps.myTab();
        TextView name = inMyTab(act, R.id.tv_name);
        await(() -> "王老师".equals(name.getText().toString()));

        // the name's line opens camera / gallery; the photo goes to the crop screen, the square is uploaded
        answerMediaScans();
        inMyTab(act, R.id.tv_name_line).performClick();
        // The menu is found by its first entry, the first string of the select_picture array, and
        // item 0 is the camera.
        shadowOf(MySteps.menu(act.getResources().getStringArray(R.array.select_picture)[0])).clickOnItem(0);
        Intent camera = shadowOf(act).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The picture is written at the camera's EXTRA_OUTPUT path; the result then carries no
        // data, so the app must read the photo from that path.
        MySteps.picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 40, 30);
        shadowOf(act).receiveResult(camera, Activity.RESULT_OK, null);
        IntentForResult cropRequest = shadowOf(act).getNextStartedActivityForResult();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest.intent).setup().get();
        crop.findViewById(R.id.gl_modify_avatar_save).performClick();
        // Saving the crop and handing its result back to the tab starts the upload.
        answer(act, cropRequest.intent, crop);
        await(() -> !me.get("face").getAsString().equals(was));
        String face = me.get("face").getAsString();
        assertTrue(face, face.startsWith(server.state.base + "/storage/upload/") && face.endsWith(".jpg"));
        assertTrue(server.state.file(face.substring(server.state.base.length())).length > 0);
        ImageView photo = inMyTab(act, R.id.iv_my_photo);
        // The 40 × 30 photo comes back as a square of the shorter side, so a width of 30 shows
        // that the cropped image is the one displayed.
        await(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 30);
        assertEquals(face, App.getCurrentUser().getFace());

        // the links
        inMyTab(act, R.id.set_detail_info_ll).performClick();
        // The detail screen gets the current user (id 1001) as a parcelable, and the password
        // screen gets the login account.
        assertEquals(1001, ((User) started(act, MyDetailInfoAct.class).getParcelableExtra("key_user_instance")).getId());
        inMyTab(act, R.id.set_password_ll).performClick();
        assertEquals(TEACHER, started(act, PasswordResetAct.class).getStringExtra("account"));
        inMyTab(act, R.id.two_dimension_code_ll).performClick();
        started(act, TwoDimensionCodeAct.class);
        inMyTab(act, R.id.signin_ll).performClick();
        started(act, SigninAct.class);
        inMyTab(act, R.id.credits_ll).performClick();
        started(act, CreditsAct.class);
        inMyTab(act, R.id.set_ll).performClick();
        started(act, MySettingAct.class);
    }
}
