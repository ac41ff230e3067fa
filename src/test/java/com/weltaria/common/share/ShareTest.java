/*
 * Exercises screenshot sharing against the local backend that Backend starts. The test first waits
 * for the online ShareUrl parameter to arrive from that backend. A shared screenshot is then saved
 * with a card whose QR code scans to that URL, and a chooser wrapping an ACTION_SEND intent with a
 * FileProvider stream is started. The same flow is repeated for an arbitrary bitmap. decode and
 * scan are package helpers that QrCodeTest also uses.
 */
package com.weltaria.common.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.weltaria.common.online.OnlineParams;
import com.weltaria.game.MainGameAct;
import com.weltaria.game.R;
import com.weltaria.testing.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    /**
     * Base URL of the backend, set once before any test; the expected share link is built from it.
     */
    private static String backendUrl;

    /**
     * Runs before the app is created, so the app's backend host setting points at this backend.
     */
    @BeforeClass
    public static void backend() {
        backendUrl = Backend.start().url();
    }

    /**
     * Reads an image file into a bitmap; try-with-resources closes the stream even when decoding
     * throws.
     */
    static Bitmap decode(String path) throws java.io.IOException {
        try (java.io.InputStream in = new java.io.FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** What a phone's scanner reads from the image. */
    static String scan(Bitmap bitmap) throws Exception {
        // Copies every ARGB pixel with a stride equal to the width, so the luminance source sees
        // the whole image. TRY_HARDER makes ZXing search more thoroughly. When no code is found,
        // decode throws and the test fails.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(),
                bitmap.getHeight(), pixels))), Collections.singletonMap(DecodeHintType.TRY_HARDER, true)).getText();
    }

    /**
     * Takes the next started activity, asserts that it is a chooser and unwraps its ACTION_SEND
     * intent; each call consumes one started intent.
     */
    private Intent sharedImage(MainGameAct act) {
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void screenshotAndBitmapGetTheCardAndAreShared() throws Exception {
        // Pumps the main looper for up to ten seconds until ShareUrl names the backend's links
        // page, so the card's QR code carries the expected URL.
        assertTrue(Backend.waitFor(() -> (backendUrl + "/pages/links.html").equals(OnlineParams.getParam("ShareUrl")), 10000));
        MainGameAct act = Robolectric.buildActivity(MainGameAct.class).setup().get();
        AtomicReference<String> saved = new AtomicReference<>();
        // The callback records the saved path, or the marker "failed", which would then fail to
        // decode as an image.
        ScreenshotShare.shareScreenshot(act, act.getGameContainer(), null, new ShareCallback() {
            public void onShareSucceeded(String path) {
                saved.set(path);
            }

            public void onShareFailed() {
                saved.set("failed");
            }
        }, R.drawable.dbtsdk_ic_back, R.string.app_name);
        // Advances the main looper's clock 600 ms so that delayed work posted by the share runs;
        // waitFor then polls until the callback has fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(Backend.waitFor(() -> saved.get() != null, 10000));
        Bitmap card = decode(saved.get());
        // the game's view with the 180dp card under it
        assertEquals(act.getGameContainer().getHeight() + 180, card.getHeight());
        assertEquals(backendUrl + "/pages/links.html", scan(card));
        Intent send = sharedImage(act);
        // The shared stream is a content URI under the game's FileProvider authority, not a file
        // path.
        assertEquals("com.weltaria.game.fileprovider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        // A 160x100 picture whose saved image is expected to be 200 + 180 pixels high: scaling to
        // the screen width doubles 100 to 200, which implies a 320-pixel-wide screen.
        Bitmap picture = Bitmap.createBitmap(160, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ScreenshotShare.shareBitmap(act, picture, R.drawable.dbtsdk_ic_back, R.string.app_name);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // peek rather than get, so that sharedImage can still consume the intent.
        assertTrue(Backend.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null, 10000));
        Uri stream = sharedImage(act).getParcelableExtra(Intent.EXTRA_STREAM);
        // The saved file is found by the URI's last path segment inside the share pictures
        // directory.
        File file = new File(ScreenshotShare.getPicturesDir(act), stream.getLastPathSegment());
        // scaled to the screen's width, the card under it
        assertEquals(200 + 180, decode(file.getPath()).getHeight());
    }
}
