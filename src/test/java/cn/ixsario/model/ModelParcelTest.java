/*
 * Checks that an AppComment parsed by Gson from server-style JSON keeps every field after being
 * written to a Parcel and read back. The plain Application in Config keeps the app's own App class
 * from starting under Robolectric.
 */
package cn.ixsario.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A model read from the server's JSON survives the Parcel that screens hand it on in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelParcelTest {

    @Test
    public void gsonModelRoundTripsThroughParcel() {
        AppComment in = new Gson().fromJson("{\"id\":7,\"appid\":3,\"comment\":\"well done\",\"cTime\":1700000000,"
                + "\"to_uid\":12,\"uname\":\"Li\"}", AppComment.class);
        Parcel p = Parcel.obtain();
        in.writeToParcel(p, 0);
        // Rewinds the Parcel before reading, because writing leaves its position at the end.
        p.setDataPosition(0);
        // CREATOR must read the fields in the order writeToParcel wrote them, or values end up
        // behind the wrong getters below.
        AppComment out = AppComment.CREATOR.createFromParcel(p);
        p.recycle();
        assertEquals(7, out.getId());
        assertEquals(3, out.getAppId());
        assertEquals("well done", out.getComment());
        assertEquals(1700000000, out.getCtime());
        assertEquals(12, out.getToUId());
        assertEquals("Li", out.getUname());
    }
}
