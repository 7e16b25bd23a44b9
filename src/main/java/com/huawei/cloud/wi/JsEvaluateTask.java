/*
 * Runs a JavaScript string in the owner activity's main web view, after turning off file, content
 * and geolocation access in that view's settings; WIActivity posts it to the UI thread.
 */
package com.huawei.cloud.wi;

class JsEvaluateTask implements Runnable {
    final WIActivity owner;
    final String script;

    JsEvaluateTask(WIActivity activity, String script) {
        this.owner = activity;
        this.script = script;
    }

    @Override
    public void run() {
        this.owner.webView.getSettings().setAllowFileAccess(false);
        this.owner.webView.getSettings().setGeolocationEnabled(false);
        this.owner.webView.getSettings().setAllowContentAccess(false);
        this.owner.webView.evaluateJavascript(script, null);
    }
}
