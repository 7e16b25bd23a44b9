package com.huawei.ahdp.session;

import static com.huawei.ahdp.session.SessionTestSupport.bindVmService;
import static com.huawei.ahdp.session.SessionTestSupport.endSession;
import static com.huawei.ahdp.session.SessionTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.huawei.ahdp.core.R;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.model.HdpNatives;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.cloud.session.SessionActivity;
import com.huawei.cloud.utils.ConfigFileUtils;
import com.huawei.cloud.wi.WIActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import portal.PortalServer;

/**
 * A float-button (uiStyle=1) session opened from the launcher: its first-run guide closes, and "My desktops" in the
 * control centre lists, shuts down, restarts and switches to desktops with the token and server the launcher hands
 * it, against the portal server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDesktopsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private PortalServer server;

    @After
    public void tearDown() throws Exception {
        endSession(states);
        LibHDP.setVmListRsp(null);
        SessionTestSupport.letLauncherThreadsEnd();
        server.stop();
        new File(ConfigFileUtils.CONFIG_PATH).delete();
    }

    private View desk(RecyclerView list, String name, int part) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i); // a card on screen, as a user scrolls to it
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            View item = list.getLayoutManager().findViewByPosition(i);
            if (item != null && name.equals(((TextView) item.findViewById(R.id.tv_desk_name)).getText().toString())) {
                return item.findViewById(part);
            }
        }
        throw new AssertionError("no desk " + name);
    }

    private void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pops the launcher's started activities up to the next session screen (the VM's param in it). */
    private static HwCloudParam nextSession(WIActivity wi, Intent[] started) {
        for (Intent next; (next = shadowOf(wi).getNextStartedActivity()) != null; ) {
            if (next.hasExtra("extra_hw_cloud_param")) {
                started[0] = next;
                return next.getParcelableExtra("extra_hw_cloud_param");
            }
        }
        return null;
    }

    @Test
    public void desktopsAreListedShutDownRestartedAndSwitchedTo() throws Exception {
        server = PortalServer.start(0);
        ConfigFileUtils.setConfigValue(ConfigFileUtils.CONFIG_PATH, "server_url", server.url());
        app.getSharedPreferences("WIActivityShared", 0).edit().putInt(HDPSettings.Id.ID_FIRST_LOGIN.name(), 1)
                .commit(); // the agreement was accepted
        HDPSettings.set(app, HDPSettings.Sym.USER_SETTING_MOBILE_TOAST, 0); // no mobile-data warning
        bindVmService(states);
        WIActivity wi = Robolectric.buildActivity(WIActivity.class).setup().get();
        WebView page = wi.findViewById(com.huawei.cloud.R.id.wi_login_webview);
        waitFor(() -> server.url().equals(shadowOf(page).getLastLoadedUrl()));
        String html = new Scanner(new URL(server.url()).openStream(), "UTF-8").useDelimiter("\\A").next();
        Matcher link = Pattern.compile("href=\"(hwcloud://[^\"]+)\">Desktop-3<").matcher(html); // uiStyle=1
        assertTrue(html, link.find());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1).replace("&amp;", "&"));
        Intent[] session = new Intent[1];
        waitFor(() -> nextSession(wi, session) != null);
        SessionActivity screen = Robolectric.buildActivity(SessionActivity.class, session[0]).setup().get();
        waitFor(() -> states.contains(4));

        View guide = screen.findViewById(R.id.user_guide_view); // first run: the guide points at the float button
        waitFor(() -> guide.getVisibility() == View.VISIBLE);
        for (int step = 0; step < 6; step++) {
            tap(screen.findViewById(R.id.tip_image_button)); // "I know", through the tips to the end
        }
        assertEquals(View.INVISIBLE, guide.getVisibility());

        new HwFabActionListener(screen).onMenuItemClick(2);
        waitFor(() -> screen.findViewById(R.id.tv_disconnect) != null);
        ((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tab_control_mydesk");
        waitFor(() -> screen.findViewById(R.id.rv_my_desk) != null);
        RecyclerView list = screen.findViewById(R.id.rv_my_desk);
        waitFor(() -> list.getAdapter().getItemCount() == 5 && list.getChildCount() >= 2);
        assertEquals(View.VISIBLE, desk(list, "Desktop-3", R.id.iv_tag).getVisibility()); // the desktop in use

        desk(list, "Desktop-2", R.id.iv_shut_down).performClick();
        confirm();
        waitFor(() -> "STOPPED".equals(server.desktop("Desktop-2").state()));
        desk(list, "Desktop-2", R.id.iv_reboot).performClick();
        confirm();
        waitFor(() -> "REGISTERED".equals(server.desktop("Desktop-2").state()));

        desk(list, "Desktop-2", R.id.iv_desk_icon).performClick(); // switch: this session ends
        confirm();
        assertTrue(screen.isFinishing()); // its result is the one set at finish, as Android keeps it
        int code = shadowOf(screen).getResultCode();
        Intent result = shadowOf(screen).getResultIntent();
        waitFor(() -> states.contains(8));
        shadowOf(wi).receiveResult(session[0], code, result);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(35)); // the launcher acts 35 ms later
        // the launcher starts the chosen desktop from its portal link (on the second engine)
        waitFor(() -> SessionTestSupport.log().matches("(?s).*\nstart hwcloud://\\S*vmName=Desktop-2&.*"));
        HdpNatives.nStopHdpClient(); // the engine is process-wide
    }
}
