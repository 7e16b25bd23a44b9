// Part of the WI portal server stand-in: the portal pages the app's web view loads (desktops and apps at /, apps at
// /cloudApp/index.html, the service chat). They name the JS functions the app calls back, and their buttons call the
// app's `mobileclient` object straight from onclick, with literal arguments (orders the portal made for the page).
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
            + "function loginState(s) { show('Login state: ' + JSON.parse(s).openid); }\n"
            + "function tokenRefreshed(s) { show('New access token for ' + JSON.parse(s).openid); }\n"
            + "</script>\n";

    /** The service chat page, linked under the chat site's name: only there does the app open it in its second web view. */
    static final String CHAT = "/live800/chatClient/chatbox.jsp";

    private PortalPage() {
    }

    static String desktops(PortalServer server, String user) {
        StringBuilder items = new StringBuilder();
        for (PortalServer.Desktop desktop : server.desktops.values()) {
            items.append("<li>");
            if (desktop.running()) {
                items.append("<a href=\"").append(server.link(desktop, user, 1, "")).append("\">")
                        .append(desktop.name).append("</a> ").append(desktop.osType).append(", running")
                        .append(desktop.onDemand ? ", pay per use" : "")
                        .append(desktop.uiStyle == 1 ? ", float-button UI" : "")
                        .append(desktop.gateway ? ", through the gateway" : "");
            } else {
                items.append(desktop.name).append(' ').append(desktop.osType).append(", stopped")
                        .append(" <a href=\"/desktops/start?sid=").append(desktop.sid).append("\">Start</a>");
            }
            items.append(" <button onclick=\"mobileclient.doHMSPay('").append(server.pageOrder(user, desktop, false))
                    .append("')\">Renew ").append(desktop.name).append("</button>");
            if (!desktop.onDemand) {
                items.append(" <button onclick=\"mobileclient.doHMSPay('")
                        .append(server.pageOrder(user, desktop, true)).append("')\">Subscribe ").append(desktop.name)
                        .append("</button>");
            }
            items.append("</li>\n");
        }
        for (PortalServer.App app : server.apps) {
            if (app.host.running()) {
                items.append("<li><a href=\"").append(server.link(app.host, user, 2, "&hasApp=1&appName=" + app.name))
                        .append("\">").append(app.name).append("</a> app on ").append(app.host.name).append("</li>\n");
            }
        }
        // The network test pings the portal's host with the app's defaults (empty arguments).
        String host = server.url().replaceAll("^http://|:[0-9]+$", "");
        return page("My cloud desktops", user, items.toString(),
                "<p><button onclick=\"mobileclient.getNetQualityInfo('', '', '', '', '" + host + "')\">Test network"
                        + "</button> <button onclick=\"mobileclient.scanQRCode()\">Scan a QR code to log in on a PC"
                        + "</button> <button onclick=\"mobileclient.getDeviceToken()\">Device token</button></p>\n"
                        + "<p><button onclick=\"mobileclient.getLoginInfo('loginState')\">Login state</button>"
                        + " <button onclick=\"mobileclient.regetToken('tokenRefreshed')\">Refresh token</button>"
                        + " <button onclick=\"mobileclient.getLocation()\">Location</button>"
                        + " <button onclick=\"mobileclient.checkUpdate()\">Check for updates</button>"
                        + " <button onclick=\"mobileclient.getAppVersion()\">Web version</button></p>\n"
                        + "<p><a href=\"tel:+1-555-0100\">Call the service desk</a> <a href=\""
                        + server.url().replace("127.0.0.1", "robortim.vmall.com") + CHAT
                        + "\">Chat with the service desk</a>"
                        + " <label>Upload a photo <input type=\"file\" accept=\"image/*\"></label></p>\n");
    }

    static String apps(PortalServer server, String user) {
        StringBuilder items = new StringBuilder();
        for (PortalServer.App app : server.apps) {
            items.append("<li><a href=\"").append(server.link(app.host, user, 2, "&hasApp=1&appName=" + app.name))
                    .append("\">").append(app.name).append("</a> on ").append(app.host.name).append("</li>\n");
        }
        return page("My cloud apps", user, items.toString(),
                "<p><button onclick=\"mobileclient.getCloudAppLoginInfo()\">Login info</button>"
                        + " <button onclick=\"mobileclient.closeCloudAppWindow()\">Close</button></p>\n");
    }

    static String chat(String user) {
        return page("Service desk chat", user, "", "<p>An agent will answer shortly.</p>\n");
    }

    private static String page(String title, String user, String items, String tail) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\">\n<title>" + title + "</title>\n" + SCRIPT
                + "</head><body>\n<div id=\"mobilehint\" hidden>cloudlogin</div>\n<h1>" + title + "</h1>\n"
                + "<p>Signed in as <span id=\"user\">" + user + "</span></p>\n<ul>\n" + items + "</ul>\n"
                + "<p id=\"status\"></p>\n" + tail + "</body></html>\n";
    }
}
