package com.huawei.ahdp.session;

import static com.huawei.ahdp.session.SessionTestSupport.bindVmService;
import static com.huawei.ahdp.session.SessionTestSupport.log;
import static com.huawei.ahdp.session.SessionTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.huawei.ahdp.core.R;
import com.huawei.ahdp.listeners.VirtualKeyListener;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.model.HdpNatives;
import com.huawei.ahdp.service.SessionType;
import com.huawei.ahdp.utils.TimerHandler;
import com.huawei.ahdp.utils.VersionUtils;
import com.huawei.ahdp.wi.cs.App;
import com.huawei.cloud.utils.ConfigFileUtils;
import com.huawei.cloud.wi.WIActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import portal.PortalServer;

/**
 * A desktop of the second protocol through the app's own classes. The launcher's side binds
 * VmService and starts the VM as TrampolineActivity does, VmWindow opens on state 3 with the intent
 * WIActivity.onVmReady gives it, and the second engine's stand-in (stubs/native/AhdpDecoder.c)
 * answers and logs what reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class VmWindowTest {
    // Portal links of a desktop and of an app whose agents speak the second protocol (1.8.10000 on).
    private static final String DESKTOP = "hwcloud://localhost/vmName=Desktop-2&sessionType=1&agentVersion=1.8.10000";
    private static final String APP = "hwcloud://localhost/vmName=Desktop-2&sessionType=2&hasApp=1&agentVersion=1.8.10000"
            + "&appName=Notepad";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private IVmService vm;

    @Before
    public void bindVmServiceAsTheLauncherDoes() throws Exception {
        vm = bindVmService(states);
    }

    @After
    public void endTheSession() {
        HdpNatives.nStopHdpClient(); // the engine is process-wide: no client is left for the next test
        System.clearProperty("ahdp.stub.log");
    }

    /** Starts the VM and opens its screen as the launcher does; returns it once its surface is up. */
    private VmWindow openSession(String link) throws Exception {
        HwCloudParam param = HwCloudParam.fromUrl("https://portal.example", link);
        assertTrue(VersionUtils.isHdpV2(param));
        vm.startVm(param);
        waitFor(() -> states.contains(3));
        Intent intent = new Intent(app, VmWindow.class).putExtra("sbc_instance_start", vm.isRunning())
                .putExtra("back_to_sbc", false).putExtra("cloud_login_mode", 1000)
                .putExtra("extra_hw_cloud_param", param);
        return show(Robolectric.buildActivity(VmWindow.class, intent).setup().get());
    }

    /** Waits for the screen's surface view and shows it as a window does. */
    private VmWindow show(VmWindow screen) {
        waitFor(() -> screen.getRemoteView() != null);
        // The window shows the surface: Android tells the surface's holder callbacks.
        SurfaceHolder holder = screen.getRemoteView().getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(screen.getRemoteView()).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return screen;
    }

    @Test
    public void portalLinkOfASecondProtocolDesktopOpensVmWindowOnItsSurface() throws Exception {
        PortalServer server = PortalServer.start(0);
        try {
            ConfigFileUtils.setConfigValue(ConfigFileUtils.CONFIG_PATH, "server_url", server.url());
            app.getSharedPreferences("WIActivityShared", 0).edit().putInt(HDPSettings.Id.ID_FIRST_LOGIN.name(), 1)
                    .commit(); // the agreement was accepted
            HDPSettings.set(app, HDPSettings.Sym.USER_SETTING_MOBILE_TOAST, 0); // no mobile-data warning
            WIActivity wi = Robolectric.buildActivity(WIActivity.class).setup().get();
            WebView page = wi.findViewById(com.huawei.cloud.R.id.wi_login_webview);
            waitFor(() -> server.url().equals(shadowOf(page).getLastLoadedUrl()));
            String html = new Scanner(new URL(server.url()).openStream(), "UTF-8").useDelimiter("\\A").next();
            Matcher link = Pattern.compile("href=\"(hwcloud://[^\"]+)\">Desktop-2<").matcher(html); // agent 1.8.10000
            assertTrue(html, link.find());
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1).replace("&amp;", "&"));
            Intent[] session = new Intent[1];
            waitFor(() -> (session[0] = shadowOf(wi).getNextStartedActivity()) != null
                    && VmWindow.class.getName().equals(session[0].getComponent().getClassName()));
            VmWindow screen = show(Robolectric.buildActivity(VmWindow.class, session[0]).setup().get());
            assertEquals(screen.getRemoteView(), screen.getScrollView().getChildAt(0));
            waitFor(() -> log().contains("surface created"));
            assertEquals("ready", ((VmService.VmBinder) vm.asBinder()).queryString(1));
        } finally {
            SessionTestSupport.letLauncherThreadsEnd();
            server.stop();
        }
    }

    @Test
    public void aStartIsAcceptedAndASecondWhileItRunsIsRefusedLeavingItsSession() throws Exception {
        assertTrue(vm.startVm(HwCloudParam.fromUrl("https://portal.example", DESKTOP)));
        waitFor(() -> states.contains(3));
        assertFalse(vm.startVm(HwCloudParam.fromUrl("https://portal.example", APP)));
        assertFalse(SessionType.isSessionTypeApp()); // still the desktop's session, not the app's
    }

    @Test
    public void disconnectFromTheBackKeyStopsTheEngineAndReturnsToTheLauncher() throws Exception {
        VmWindow screen = openSession(DESKTOP);
        screen.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, 0, -1, 0, 0,
                InputDevice.SOURCE_KEYBOARD));
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        waitFor(() -> log().contains("\nstop\n")); // the line the engine logs when the client stops
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void aClosedScreenSendsThePhonesClipboardNoMore() throws Exception {
        VmWindow screen = openSession(DESKTOP);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "open"));
        waitFor(() -> log().contains("clipboard 4 open"));
        screen.onDestroy(); // as when the user disconnects and connects again: a new screen sends it
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "closed"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(log(), log().contains("closed"));
    }

    @Test
    public void aKeyAndATapReachTheEngine() throws Exception {
        VmWindow screen = openSession(DESKTOP);
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        screen.getRemoteView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        screen.getRemoteView().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 200, 0));
        waitFor(() -> log().contains("key 65 5"));
        // A tap is a left click (button 1): down (0) then up (1), at absolute positions (mode 1).
        assertTrue(log(), log().contains("mouse 0 1 1 0 ") && log().contains("mouse 1 1 1 0 "));
    }

    @Test
    public void aGameKeyboardsFireAndScrollKeysGoWhereTheTouchPadCursorIs() throws Exception {
        VmWindow screen = openSession(DESKTOP);
        shadowOf(Looper.getMainLooper()).idle(); // laid out
        screen.moveCursorBy(120, 80, 1); // a touch-pad drag
        waitFor(() -> log().contains("mouse 7 1 0 0 "));
        Matcher cursor = Pattern.compile("(?s).*mouse 7 1 0 0 (\\d+ \\d+)\n.*").matcher(log()); // the last move
        assertTrue(log(), cursor.matches());
        VirtualKeyListener keys = new VirtualKeyListener(screen);
        keys.onKeyDown(-94); // Fire
        keys.onMouseScroll(-98, 1); // Scroll up
        waitFor(() -> log().contains("mouse 8 "));
        assertTrue(log(), log().contains("mouse 0 1 1 0 " + cursor.group(1)) // button 1 at the cursor
                && log().contains("mouse 8 1 0 120 " + cursor.group(1))); // the wheel, button 0, at the cursor
    }

    @Test
    public void fullHdChosenInTheControlCentreReachesTheEngine() throws Exception {
        VmWindow screen = openSession(DESKTOP);
        VmWindow.onFabSelected(screen, 2); // the floating button's third item: control centre
        waitFor(() -> screen.findViewById(R.id.tv_disconnect) != null);
        ((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tab_control_center");
        waitFor(() -> screen.findViewById(R.id.item_view_screen_ratio2) != null);
        screen.findViewById(R.id.item_view_screen_ratio2).performClick(); // Full HD
        screen.findViewById(R.id.control_center_layout).performClick(); // closes the control centre
        // Full HD is 1080 lines; the width keeps the screen's aspect (DisplayUtil).
        waitFor(() -> log().matches("(?s).*\nresolution \\d+x1080\n.*"));
    }

    @Test
    public void aTrialDesktopEndsWhenItsLoginTimeRunsOut() throws Exception {
        VmWindow screen = openSession(DESKTOP + "&loginTime=3");
        Field field = VmWindow.class.getDeclaredField("mLoginTimer");
        field.setAccessible(true);
        TimerHandler login = (TimerHandler) field.get(screen);
        assertTrue(login.isInTimer());
        Field handler = TimerHandler.class.getDeclaredField("handler"); // its 3 minutes (wall clock) are up now
        handler.setAccessible(true);
        ((Handler) handler.get(login)).sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals(app.getString(R.string.tryuse_timeout), message.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void runningAppsTheEngineReportsReachTheAppPresenter() throws Exception {
        openSession(APP);
        waitFor(() -> VmService.runningApps.size() == 1);
        List<String> names = new ArrayList<>();
        for (App running : SbcAppPresenter.getInstance().appList) {
            names.add(running.getAppinfo().getName());
        }
        assertEquals("[Notepad]", names.toString());
    }
}
