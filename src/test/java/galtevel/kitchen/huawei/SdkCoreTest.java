/*
 * Robolectric tests of the SDK's shared pieces: reading manifest meta-data, user defaults, typed
 * preferences kept per file, the listener registry and error texts. User defaults go to an
 * AES-encrypted file when external storage is mounted and to SharedPreferences otherwise. The
 * external storage state set before start() decides which of the two is used.
 */
package galtevel.kitchen.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.galtevel.sdk.LuaJavaBridge;
import com.galtevel.sdk.SdkConstant;
import com.galtevel.sdk.SdkError;
import com.galtevel.sdk.SdkListener;
import com.galtevel.sdk.SdkListenerCenter;
import com.galtevel.sdk.SdkMetaData;
import com.galtevel.sdk.SdkPreference;
import com.galtevel.sdk.util.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

public class SdkCoreTest extends AppTestBase {

    @Test
    public void metaDataGivesIdsAsTextAndMissingKeysAsNull() {
        AppActivity activity = start();
        assertEquals("ca-app-pub-0000000000000000~0000000000", SdkMetaData.getAdmobAppid(activity));
        assertEquals("100000001", SdkMetaData.getHuaweiAppId(activity));
        // A key absent from the meta-data gives null.
        assertNull(SdkMetaData.getFacebookAppid(activity));
        assertTrue(SdkMetaData.isSupportHuaweiOversea(activity));
        assertFalse(SdkMetaData.isSupportGoogleSignIn(activity));
        assertFalse(SdkMetaData.isSupportFirebaseMessage(activity));

        // A value written as "string@" followed by digits comes back with that prefix removed.
        metaData().putString(SdkMetaData.GOOGLE_APP_ID, "string@1234567");
        assertEquals("1234567", SdkMetaData.getGoogleAppId(activity));
    }

    @Test
    public void userDefaultsGoToAnEncryptedFileOnMountedStorage() throws Exception {
        // Mounted storage selects the encrypted file instead of SharedPreferences.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppActivity activity = start();
        LuaJavaBridge.setUserDefault("dish", "soup");
        LuaJavaBridge.setUserDefault("level", 3);
        LuaJavaBridge.setUserDefault("speed", 1.5f);

        assertEquals("soup", LuaJavaBridge.getUserDefault("dish", ""));
        assertEquals(3, LuaJavaBridge.getUserDefault("level", 0));
        assertEquals(1.5f, LuaJavaBridge.getUserDefault("speed", 0f), 0f);
        // A missing key returns the default that was passed in, here 9.
        assertEquals(9, LuaJavaBridge.getUserDefault("missing", 9));

        // With nobody logged in, the file sits directly in the dot-prefixed package folder, with
        // no user-id folder.
        File file = new File(Environment.getExternalStorageDirectory(), "." + activity.getPackageName() + "/_userdafault.dat");
        String stored = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // The stored text is encrypted, so the plain value does not appear in it. Decrypting with
        // the same key gives back a JSON object.
        assertFalse(stored.contains("soup"));
        assertEquals("soup", new JSONObject(Utils.Decrypt(stored, "YOUR_16_BYTE_KEY")).getString("dish"));
        // The value was not written to SharedPreferences as well.
        assertEquals("none", SdkPreference.shared().getPreference("dish", "none"));
    }

    @Test
    public void userDefaultsGoToSharedPreferencesWithoutStorage() {
        start();
        LuaJavaBridge.setUserDefault("dish", "soup");
        LuaJavaBridge.setUserDefault("level", 3);
        LuaJavaBridge.setUserDefault("speed", 1.5f);

        assertEquals("soup", SdkPreference.shared().getPreference("dish", ""));
        assertEquals(3, LuaJavaBridge.getUserDefault("level", 0));
        assertEquals(1.5f, LuaJavaBridge.getUserDefault("speed", 0f), 0f);
        assertEquals("none", LuaJavaBridge.getUserDefault("missing", "none"));
        // Without mounted storage, no package folder is created.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "." + "galtevel.kitchen.huawei").exists());
    }

    @Test
    public void preferencesKeepTypesPerFileAndAWrongTypeGivesTheDefault() {
        start();
        SdkPreference preference = SdkPreference.shared();
        preference.setPreference("coins", 5);
        // The three-argument form names a separate preferences file, so "coins" holds 5 in one
        // file and 7L in the other.
        preference.setPreference("kitchen", "coins", 7L);
        assertEquals(5, preference.getPreference("coins", 0));
        assertEquals(7L, preference.getPreference("kitchen", "coins", 0L));
        // Asking for a type other than the stored one returns the default. An int read as a long
        // gives 0L, and a long read as a String gives "none".
        assertEquals(0L, preference.getPreference("coins", 0L));
        assertEquals("none", preference.getPreference("kitchen", "coins", "none"));

        // The login type is SDK_UNDEFINED until saveLoginType stores one.
        assertEquals(SdkConstant.SDK_UNDEFINED, preference.getLoginType());
        preference.saveLoginType(SdkConstant.HUAWEI_PLATFORM);
        assertEquals(SdkConstant.HUAWEI_PLATFORM, preference.getLoginType());
    }

    @Test
    public void listenerCenterKeepsTheLastListenerOfEachKind() {
        SdkListener.LogoutListener first = logoutListener();
        SdkListener.LogoutListener second = logoutListener();
        SdkListenerCenter.register(first);
        SdkListenerCenter.register(second);
        // A second listener of the same kind replaces the first, and an unknown kind name gives
        // null.
        assertSame(second, SdkListenerCenter.fetchListener(SdkListenerCenter.USER_LOGOUT));
        assertNull(SdkListenerCenter.fetchListener("Kitchen"));
    }

    @Test
    public void errorTextsAreKnownOnlyForTheirCodes() {
        assertEquals("GaltevelSdk -> Huawei pay fail!", SdkError.getError(SdkError.ERR_HUAWEI_PAY_FAIL));
        // A code with no text, such as 0, gives null.
        assertNull(SdkError.getError(0));
    }

    private static SdkListener.LogoutListener logoutListener() {
        return new SdkListener.LogoutListener() {
            @Override public void onLogoutSuccess() { }
            @Override public void onLogoutFail(int errorCode) { }
        };
    }
}
