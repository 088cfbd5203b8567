/*
 * Tests PendingImage, which fetches an image URL in the background and can be waited on. The first
 * test decodes a real image from a StubServer and gets false for a missing file. The second uses a
 * socket that never answers, to check that the wait ends at its timeout, and ends almost at once
 * when the shadow ConnectivityManager reports no active network.
 */
package flipboard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import flipboard.io.BitmapHolder;
import flipboard.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PendingImageTest {

    @Test
    public void waitsForTheImageFromTheServerAndDecodesIt() throws Exception {
        StubServer server = new StubServer(new File("stubs/data/server.json"), 0).start();
        try {
            PendingImage image = new PendingImage(server.getBaseUrl() + "/images/blue-900x600.png");
            // Right after construction nothing has been decoded yet, so loadBitmap gives null.
            assertNull(image.loadBitmap());
            // Waits up to 10000 ms and must return true once the image has arrived.
            assertTrue(image.waitForImage(10000));
            BitmapHolder bitmap = image.loadBitmap();
            assertEquals(900, bitmap.getWidth());
            assertEquals(600, bitmap.getHeight());
            // The server answers 404 for a file that does not exist, so the wait returns false.
            assertFalse(new PendingImage(server.getBaseUrl() + "/images/missing.png").waitForImage(10000));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aTimeoutOrALostConnectionEndsTheWait() throws Exception {
        // A listening socket on loopback that is never accepted from or answered, so a request to
        // it connects and then hangs.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            String url = "http://127.0.0.1:" + silent.getLocalPort() + "/images/slow.png";
            long start = System.currentTimeMillis();
            assertFalse(new PendingImage(url).waitForImage(1500));
            // The 4000 ms bound allows slack over the 1500 ms timeout but fails if the wait
            // ignored it.
            assertTrue(System.currentTimeMillis() - start < 4000);
            ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, PendingImage must give up without using its 30000 ms
            // timeout, as the one-second check below requires.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            start = System.currentTimeMillis();
            assertFalse(new PendingImage(url).waitForImage(30000));
            assertTrue(System.currentTimeMillis() - start < 1000);
        }
    }
}
