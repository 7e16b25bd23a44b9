package com.huawei.cloud.wi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.session.VmService;
import com.huawei.cloud.R;
import com.huawei.cloud.session.SessionActivity;
import com.huawei.cloud.settings.NetworkSetActivity;
import com.huawei.cloud.utils.ConfigFileUtils;
import com.huawei.cloud.wi.privacy.EMUIStyleLawActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The launcher as a user meets it: agreement, sign-in, portal, desktop link, QR login, pay. */
@RunWith(RobolectricTestRunner.class)
public class WIActivityFlowTest {
    private HttpServer server;
    private String serverUrl;
    private final List<String> qrPosts = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/qrlogin", ex -> answer(ex, "success"));
        server.createContext("/rest/v1.0/pays/huawei/", ex -> answer(ex,
                "{\"pay_info\":{\"productName\":\"Desktop\",\"amount\":\"1.00\",\"requestId\":\"r1\","
                        + "\"sdkChannel\":1,\"tradeType\":\"pay\"}}"));
        server.start();
        serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        // the one setting that points the app at this machine
        ConfigFileUtils.setConfigValue(ConfigFileUtils.CONFIG_PATH, "server_url", serverUrl);
        VmService service = Robolectric.setupService(VmService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), VmService.class),
                service.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void answer(com.sun.net.httpserver.HttpExchange ex, String body) throws java.io.IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) {
            read.write(buf, 0, n);
        }
        if (ex.getRequestURI().getPath().startsWith("/qrlogin")) {
            qrPosts.add(read.toString("UTF-8"));
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("WIActivityShared", 0);
    }

    private WIActivity signedIn() throws InterruptedException {
        prefs().edit().putInt(HDPSettings.Id.ID_FIRST_LOGIN.name(), 1).commit();
        WIActivity wi = Robolectric.buildActivity(WIActivity.class).setup().get();
        waitFor(() -> serverUrl.equals(shadowOf(wi.webView).getLastLoadedUrl()));
        return wi;
    }

    /** Pops started activities up to the first one of the class (the permission screen may come first). */
    private static Intent started(Activity from, Class<?> cls) {
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    private static void answerFirstRun(WIActivity wi, boolean agree) {
        Intent law = started(wi, EMUIStyleLawActivity.class);
        Activity screen = Robolectric.buildActivity(EMUIStyleLawActivity.class, law).setup().get();
        screen.findViewById(agree ? R.id.law_confirm : R.id.law_cancel).performClick();
        shadowOf(wi).receiveResult(law, shadowOf(screen).getResultCode(), null);
    }

    @Test
    public void refusingTheAgreementExits() {
        int[] status = {-1};
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        WIActivity wi = Robolectric.buildActivity(WIActivity.class).setup().get();
        try {
            answerFirstRun(wi, false);
        } catch (RuntimeException expected) {
            // System.exit, stopped here
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals(0, status[0]);
        assertTrue(wi.isFinishing());
        assertEquals(0, prefs().getInt(HDPSettings.Id.ID_FIRST_LOGIN.name(), 0));
    }

    @Test
    public void acceptingSignsInAndLoadsThePortalFromTheConfiguredServer() throws Exception {
        WIActivity wi = Robolectric.buildActivity(WIActivity.class).setup().get();
        answerFirstRun(wi, true);
        waitFor(() -> serverUrl.equals(shadowOf(wi.webView).getLastLoadedUrl()));
        assertNotNull(shadowOf(wi.webView).getLastAdditionalHttpHeaders().get("X-Customer-Id"));
        assertEquals(1, prefs().getInt(HDPSettings.Id.ID_FIRST_LOGIN.name(), 0));
    }

    @Test
    public void failedSignInOpensNetworkSettingsWithTheCodesText() throws Exception {
        WIActivity wi = signedIn();
        wi.onActivityResult(8002, Activity.RESULT_CANCELED, null); // HMS authorisation refused
        Intent next = started(wi, NetworkSetActivity.class);
        assertEquals(6005, next.getIntExtra("HMS_ERRORCODE", 0));
        Activity screen = Robolectric.buildActivity(NetworkSetActivity.class, next).setup().get();
        TextView message = screen.findViewById(R.id.error_message_view);
        assertEquals("6005:" + screen.getString(R.string.HMS_ErrorCode_6005), message.getText().toString());
    }

    @Test
    public void portalDesktopLinkStartsSessionAndOpensSessionScreen() throws Exception {
        WIActivity wi = signedIn();
        HDPSettings.set(wi, HDPSettings.Sym.USER_SETTING_MOBILE_TOAST, 0); // no mobile-data warning
        shadowOf(wi.webView).getWebViewClient().shouldOverrideUrlLoading(wi.webView,
                "hwcloud://localhost/vmName=desk1&sessionType=0&loginInfoTicket=t1&domain=local");
        Intent[] session = new Intent[1];
        waitFor(() -> (session[0] = started(wi, SessionActivity.class)) != null);
        assertNotNull(session[0].getParcelableExtra("extra_hw_cloud_param"));
    }

    private static void callPage(WIActivity wi, String method, Object... args) throws Exception {
        Object bridge = shadowOf(wi.webView).getJavascriptInterface("mobileclient");
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
                return;
            }
        }
    }

    @Test
    public void scannedQrTextIsPostedToTheLoginWindow() throws Exception {
        WIActivity wi = signedIn();
        callPage(wi, "scanQRCode");
        Intent scan = started(wi, CustomCaptureActivity.class);
        shadowOf(wi).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, serverUrl + "/qrlogin?code=42"));
        waitFor(() -> !qrPosts.isEmpty());
        assertEquals(wi.app.getCustomerToken(), new JSONObject(qrPosts.get(0)).getString("accessToken"));
    }

    @Test
    public void payRequestEndsWithThePageToldUnpaid() throws Exception {
        WIActivity wi = signedIn();
        callPage(wi, "doHMSPay", "order-7");
        waitFor(() -> "javascript:payResultCallBack('order-7','unpaid','')"
                .equals(shadowOf(wi.webView).getLastEvaluatedJavascript()));
    }
}
