/*
 * Sends each call as a JSON POST to the test server and unwraps the answer envelope the way the
 * app does. post carries the sid session header and takes up any new sid the server returns. ok
 * builds on post and turns a false success into an AssertionError, obj builds request bodies, and
 * signIn chains the trial calls that give a new client its session and store.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Test helper: talks to the backend stand-in over HTTP on 127.0.0.1 as the app does. */
final class StandInClient {
    final BackendServer server;
    /**
     * Null until a response carries a sid header; from then on it is sent with every request.
     */
    String sid;
    String lastSidHeader;

    StandInClient(BackendServer server) {
        this.server = server;
    }

    /** POSTs a JSON body with the session header; returns the envelope. */
    JSONObject post(String path, Object body) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        if (sid != null) {
            http.setRequestProperty("sid", sid);
        }
        OutputStream out = http.getOutputStream();
        out.write(JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
        out.close();
        // A non-200 status ends the call with an IOException before the body is read.
        if (http.getResponseCode() != 200) {
            throw new IOException("HTTP " + http.getResponseCode());
        }
        lastSidHeader = http.getHeaderField("sid");
        // The session is replaced only when the header is present, so answers without it keep the
        // current one.
        if (lastSidHeader != null) {
            sid = lastSidHeader;
        }
        InputStream in = http.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // The whole body is collected before decoding, so multi-byte UTF-8 characters split across
        // reads still decode correctly.
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return JSON.parseObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
    }

    /** The result of a call that must succeed. */
    Object ok(String path, Object body) throws IOException {
        JSONObject env = post(path, body);
        if (!env.getBooleanValue("success")) {
            throw new AssertionError(path + " failed: " + env);
        }
        return env.get("resultObject");
    }

    static JSONObject obj(Object... pairs) {
        // Ordered mode keeps keys in the order they are given. pairs must alternate a String key
        // and its value.
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < pairs.length; i += 2) {
            o.put((String) pairs[i], pairs[i + 1]);
        }
        return o;
    }

    /** The trial sign-in of a new phone, then the switch into its store; returns the user. */
    JSONObject signIn(String phone, String company) throws IOException {
        ok("/sms/fetchSmsCodeV6_4_1", obj("phone", phone, "phoneCodeType", "TrialRequest"));
        // The code is read straight from the backend's last SMS for that phone, so no message has
        // to be delivered.
        ok("/smsCode/verify", obj("phone", phone, "code", server.backend.lastSmsCode(phone), "codeType", "3"));
        JSONObject user = (JSONObject) ok("/trial/loginV5_2_0", obj("companyName", company, "realName", "店长"));
        // The first listed company is the one switched into, which sets the store for the client's
        // later calls.
        String companyId = user.getJSONArray("companyInfoList").getJSONObject(0).getString("companyId");
        return (JSONObject) ok("/user/switchCompany", obj("companyId", companyId));
    }
}
