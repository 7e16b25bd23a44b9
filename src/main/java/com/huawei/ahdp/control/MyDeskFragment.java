/*
 * Shows the user's desktops in a RecyclerView and keeps them current. onCreate starts a Timer
 * whose RefreshVmListTask re-reads LibHDP's VM list 3 s after creation and every 5 s after that;
 * onDestroy cancels it. onViewCreated builds the MyDeskAdapter around vmList and loads the list
 * LibHDP already holds, if there is one.
 */
package com.huawei.ahdp.control;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.ahdp.core.R;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.wi.cs.VmModel;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 我的桌面
 */
public class MyDeskFragment extends Fragment {
    ArrayList<VmModel> vmList = new ArrayList<VmModel>();
    Activity activity;
    MyDeskAdapter adapter = null;

    private View rootView;
    private Timer refreshTimer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Log.i("MyDeskFragment", "Start refresh vm list timer.");
        refreshTimer = new Timer();
        TimerTask task = new RefreshVmListTask(this);
        // Uses a delay of 3000 ms and a period of 5000 ms; the task reaches the adapter through
        // this fragment's fields.
        refreshTimer.schedule(task, 3000, 5000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // The view is inflated once and reused when the fragment's view is recreated. It is
        // removed from its old parent first because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mydesk, container, false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("MyDeskFragment", "Stop refresh vm list timer.");
        if (refreshTimer != null) {
            // cancel stops future runs and purge drops the cancelled task from the queue; nulling
            // the field lets a later check see that no timer exists.
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = rootView.findViewById(R.id.rv_my_desk);
        boolean landscape = false;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
        }
        adapter = new MyDeskAdapter(activity, vmList, landscape);
        final LinearLayoutManager manager;
        /* 手机横竖屏进行布局管理器的切换 */
        if (landscape == true) {
            manager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        } else {
            manager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        }
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new android.support.v7.widget.DefaultItemAnimator());

        // 更新虚拟机列表
        if (LibHDP.getVmListRsp() != null) {
            Log.i("MyDeskFragment", "Begin init vmlist adapter");
            // This local shadows the field: the adapter switches to LibHDP's list while the field
            // keeps the original empty list.
            ArrayList<VmModel> vmList = LibHDP.getVmListRsp().getVms();
            adapter.updateVmList(vmList);
        } else {
            Log.w("MyDeskFragment", "The vmlist is NULL.");
        }
    }
}
