/*
 * Checks the oAuth signing that every server command's request carries, in two ways. The first
 * test rebuilds the HMAC-SHA1 signature from the prepared request's own nonce and timestamp and
 * compares it with the one the app produced. The second catches the body that Request.Login
 * actually posts to a small HTTP server on this machine. That server is stopped in a finally
 * block, so its port is freed even when the sign-in throws.
 */
package com.zenradex.phototrial;

import com.sun.net.httpserver.HttpServer;
import com.zenradex.phototrial.authentication.oAuth;
import com.zenradex.phototrial.network.Request;
import com.zenradex.phototrial.utils.DeviceInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Every server command rests on oAuth's signed request (API.md, Transport). */
@RunWith(RobolectricTestRunner.class)
public class RequestSignatureTest {

    @Test
    public void requestIsSignedWithTheSecretAndSession() throws Exception {
        // Makes sure the AppManager singleton exists before its static session is assigned.
        AppManager.getInstance();
        AppManager.sessionId = "Ab3sessionXYZ";
        JSONObject request = (JSONObject) new oAuth().prepareRequest("/GetCourse", "{\"version\":0}");

        assertEquals("Ab3sessionXYZ", request.getString("sessionID"));
        assertEquals("https://api.service.example/getcourse", request.getString("normurl"));
        assertEquals("{\"version\":0}", request.getString("json"));
        assertEquals("com.zenradex.phototrial", request.getString("oauth_consumer_key"));
        assertEquals("HMAC-SHA1", request.getString("oauth_signature_method"));
        assertEquals("1.0", request.getString("oauth_version"));
        String nonce = request.getString("oauth_nonce");
        String timestamp = request.getString("oauth_timestamp");
        // The nonce must be seven digits with no leading zero, so it falls between 1000000 and
        // 9999999.
        assertTrue(nonce.matches("[1-9][0-9]{6}"));
        // The timestamp is read as milliseconds and must lie within one minute of the test's own
        // clock.
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(timestamp)) < 60000);

        // The base string joins POST, the percent-encoded normalized url and the sorted oauth
        // parameters with &. The url path is lower-cased to /getcourse although the command was
        // given as /GetCourse.
        String base = "POST&https%3A%2F%2Fapi.service.example%2Fgetcourse&oauth_consumer_key%3Dcom.zenradex.phototrial"
                + "%26oauth_nonce%3D" + nonce + "%26oauth_signature_method%3DHMAC-SHA1%26oauth_timestamp%3D" + timestamp
                + "%26oauth_version%3D1.0";
        // The HMAC key is the app's secret string, then the session, then a trailing ampersand.
        String key = AppDriver.app().getString(R.string.secret) + "Ab3sessionXYZ&";
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        // The app's signature ends in a newline, so one is appended to the plain java.util.Base64
        // output before comparing.
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8))) + "\n";
        assertEquals(expected, request.getString("oauth_signature"));
    }

    @Test
    public void signInSendsItsExplicitFlag() throws Exception {
        // A server on this machine that keeps what it is sent and answers with an empty object.
        AtomicReference<String> sent = new AtomicReference<>();
        // Binds the loopback interface on AppDriver.PORT, the port the app's requests reach in
        // these tests.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), AppDriver.PORT), 0);
        server.createContext("/v2/", exchange -> {
            // Reads the body as ISO-8859-1, so every byte maps to exactly one char and nothing is
            // lost before the JSON is parsed.
            sent.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            byte[] reply = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            AppManager.getInstance().setDevInf(new DeviceInfo(AppDriver.app()));
            // The final true argument is the explicit flag that the assertion below expects to
            // find in the sent data.
            Request.Login("darkroom", "mara@example.com", AppDriver.app(), (byte) 0, true);
        } finally {
            server.stop(0);
        }
        // The posted body is a JSON object whose json field holds the command's data as a string,
        // so it has to be parsed twice.
        JSONObject data = new JSONObject(new JSONObject(sent.get()).getString("json"));
        assertTrue(data.getBoolean("isExplicit"));
    }
}
