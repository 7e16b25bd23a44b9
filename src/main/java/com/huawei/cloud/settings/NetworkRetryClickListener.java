/*
 * Reloads the activity's current url when retry is tapped, but only if a network is active; with
 * no active network the tap does nothing.
 */
package com.huawei.cloud.settings;

import android.view.View;

class NetworkRetryClickListener implements View.OnClickListener {

    final WebActivity activity;

    NetworkRetryClickListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.connectivityManager.getActiveNetwork() != null) {
            activity.loadPage(activity.url);
        }
    }

}
