package galtevel.kitchen.huawei;

import static org.junit.Assert.*;

import com.galtevel.sdk.SdkMetaData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        AppActivity a = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertEquals("100000001", SdkMetaData.getHuaweiAppId(a));
        assertEquals("Login failed, please try again.", a.getString(R.string.login_fail));
    }
}
