/*
 * Robolectric tests of the Huawei login and pay flows as Lua drives them through LuaJavaBridge.
 * HMSAgent supplies the signed-in player, whether each product is paid, and the private key that
 * signs the pay answer. The app checks that signature against the public key placed in the
 * manifest meta-data. Results are read as JSON strings sent to numbered Lua handles. Pay requests
 * are tracked in the "pay_request_ids" shared preferences.
 */
package galtevel.kitchen.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Environment;

import com.galtevel.sdk.LuaJavaBridge;
import com.galtevel.sdk.SdkMetaData;
import com.galtevel.sdk.wrapper.HuaweiSdk;
import com.huawei.android.hms.agent.HMSAgent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public class HuaweiSdkTest extends AppTestBase {
    /**
     * Two independent RSA pairs. A signature made with SERVICE_KEYS matches the public key the
     * tests publish, and one made with OTHER_KEYS does not.
     */
    private static final KeyPair SERVICE_KEYS = keyPair();
    private static final KeyPair OTHER_KEYS = keyPair();

    @Before
    public void nobodySignedInAndNoKeys() {
        HMSAgent.Game.signOut();
        HMSAgent.Pay.setSignKey(null);
    }

    @Test
    public void loginTellsLuaTheUserAndKeepsTheirOwnUserDefaults() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start();
        // This sign-in gives loginHuawei a player to report.
        HMSAgent.Game.signIn("player-7", "Chef Seven", 3, "auth-sign-7");
        LuaJavaBridge.setLoginListener(401);
        assertFalse(LuaJavaBridge.isLoggedIn());
        LuaJavaBridge.loginHuawei();
        idle();

        JSONObject login = new JSONObject(lua(401).get(0));
        assertEquals("login", login.getString("event"));
        assertEquals("auth-sign-7", login.getString("token"));
        assertEquals("player-7", login.getString("userid"));
        assertEquals("Chef Seven", login.getString("username"));
        // The expected platform is 1 even though the third signIn argument here is 3.
        assertEquals(1, login.getInt("platform"));
        assertTrue(LuaJavaBridge.isLoggedIn());

        LuaJavaBridge.setUserDefault("dish", "soup");
        // When logged in with storage mounted, user defaults go to a file inside a folder named by
        // the user id, under the dot-prefixed package folder.
        assertTrue(new File(Environment.getExternalStorageDirectory(),
                ".galtevel.kitchen.huawei/player-7/_userdafault.dat").exists());
    }

    @Test
    public void loginFailsWithoutAPlayerOrWithoutAnAuthSign() {
        AppActivity activity = start();
        LuaJavaBridge.setLoginListener(402);
        LuaJavaBridge.loginHuawei();
        idle();
        // With nobody signed in, login fails with one loginfailed event and the login_fail toast.
        assertEquals(activity.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());

        // A player without an auth sign also fails, giving the second loginfailed event and the
        // second toast.
        HMSAgent.Game.signIn("player-8", "Chef Eight", 1, null);
        LuaJavaBridge.loginHuawei();
        idle();
        assertEquals(Arrays.asList(event("loginfailed"), event("loginfailed")), lua(402));
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(LuaJavaBridge.isLoggedIn());
    }

    @Test
    public void logoutSignsAHuaweiLoginOut() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start();
        HMSAgent.Game.signIn("player-9", "Chef Nine", 2, "auth-sign-9");
        LuaJavaBridge.setLoginListener(403);
        LuaJavaBridge.setLogoutListener(404);
        LuaJavaBridge.loginHuawei();
        idle();
        assertTrue(LuaJavaBridge.isLoggedIn());

        LuaJavaBridge.logout();
        idle();
        // logout sends a logout event to its own handle and clears the logged-in state.
        assertEquals(Arrays.asList(event("logout")), lua(404));
        assertFalse(LuaJavaBridge.isLoggedIn());
    }

    @Test
    public void unpaidPayFailsAndKeepsTheRequestToCheckAgain() throws Exception {
        AppActivity activity = start();
        LuaJavaBridge.setHuaweiPayListener(411);
        LuaJavaBridge.doHuaweiPay("kitchen.unpaid", "payload");
        // Without setPaid the product is unpaid, so the result is purchasefailed, yet the request
        // stays cached for a later check.
        idle();

        JSONObject pay = new JSONObject(lua(411).get(0));
        assertEquals("purchasefailed", pay.getString("event"));
        assertEquals("kitchen.unpaid", pay.getString("productId"));
        Map<String, ?> cached = payCache(activity).getAll();
        assertEquals(1, cached.size());
        // The cache key ends with "@" and the product id. The test does not fix what comes before
        // the @.
        assertTrue(cached.keySet().iterator().next().endsWith("@kitchen.unpaid"));
    }

    @Test
    public void paidPayWithAValidSignIsPurchased() throws Exception {
        // The service keys sign and the matching public key verifies, so this purchase passes.
        AppActivity activity = startWithServiceKeys(SERVICE_KEYS);
        HMSAgent.Pay.setPaid("kitchen.oven", true);
        LuaJavaBridge.setHuaweiPayListener(412);
        LuaJavaBridge.doHuaweiPay("kitchen.oven", "payload");
        idle();

        JSONObject pay = new JSONObject(lua(412).get(0));
        assertEquals("purchased", pay.getString("event"));
        assertEquals("kitchen.oven", pay.getString("productId"));
        assertNotNull(pay.getString("orderId"));
        // A verified purchase stays in the cache with the value true.
        assertEquals(Arrays.asList(true), new ArrayList<>(payCache(activity).getAll().values()));
    }

    @Test
    public void paidPayWhoseSignFailsIsPurchaseFailedAndDropped() throws Exception {
        // The answer is signed with a key other than the published one, so verification fails. The
        // event is purchasefailed, the cache entry is removed, and the product is not counted as
        // restored.
        AppActivity activity = startWithServiceKeys(OTHER_KEYS);
        HMSAgent.Pay.setPaid("kitchen.forged", true);
        LuaJavaBridge.setHuaweiPayListener(413);
        LuaJavaBridge.doHuaweiPay("kitchen.forged", "payload");
        idle();

        assertEquals(Arrays.asList("purchasefailed"), events(lua(413)));
        assertTrue(payCache(activity).getAll().isEmpty());
        assertFalse(LuaJavaBridge.isHuaweiPurchaseRestored("kitchen.forged"));
    }

    @Test
    public void historyRechecksCachedRequestsAndListsEveryPage() throws Exception {
        AppActivity activity = startWithServiceKeys(SERVICE_KEYS);
        LuaJavaBridge.setHuaweiPayListener(421);
        LuaJavaBridge.setHuaweiQueryPurchaseListener(422);
        for (String product : Arrays.asList("kitchen.pan", "kitchen.pot", "kitchen.wok")) {
            HMSAgent.Pay.setPaid(product, true);
            LuaJavaBridge.doHuaweiPay(product, "payload");
        }
        idle();
        // A cached entry that the pay service never saw, marked false. The history check must not
        // count it as purchased.
        payCache(activity).edit().putBoolean("never-seen@kitchen.ghost", false).commit();
        // Paying in this run does not by itself mark a product as restored; only the history check
        // does that.
        assertFalse(LuaJavaBridge.isHuaweiPurchaseRestored("kitchen.pan"));

        LuaJavaBridge.checkHuaweiHistoryPay();
        idle();
        assertTrue(LuaJavaBridge.isHuaweiPurchaseRestored("kitchen.pan"));
        assertTrue(HuaweiSdk.getInstance().isProductPurchased("kitchen.pan"));
        assertTrue(HuaweiSdk.getInstance().isProductPurchased("kitchen.wok"));
        assertFalse(HuaweiSdk.getInstance().isProductPurchased("kitchen.ghost"));
        // Six purchased events: three from paying and three from the history recheck, with none
        // added for the ghost entry.
        assertEquals(Arrays.asList("purchased", "purchased", "purchased", "purchased", "purchased", "purchased"),
                events(lua(421)));
        List<String> listed = new ArrayList<>();
        // Each purchase listed across all pages is read by its productId. containsAll leaves room
        // for extra entries.
        for (String purchase : lua(422)) {
            listed.add(new JSONObject(purchase).getString("productId"));
        }
        assertTrue(listed.containsAll(Arrays.asList("kitchen.pan", "kitchen.pot", "kitchen.wok")));
        // Four entries were cached and three remain, so the ghost entry has been dropped.
        assertEquals(3, payCache(activity).getAll().size());
    }

    private AppActivity startWithServiceKeys(KeyPair serviceKeys) {
        // The public key in meta-data always comes from SERVICE_KEYS, and only the signing key
        // changes with the argument.
        metaData().putString(SdkMetaData.HUAWEI_PAY_PUB_KEY,
                Base64.getEncoder().encodeToString(SERVICE_KEYS.getPublic().getEncoded()));
        HMSAgent.Pay.setSignKey(Base64.getEncoder().encodeToString(serviceKeys.getPrivate().getEncoded()));
        // The meta-data is set before start() so that the started Activity sees it.
        return start();
    }

    private static SharedPreferences payCache(AppActivity activity) {
        // Mode 0 is MODE_PRIVATE. The file name must match the one the pay flow writes.
        return activity.getSharedPreferences("pay_request_ids", 0);
    }

    private static List<String> events(List<String> messages) throws Exception {
        List<String> events = new ArrayList<>();
        for (String message : messages) {
            events.add(new JSONObject(message).getString("event"));
        }
        return events;
    }

    private static KeyPair keyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // 2048-bit RSA pairs, generated once when the class loads because the fields are
            // static.
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
