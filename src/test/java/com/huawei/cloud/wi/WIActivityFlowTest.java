package com.huawei.cloud.wi;

import static com.huawei.ahdp.session.SessionTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.session.HwCloudParam;
import com.huawei.ahdp.session.IVmService;
import com.huawei.ahdp.session.SessionTestSupport;
import com.huawei.ahdp.session.VmCallback;
import com.huawei.ahdp.session.VmService;
import com.huawei.cloud.R;
import com.huawei.cloud.session.SessionActivity;
import com.huawei.cloud.settings.NetworkSetActivity;
import com.huawei.cloud.utils.ConfigFileUtils;
import com.huawei.cloud.wi.privacy.EMUIStyleLawActivity;
import com.huawei.hms.support.api.pay.PayActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import portal.PortalServer;

/** The launcher as a user meets it, against the portal server stand-in set as the app's server. */
@RunWith(RobolectricTestRunner.class)
public class WIActivityFlowTest {
    private PortalServer server;
    private VmService service;

    @Before
    public void setUp() throws Exception {
        server = PortalServer.start(0);
        SessionTestSupport.seedDeviceId();
        ConfigFileUtils.setConfigValue(ConfigFileUtils.CONFIG_PATH, "server_url", server.url());
        service = SessionTestSupport.registerVmService();
    }

    @After
    public void tearDown() throws InterruptedException {
        SessionTestSupport.letLauncherThreadsEnd();
        server.stop();
    }

    private String http(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            for (int b; (b = in.read()) >= 0; ) {
                read.write(b);
            }
        }
        return read.toString("UTF-8");
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("WIActivityShared", 0);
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

    private WIActivity signedIn() {
        prefs().edit().putInt(HDPSettings.Id.ID_FIRST_LOGIN.name(), 1).commit();
        WIActivity wi = Robolectric.buildActivity(WIActivity.class).setup().get();
        waitFor(() -> server.url().equals(shadowOf(wi.webView).getLastLoadedUrl()));
        return wi;
    }

    private static void callPage(WIActivity wi, String method, Object... args) throws Exception {
        Object bridge = shadowOf(wi.webView).getJavascriptInterface("mobileclient");
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
    }

    @Test
    public void refusingTheAgreementExits() {
        int[] status = {-1};
        SecurityManager before = System.getSecurityManager();
        WIActivity wi = Robolectric.buildActivity(WIActivity.class).setup().get();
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
        waitFor(() -> server.url().equals(shadowOf(wi.webView).getLastLoadedUrl()));
        assertEquals(wi.app.getCustomerId(), shadowOf(wi.webView).getLastAdditionalHttpHeaders().get("X-Customer-Id"));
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
        Matcher link = Pattern.compile("hwcloud://localhost/[^\"'<>]+").matcher(http("GET", "/", null));
        assertTrue(link.find());
        shadowOf(wi.webView).getWebViewClient().shouldOverrideUrlLoading(wi.webView, link.group().replace("&amp;", "&"));
        Intent[] session = new Intent[1];
        waitFor(() -> (session[0] = started(wi, SessionActivity.class)) != null);
        assertNotNull(session[0].getParcelableExtra("extra_hw_cloud_param"));
        // the engine is process-wide: this session ends here, before another test starts one
        boolean[] closed = {false};
        IVmService.IVmServiceStub.asInterface(service.onBind(new Intent(IVmService.class.getName())))
                .addCallback(new VmCallback.VmCallbackStub() {
                    @Override
                    public void vmStateChanged(HwCloudParam param, int state, int error, int body) {
                        closed[0] |= state == 8;
                    }

                    @Override
                    public void reGetAccessToken() {
                    }
                });
        SessionState.getInstance().releaseSession();
        waitFor(() -> closed[0]);
    }

    @Test
    public void scannedQrTextIsPostedToTheLoginWindow() throws Exception {
        WIActivity wi = signedIn();
        callPage(wi, "scanQRCode");
        Intent scan = started(wi, CustomCaptureActivity.class);
        String qrText = http("GET", "/qrlogin", null);
        shadowOf(wi).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, qrText));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog answer = ShadowDialog.getLatestDialog();
        TextView message = answer.findViewById(com.huawei.ahdp.plugins.R.id.message);
        assertEquals(wi.getString(R.string.login_success), message.getText().toString());
    }

    @Test
    public void payRequestEndsWithThePageToldUnpaid() throws Exception {
        WIActivity wi = signedIn();
        String order = new JSONObject(http("POST", "/rest/v1.0/orders", "{\"name\":\"Desktop-1\"}")).getString("orderId");
        callPage(wi, "doHMSPay", order);
        waitFor(() -> shadowOf(wi).getLastIntentSenderRequest() != null);
        // the HMS pay screen, started as Android starts an IntentSender for a result, hands its result back
        ShadowActivity.IntentSenderRequest pay = shadowOf(wi).getLastIntentSenderRequest();
        Intent screen = shadowOf(((RoboIntentSender) pay.intentSender).getPendingIntent()).getSavedIntent();
        Activity payScreen = Robolectric.buildActivity(PayActivity.class, screen).setup().get();
        shadowOf(wi).callOnActivityResult(pay.requestCode, shadowOf(payScreen).getResultCode(),
                shadowOf(payScreen).getResultIntent());
        waitFor(() -> ("javascript:payResultCallBack('" + order + "','unpaid','')")
                .equals(shadowOf(wi.webView).getLastEvaluatedJavascript()));
    }
}
