/*
 * Robolectric tests that call a with a recording CloudListener and read the status, result and
 * calling thread that the listener stores in fields. Results arrive asynchronously, so two tests
 * poll with TestBackend.waitFor, which also runs queued main-looper work. The token goes in the
 * baidu.token system property, cleared after each test. The first test serves a fixed JSON answer
 * from a JDK HttpServer on a loopback port the system picks.
 */
package com.baidu.platform.comjni.map.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudRgcResult;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.example.nb.myapplication.TestBackend;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** A cloud search sent through a reaches a local server and its answer reaches the CloudListener. */
@RunWith(RobolectricTestRunner.class)
public class CloudSearchTest {

    private HttpServer server;
    private String query;
    private CloudSearchResult result;
    /**
     * MIN_VALUE shows that no callback has set a status yet.
     */
    private int status = Integer.MIN_VALUE;
    private boolean onMain;

    private final CloudListener listener = new CloudListener() {
        @Override
        public void onGetSearchResult(CloudSearchResult r, int s) {
            // Records whether the callback ran on the main looper; the failure test asserts that
            // it did.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            result = r;
            status = s;
        }

        @Override
        public void onGetDetailSearchResult(DetailSearchResult r, int s) {
        }

        @Override
        public void onGetCloudRgcResult(CloudRgcResult r, int s) {
        }
    };

    @After
    public void tearDown() {
        // Cleared so that a token set by one test does not reach
        // missingTokenReportsMinusFourAndSendsNothing.
        System.clearProperty("baidu.token");
        if (server != null) server.stop(0);
    }

    @Test
    public void searchReachesServerAndListenerGetsParsedResult() throws Exception {
        // Port 0 lets the system pick a free port, which is read back later to build the request
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Keeps the raw query string the server received, for the query assertions at the end.
            query = exchange.getRequestURI().getRawQuery();
            byte[] body = ("{\"status\":0,\"total\":1,\"size\":1,\"contents\":[{\"uid\":\"u1\",\"title\":\"市民中心\","
                    + "\"address\":\"福中三路\",\"city\":\"深圳市\",\"location\":[114.0656,22.547]}]}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("baidu.token", "abc");
        a center = new a();
        center.a(listener);

        assertTrue(center.a("http://127.0.0.1:" + server.getAddress().getPort() + "/geosearch/v3/local?q=park&region=shenzhen"));
        // The listener sets result later, so waitFor runs queued main-looper work until it appears
        // or 10 s pass.
        TestBackend.waitFor(() -> result != null);

        assertEquals(0, status);
        assertEquals(1, result.total);
        assertEquals("市民中心", result.poiList.get(0).title);
        // The test expects the second number of the location array to be the latitude.
        assertEquals(22.547, result.poiList.get(0).latitude, 1e-9);
        // A cloud search carries phone info and a sign but no token.
        assertTrue(query, query.startsWith("q=park&region=shenzhen&os=android") && query.contains("&sign="));
        assertFalse(query, query.contains("token="));
    }

    @Test
    public void aFailedSearchReachesTheListenerOnTheMainThread() throws Exception {
        System.setProperty("baidu.token", "abc");
        a center = new a();
        center.a(listener);

        // No server from this test listens on loopback port 1; the call is still expected to
        // return true, and the failure arrives later through the listener.
        assertTrue(center.a("http://127.0.0.1:1/geosearch/v3/local?q=park"));
        TestBackend.waitFor(() -> result != null);

        assertEquals(-3, status);
        assertTrue(onMain);
    }

    @Test
    public void missingTokenReportsMinusFourAndSendsNothing() {
        a center = new a();
        center.a(listener);

        // Without baidu.token the call returns false, and the assertions below read the listener's
        // fields right away, with no waitFor.
        assertFalse(center.a("http://127.0.0.1:1/geosearch/v3/local?q=park"));

        assertEquals(-4, status);
        // In this case the result has an empty poiList rather than being null.
        assertEquals(0, result.poiList.size());
    }
}
