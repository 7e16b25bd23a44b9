package com.huawei.ahdp.session;

import static com.huawei.ahdp.session.SessionTestSupport.bindVmService;
import static com.huawei.ahdp.session.SessionTestSupport.endSession;
import static com.huawei.ahdp.session.SessionTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.huawei.ahdp.core.R;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.utils.KmcEncrypter;
import com.huawei.cloud.session.SessionActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import portal.PortalServer;

/** "My desktops" in the control centre, against the portal server stand-in: list, shut down, restart, switch. */
@RunWith(RobolectricTestRunner.class)
public class MyDesktopsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private PortalServer server;

    @After
    public void tearDown() {
        endSession(states);
        LibHDP.setVmListRsp(null);
        server.stop();
    }

    /** The WI sign-in a launcher does before it hands the session screen its token. */
    private String wiToken() throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + "/services/api/auth/login").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write("{\"username\":\"user\",\"password\":\"password\"}".getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getString("tokenId");
    }

    private View desk(RecyclerView list, String name, int part) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (name.equals(((TextView) item.findViewById(R.id.tv_desk_name)).getText().toString())) {
                return item.findViewById(part);
            }
        }
        throw new AssertionError("no desk " + name);
    }

    private void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
    }

    @Test
    public void desktopsAreListedShutDownRestartedAndSwitchedTo() throws Exception {
        server = PortalServer.start(0);
        IVmService vm = bindVmService(states);
        KmcEncrypter.initEncrypter(app.getFilesDir().getAbsolutePath());
        HwCloudParam param = HwCloudParam.fromUrl(server.url(), "hwcloud://localhost/vmName=Desktop-2&uiStyle=1");
        assertTrue(vm.startVm(param));
        waitFor(() -> states.contains(3));
        Intent intent = new Intent(app, SessionActivity.class).putExtra("cloud_login_mode", 1000)
                .putExtra("extra_hw_cloud_param", param).putExtra("server_url", server.url())
                .putExtra("token_id", KmcEncrypter.encrypt(wiToken()));
        SessionActivity screen = Robolectric.buildActivity(SessionActivity.class, intent).setup().get();
        waitFor(() -> states.contains(4));

        new HwFabActionListener(screen).onMenuItemClick(2);
        waitFor(() -> screen.findViewById(R.id.tv_disconnect) != null);
        ((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tab_control_mydesk");
        waitFor(() -> screen.findViewById(R.id.rv_my_desk) != null);
        RecyclerView list = screen.findViewById(R.id.rv_my_desk);
        waitFor(() -> list.getChildCount() == 4);
        assertEquals(View.VISIBLE, desk(list, "Desktop-2", R.id.iv_tag).getVisibility()); // the desktop in use

        desk(list, "Desktop-1", R.id.iv_shut_down).performClick();
        confirm();
        waitFor(() -> "STOPPED".equals(server.desktop("Desktop-1").state()));
        desk(list, "Desktop-1", R.id.iv_reboot).performClick();
        confirm();
        waitFor(() -> "REGISTERED".equals(server.desktop("Desktop-1").state()));

        desk(list, "Desktop-1", R.id.iv_desk_icon).performClick(); // switch: this session ends
        confirm();
        waitFor(() -> states.contains(8));
    }
}
