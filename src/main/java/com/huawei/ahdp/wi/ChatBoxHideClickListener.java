/*
 * Click handler that closes the chat box: it hides the chat layout, loads about:blank so the old
 * chat page is replaced, and shows the main web view again.
 */
package com.huawei.ahdp.wi;

import android.view.View;

class ChatBoxHideClickListener implements View.OnClickListener {
    final WIActivity activity;

    ChatBoxHideClickListener(WIActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.mChatBoxLayout.setVisibility(View.GONE);
        this.activity.mChatboxWebview.loadUrl("about:blank");
        this.activity.m_webView.setVisibility(View.VISIBLE);
    }
}
