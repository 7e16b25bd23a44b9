/*
 * Drives a SessionActivity and a bound VM service under Robolectric to check two things: a trial
 * login time raises a warning dialog before it ends, and a session reconnects a desktop after the
 * portal takes it offline. States reported through bindVmService collect in a shared list that
 * waitFor polls. open builds the screen and keeps its controller so the after-hook can destroy it.
 * Only the second test starts a PortalServer, which http and the desktop-state checks read.
 */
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
import android.widget.TextView;

import com.huawei.ahdp.core.R;
import com.huawei.cloud.session.SessionActivity;
import com.huawei.cloud.utils.CloudHttpApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import portal.PortalServer;

/** A trial session warns before its time runs out; an expired WI token makes the session sign in to HMS again. */
@RunWith(RobolectricTestRunner.class)
public class TrialAndReSignInTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write, so the polling checks can read it while state numbers are added to it.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private ActivityController<SessionActivity> screen;
    /**
     * Stays null in the trial test, which never starts a portal; the after-hook checks for that.
     */
    private PortalServer server;

    @After
    public void endTheSession() {
        endSession(states);
        screen.destroy(); // stops the screen's login timers
        if (server != null) {
            server.stop();
        }
    }

    /**
     * setup() takes the screen through create, start and resume; the controller is kept in screen
     * for the after-hook.
     */
    private SessionActivity open(HwCloudParam param) {
        screen = Robolectric.buildActivity(SessionActivity.class, new Intent(app, SessionActivity.class)
                .putExtra("cloud_login_mode", 1000).putExtra("extra_hw_cloud_param", param)).setup();
        return screen.get();
    }

    @Test
    public void aTrialSessionWarnsThreeMinutesBeforeItsLoginTimeEnds() throws Exception {
        IVmService vm = bindVmService(states);
        HwCloudParam param = HwCloudParam.fromUrl("https://portal.example", "hwcloud://localhost/vmName=desk1&loginTime=4");
        open(param); // the screen sees the session start: its trial clock starts then
        assertTrue(vm.startVm(param));
        waitFor(() -> states.contains(4));
        // Worked example: the link gives loginTime=4 minutes and the warning is due 3 minutes
        // before the end, so 1 minute after the clock starts; 61 seconds of main-looper time
        // passes that mark by one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // 4 - 3 minutes
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals(app.getString(R.string.tryuse_timeout_prompt), message.getText().toString());
    }

    /**
     * Sends one request to the portal and returns its whole body. A body is written as UTF-8 only
     * when it is not null, and the \A delimiter makes the Scanner read the stream as a single
     * token, or an empty string when there is nothing to read.
     */
    private String http(String method, String path, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + path).openConnection();
        http.setRequestMethod(method);
        if (body != null) {
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        Scanner in = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A");
        return in.hasNext() ? in.next() : "";
    }

    @Test
    public void anExpiredTokenSignsInAgainAndReportsTheDesktopInUse() throws Exception {
        server = PortalServer.start(0);
        IVmService vm = bindVmService(states);
        // The portal page's link to the on-demand desktop, and its sign key, as the launcher takes them.
        Matcher link = Pattern.compile("hwcloud://localhost/[^\"]*vmName=Desktop-2[^\"]*").matcher(http("GET", "/baseIndex/home", null));
        // The match stops at the first quote, so it is one href value that is still HTML-escaped;
        // the next step turns &amp; back into &.
        assertTrue(link.find());
        // (Without its agent version: an on-demand desktop on the first engine, whose screen is the cloud SessionActivity.)
        HwCloudParam param = HwCloudParam.fromUrl(server.url(),
                link.group().replace("&amp;", "&").replaceAll("&agentVersion=[^&]*", ""));
        CloudHttpApi.retrieveSignKey(server.url(), "Desktop-2", key -> param.signKey = key);
        // retrieveSignKey answers through its callback, so the test waits until the key is stored
        // before startVm uses param.
        waitFor(() -> param.signKey != null);
        assertTrue(vm.startVm(param));
        waitFor(() -> "CONNECTED".equals(server.desktop("Desktop-2").state())); // the session's own report
        SessionActivity session = open(param);
        waitFor(() -> states.contains(4));
        // The portal takes the desktop offline and marks it STOPPED before the session asks for a
        // new token.
        http("POST", "/rest/v1.0/desktops/offline", "{\"name\":\"Desktop-2\"}");
        assertEquals("STOPPED", server.desktop("Desktop-2").state());

        ((VmActivity) session).vmService.getCallback().reGetAccessToken(); // as a refused report does
        waitFor(() -> "CONNECTED".equals(server.desktop("Desktop-2").state()));
    }
}
