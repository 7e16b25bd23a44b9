/*
 * Runs the launcher activity end to end against a local PortalServer whose url is written as
 * server_url in the config file. setUp starts the server with port 0, seeds the device id, writes
 * the url and registers a VmService. tearDown lets launcher threads end, stops the server and
 * deletes the config file. Most tests call launch, which marks the first login done and waits for
 * the web view to load the portal. They then call the page's mobileclient bridge by reflection and
 * read its answers from the web view's last evaluated JavaScript or from the started activities.
 */
package com.huawei.cloud.wi;

import static com.huawei.ahdp.session.SessionTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.session.SessionTestSupport;
import com.huawei.ahdp.session.VmService;
import com.huawei.ahdp.utils.Log;
import com.huawei.cloud.R;
import com.huawei.cloud.session.SessionActivity;
import com.huawei.cloud.settings.NetworkSetActivity;
import com.huawei.cloud.utils.CacheKey;
import com.huawei.cloud.utils.ConfigFileUtils;
import com.huawei.cloud.utils.GpsUtils;
import com.huawei.cloud.wi.privacy.EMUIStyleLawActivity;
import com.huawei.hms.support.api.pay.PayActivity;

import org.json.JSONArray;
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
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import portal.PortalServer;

/**
 * The launcher as a user meets it, against the portal server stand-in set as the app's server: updated terms,
 * mobile-data warning, app shortcut, the page's mobileclient services and config.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class WIActivityFlowTest {
    /**
     * Queried by the tests over HTTP, and its url is the one the launcher is given.
     */
    private PortalServer server;
    /**
     * The registered service, used by tests that start a session so they can end it or hand it a
     * start command.
     */
    private VmService service;

    @Before
    public void setUp() throws Exception {
        server = PortalServer.start(0);
        SessionTestSupport.seedDeviceId();
        ConfigFileUtils.setConfigValue(ConfigFileUtils.CONFIG_PATH, "server_url", server.url());
        // Registered before any test builds the launcher, so sessions started from the page find
        // it.
        service = SessionTestSupport.registerVmService();
    }

    @After
    public void tearDown() throws InterruptedException {
        // The launcher's threads are let end before the server stops.
        SessionTestSupport.letLauncherThreadsEnd();
        server.stop();
        new File(ConfigFileUtils.CONFIG_PATH).delete(); // its path is fixed for the process: no values carry over
    }

    /**
     * Plain HTTP call to the server: the body is sent only when non-null, and the reply is read
     * byte by byte to end of stream and decoded as UTF-8. getInputStream throws on an error
     * status, which fails the test.
     */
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

    /**
     * The launcher's preferences file, where ID_FIRST_LOGIN is 0 before the agreement is accepted
     * and 1 after.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("WIActivityShared", 0);
    }

    /** Pops started activities up to the first one of the class (the permission screen may come first). */
    private static Intent started(Activity from, Class<?> cls) {
        // Drains the queue: intents before the match are dropped, so a later call for another
        // class cannot see them. It returns null once the queue is empty.
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /**
     * Builds the agreement screen from the intent the launcher started, clicks confirm or cancel,
     * and feeds that screen's result code back to the launcher.
     */
    private static void answerFirstRun(WIActivity wi, boolean agree) {
        Intent law = started(wi, EMUIStyleLawActivity.class);
        Activity screen = Robolectric.buildActivity(EMUIStyleLawActivity.class, law).setup().get();
        screen.findViewById(agree ? R.id.law_confirm : R.id.law_cancel).performClick();
        shadowOf(wi).receiveResult(law, shadowOf(screen).getResultCode(), null);
    }

    /** The launcher opened after the agreement was accepted, once it has loaded the portal's page. */
    private WIActivity launch(Intent intent, String page) {
        // Setting ID_FIRST_LOGIN to 1 skips the first-run agreement, so the launcher goes straight
        // to the portal.
        prefs().edit().putInt(HDPSettings.Id.ID_FIRST_LOGIN.name(), 1).commit();
        WIActivity wi = Robolectric.buildActivity(WIActivity.class, intent).setup().get();
        // An empty page means the server's root url; the wait ends once the web view has loaded
        // exactly that url.
        waitFor(() -> (server.url() + page).equals(shadowOf(wi.webView).getLastLoadedUrl()));
        return wi;
    }
    /**
     * Calls the first declared bridge method with the given name, whatever its parameters, so args
     * must match that method. An unknown name fails the test with the name as the message.
     */
    private static Object callPage(WIActivity wi, String method, Object... args) throws Exception {
        Object bridge = shadowOf(wi.webView).getJavascriptInterface("mobileclient");
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new AssertionError(method);
    }

    /**
     * The main looper is run first so posted evaluateJavascript calls have run; null becomes "" so
     * startsWith checks never throw.
     */
    private static String lastJs(WIActivity wi) {
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(wi.webView).getLastEvaluatedJavascript();
        return js == null ? "" : js;
    }

    /** Agreements the portal's agreement service has on record as signed (latest version) for the token. */
    private int signedOnServer(String token) throws Exception {
        // Asks about both agreement types in one request; the server answers one signInfo entry
        // for each.
        String request = "{\"agrInfo\":[{\"agrType\":362},{\"agrType\":10169}]}";
        JSONArray info = new JSONObject(http("POST", "/agreementservice/user", "nsp_svc=as.user.query&access_token="
                + URLEncoder.encode(token, "UTF-8") + "&request=" + URLEncoder.encode(request, "UTF-8")))
                .getJSONArray("signInfo");
        int signed = 0;
        for (int i = 0; i < info.length(); i++) {
            // Entries whose needSign is false count as signed, so the result ranges from 0 to 2.
            signed += info.getJSONObject(i).getBoolean("needSign") ? 0 : 1;
        }
        return signed;
    }


    @Test
    public void refusingTheAgreementExits() {
        // Starts at -1, so the test fails if exit is never called.
        int[] status = {-1};
        SecurityManager before = System.getSecurityManager();
        WIActivity wi = Robolectric.buildActivity(WIActivity.class).setup().get();
        // Installed after setup, this manager allows every permission check but turns System.exit
        // into a SecurityException that records the status.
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
            // The refusal reaches System.exit through the result, and the exception it throws ends
            // up in the catch below.
            answerFirstRun(wi, false);
        } catch (RuntimeException expected) {
            // System.exit, stopped here
        } finally {
            // The earlier manager is restored even if the answer throws.
            System.setSecurityManager(before);
        }
        assertEquals(0, status[0]);
        assertTrue(wi.isFinishing());
        // ID_FIRST_LOGIN stays 0 after a refusal.
        assertEquals(0, prefs().getInt(HDPSettings.Id.ID_FIRST_LOGIN.name(), 0));
    }

    @Test
    public void acceptingSignsInAndLoadsThePortalFromTheConfiguredServer() throws Exception {
        WIActivity wi = Robolectric.buildActivity(WIActivity.class).setup().get();
        answerFirstRun(wi, true);
        // Accepting leads to the root url of the configured server being loaded.
        waitFor(() -> server.url().equals(shadowOf(wi.webView).getLastLoadedUrl()));
        // The load carries the customer id in an X-Customer-Id header.
        assertEquals(wi.app.getCustomerId(), shadowOf(wi.webView).getLastAdditionalHttpHeaders().get("X-Customer-Id"));
        assertEquals(1, prefs().getInt(HDPSettings.Id.ID_FIRST_LOGIN.name(), 0));
    }

    @Test
    public void failedSignInOpensNetworkSettingsWithTheCodesText() throws Exception {
        WIActivity wi = launch(new Intent(), "");
        wi.onActivityResult(8002, Activity.RESULT_CANCELED, null); // HMS authorisation refused
        Intent next = started(wi, NetworkSetActivity.class);
        // The refused sign-in is reported to the network settings screen as code 6005.
        assertEquals(6005, next.getIntExtra("HMS_ERRORCODE", 0));
        Activity screen = Robolectric.buildActivity(NetworkSetActivity.class, next).setup().get();
        TextView message = screen.findViewById(R.id.error_message_view);
        // The screen shows the code, a colon, then that code's message.
        assertEquals("6005:" + screen.getString(R.string.HMS_ErrorCode_6005), message.getText().toString());
    }

    @Test
    public void portalDesktopLinkStartsSessionAndOpensSessionScreen() throws Exception {
        WIActivity wi = launch(new Intent(), "");
        HDPSettings.set(wi, HDPSettings.Sym.USER_SETTING_MOBILE_TOAST, 0); // no mobile-data warning
        // Takes the first desktop link in the portal's HTML.
        Matcher link = Pattern.compile("hwcloud://localhost/[^\"'<>]+").matcher(http("GET", "/", null));
        assertTrue(link.find());
        // The HTML writes & as &amp;, so it is unescaped before the link goes to the web view
        // client as a tap would.
        shadowOf(wi.webView).getWebViewClient().shouldOverrideUrlLoading(wi.webView, link.group().replace("&amp;", "&"));
        Intent[] session = new Intent[1];
        // The session start is asynchronous, so poll until SessionActivity has been started.
        waitFor(() -> (session[0] = started(wi, SessionActivity.class)) != null);
        // The session screen gets its connection parameters in the extra_hw_cloud_param extra.
        assertNotNull(session[0].getParcelableExtra("extra_hw_cloud_param"));
        // Ends the session this test started.
        SessionTestSupport.endSession(service);
    }

    @Test
    public void scannedQrTextIsPostedToTheLoginWindow() throws Exception {
        WIActivity wi = launch(new Intent(), "");
        // The page's scan call starts the capture activity for a result.
        callPage(wi, "scanQRCode");
        Intent scan = started(wi, CustomCaptureActivity.class);
        String qrText = http("GET", "/qrlogin", null);
        // The QR text from the server comes back as the scan result.
        shadowOf(wi).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, qrText));
        // Posting the text to the login window runs in the background; its answer appears as a
        // dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog answer = ShadowDialog.getLatestDialog();
        TextView message = answer.findViewById(com.huawei.ahdp.plugins.R.id.message);
        assertEquals(wi.getString(R.string.login_success), message.getText().toString());
    }

    @Test
    public void aFailedConnectionWithAnUnlistedCodeClosesTheProgressAndTellsThePage() throws Exception {
        WIActivity wi = launch(new Intent(), "");
        // After this call the launcher leaves session errors to the page instead of showing its
        // own message.
        callPage(wi, "notifyRetryVersion"); // the page shows session errors itself
        wi.runStateChangedOnUi(null, 1, 1, 0); // connecting
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // State 11 with code 6003 closes the progress dialog and reports the code to the page.
        wi.runStateChangedOnUi(null, 11, 6003, 0); // the connection fails with a code that has no message of its own
        assertTrue(!progress.isShowing());
        // The report is a call to receiveConnectState with a JSON string whose first field is the
        // error code.
        assertTrue(lastJs(wi), lastJs(wi).startsWith("javascript:receiveConnectState('{\"errorCode\":\"6003\""));
    }

    @Test
    public void payRequestEndsWithThePageToldUnpaid() throws Exception {
        WIActivity wi = launch(new Intent(), "");
        // The order is created on the server first, and its id is what the page would pass to the
        // pay call.
        String order = new JSONObject(http("POST", "/rest/v1.0/orders", "{\"name\":\"Desktop-1\"}")).getString("orderId");
        callPage(wi, "doHMSPay", order);
        // The pay screen is started through an IntentSender, possibly after background work, so
        // poll until the request is recorded.
        waitFor(() -> shadowOf(wi).getLastIntentSenderRequest() != null);
        // the HMS pay screen, started as Android starts an IntentSender for a result, hands its result back
        ShadowActivity.IntentSenderRequest pay = shadowOf(wi).getLastIntentSenderRequest();
        // The IntentSender wraps a PendingIntent whose saved intent opens the pay activity.
        Intent screen = shadowOf(((RoboIntentSender) pay.intentSender).getPendingIntent()).getSavedIntent();
        Activity payScreen = Robolectric.buildActivity(PayActivity.class, screen).setup().get();
        // The pay screen's result is delivered under the request code the launcher used.
        shadowOf(wi).callOnActivityResult(pay.requestCode, shadowOf(payScreen).getResultCode(),
                shadowOf(payScreen).getResultIntent());
        // The page is told the order is unpaid, with an empty third argument.
        waitFor(() -> ("javascript:payResultCallBack('" + order + "','unpaid','')")
                .equals(shadowOf(wi.webView).getLastEvaluatedJavascript()));
    }

    @Test
    public void unsignedTermsAreAskedForAndSignedOnAccept() throws Exception {
        WIActivity wi = launch(new Intent(), "");
        Intent[] ask = new Intent[1];
        // With nothing signed on the server, the launcher itself starts the update-agreement
        // screen.
        waitFor(() -> (ask[0] = started(wi, UpdateAgreementActivity.class)) != null);
        assertEquals(0, signedOnServer(wi.app.getCustomerToken()));
        Activity screen = Robolectric.buildActivity(UpdateAgreementActivity.class, ask[0]).setup().get();
        // Confirms only the dialogs owned by that screen, leaving any other shown dialogs alone.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.getOwnerActivity() == screen) {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting finishes the screen; its result code then goes back to the launcher.
        assertTrue(screen.isFinishing());
        shadowOf(wi).receiveResult(ask[0], shadowOf(screen).getResultCode(), null);
        // Signing is done in the background, so poll the server until both agreement types count
        // as signed. A failed query is rethrown as an AssertionError.
        waitFor(() -> {
            try {
                return signedOnServer(wi.app.getCustomerToken()) == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void mobileDataWarningSilencedAndContinuedStartsTheDesktop() throws Exception {
        WIActivity wi = launch(new Intent(), "");
        // The mobile-data warning is turned on, so the desktop link stops at a dialog.
        HDPSettings.set(wi, HDPSettings.Sym.USER_SETTING_MOBILE_TOAST, 1);
        Matcher link = Pattern.compile("hwcloud://localhost/[^\"'<>]+").matcher(http("GET", "/", null));
        assertTrue(link.find());
        shadowOf(wi.webView).getWebViewClient().shouldOverrideUrlLoading(wi.webView, link.group().replace("&amp;", "&"));
        // The warning dialog is posted; running the looper shows it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog warning = ShadowDialog.getLatestDialog();
        TextView message = warning.findViewById(com.huawei.ahdp.plugins.R.id.message);
        assertEquals(wi.getString(R.string.connect_use_Mobile), message.getText().toString());
        // No session yet: the start waits for the user's answer.
        assertEquals(null, started(wi, SessionActivity.class));
        // Ticking the check box turns the warning setting off at once.
        warning.findViewById(com.huawei.ahdp.plugins.R.id.user_check).performClick();
        assertEquals(0, HDPSettings.get(wi, HDPSettings.Sym.USER_SETTING_MOBILE_TOAST));
        // button1 continues, and the session screen is then started.
        warning.findViewById(com.huawei.ahdp.plugins.R.id.button1).performClick();
        waitFor(() -> started(wi, SessionActivity.class) != null);
        SessionTestSupport.endSession(service);
    }

    @Test
    public void homeScreenShortcutOpensTheAppPortalForThatApp() throws Exception {
        // A shortcut intent carrying the app's name, id and product id in extras.
        Intent shortcut = new Intent(Intent.ACTION_VIEW, Uri.parse("hwshortcut://com.huawei.cloud"))
                .putExtra("com.huawei.ahdp.appname", "Notepad").putExtra("com.huawei.ahdp.appid", "app-7")
                .putExtra("com.huawei.ahdp.productid", "prod-3");
        // A shortcut opens the cloud-app page instead of the portal root.
        WIActivity wi = launch(shortcut, "/cloudApp/index.html");
        // getCloudAppLoginInfo returns JSON with the shortcut's app and product ids and the
        // customer token.
        JSONObject info = new JSONObject((String) callPage(wi, "getCloudAppLoginInfo"));
        assertEquals("app-7", info.getString("appId"));
        assertEquals("prod-3", info.getString("productId"));
        assertEquals(wi.app.getCustomerToken(), info.getString("accessToken"));
        // Closing the cloud-app window starts the home screen and finishes the launcher.
        callPage(wi, "closeCloudAppWindow");
        Intent home;
        // Skips other started intents until the one with the home category.
        do {
            home = shadowOf(wi).getNextStartedActivity();
        } while (!home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(wi.isFinishing());
    }

    @Test
    public void pageServicesAnswerThePage() throws Exception {
        WIActivity wi = launch(new Intent(), "");
        // getLoginInfo answers by calling the JavaScript function named by its argument with a
        // JSON string.
        callPage(wi, "getLoginInfo", "cloudlogin");
        // The regex keeps only the JSON between cloudlogin(' and ').
        JSONObject login = new JSONObject(lastJs(wi).replaceFirst("^javascript:cloudlogin\\('(.*)'\\)$", "$1"));
        assertEquals(wi.app.getCustomerId(), login.getString("openid"));
        assertEquals(wi.app.getCustomerToken(), login.getString("accessToken"));

        // The token is fetched again in the background, so poll for the named callback.
        callPage(wi, "regetToken", "tokenAgain");
        waitFor(() -> lastJs(wi).startsWith("javascript:tokenAgain('{"));

        callPage(wi, "getNetQualityInfo", "", "", "", "", "127.0.0.1"); // as the page's network test does
        waitFor(() -> lastJs(wi).startsWith("javascript:callNetQualityInfo('{\"status\""));

        FutureTask<Object> loading = new FutureTask<>(() -> callPage(wi, "showAppLoading", "0"));
        new Thread(loading, "JavaBridge").start(); // a web view calls its bridge on its own thread
        loading.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The call from the bridge's thread is carried to the main thread, and running the looper
        // there hides the loading view.
        assertEquals(View.GONE, wi.findViewById(R.id.loading_view).getVisibility());

        // getDeviceToken answers through setDeviceToken with a JSON string.
        callPage(wi, "getDeviceToken");
        assertTrue(lastJs(wi), lastJs(wi).startsWith("javascript:setDeviceToken('{\"deviceToken\""));

        // A tel: link asks first: a dialog shows the number.
        shadowOf(wi.webView).getWebViewClient().shouldOverrideUrlLoading(wi.webView, "tel:4008308300");
        AlertDialog call = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("4008308300", shadowOf(call).getMessage().toString());
        // Confirming starts ACTION_DIAL for the same tel: Uri; the loop skips other started
        // intents.
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial;
        do {
            dial = shadowOf(wi).getNextStartedActivity();
        } while (!Intent.ACTION_DIAL.equals(dial.getAction()));
        assertEquals("tel:4008308300", dial.getDataString());
    }

    @Test
    public void onlyTheChatSitesChatPageOpensInTheSecondWebView() throws Exception {
        WIActivity wi = launch(new Intent(), "");
        // A chat path on the local server, even with a site parameter, stays in the main web view.
        String elsewhere = server.url() + "/live800/chatClient/chatbox.jsp?site=robortim.vmall.com";
        shadowOf(wi.webView).getWebViewClient().shouldOverrideUrlLoading(wi.webView, elsewhere);
        assertEquals(elsewhere, shadowOf(wi.webView).getLastLoadedUrl());
        // Only the chat site's own page is sent to the second web view.
        String chat = "https://robortim.vmall.com/live800/chatClient/chatbox.jsp";
        shadowOf(wi.webView).getWebViewClient().shouldOverrideUrlLoading(wi.webView, chat);
        assertEquals(chat, shadowOf(wi.secondWebView).getLastLoadedUrl());
    }

    @Test
    public void aCameraPhotoReachesThePagesFileInput() throws Exception {
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        // Registers MediaScanner under the media authority, so the app's media calls reach it.
        Robolectric.buildContentProvider(MediaScanner.class).create(media);
        WIActivity wi = launch(new Intent(), "");
        new File(wi.app.getCloudPcDirectory()).mkdirs(); // its settings' folder (CONFIG_PATH is an earlier test's)
        shadowOf(wi.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Uri[][] input = new Uri[1][];
        // The chooser's callback stores the Uris the page's file input would receive.
        shadowOf(wi.webView).getWebChromeClient().onShowFileChooser(wi.webView, files -> input[0] = files, null);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // Camera
        // The camera is started for a result with an EXTRA_OUTPUT Uri.
        Intent camera = shadowOf(wi).getNextStartedActivityForResult().intent;
        // the camera writes the photo where the intent it got says (Android made it the media Uri) and answers
        try (OutputStream photo = wi.getContentResolver().openOutputStream(
                camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.write(new byte[] {(byte) 0xff, (byte) 0xd8});
        }
        shadowOf(wi).receiveResult(camera, Activity.RESULT_OK, null);
        // The page gets the file Uri of that scanned file, not the content Uri the provider
        // answered.
        assertEquals("[" + Uri.fromFile(MediaScanner.scanned) + "]", Arrays.toString(input[0]));
    }

    /** The phone's media provider as Android asks it for a camera's file: output: it scans the file. */
    public static class MediaScanner extends ContentProvider {
        static File scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = new File(arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external_primary/images/media/1"));
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(scanned, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void secondAppStartedIntoARunningSecondEngineSessionReachesTheEngine() throws Exception {
        // Points ahdp.stub.log at a fresh temp file; the property is cleared at the end of the
        // test.
        System.setProperty("ahdp.stub.log", File.createTempFile("engine", ".log").getPath());
        WIActivity wi = launch(new Intent(), "");
        HDPSettings.set(wi, HDPSettings.Sym.USER_SETTING_MOBILE_TOAST, 0);
        // A desktop link with the app name left open; Notepad and then Paint are appended.
        String app = "hwcloud://localhost/vmName=Desktop-2&sessionType=2&hasApp=1&agentVersion=1.8.10000&appName=";
        shadowOf(wi.webView).getWebViewClient().shouldOverrideUrlLoading(wi.webView, app + "Notepad");
        Intent[] window = new Intent[1];
        waitFor(() -> (window[0] = started(wi, com.huawei.ahdp.session.VmWindow.class)) != null);
        // The session window is brought up so the first app's session is running when the second
        // link arrives.
        Robolectric.buildActivity(com.huawei.ahdp.session.VmWindow.class, window[0]).setup();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(wi.webView).getWebViewClient().shouldOverrideUrlLoading(wi.webView, app + "Paint");
        Intent[] login = new Intent[1]; // the launcher hands the running session the second app through VmService
        waitFor(() -> (login[0] = shadowOf(wi).getNextStartedService()) != null
                && "action_login_sbc".equals(login[0].getAction()));
        // The start command is delivered to the service by hand.
        service.onStartCommand(login[0], 0, 0);
        // Polls the engine log for a line naming the second app's full link.
        waitFor(() -> SessionTestSupport.log().contains("app " + app + "Paint"));
        // Stops the client the test started.
        com.huawei.ahdp.model.HdpNatives.nStopHdpClient();
        System.clearProperty("ahdp.stub.log");
    }

    @Test
    public void signInTimeoutOfTheConfigFileTimesTheReachabilityCheck() throws Exception {
        WIActivity wi = launch(new Intent(), "");
        // A 100 ms sign-in timeout replaces the default.
        ConfigFileUtils.setConfigValue(ConfigFileUtils.CONFIG_PATH, "signin_huawei_timeout", "100");
        WIActivity.loadTimeoutConfig(wi); // as once storage access is granted
        wi.onActivityResult(1202, Activity.RESULT_OK, null); // back from the network settings: signs in again
        shadowOf(Looper.getMainLooper()).idle();
        // The server url is made unreachable only now, after the re-sign-in has run against the
        // working server.
        ConfigFileUtils.setConfigValue(ConfigFileUtils.CONFIG_PATH, "server_url", "no server"); // not reachable
        wi.hmsSignManager.signIn(); // its answer waits in the main looper; the check runs after 100 ms, not 5 s
        // 2 s is well past the 100 ms timeout but short of the 5 s default, so the error can only
        // come from the configured value.
        Thread.sleep(2000);
        // The failed reachability check opens network settings with code 6030.
        assertEquals(6030, started(wi, NetworkSetActivity.class).getIntExtra("HMS_ERRORCODE", 0));
    }

    @Test
    public void configuredLocationReachesThePageWithoutAFixOfThePhone() throws Exception {
        // The location is set in the config file before the launcher starts.
        ConfigFileUtils.setConfigValue(ConfigFileUtils.CONFIG_PATH, "latitude", "48.85");
        ConfigFileUtils.setConfigValue(ConfigFileUtils.CONFIG_PATH, "longitude", "2.35");
        Field gps = GpsUtils.class.getDeclaredField("instance"); // the singleton keeps an earlier test's context
        gps.setAccessible(true);
        // Clearing the singleton makes it take this test's context.
        gps.set(null, null);
        WIActivity wi = launch(new Intent(), ""); // no location permission: the phone gives no last known location
        // getLocation returns the configured latitude and longitude even though the phone has no
        // fix.
        JSONObject location = new JSONObject((String) callPage(wi, "getLocation"));
        assertEquals(48.85, location.getDouble("latitude"), 0);
        assertEquals(2.35, location.getDouble("longitude"), 0);
    }

    @Test
    public void configFileSetsLocationAndPageTimeout() throws Exception {
        String config = ConfigFileUtils.CONFIG_PATH;
        // A page-load timeout of 300 ms is set in the file.
        ConfigFileUtils.setConfigValue(config, "webview_timeout", "300");
        ConfigFileUtils.setConfigValue(config, "latitude", "48.85");
        ConfigFileUtils.setConfigValue(config, "longitude", "2.35");
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("WIActivityShared", 0).edit() // the agreements were checked today
                .putLong(CacheKey.ID_LAST_QUERY_AGREEMENT_SIGN_RECORD.name(), System.currentTimeMillis()).commit();
        // Storage access makes the launcher read the config file, and fine location lets the
        // phone's fix be read.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        Field gps = GpsUtils.class.getDeclaredField("instance"); // the singleton keeps an earlier test's context
        gps.setAccessible(true);
        gps.set(null, null);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(1);
        fix.setLongitude(10);
        // The phone has a GPS fix at latitude 1, so the answer below shows the file's location is
        // used in its place.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        WIActivity wi = launch(new Intent(), "");
        // the time-outs are read once storage access is granted; a missing one is written with its default
        waitFor(() -> "5000".equals(ConfigFileUtils.getConfigValue(config, "signin_huawei_timeout")));
        JSONObject location = new JSONObject((String) callPage(wi, "getLocation"));
        // 48.85 rather than 1: the configured location wins over the phone's fix.
        assertEquals(48.85, location.getDouble("latitude"), 0);
        assertEquals(2.35, location.getDouble("longitude"), 0);

        // the page load's time-out is the file's (when it passes, the app pings the server's host, which on
        // 127.0.0.1 always answers, so only the time-out itself is checked here)
        assertEquals(300, wi.webviewTimeoutMs);

        // granting storage also set up the client log, whose folder watcher is made once per process: end it
        waitFor(() -> String.valueOf(Log.getLogCatFilePath()).startsWith(wi.app.getCloudPcDirectory()));
        // The client log's folder watcher is stopped and its field cleared.
        Field watcher = Log.class.getDeclaredField("mLogFileListener");
        watcher.setAccessible(true);
        ((FileObserver) watcher.get(null)).stopWatching();
        watcher.set(null, null);
    }
}
