/*
 * Runs a session through the shared session helpers and plays the engine by invoking its callbacks
 * with engineCalls. It then checks how the app answers: the permission screens it launches, the
 * camera previews it adds to the camera layout, the engine log, toasts and the callbacks' results.
 * Each test begins once the recorded session states include 4, and the session is ended
 * afterwards.
 */
package com.huawei.ahdp.camera;

import static com.huawei.ahdp.session.SessionTestSupport.bindVmService;
import static com.huawei.ahdp.session.SessionTestSupport.endSession;
import static com.huawei.ahdp.session.SessionTestSupport.engineCalls;
import static com.huawei.ahdp.session.SessionTestSupport.log;
import static com.huawei.ahdp.session.SessionTestSupport.openSession;
import static com.huawei.ahdp.session.SessionTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.widget.FrameLayout;

import com.huawei.ahdp.core.R;
import com.huawei.ahdp.permission.PermissionRequester.PermissionActivity;
import com.huawei.cloud.session.SessionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

/** The desktop uses the local camera and microphone: the engine's callbacks, the user's answer, the engine's log. */
@RunWith(RobolectricTestRunner.class)
public class CameraRedirectionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Handed to the bound VM service while waitFor polls it, hence a list that allows reading
     * during appends.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private SessionActivity screen;

    @Before
    public void startSession() throws Exception {
        screen = openSession(bindVmService(states), states, "hwcloud://localhost/vmName=desk1");
        waitFor(() -> states.contains(4));
    }

    @After
    public void endTheSession() {
        endSession(states);
    }

    /** The permission screen the app opened, answered by the user (granting first when allow). */
    private void answerPermission(String permission, boolean allow) {
        // The app starts the permission screen asynchronously; peek leaves the intent queued, and
        // only getNextStartedActivity takes it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent ask = shadowOf(screen).getNextStartedActivity();
        // Granting through the shadow before the answer means any permission check the app makes
        // afterwards finds it held.
        if (allow) {
            shadowOf(app).grantPermissions(permission);
        }
        // The dialog is built from the very intent the app started, then given the system's result
        // for that one permission.
        PermissionActivity dialog = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        dialog.onRequestPermissionsResult(1, new String[] {permission},
                new int[] {allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void desktopGetsTheCameraListOnceAllowedThenStartsSizesAndPausesACamera() throws Exception {
        // Two cameras with ids 0 and 1, so the app is expected to log "cameras 2 0,1": the count,
        // then the ids.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        // Requested before permission is answered; it is expected to finish and log only after the
        // camera grant.
        FutureTask<Object> enumerate = engineCalls("onEnumCameraList", 0L);
        answerPermission(Manifest.permission.CAMERA, true);
        waitFor(enumerate::isDone);
        // Waiting for any cameras line first lets the assertion print the whole log if the line
        // differs.
        waitFor(() -> log().contains("cameras "));
        assertTrue(log(), log().contains("cameras 2 0,1\n"));

        waitFor(engineCalls("onSetCameraResolution", 0L, 320, 240, 0)::isDone);
        waitFor(engineCalls("onStartCamera", 0L, 1)::isDone);
        FrameLayout cameras = screen.findViewById(R.id.cameraLayout);
        waitFor(() -> cameras.getChildCount() == 1);
        // Starting with argument 1 must yield one preview for device 1 at the 320 by 240 size set
        // just before; pausing then removes it.
        CameraSurfaceView preview = (CameraSurfaceView) cameras.getChildAt(0);
        assertEquals(1, preview.cameraDeviceId);
        assertEquals("320x240", preview.width + "x" + preview.height);

        waitFor(engineCalls("onPauseCamera", 0L, 0)::isDone);
        waitFor(() -> cameras.getChildCount() == 0);
    }

    @Test
    public void microphoneRefusedAnswersNoWithAWarningAndAllowedAnswersYes() throws Exception {
        // Asked before any answer; the denial makes the callback return false and shows the
        // missing-permission warning toast.
        FutureTask<Object> ask = engineCalls("onRequestAudioRecordPermission");
        answerPermission(Manifest.permission.RECORD_AUDIO, false);
        waitFor(ask::isDone);
        assertEquals(false, ask.get());
        assertEquals(screen.getString(R.string.audiorecord_permission_lack_warning), ShadowToast.getTextOfLatestToast());

        // Once granted, a second request returns true without any permission screen being
        // answered.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        FutureTask<Object> again = engineCalls("onRequestAudioRecordPermission");
        waitFor(again::isDone);
        assertEquals(true, again.get());
    }
}
