/*
 * Robolectric tests of the Decoder behaviour that the example PNG decoder inherits: reading bytes
 * from file, content and http URIs, caching the source so reads still work after the file is gone,
 * decoding the size only once, turning a resource id into a URI, and the software crop fallback.
 * CountingDecoder wraps the example decoder to count size decodes and to give a path that
 * Robolectric's MemoryFile accepts. setUp initialises the SDK before each test, because
 * CountingDecoder takes its resources from the SDK's app context.
 */
package ly.img.android.sdk.decoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import ly.img.android.PESDK;
import ly.img.android.TestUtil;
import ly.img.android.example.ExampleActivity;
import ly.img.android.sdk.models.ImageSize;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DecoderTest {

    static class CountingDecoder extends ExampleActivity.PngDecoder {
        int decodes = 0;

        CountingDecoder(Uri uri) {
            super(PESDK.getAppContext().getResources(), uri);
        }

        @Override
        protected ImageSize decodeSize() {
            // Counts each size decode, so the test can show that getSize keeps its first result.
            decodes++;
            return super.decodeSize();
        }

        @Override
        public String getPath() {
            // Robolectric's MemoryFile takes its name as a temp file prefix, which may hold no '/'.
            return getUri().getLastPathSegment();
        }
    }

    @Before
    public void setUp() {
        PESDK.init(RuntimeEnvironment.getApplication());
    }

    private static byte[] read(InputStream stream) throws IOException {
        // try-with-resources closes the stream the decoder handed out once its bytes are read,
        // even if reading fails.
        try (InputStream in = stream) {
            return in.readAllBytes();
        }
    }

    @Test
    public void readsCachesAndSizesAnElement() throws Exception {
        Uri uri = TestUtil.png(7, 5, Color.RED);
        File file = new File(uri.getPath());
        byte[] bytes = Files.readAllBytes(file.toPath());
        CountingDecoder decoder = new CountingDecoder(uri);

        assertArrayEquals(bytes, read(decoder.getInputStream()));
        // createCache runs once on the test thread and again on a second thread; the 10 second
        // join turns a hang in the repeated call into a failure instead of a stuck test.
        decoder.createCache();
        Thread caching = new Thread(decoder::createCache);
        caching.start();
        caching.join(10000);
        assertFalse(caching.isAlive());
        // Deleting the source after caching means the second read can only succeed from the cache.
        file.delete();
        assertArrayEquals(bytes, read(decoder.getInputStream()));
        // The size is the 7 by 5 that was drawn, and across both createCache calls and both
        // getSize calls the counter reads 1, so the size is decoded once and kept.
        assertEquals(7, decoder.getSize().width);
        assertEquals(5, decoder.getSize().height);
        assertEquals(1, decoder.decodes);

        // The resource id becomes an android.resource URI made of the package, the resource type
        // and the entry name.
        assertEquals("android.resource://android/drawable/ic_delete", Decoder.resourceToUri(
                PESDK.getAppContext().getResources(), android.R.drawable.ic_delete).toString());
    }

    @Test
    public void createCacheClosesTheSource() {
        // The shadow content resolver serves this content URI from a two-byte stream whose close
        // only sets a flag, so the test sees whether createCache closes the stream it opened.
        Uri uri = Uri.parse("content://frames/frame.png");
        boolean[] closed = {false};
        shadowOf(PESDK.getAppContext().getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(new byte[]{1, 2}) {
                    @Override
                    public void close() {
                        closed[0] = true;
                    }
                });
        new CountingDecoder(uri).createCache();
        assertTrue(closed[0]);
    }

    @Test
    public void missingFileEndsInFileNotFound() {
        // A file URI whose path does not exist must fail in getInputStream with
        // FileNotFoundException, not with some other error.
        Decoder decoder = new CountingDecoder(Uri.fromFile(new File("/no/such/element.png")));
        assertThrows(FileNotFoundException.class, decoder::getInputStream);
    }

    @Test
    public void fallbackCropKeepsAWholeBitmapAndCropsTheSampledRect() {
        Bitmap bitmap = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        // With sample size 2, the rect 0,0,100,80 scales down to the whole 50 by 40 bitmap, which
        // comes back as the same object; the rect 10,10,61,50 scales to 5,5,30.5,25 and gives a 26
        // by 20 copy, so the half pixel is kept rather than dropped.
        assertSame(bitmap, Decoder.fallbackCrop(bitmap, new RectF(0, 0, 100, 80), 2));
        Bitmap cropped = Decoder.fallbackCrop(bitmap, new RectF(10, 10, 61, 50), 2);
        assertEquals(26, cropped.getWidth());
        assertEquals(20, cropped.getHeight());
    }

    @Test
    public void opensHttpUrisDirectly() throws IOException {
        // A JDK HttpServer on a free loopback port (port 0) answers with three bytes, so the
        // decoder must read an http URI over the network.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/frame.png", exchange -> {
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write(new byte[]{7, 8, 9});
            exchange.close();
        });
        server.start();
        try {
            Uri uri = Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/frame.png");
            assertArrayEquals(new byte[]{7, 8, 9}, read(new CountingDecoder(uri).getInputStream()));
        } finally {
            // stop(0) runs in finally so the server shuts down without waiting, even when the
            // assertion fails.
            server.stop(0);
        }
    }
}
