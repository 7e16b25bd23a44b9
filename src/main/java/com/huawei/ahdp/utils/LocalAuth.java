/*
 * Collects local-authorization rules from a server policy response and turns them into HTTP calls
 * whose response bodies become Base64 tokens. parse keeps only groups marked ANDROID and
 * AUTH-LOCAL-REST, Base64-decodes each rule into JSON and appends the resulting Rule objects to
 * mRuleList, so parse must run before any fetch method finds anything. Each Rule pairs Init
 * entries (which interface to call and the header key for its token) with Interface entries whose
 * request text is parsed into a Request, checked against a method and path whitelist, sent, and
 * its body encoded as the token. fetchTokens runs every "call" init and returns header key to
 * token pairs, while the static peekReq methods build sample policy text in the same encoded
 * shape.
 */
package com.huawei.ahdp.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.huawei.ahdp.wi.cs.GetPolicyInfosRsp;
import com.huawei.ahdp.wi.cs.PolicyModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LocalAuth {
    private static String TAG = "LocalAuth";
    /**
     * Filled only by parse and read by dumpRules and both fetch paths; it is never cleared, so
     * parsing the same policy twice leaves every rule in the list twice.
     */
    private ArrayList<Rule> mRuleList = new ArrayList<>();

    /**
     * Returns false for a null response, a null group list, or a JSON error in any accepted group;
     * that error stops the loop but keeps rules added by earlier groups. Returns true even when no
     * group matched.
     */
    public boolean parse(GetPolicyInfosRsp policyInfo) {
        Content content;

        if (null == policyInfo) {
            Log.w(TAG,"Failed to parse policy info: null obj");
            return false;
        }

        ArrayList<PolicyModel> policyGroups = policyInfo.getPolicyGroups();
        if (null == policyGroups) {
            Log.w(TAG,"Failed to parse policy info: empty policy");
            return false;
        }

        for (PolicyModel model : policyGroups) {
            String apply = model.getApply();
            String type = model.getType();
            String rule = model.getRule();
            // A group missing any of the three fields is skipped without logging.
            if (TextUtils.isEmpty(apply) || TextUtils.isEmpty(type) || TextUtils.isEmpty(rule)) {
                continue;
            }
            // Both filters are exact, case-sensitive matches, so "android" or "auth-local-rest" is
            // ignored.
            if (!"ANDROID".equals(apply)) {
                continue;
            }
            if (!"AUTH-LOCAL-REST".equals(type)) {
                continue;
            }
            Log.v(TAG, "Obtain local authorization from server, collect rules: len: " + rule.length());
            String sRule;
            ArrayList<Rule> ruleList;
            try {
              // The rule is Base64 text (DEFAULT flags) of UTF-8 JSON whose "contents" array holds
              // the rules, as in the peekReq samples.
              sRule = new String(Base64.decode(rule, Base64.DEFAULT), StandardCharsets.UTF_8);
              content = JsonHelper.parseObject(sRule, Content.class);
              ruleList = content.getRules();
              // getRules is null when the decoded JSON has no contents, and then nothing is added.
              if (null != ruleList) {
                mRuleList.addAll(ruleList);
              }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.w(TAG,"Failed to parse policy info: fetch rules");
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                Log.w(TAG,"Failed to decode policy: " + rule);
            }
        }

        return true;
    }

    /**
     * Logs each rule through Rule.toString, one braced block per rule, at verbose level.
     */
    public void dumpRules() {
        ArrayList<Rule> ruleList = mRuleList;
        StringBuilder sb = new StringBuilder();
        if (null != ruleList) {
            sb.append("[\n");
            for (Rule rule: ruleList) {
                sb.append("\t{").append(rule).append("}\n");
            }
            sb.append("]\n");
        }
        Log.v(TAG, "DUMP: " + sb);
    }

    /*
     * Fetch one token with interface information.
     *
     * Return:
     *     - null for fetch failure
     *     - string token for success
     */
    public String fetchOneToken(Interface iface) {
        Request request;

        // iface.request holds a JSON object as text; iface must not be null, since its field is
        // read before any check.
        try {
            request = JsonHelper.parseObject(iface.request, Request.class);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.w(TAG, "Fetch token: Failed to parse request");
            return null;
        }

        // Rejects methods other than GET or POST and URL paths outside REQ_WHITE_LIST before any
        // connection is made.
        if (!request.sanityCheck()) {
            return null;
        }

        URL url;

        try {
            // Appends params as a query: "?" before the first pair and "&" before the rest, each
            // key and value percent-encoded by Uri.encode. Example: username=test user becomes url
            // + "?username=test%20user". Pair order follows HashMap iteration, not the JSON order.
            StringBuilder uri = new StringBuilder(request.url);
            boolean is_1st = false;
            for (Map.Entry<String, String> entry : request.genParams().entrySet()) {
                if (false == is_1st) {
                    uri.append("?");
                    is_1st = true;
                } else {
                    uri.append("&");
                }
                uri.append(Uri.encode(entry.getKey()) + "=" + Uri.encode(entry.getValue()));
            }
            url = new URL(uri.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();

            // sanityCheck already limited the method to these two, so the else branch means GET.
            if ("POST".equals(request.method))
                conn.setRequestMethod("POST");
            else
                conn.setRequestMethod("GET");
            // Connect and read each time out after 20 seconds; a timeout surfaces as an exception
            // and returns null.
            conn.setConnectTimeout(20 * 1000);
            conn.setReadTimeout(20 * 1000);
            // Output must be enabled before getOutputStream is called for the body.
            if ("POST".equals(request.method)) {
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
            }

            for (Map.Entry<String, String> entry : request.genHeaders().entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
            // Set after the policy headers so it replaces any Accept-Encoding they supplied,
            // keeping the body uncompressed text.
            conn.setRequestProperty("Accept-Encoding", "identity");

            // A body is sent only for POST with non-empty text; a GET body in the policy is
            // ignored.
            if ("POST".equals(request.method) && !TextUtils.isEmpty(request.body)) {
                OutputStream os = conn.getOutputStream();
                os.write(request.body.getBytes(StandardCharsets.UTF_8));
                try {
                    os.close();
                } catch (IOException e) {
                    Log.w(TAG, "Fetch token: Failed to close output stream");
                    e.printStackTrace();
                }
            }

            // Accepts codes 200 through 300 inclusive; for example 204 passes, while 301 or 404
            // log and return null, and the finally block still disconnects.
            int responseCode = conn.getResponseCode();
            if (responseCode < 200 || responseCode > 300) {
                Log.w(TAG, "Fetch token: response code: " + responseCode);
                return null;
            }

            // Each line gets "\n" appended, so CRLF endings become LF and a final newline is
            // always added; the token therefore differs from the raw bytes.
            StringBuilder strBuf = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),
                    StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                strBuf.append(line).append("\n");
            }
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The token is NO_WRAP Base64 of the joined text, so it has no line breaks. Example:
            // body "abc" becomes "abc\n" and encodes to "YWJjCg==".
            String b64 = Base64.encodeToString(strBuf.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            if (null != b64) {
                Log.w(TAG,"Obtain token len: " + strBuf.length() + ", B64 len: " + b64.length());
            } else {
                Log.v(TAG,"Obtain token len: " + strBuf.length());
            }

            return b64;
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "Failed to fetch token: " + e);
        } finally {
            if (null != conn) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /*
     * Fetch token with one interface Id. This interface is
     * obtained from prefetched policy.
     *
     * Return:
     *     - null for fetch failure
     *     - string token for success
     */
    public String fetchOneToken(String interfaceId) {
        // The first rule holding an interface with this id wins; returns null when parse has not
        // run, the id is empty or no rule has it.
        for (Rule rule: this.mRuleList) {
            Interface iface = rule.getInterfaceById(interfaceId);
            if (null != iface) {
                return fetchOneToken(iface);
            }
        }
        return null;
    }

    /*
     * Fetch other local authorization at application startup.
     * This function will iterate all rules.
     *
     * Return empty hashmap, when no token obtained.
     */
    public HashMap<String, String> fetchTokens() {
        ArrayList<Rule> ruleList = mRuleList;
        String token;

        HashMap<String, String> tokens = new HashMap<>();

        // Each init triggers a separate blocking HTTP call, so the total time grows with the
        // number of "call" inits.
        for (Rule rule: ruleList) {
            if (null == rule.inits) {
                continue;
            }
            for (Init init: rule.inits) {
                Interface iface = rule.getInterfaceById(init.interface_id);
                if (null == iface) {
                    continue;
                }
                // Only the exact event "call" causes a fetch; inits with other events or unknown
                // interface ids are skipped.
                if (!Init.EVENT_CALL.equals(init.event)) {
                    continue;
                }
                token = fetchOneToken(iface);
                if (null != token) {
                    // A failed fetch leaves its key absent; when two inits share a header_key, the
                    // later token overwrites the earlier.
                    tokens.put(init.header_key, token);
                }
            }
        }

        return tokens;
    }

    /**
     * Holds the decoded rule list; getRules returns exactly what setContents stored, which may be
     * null.
     */
    public static class Content {
        ArrayList<Rule> contents;

        public void setContents(ArrayList<Rule> ruleList) { contents = ruleList; }
        public ArrayList<Rule> getRules() { return contents; }
    }

    /**
     * One policy rule: inits say which interfaces to call at startup, interfaces hold the request
     * descriptions looked up by id.
     */
    public static class Rule {
        ArrayList<Init> inits;
        ArrayList<Interface> interfaces;

        public void setInits(ArrayList<Init> initList) { inits = initList; }
        public void setInterfaces(ArrayList<Interface> interfaceList) { interfaces = interfaceList; }

        public ArrayList<Init> getInits() { return inits; }
        public ArrayList<Interface> getInterfaces() { return interfaces; }

        /**
         * Linear scan returning the first interface whose id equals the argument exactly; null for
         * an empty id or a rule without interfaces.
         */
        public Interface getInterfaceById(String id) {
            if (TextUtils.isEmpty(id) || null == interfaces) {
                return null;
            }
            for (Interface iface: interfaces) {
                if (id.equals(iface.id)) {
                    return iface;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            if (null != inits) {
                sb.append("inits : [\n");
                for (Init init: inits) {
                    sb.append("\t").append(init).append("\n");
                }
                sb.append("]\n");
            }
            if (null != interfaces) {
                sb.append("interfaces : [\n");
                for (Interface iface: interfaces) {
                    sb.append("\t").append(iface).append("\n");
                }
                sb.append("]\n");
            }

            return sb.toString();
        }
    }

    /**
     * Ties an interface id to the header key under which fetchTokens returns that interface's
     * token.
     */
    public static class Init {
        public static final String EVENT_CALL = "call";

        public String interface_id;
        public String header_key;
        public String event;

        public void setInterface_id(String interfaceId) { interface_id = interfaceId; }
        public void setHeader_key(String headerKey) { header_key = headerKey; }
        public void setEvent(String e) { event = e; }

        @Override
        public String toString() {
            return "{ interface_id: \"" + interface_id + "\", header_key: \"" + header_key +
                    "\", event: \"" + event + "\" }";
        }
    }

    /**
     * request is JSON text parsed into a Request only when a token is fetched; response is used
     * here only in toString.
     */
    public static class Interface {
        public String id;
        public String name;
        public String request;
        public String response;

        public void setId(String i) { id = i; }
        public void setName(String n) { name = n; }
        public void setRequest(String req) { request = req; }
        public void setResponse(String resp) { response = resp; }

        @Override
        public String toString() {
            return "{ id: \"" + id + "\", name: \"" + name + "\", request: \"" + request +
                    "\", response: \"" + response + "\" }";
        }
    }

    public static class Request {
        public void setMethod(String m) { method = m; }
        public void setHeaders(ArrayList<Kv> hdrs) { headers = hdrs; }
        public void setParams(ArrayList<Kv> prms) { params = prms; }
        public void setBody(String b) { body = b; }
        public void setUrl(String u) { url = u; }

        public String method;
        public ArrayList<Kv> headers;
        public ArrayList<Kv> params;
        public String body;
        public String url;

        /**
         * Method must be exactly "POST" or "GET". The parsed path must equal a whitelist entry
         * exactly, so "/token/" or "/api/token" fail; host, port and query are not checked. A null
         * url is caught at parse.
         */
        public boolean sanityCheck() {
            if (!"POST".equals(method) && !"GET".equals(method)) {
                Log.v(TAG, "Request sanity check: Only POST and GET method supported: " + method);
                return false;
            }

            Uri uri;
            try {
                uri = Uri.parse(url);
            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.v(TAG, "Local Auth: Request sanity check: Failed to parse url: " + url);
                return false;
            }

            String path = uri.getPath();
            boolean match = false;
            for (String str : REQ_WHITE_LIST) {
                if (str.equals(path)) {
                    match = true;
                }
            }
            if (!match) {
                Log.w(TAG, "Requested path not in white list: " + path);
                return false;
            }

            return true;
        }

        /**
         * Drops entries with an empty key or value; a repeated key keeps the last value; a null
         * list yields an empty map.
         */
        private Map<String, String> genKeyVal(ArrayList<Kv> kvs) {
            Map<String, String> kvmap = new HashMap<>();
            if (null != kvs) {
                for (Kv kv : kvs) {
                    if (!TextUtils.isEmpty(kv.key) &&
                        !TextUtils.isEmpty(kv.value)) {
                        kvmap.put(kv.key, kv.value);
                    }
                }
            }
            return kvmap;
        }

        public Map<String, String> genHeaders() { return genKeyVal(headers); }
        public Map<String, String> genParams() { return genKeyVal(params); }
    }

    public static class Kv {
        public void setKey(String k) { key = k; }
        public void setValue(String v) { value = v; }

        public String key;
        public String value;
    }

    public static final String ID_HEADER = "id_local_auth_header";
    private static final int MAX_CONTENT_LEN = 8 * 1024;
    /**
     * Exact URL paths that sanityCheck accepts; any other path stops the fetch.
     */
    private static final String[] REQ_WHITE_LIST = {
            "/certificates",
            "/fingerprint",
            "/token",
    };

    /**
     * Builds a sample policy: the rule JSON is Base64-encoded into the rule field of one ANDROID,
     * AUTH-LOCAL-REST group, the shape parse expects. This variant sends a GET with one param and
     * one header.
     */
    @SuppressWarnings("unused")
    public static String peekReq_GET() {
        String rsp = "{            \"contents\" : [{                \"inits\" : [                    { \"interface_id\" : \"auth-get-auth-token\", \"header_key\" : \"Auth-Token-Content\", \"event\" : \"call\" }                ],                \"interfaces\" : [{                    \"id\" : \"auth-get-auth-token\",                    \"name\" : \"Get-Auth-Token\",                    \"request\" : {                        \"method\" : \"GET\",                        \"params\" : [{                            \"key\" : \"username\",                            \"value\" : \"testuser\"                        }],                        \"headers\" : [{                            \"key\" : \"Auth-Login\",                            \"value\" : \"Okay\"                        }],                        \"url\" : \"http://localhost:8096/token\"                    },                    \"response\" : []                }]            }]        }";

        return "{" +
                "    \"policyGroups\" : [{" +
                "        \"type\" : \"AUTH-LOCAL-REST\"," +
                "        \"apply\" : \"ANDROID\"," +
                "        \"rule\" : \"" + Base64.encodeToString(rsp.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "\"" +
                "    }]}";
    }

    /**
     * Same sample as the GET variant, but the request is a POST carrying a plain text body.
     */
    @SuppressWarnings("unused")
    public static String peekReq_POST() {
        String rsp = "{            \"contents\" : [{                \"inits\" : [                    { \"interface_id\" : \"auth-get-auth-token\", \"header_key\" : \"Auth-Token-Content\", \"event\" : \"call\" }                ],                \"interfaces\" : [{                    \"id\" : \"auth-get-auth-token\",                    \"name\" : \"Get-Auth-Token\",                    \"request\" : {                        \"method\" : \"POST\",                        \"params\" : [{                            \"key\" : \"username\",                            \"value\" : \"testuser\"                        }],                        \"headers\" : [{                            \"key\" : \"Auth-Login\",                            \"value\" : \"Okay\"                        }],                        \"body\" : \"Hello, world!\",                        \"url\" : \"http://localhost:8096/token\"                    },                    \"response\" : []                }]            }]        }";

        return "{" +
                "    \"policyGroups\" : [{" +
                "        \"type\" : \"AUTH-LOCAL-REST\"," +
                "        \"apply\" : \"ANDROID\"," +
                "        \"rule\" : \"" + Base64.encodeToString(rsp.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "\"" +
                "    }]}";
    }

    /**
     * This sample has no inits, so fetchTokens calls nothing for it; its interface is reachable
     * only through fetchOneToken with its id.
     */
    @SuppressWarnings("unused")
    public static String peekReq_POST_2() {
        String rsp = "{            \"contents\" : [{                \"interfaces\":[{                    \"id\":\"auth-get-fingerprint\",                    \"name\":\"GetFingerprint\",                    \"request\":{                        \"method\":\"POST\",                        \"url\":\"http://localhost:17174/fingerprint\",                        \"headers\" : [{                            \"key\" : \"Content-Type\",                            \"value\" : \"application/json\"                        }],                        \"body\":'{\"reqmsg\":\"capture\"}'                    },                    \"result_check\":\"$.nCode=60000\"                 }]            }]        }";

        return "{" +
                "    \"policyGroups\" : [{" +
                "        \"type\" : \"AUTH-LOCAL-REST\"," +
                "        \"apply\" : \"ANDROID\"," +
                "        \"rule\" : \"" + Base64.encodeToString(rsp.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "\"" +
                "    }]}";
    }
}
