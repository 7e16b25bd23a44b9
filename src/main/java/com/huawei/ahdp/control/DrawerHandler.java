/*
 * Builds the two-tab drawer inside a fragment's existing view and routes two header buttons to a
 * ControlCenterListener. The constructor wires a FragmentTabHost with the control-center tab at
 * index 0 and the my-desk tab at index 1, using indicators from createTabIndicator. It also
 * installs TabChangeListener, which restyles the indicators when the tab changes. The click
 * listeners read the package-visible controlCenterListener field at click time, so a listener set
 * later through setControlCenterListener applies to the next click.
 */
package com.huawei.ahdp.control;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.huawei.ahdp.core.R;
import com.huawei.ahdp.utils.Log;

public class DrawerHandler {
  Activity activity;

  FragmentTabHost tabHost;

  ControlCenterListener controlCenterListener = null;

  private TextView disconnectView;

  private ImageView settingsView;

  /**
   * Must run after the fragment's view exists, as DrawerFragment does in onViewCreated. setup is
   * called before any addTab because FragmentTabHost requires that order.
   */
  public DrawerHandler(Fragment fragment) {
    Log.i("DrawerHandler", "Begin init view");

    this.activity = fragment.getActivity();
    this.tabHost = fragment.getView().findViewById(android.R.id.tabhost);
    this.tabHost.setup(activity, fragment.getChildFragmentManager(), android.R.id.tabcontent);
    this.disconnectView = fragment.getView().findViewById(R.id.tv_disconnect);
    this.settingsView = fragment.getView().findViewById(R.id.iv_settings);
    this.disconnectView.setOnClickListener(new ControlCenterClickListener(this));
    this.settingsView.setOnClickListener(new MyDeskClickListener(this));

    String controlCenter;
    String controlMyDesk;

    if(activity != null) {
      controlCenter = activity.getResources().getString(R.string.control_center);
      controlMyDesk = activity.getResources().getString(R.string.control_mydesk);
    }else{
      controlCenter = "控制中心";
      controlMyDesk = "我的桌面";
    }
    TabHost.TabSpec specControlCenter = tabHost.newTabSpec("tab_control_center").setIndicator(
    createTabIndicator(0, controlCenter));
    tabHost.addTab(specControlCenter, ControllerFragment.class, null);
    TabHost.TabSpec specControlMyDesk = tabHost.newTabSpec("tab_control_mydesk").setIndicator(
    createTabIndicator(1, controlMyDesk));
    tabHost.addTab(specControlMyDesk, MyDeskFragment.class, null);

    tabHost.setOnTabChangedListener(new TabChangeListener(this));
  }

  public View createTabIndicator(int position, String title) {
    LayoutInflater inflater = LayoutInflater.from(activity);
    View view = inflater.inflate(R.layout.tab_item, null);
    RelativeLayout rl = view.findViewById(R.id.tab_item_root);

    TextView tv = rl.findViewById(R.id.tv_tab);
    View line = rl.findViewById(R.id.tab_line);
    // Index 0 starts highlighted because the host opens on the first tab. This white-or-gray
    // styling must stay in step with TabChangeListener.
    if (position == 0) {
      tv.setTextColor(Color.WHITE);
      line.setVisibility(View.VISIBLE);
    } else {
      tv.setTextColor(ContextCompat.getColor(activity, R.color.Color_tab_gray));
      line.setVisibility(View.GONE);
    }
    tv.setText(title);
    return rl;
  }

  public void hideMyDeskTab() {
    if (tabHost == null) {
      return;
    }

    // INVISIBLE hides the my-desk indicator but, unlike GONE, keeps its space in the layout.
    View view = tabHost.getTabWidget().getChildAt(1);
    if (view != null) {
      view.setVisibility(View.INVISIBLE);
    }
  }

  public void setControlCenterListener(ControlCenterListener listener) {
    Log.i("DrawerHandler", "Begin set DrawerHandler listener, controlCenterListener:" + listener);

    controlCenterListener = listener;
  }

  /**
   * Receives 0 from the disconnect view and 1 from the settings view.
   */
  public interface ControlCenterListener {
      void onHandleControlCmd(int i);
  }
}
