/*
 * On each tab switch, restyles every indicator in the drawer's TabWidget so that only the current
 * tab is white with a visible underline. It reuses the colors and view IDs from
 * DrawerHandler.createTabIndicator.
 */
package com.huawei.ahdp.control;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.huawei.ahdp.core.R;

/**
 * Manager of the tab on the side, it implements the TabHost.OnTabChangeListener to handle
 * the tab change event.
 */
class TabChangeListener implements TabHost.OnTabChangeListener {
  final DrawerHandler drawer;

  TabChangeListener(DrawerHandler drawer) {
    this.drawer = drawer;
  }

  @Override
  public void onTabChanged(String tabId) {
    // 处理高亮和非高亮效果
    TabWidget widget = drawer.tabHost.getTabWidget();
    for (int i = 0; i < widget.getChildCount(); i++) {
      View view = widget.getChildAt(i);
      // Compares against the host's current index rather than the tabId string, so the indicator
      // order must match the order in which the tabs were added.
      if (i == drawer.tabHost.getCurrentTab()) {
        ((TextView) view.findViewById(R.id.tv_tab)).setTextColor(Color.WHITE);
        view.findViewById(R.id.tab_line).setVisibility(View.VISIBLE);
      } else {
        ((TextView) view.findViewById(R.id.tv_tab)).setTextColor(
          ContextCompat.getColor(drawer.activity, R.color.Color_tab_gray));
        view.findViewById(R.id.tab_line).setVisibility(View.GONE);
      }
    }
  }
}
