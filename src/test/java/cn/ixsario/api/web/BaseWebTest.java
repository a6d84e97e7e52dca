/*
 * Feeds raw response strings to BaseWeb.parseResponse and checks its branches: code 00000 yields
 * the result field, an object without a code is returned whole, error codes raise BizFailure, and
 * text that is not JSON raises ZYException. failure() turns the expected BizFailure into its
 * message so each case is a single assertEquals.
 */
package cn.ixsario.api.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.ixsario.App;
import cn.ixsario.AppRunner;
import cn.ixsario.R;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The server envelope's branches as BaseWeb.parseResponse reads them. */
@RunWith(AppRunner.class)
public class BaseWebTest {

    private static String failure(String response) throws ZYException {
        try {
            BaseWeb.parseResponse(response);
        } catch (BizFailure e) {
            return e.getMessage();
        }
        // Reached only when parseResponse returned normally; fail throws, so the return below is
        // never reached.
        fail("no BizFailure for " + response);
        return null;
    }

    @Test
    public void successGivesTheResultAndAnObjectWithoutCodeIsWhole() throws Exception {
        assertEquals(5, BaseWeb.parseResponse("{\"code\":\"00000\",\"message\":\"ok\",\"result\":5}").getAsInt());
        assertEquals("t", BaseWeb.parseResponse("{\"access_token\":\"t\"}").getAsJsonObject()
                .get("access_token").getAsString());
    }

    @Test
    public void mappedCodesShowTheLocalTextOthersTheServerMessage() throws Exception {
        String local = App.getAppContext().getString(R.string.msg_error_password);
        // Code 00002 gives the local msg_error_password text and drops the server's message, while
        // 40000 has no local text and passes the server's message through.
        assertEquals(local, failure("{\"code\":\"00002\",\"message\":\"bad password\",\"result\":null}"));
        assertEquals("school is full", failure("{\"code\":\"40000\",\"message\":\"school is full\"}"));
        // Code 10005 gives the local auth_expire text.
        assertEquals(App.getAppContext().getString(R.string.auth_expire),
                failure("{\"code\":\"10005\",\"message\":\"expired\",\"error\":\"expired_token\"}"));
    }

    @Test(expected = ZYException.class)
    public void malformedJsonIsAZYException() throws Exception {
        BaseWeb.parseResponse("<html>502</html>");
    }
}
