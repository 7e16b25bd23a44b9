/*
 * Forwards a change of the device clipboard to LibHDP.hdpClipboardChanged as the first clip item's
 * text and its length. It returns with an error log when there is no clip, no items or no text.
 */
package com.huawei.ahdp.session;

import android.content.ClipData;
import android.content.ClipboardManager;

import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.utils.Log;

class ClipboardChangeListener implements ClipboardManager.OnPrimaryClipChangedListener {
    @Override // android.content.ClipboardManager.OnPrimaryClipChangedListener
    public void onPrimaryClipChanged() {
        if (!VmActivity.clipboardManager.hasPrimaryClip()) {
            Log.e("VmAct", "mClipboardManager.hasPrimaryClip() == null");
            return;
        }
        ClipData primaryClip = VmActivity.clipboardManager.getPrimaryClip();
        if (primaryClip == null || primaryClip.getItemCount() <= 0) {
            Log.e("VmAct", "primaryClip == null or primaryClip.getItemCount() <= 0");
            return;
        }
        CharSequence text = primaryClip.getItemAt(0).getText();
        if (text == null) {
            Log.e("VmAct", "myText == null");
            return;
        }
        String charSequence = text.toString();
        // Text equal to VmActivity.clipboardText is not sent, so a clip matching that stored value
        // produces no call.
        if (!charSequence.equals(VmActivity.clipboardText)) {
            LibHDP.hdpClipboardChanged(charSequence, charSequence.length());
        }
    }
}
