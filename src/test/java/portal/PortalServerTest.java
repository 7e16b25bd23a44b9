package portal;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class PortalServerTest {
    private static String post(PortalServer server, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200) {
            return "HTTP " + c.getResponseCode();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            for (int b; (b = in.read()) >= 0; ) {
                bytes.write(b);
            }
        }
        return bytes.toString("UTF-8");
    }

    private static String firstState(PortalServer server, String token) throws Exception {
        JsonObject list = JsonParser.parseString(post(server, "/services/api/desktop/getVmList",
                "{\"tokenId\":\"" + token + "\",\"clientMac\":\"m\"}")).getAsJsonObject();
        return list.getAsJsonArray("vms").get(0).getAsJsonObject().get("state").getAsString();
    }

    @Test
    public void shutdownWithValidTokenStopsTheDesktopAndStaleTokenIsRefused() throws Exception {
        PortalServer server = PortalServer.start(0);
        try {
            String token = JsonParser.parseString(post(server, "/services/api/auth/login",
                    "{\"username\":\"user\",\"password\":\"password\"}")).getAsJsonObject()
                    .get("tokenId").getAsString();
            assertEquals("REGISTERED", firstState(server, token));
            String sid = "{\"tokenId\":\"" + token + "\",\"sid\":\"S-1-5-21-1001\",\"isForceStop\":false}";
            assertEquals("", post(server, "/services/api/desktop/stopVm", sid));
            assertEquals("STOPPED", firstState(server, token));

            post(server, "/services/api/auth/updateToken", "{\"oldTokenId\":\"" + token + "\"}");
            assertEquals("HTTP 400", post(server, "/services/api/desktop/rebootVm", sid));
        } finally {
            server.stop();
        }
    }
}
