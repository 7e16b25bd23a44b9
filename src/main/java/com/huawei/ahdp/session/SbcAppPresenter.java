/*
 * Keeps the running-app list reported through HdpNativeCall.SbcAppListener and hands it to
 * VmService.runningApps when a window with a service is set. One instance comes from getInstance
 * until release clears the native listener and the reference; after that a new, empty instance is
 * made. chooseSbcApp posts a window event for the VM service's pending backToSbcAppId and resets
 * it to -1.
 */
package com.huawei.ahdp.session;

import com.huawei.ahdp.model.HdpNativeCall;
import com.huawei.ahdp.model.HdpNatives;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.wi.cs.App;
import com.huawei.ahdp.wi.cs.AppModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SbcAppPresenter keeps the list of applications running in the VM.
 */
public class SbcAppPresenter implements HdpNativeCall.SbcAppListener{
    private static final String TAG = "SbcAppPresenter";

    private VmWindow window;

    private static SbcAppPresenter instance = null;

    private Map<Integer, App> windowAppMap = new HashMap<Integer, App>();

    List<App> appList = new ArrayList<App>();

    private SbcAppPresenter() {
    }

    public static synchronized SbcAppPresenter getInstance() {
        if (instance == null) {
            instance = new SbcAppPresenter();
        }
        return instance;
    }

    public static void release() {
        HdpNativeCall.getInstance().setSbcAppListener(null);
        instance = null;
    }

    /** 
     * Update the data displayed.
     * @param flag the list is only taken over when this is 0
     * @param appModelList application list
     */
    @Override
    public void onUpdateRunningAppList(int flag, List<AppModel> appModelList) {
        Log.i(TAG, "onUpdateRunningAppList:" + appModelList.size());
        if (flag == 0) {
            appList.clear();
            // Each model becomes an App with count 1 and is also mapped by window id. A repeated
            // id replaces the earlier mapping, and mappings from earlier lists stay because the
            // map is not cleared here.
            for(AppModel model : appModelList) {
                App app = new App();
                app.setAppinfo(model);
                app.setCount(1);
                appList.add(app);
                windowAppMap.put(model.getAppWindowsId(), app);
            }
            // Reversed so the last reported app comes first: models A, B, C give C, B, A.
            Collections.reverse(appList);

            if (window!= null && window.getVmService() != null) {
                // The same list object is shared, not copied, so the next update's clear and
                // refill also change what VmService sees.
                VmService.runningApps = appList;
            }
        }
    }

    public void setWindow(VmWindow window) {
        this.window = window;
    }

    /** 
     * Posts a window event for the SBC application chosen in the VM.
     */
    public void chooseSbcApp() {
        if (window == null || window.getVmService() == null ||
                window.isFinishing() || window.getVmService().backToSbcAppId == -1) {
            return;
        }

        Log.i(TAG, "VM choose sbc app,windows id is " + window.getVmService().backToSbcAppId);
        HdpNatives.nPostAppWindowEvent(window.getVmService().backToSbcAppId, 0);

        // Reset to -1 so the event is posted only once per pending id.
        window.getVmService().backToSbcAppId = -1;
        window.restoreCaptureMode();
    }

    /**
     * Publishes the running application list to the VM service.
     */
    public void publishAppList() {
        if (window != null && window.getVmService() != null) {
            VmService.runningApps = appList;
        }
    }
}
