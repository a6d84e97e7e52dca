/*
 * Calls the app's api layer directly, with no screen: login gives the fixture teacher with id
 * 1001, a wrong password raises BizFailure carrying the local msg_error_password text, and an
 * uploaded voice file can be fetched back byte for byte from the URL the server returns.
 */
package cn.ixsario.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import cn.ixsario.App;
import cn.ixsario.AppTestBase;
import cn.ixsario.R;
import cn.ixsario.api.biz.ApiBiz;
import cn.ixsario.api.biz.Oauth2Biz;
import cn.ixsario.model.User;
import cn.ixsario.util.audio.ZYAudio;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.java.utils.StringUtil;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** The login pair and a multipart upload through the app's own api classes, against the stand-in server. */
public class AccountApiTest extends AppTestBase {

    @Test
    public void tokenThenUserInfoGivesTheTeacher() throws Exception {
        User user = login(TEACHER);
        assertEquals(1001, user.getId());
        assertEquals("T", user.getUserType());
        assertEquals(1, user.getInited());
        assertFalse(StringUtil.isEmpty(App.getCurrentUser().getUserName()));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        User form = new User();
        form.setPhoneNumber(TEACHER);
        // The password is sent as its MD5 hash, so a wrong clear text becomes a wrong hash.
        form.setMd5Pwd(StringUtil.toMD5String("wrong"));
        try {
            Oauth2Biz.accessToken(form);
            fail("logged in with a wrong password");
        } catch (BizFailure e) {
            // The failure message is the app's own string, not the server's.
            assertEquals(App.getAppContext().getString(R.string.msg_error_password), e.getMessage());
        }
    }

    @Test
    public void anUploadedVoiceIsServedBack() throws Exception {
        login(TEACHER);
        File f = File.createTempFile("clip", ".amr");
        // Whole bytes are compared rather than a size, so any change the upload makes to the
        // content fails the test.
        byte[] data = "#!AMR\n voice bytes".getBytes("UTF-8");
        Files.write(f.toPath(), data);
        ZYAudio audio = ApiBiz.uploadVoice(f);
        // The returned URL is opened with plain java.net, outside the app's api classes.
        try (InputStream in = new URL(audio.getAudioUrl()).openStream()) {
            assertArrayEquals(data, in.readAllBytes());
        }
    }
}
