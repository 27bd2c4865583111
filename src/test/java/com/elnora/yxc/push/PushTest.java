/*
 * Exercises push setup against a fresh BackendServer per test. It covers channels made at app
 * start, the Getui client id and vendor tokens stored in MMKV and bound to the logged-in user,
 * pass-through payloads turned into notifications, and turning push off. login() sends a password
 * login through the api service and stores the result under loginResult, which binding needs.
 * Getui reaches the app only through services its client started, so runGetuiService replays those
 * intents into GetuiIntentService. backend.pushBinding returns the user's binding as one brandId,
 * cid and thirdPushToken string.
 */
package com.elnora.yxc.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.ckr.common.util.MMKVHelper;
import com.ckr.network.api.ApiFactory;
import com.ckr.network.util.JacksonEngine;
import com.elnora.yxc.TestSupport;
import com.huawei.hms.aaid.HmsInstanceId;
import com.igexin.sdk.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push from the app's start, through its Getui service and the vendor clients, against the backend. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static final String USER = "13800000000";

    private BackendServer backend;
    private Application app;
    private NotificationManager nm;
    private String brand;

    @Before
    public void setUp() {
        backend = TestSupport.startBackend();
        app = RuntimeEnvironment.getApplication();
        nm = app.getSystemService(NotificationManager.class);
        // Build.BRAND is static and outlives the test, so the real value is saved here and
        // restored in tearDown.
        brand = Build.BRAND;
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        backend.stop();
    }

    /** The start makes the group and its 17 channels, and Getui's client id is stored and bound. */
    @Test
    public void startMakesChannelsAndBindsGetuiClientId() throws Exception {
        // Checked before any login, so the group and channels must come from application start
        // alone.
        assertEquals("workGroup_ydh", nm.getNotificationChannelGroups().get(0).getId());
        assertEquals(17, nm.getNotificationChannels().stream().filter(c -> "workGroup_ydh".equals(c.getGroup())).count());
        login();
        runGetuiService();
        String cid = MMKVHelper.getString("cid");
        assertNotNull(cid);
        // Binding is asynchronous; with no vendor token, brandId and thirdPushToken both read
        // null.
        TestSupport.await(() -> ("brandId=null;cid=" + cid + ";thirdPushToken=null").equals(backend.pushBinding(USER)));
    }

    /** OPPO and Honor store their token and bind it; Huawei drops the channels and binds its token. */
    @Test
    public void vendorBrandsBindTheirToken() throws Exception {
        login();
        for (String vendor : new String[]{"oppo", "honor"}) {
            setBrand(vendor);
            // registerPush picks the vendor client from Build.BRAND, so setting the brand before
            // each call takes a different path each time.
            ThirdPushManager.registerPush(app);
            // The vendor token callback is posted to the main looper; idling delivers it before
            // MMKV is read.
            shadowOf(Looper.getMainLooper()).idle();
            String token = MMKVHelper.getString("third_push_token");
            assertNotNull(vendor, token);
            // For these two brands the same token fills all three fields of the binding.
            TestSupport.await(() -> ("brandId=" + token + ";cid=" + token + ";thirdPushToken=" + token).equals(backend.pushBinding(USER)));
        }
        setBrand("huawei");
        ThirdPushManager.registerPush(app);
        assertTrue(nm.getNotificationChannelGroups().isEmpty());
        assertTrue(nm.getNotificationChannels().isEmpty());
        String aaid = HmsInstanceId.getInstance(app).getId();
        // Only the prefix is fixed: brandId is the HMS id and cid is empty, while the token after
        // it isn't checked; String.valueOf turns no binding into the text null.
        TestSupport.await(() -> String.valueOf(backend.pushBinding(USER)).startsWith("brandId=" + aaid + ";cid=;thirdPushToken="));
    }

    /** A pass-through payload becomes a notification on its type's channel; a null payload none. */
    @Test
    public void payloadBecomesNotification() {
        // Type 101 must select channel notification_101, and the null delivery must produce no
        // notification and no crash.
        PushManager.deliverMessage(app, "{\"title\":\"新订单\",\"content\":\"您有一笔新订单\",\"type\":101}".getBytes(StandardCharsets.UTF_8));
        PushManager.deliverMessage(app, null);
        runGetuiService();
        List<Notification> notifications = shadowOf(nm).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification n = notifications.get(0);
        assertEquals("notification_101", n.getChannelId());
        assertEquals("新订单", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("您有一笔新订单", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** Nothing is sent while logged out or without a Getui client id; then the stored ids are bound. */
    @Test
    public void bindPushSendsOnlyWhatIsStored() throws Exception {
        MMKVHelper.putString(GetuiIntentService.KEY_BRAND_ID, "b1");
        MMKVHelper.putString(GetuiIntentService.KEY_CID, "c1");
        // Not logged in yet, so this call must send nothing even with both ids stored.
        ThirdPushManager.bindPush();
        login();
        MMKVHelper.putString(GetuiIntentService.KEY_CID, "");
        // Logged in now, but an empty cid counts as none, so again nothing is sent.
        ThirdPushManager.bindPush();
        // 300 ms lets a wrongly sent request from either call land before the null check.
        Thread.sleep(300);
        assertNull(backend.pushBinding(USER));
        MMKVHelper.putString(GetuiIntentService.KEY_CID, "c1");
        ThirdPushManager.bindPush();
        TestSupport.await(() -> "brandId=b1;cid=c1;thirdPushToken=null".equals(backend.pushBinding(USER)));
    }

    /** disablePush clears the binding and turns Getui off; the next start turns it on again. */
    @Test
    public void disablePushClearsBindingAndTurnsPushOff() throws Exception {
        login();
        runGetuiService();
        TestSupport.await(() -> backend.pushBinding(USER) != null);
        ThirdPushManager.disablePush(app);
        TestSupport.await(() -> backend.pushBinding(USER) == null);
        assertFalse(PushManager.getInstance().isPushTurnedOn(app));
        ThirdPushManager.registerPush(app);
        // Checked without waiting, so registerPush must turn Getui back on synchronously.
        assertTrue(PushManager.getInstance().isPushTurnedOn(app));
    }

    private void login() throws Exception {
        Map<String, Object> form = new HashMap<>();
        form.put("loginType", 1);
        form.put("userName", USER);
        form.put("password", "123456");
        // execute() runs the call synchronously on the test thread; its data is stored under the
        // same loginResult key the app's own login writes.
        MMKVHelper.putString("loginResult", JacksonEngine.toJson(new ApiFactory().createApiService().login(form).execute().body().data));
    }

    /** Runs GetuiIntentService with each intent the Getui client started it with. */
    private void runGetuiService() {
        // Idle first so posted work that starts the service has already run.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Each replayed intent gets a new service instance, created and then started with
            // flags 0 and start id 1.
            Robolectric.buildService(GetuiIntentService.class, intent).create().startCommand(0, 1);
        }
    }

    private static void setBrand(String value) {
        ReflectionHelpers.setStaticField(Build.class, "BRAND", value);
    }
}
