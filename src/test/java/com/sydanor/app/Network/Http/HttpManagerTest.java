/*
 * Runs HttpManager's GET and POST calls against a CloudStandIn HTTP server on loopback, reached
 * through the HttpManager.KEY_API system property, while the urls handed to HttpManager keep HOST.
 * Call starts a request, then turns Robolectric's main looper until one of the two callbacks has
 * filled a Reply, so each test reads code, des and info in plain sequence. Send is Call plus the
 * check that no failure came. setUp starts a new cloud for every test and tearDown points the
 * property elsewhere, so accounts, codes and tokens never carry over between tests.
 */
package com.sydanor.app.Network.Http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.sydanor.standin.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Requests through HttpManager, aimed by "sydanor.api" at the cloud stand-in on loopback; the urls
 * keep the app's own hosts, as Constants builds them.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

    /**
     * Only the start of the urls given to HttpManager; the tests expect this exact text back as
     * reqUrl, whichever address the request actually reached.
     */
    private static final String HOST = "https://api-us.service.example";

    private CloudStandIn mCloud;

    @Before
    public void setUp() throws IOException {
        mCloud = new CloudStandIn();
        // Port 0 lets the server take any free port; the property below is built from the port
        // that start returns.
        int port = mCloud.start(0);
        // Must be set before the first request of the test, since every request in the test is
        // expected to go to this server.
        System.setProperty(HttpManager.KEY_API, "http://127.0.0.1:" + port);
    }

    @After
    public void tearDown() {
        // Port 1 replaces this test's port, so nothing later can be sent to the server about to be
        // stopped.
        System.setProperty(HttpManager.KEY_API, "http://127.0.0.1:1");
        mCloud.stop();
    }

    @Test
    public void replyIsMappedToCodeDesAndInfo() {
        Map<String, String> term = new HashMap<>();
        term.put("package_name", "com.sydanor.app");
        term.put("lang", "en");
        // A GET with string params; "1" is the code these tests treat as success, and its text
        // must match HttpRet's description for that code.
        Reply reply = Send(false, HOST + "/api/app/user/term", term);
        assertEquals(HOST + "/api/app/user/term", reply.mReqUrl);
        assertEquals("1", reply.mCode);
        assertEquals(HttpRet.getDesc("1"), reply.mDes);
        assertEquals("1.0.0", reply.mInfo.getString("term_version"));
        // Call runs the callback only while idling the main looper, so this checks the reply is
        // delivered through that looper rather than on the network thread.
        assertTrue(reply.mOnMainThread);

        // sign up with the code the stand-in issued, then log in (POST, JSON body)
        Map<String, Object> mail = new HashMap<>();
        mail.put("mail", "ann@mail.example");
        mail.put("lang", "en");
        assertEquals("1", Send(true, HOST + "/api/app/user/register/code", mail).mCode);
        Map<String, Object> account = new HashMap<>(mail);
        account.put("passwd", "secret1");
        // The verification code is read from the cloud object, so this registration only works
        // after the register/code request above has issued one.
        account.put("code", mCloud.getCode("ann@mail.example"));
        assertEquals("1", Send(true, HOST + "/api/app/user/register", account).mCode);
        // The same map is reused and only passwd changes, so the refusal (code 1001 with its text)
        // can only come from the wrong password.
        account.put("passwd", "wrong1");
        Reply refused = Send(true, HOST + "/api/app/user/login", account);
        assertEquals("1001", refused.mCode);
        assertEquals("Wrong account or password", refused.mDes);
        account.put("passwd", "secret1");
        Reply login = Send(true, HOST + "/api/app/user/login", account);
        assertEquals("1", login.mCode);
        String token = login.mInfo.getString("token");
        assertEquals("ann@mail.example", login.mInfo.getString("email"));

        // Integer and String[] values keep their JSON types in the body
        Map<String, Object> room = new HashMap<>();
        room.put("token", token);
        room.put("room_name", "Kitchen");
        // room_id is kept as an Integer and put back into the edit body, so the body must carry it
        // as a JSON number for the room lookup to match.
        Integer roomId = Send(true, HOST + "/api/app/user/room/create", room).mInfo.getInteger("room_id");
        JSONObject device = new JSONObject();
        device.put("device_id", "ABCDEF0001");
        device.put("device_product_id", "w5501a");
        // The device is bound to the account on the cloud side directly; it is given in upper case
        // here but in lower case in the edit and in the listing below.
        mCloud.addDevice("ann@mail.example", device);
        Map<String, Object> edit = new HashMap<>();
        edit.put("token", token);
        edit.put("room_id", roomId);
        edit.put("add", new String[] {"abcdef0001"});
        // An empty array is still sent, so the body holds "delete" as a JSON array with no items.
        edit.put("delete", new String[] {});
        assertEquals("1", Send(true, HOST + "/api/app/user/room/edit", edit).mCode);

        Map<String, String> list = new HashMap<>();
        list.put("token", token);
        Reply devices = Send(false, HOST + "/api/app/device_with_group/list", list);
        assertEquals("1", devices.mCode);
        // The listing shows the room name next to the device only if the edit above placed it in
        // the room.
        JSONObject first = devices.mInfo.getJSONArray("list").getJSONObject(0);
        assertEquals("abcdef0001", first.getString("device_id"));
        assertEquals("Kitchen", first.getString("room_name"));

        // no params at all
        Reply time = Send(false, HOST + "/api/timestamp", null);
        // A null params map must still produce a request the server answers; only the presence of
        // a timestamp is checked.
        assertNotNull(time.mInfo.getLong("timestamp"));
    }

    @Test
    public void tokenNotIssuedGivesCode9() {
        Map<String, String> list = new HashMap<>();
        list.put("token", "not-issued");
        Reply reply = Send(false, HOST + "/api/app/device_with_group/list", list);
        // A token the cloud never issued comes back as code "9" with this text, not as an
        // onFailure.
        assertEquals("9", reply.mCode);
        assertEquals("Token not valid, please log in again", reply.mDes);
    }

    @Test
    public void emptyReplyBodyIsReportedAsAFailure() throws IOException {
        // a server that answers 200 with nothing in the body
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        // This throwaway server takes the place of the cloud only for this test; the finally block
        // below stops it again.
        empty.createContext("/", ex -> {
            // A length of -1 tells HttpExchange that no body follows, so the reply is a 200 with
            // an empty body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        empty.start();
        try {
            System.setProperty(HttpManager.KEY_API, "http://127.0.0.1:" + empty.getAddress().getPort());
            // Call rather than Send, because a failure is the expected outcome; onFailure still
            // reports the url that was requested.
            Reply reply = Call(false, HOST + "/api/timestamp", null);
            assertEquals(HOST + "/api/timestamp", reply.mReqUrl);
            assertNotNull(reply.mFailure);
        } finally {
            // Runs even when an assertion fails, so the port is released; tearDown then resets the
            // property.
            empty.stop(0);
        }
    }

    /**
     * Filled by whichever callback runs. mDone is written last in both callbacks, so once the wait
     * loop sees it the other fields are already set.
     */
    private static class Reply {
        String mReqUrl;
        String mCode;
        String mDes;
        JSONObject mInfo;
        IOException mFailure;
        boolean mOnMainThread;
        boolean mDone;
    }

    /**
     * For requests that must succeed: a failure fails the test with the url in the message.
     */
    private Reply Send(boolean post, String url, Map<String, ?> params) {
        Reply reply = Call(post, url, params);
        assertNull("failed: " + url, reply.mFailure);
        return reply;
    }

    /** Sends and waits for the callback, whichever of the two it is. */
    private Reply Call(boolean post, String url, Map<String, ?> params) {
        // Final so the anonymous callback below can write into it.
        final Reply reply = new Reply();
        HttpManager.HttpCallback callback = new HttpManager.HttpCallback() {
            @Override
            public void onResponse(String reqUrl, String code, String des, JSONObject info) {
                reply.mReqUrl = reqUrl;
                reply.mCode = code;
                reply.mDes = des;
                reply.mInfo = info;
                // True only when the callback runs on the main looper's thread.
                reply.mOnMainThread = Looper.myLooper() == Looper.getMainLooper();
                reply.mDone = true;
            }

            @Override
            public void onFailure(String reqUrl, IOException e) {
                reply.mReqUrl = reqUrl;
                reply.mFailure = e;
                reply.mDone = true;
            }
        };
        if (post) {
            HttpManager.getInstance().PostNew(url, params, callback);
        } else {
            HttpManager.getInstance().GetNew(url, params, callback);
        }
        // Waits at most 10 s. Each pass idles the main looper so callbacks posted to it run, then
        // sleeps 10 ms to give the network thread time.
        long end = System.currentTimeMillis() + 10000;
        while (!reply.mDone && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early; the assertion below then reports the missing
                // reply.
                break;
            }
        }
        assertTrue("no reply for " + url, reply.mDone);
        return reply;
    }
}
