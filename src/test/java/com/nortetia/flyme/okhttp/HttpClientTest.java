/*
 * Tests HttpClient's three entry points against a loopback com.sun.net.httpserver server on a free
 * port. get and download report through a ResponseCallback, while fetchBody returns its result
 * directly. The recorder appends every failure, success body and progress value to one list in
 * arrival order, so the tests assert the exact sequence. Callbacks are posted to the main looper,
 * which Robolectric runs only when idled, so awaitEvents polls by sleeping and idling. The server
 * stores the REST key header of the latest request so the header can be checked.
 */
package com.nortetia.flyme.okhttp;

import android.os.Looper;

import com.nortetia.flyme.okhttp.callback.ResponseCallback;
import com.squareup.okhttp.Request;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HttpClient against a loopback server: "/list.json" answers 200, any other path 404. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private HttpServer server;
    /**
     * Header value of the most recent request; it is written on the server's thread and read by
     * the test.
     */
    private String restKey;
    private final List<Object> events = new ArrayList<>();

    private final ResponseCallback<String> recorder = new ResponseCallback<String>() {
        @Override
        public void onFailure(Request request, Exception e) {
            events.add(e);
        }

        @Override
        public void onSuccess(String response) {
            events.add(response);
        }

        @Override
        public void onProgress(float progress) {
            events.add(progress);
        }
    };

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back; a backlog of 0 uses the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            restKey = exchange.getRequestHeaders().getFirst("X-EXAMPLE-REST-KEY");
            boolean found = exchange.getRequestURI().getPath().equals("/list.json");
            byte[] body = (found ? "[1,2]" : "missing").getBytes("UTF-8");
            // The length passed is the byte count of the encoded body, which is what the
            // Content-Length must match.
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            // Closing the exchange finishes the response and releases the connection.
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Waits until the callbacks posted to the main looper have added n events. */
    private void awaitEvents(int n) throws InterruptedException {
        // At most 400 rounds of 25 ms, about 10 seconds, before the count assertion reports
        // whatever arrived.
        for (int i = 0; i < 400 && events.size() < n; i++) {
            Thread.sleep(25);
            // Runs the callbacks that the client posted to the main looper; under Robolectric they
            // do not run on their own.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The count must match exactly, so an unexpected extra callback also fails; the message
        // lists the events seen.
        assertEquals(events.toString(), n, events.size());
    }

    @Test
    public void getDeliversTheBodyOrTheFailure() throws Exception {
        HttpClient.get(url("/list.json"), recorder);
        awaitEvents(1);
        assertEquals("[1,2]", events.get(0));
        // The client must send HttpClient.accessKey in the X-EXAMPLE-REST-KEY header.
        assertEquals(HttpClient.accessKey, restKey);

        // A 404 fails with the body text as the message.
        HttpClient.get(url("/nothing"), recorder);
        awaitEvents(2);
        assertEquals("missing", ((Exception) events.get(1)).getMessage());

        // A refused connection fails too.
        ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        closed.close();
        HttpClient.get("http://127.0.0.1:" + closed.getLocalPort() + "/list.json", recorder);
        awaitEvents(3);
        assertTrue(events.get(2) instanceof java.io.IOException);
    }

    @Test
    public void downloadWritesTheFileOrFailsWithTheStatus() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl");
        File file = new File(dir, "list.json");
        HttpClient.download(url("/list.json"), file, recorder);
        awaitEvents(2);
        // A successful download reports progress 1.0 first and then the file's absolute path as
        // its success value.
        assertEquals(Arrays.asList(1.0f, file.getAbsolutePath()), events);
        assertEquals("[1,2]", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

        File missing = new File(dir, "missing.json");
        HttpClient.download(url("/missing.json"), missing, recorder);
        awaitEvents(3);
        assertEquals("404", ((Exception) events.get(2)).getMessage());
        // A failed download must leave no file behind.
        assertFalse(missing.exists());
    }

    @Test
    public void fetchBodyReturnsTheBodyOrNull() {
        // fetchBody is synchronous: it gives the body for a 200 and null for the 404.
        assertEquals("[1,2]", HttpClient.fetchBody(url("/list.json")));
        assertNull(HttpClient.fetchBody(url("/nothing")));
    }
}
