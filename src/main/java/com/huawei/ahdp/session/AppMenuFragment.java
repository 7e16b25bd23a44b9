/*
 * Shows a list of apps in a ListView and passes item clicks and an optional back button's touches
 * to listener classes built with this fragment. updateMenuData refills two lists in place and
 * notifies their adapters. onCreateView builds those adapters over the same lists, so data given
 * before the view exists appears once it is created. Only the running-apps adapter is set on the
 * ListView, and the back button is set up only when accessMode is 1000.
 */
package com.huawei.ahdp.session;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.ahdp.core.R;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.wi.cs.App;
import com.huawei.ahdp.wi.cs.AppModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AppMenuFragment extends Fragment {
    private static final String TAG = "MenuFragment";

    /**
     * Backing list of runningAdapter. updateMenuData clears and refills this same object rather
     * than replacing it, because the adapter holds a reference to it and would otherwise keep
     * showing the old entries.
     */
    private List<App> runningApps = new ArrayList<App>();

    private List<App> allApps = new ArrayList<App>();


    AppListAdapter runningAdapter;

    private AppListAdapter allAdapter;

    private ListView appListView;

    /**
     * Starts at 1000 and is overwritten from the "cloud_login_mode" argument in onCreateView; it
     * decides whether the back button is shown.
     */
    private int accessMode = 1000;

    MenuCallback listener;

    private View rootView;

    /**
     * Stays false until onCreateView reads the application's debuggable flag, so updateMenuData
     * logs nothing before the view is created.
     */
    private boolean debugEnabled;

    public AppMenuFragment() {
        new HashSet<Integer>();
        Log.d(TAG, "MenuFragment");
    }

    public void setListener(MenuCallback listener) {
        this.listener = listener;
    }

    public void updateMenuData(List<App> runningAppList, List<App> allAppList) {
        if (debugEnabled) {
            Log.d(TAG, "updateMenuData with runningAppList size " + runningAppList.size()
                    + ", allAppList size " + allAppList.size());
        }
        runningApps.clear();
        runningApps.addAll(runningAppList);
        // Adapters are null until onCreateView runs, but the lists are still filled, so the
        // adapters created later start with this data.
        if (runningAdapter != null) {
            runningAdapter.notifyDataSetChanged();
        }

        if (appListView != null) {
            appListView.invalidate();
        }

        allApps.clear();
        allApps.addAll(allAppList);
        if (allAdapter != null) {
            allAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.app_fragment_menu, container, false);
        appListView = (ListView) rootView.findViewById(R.id.active_list);

        runningAdapter = new AppListAdapter(getActivity(), R.layout.active_app_item, runningApps);
        appListView.setAdapter(runningAdapter);

        allAdapter = new AppListAdapter(getActivity(), R.layout.my_app_item, allApps);

        appListView.setOnItemClickListener(new RailItemClickListener(this));
        Context activity = getActivity();
        boolean debuggable;
        try {
            // Any exception while reading the flag leaves debug logging off rather than failing
            // view creation.
            debuggable = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
            debuggable = false;
        }
        debugEnabled = debuggable;
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Bundle.getInt returns 0 for a missing key, so arguments without "cloud_login_mode"
            // give accessMode 0 and the button block below is skipped. Only a missing arguments
            // Bundle keeps the default 1000.
            accessMode = arguments.getInt("cloud_login_mode");
            Log.i(TAG, "accessMode: " + accessMode);
        }

        if (accessMode == 1000) {
            Button button = (Button) rootView.findViewById(R.id.app_mainpage);
            button.setVisibility(View.VISIBLE);
            button.setOnTouchListener(new SbcBackTouchListener(this));
        }

        return rootView;
    }

    /**
     * Array adapter whose getView fills a row according to the layout it was built with:
     * active_app_item rows get name and icon, and my_app_item rows get only the icon.
     */
    class AppListAdapter extends ArrayAdapter<App> {
        private Context context;
        private int layoutResId;

        public AppListAdapter(Context context, int layoutResourceId, List<App> data) {
            super(context, layoutResourceId, data);
            this.context = context;
            this.layoutResId = layoutResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A view is inflated only when there is none to recycle; either is bound to this
            // position's app.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(layoutResId, null);
            }

            // When the item or its AppModel is null nothing is bound, so a recycled view keeps the
            // previous row's name and icon.
            AppModel appInfo = null;
            App app = getItem(position);
            if (app != null) {
                appInfo = app.getAppinfo();
            }

            if (appInfo != null) {
                if (layoutResId == R.layout.active_app_item) {
                    TextView appNameTextView = (TextView) view.findViewById(R.id.active_app_name);
                    ImageView iconImageView = (ImageView) view.findViewById(R.id.active_app_icon);

                    appNameTextView.setText(appInfo.getName());
                    iconImageView.setImageBitmap(appInfo.getIcon());
                }
                else if (layoutResId == R.layout.my_app_item) {
                    ImageView iconImageView = (ImageView) view.findViewById(R.id.my_app_icon);
                    iconImageView.setImageBitmap(appInfo.getIcon());
                }
            }
            return view;
        }

    }

    public interface MenuCallback {
        void onSuspensionSphere(int item);

        void onCheckMouse(boolean flag);

        void onRecentApps();
    }
}
