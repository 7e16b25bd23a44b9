// Part of the WI portal server stand-in: the portal pages the app's web view loads (desktops at /, apps at
// /cloudApp/index.html). They name the JS functions the app calls back and call the app's `mobileclient` object.
package portal;

final class PortalPage {
    private static final String SCRIPT = "<script>\n"
            + "function show(t) { document.getElementById('status').textContent = t; }\n"
            + "function cloudlogin(s) { var i = JSON.parse(s);"
            + " document.getElementById('user').textContent = i.nickname || i.openid; }\n"
            + "function receiveConnectState(s) { var r = JSON.parse(s);"
            + " show(r.errorCode == '0' ? 'Desktop connected' : 'Connection failed: ' + r.errorDesc); }\n"
            + "function vmLoginCallBack() { show('Connecting to the desktop...'); }\n"
            + "function refreshDesktop() { location.reload(); }\n"
            + "function payResultCallBack(order, result) {"
            + " show('Order ' + order + ': ' + (result == '0' ? 'paid' : 'not paid (' + result + ')')); }\n"
            + "function callNetQualityInfo(s) { show('Network quality: ' + s); }\n"
            + "function setDeviceToken(s) { show('Device token: ' + JSON.parse(s).deviceToken); }\n"
            + "function getWebVersion(v) { show('App version code ' + v); }\n"
            + "function buy(name) { var x = new XMLHttpRequest(); x.open('POST', '/rest/v1.0/orders');"
            + " x.onload = function () { mobileclient.doHMSPay(JSON.parse(x.responseText).orderId); };"
            + " x.send(JSON.stringify({name: name})); }\n"
            + "function ping() { mobileclient.getNetQualityInfo('', '', '', '', location.hostname); }\n"
            + "</script>\n";

    private PortalPage() {
    }

    static String desktops(PortalServer server, String user) {
        StringBuilder items = new StringBuilder();
        for (PortalServer.Desktop desktop : server.desktops.values()) {
            items.append("<li>");
            if (desktop.running()) {
                items.append("<a href=\"").append(server.link(desktop, user, 1, "")).append("\">")
                        .append(desktop.name).append("</a> ").append(desktop.osType).append(", running")
                        .append(desktop.onDemand ? ", pay per use" : "");
            } else {
                items.append(desktop.name).append(' ').append(desktop.osType).append(", stopped")
                        .append(" <a href=\"/desktops/start?sid=").append(desktop.sid).append("\">Start</a>");
            }
            items.append(" <button onclick=\"buy('").append(desktop.name).append("')\">Renew</button></li>\n");
        }
        return page("My cloud desktops", user, items.toString(),
                "<p><button onclick=\"ping()\">Test network</button>"
                        + " <button onclick=\"mobileclient.scanQRCode()\">Scan a QR code to log in on a PC</button>"
                        + "</p>\n");
    }

    static String apps(PortalServer server, String user) {
        PortalServer.Desktop host = server.desktops.values().iterator().next();
        String item = "<li><a href=\"" + server.link(host, user, 2, "&hasApp=1") + "\">Notepad</a> on "
                + host.name + "</li>\n";
        return page("My cloud apps", user, item,
                "<p><button onclick=\"mobileclient.closeCloudAppWindow()\">Close</button></p>\n"
                        + "<script>var a = window.mobileclient ? mobileclient.getCloudAppLoginInfo() : '';"
                        + " if (a) show('Opened for app ' + JSON.parse(a).appId);</script>\n");
    }

    private static String page(String title, String user, String items, String tail) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\">\n<title>" + title + "</title>\n" + SCRIPT
                + "</head><body>\n<div id=\"mobilehint\" hidden>cloudlogin</div>\n<h1>" + title + "</h1>\n"
                + "<p>Signed in as <span id=\"user\">" + user + "</span></p>\n<ul>\n" + items + "</ul>\n"
                + "<p id=\"status\"></p>\n" + tail + "</body></html>\n";
    }
}
