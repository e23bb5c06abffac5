/*
 * Checks that, of several install-referrer broadcasts, only the one whose utm_source names the SDK
 * leads to an HTTP report, and that the report carries that referrer's campaign. A local
 * HttpServer records each request's method, path and X-Renvator-AppId header. The http.proxyHost
 * and http.proxyPort system properties send the receiver's plain-HTTP traffic through that server.
 * A latch waits for the first request, and a further pause gives any stray later request time to
 * arrive before the recorded list is compared as a whole.
 */
package com.renvator.sdk.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RenvatorInstallReceiverTest {

    /**
     * The referrer extra stays percent-encoded as the store sends it, with %3D for '=' and %26 for
     * '&', so the receiver has to decode it before reading utm_source and utm_campaign.
     */
    private static Intent referrer(String referrer) {
        return new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer);
    }

    @Test
    public void onlyARenvatorReferrerReportsTheInstallWithItsCampaign() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        CountDownLatch received = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back through getAddress for the
        // proxy property.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The expected entry "GET /ad/installed 42" shows that campaign 42 from the matching
            // referrer travels in the X-Renvator-AppId header.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + exchange.getRequestHeaders().getFirst("X-Renvator-AppId"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            received.countDown();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            // The broadcasts that send nothing go first, so a request from one would arrive first.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
            RuntimeEnvironment.getApplication().sendBroadcast(referrer("utm_source%3DOther%26utm_campaign%3D7"));
            RuntimeEnvironment.getApplication().sendBroadcast(referrer("utm_source%3DRenvator%26utm_campaign%3D42"));
            // Broadcasts sit queued on the main looper until it is idled, so the receivers run
            // here and not during the sends.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(received.await(10, TimeUnit.SECONDS));
            // The latch only proves that one request came in; this pause lets a second, unwanted
            // request be recorded so the exact-list assertion can catch it.
            Thread.sleep(500);
            assertEquals(List.of("GET /ad/installed 42"), requests);
        } finally {
            // The proxy properties are JVM-wide, so they are cleared even on failure, to keep
            // later tests in the same JVM from being routed to a stopped server.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }
}
