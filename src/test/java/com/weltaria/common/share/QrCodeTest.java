/*
 * Checks QR code output end to end under Robolectric's native graphics. A saved code is 300 pixels
 * wide and scans back to its text. A save whose target path is blocked returns an empty string. A
 * code with a red logo keeps the logo at its centre and still scans.
 */
package com.weltaria.common.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.weltaria.common.UserApp;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeTest {

    @Test
    public void qrCodesScanBackToTheirTextWithTheLogoInTheMiddle() throws Exception {
        String text = "https://weltaria.example/invite?code=7Q2";
        Bitmap saved = ShareTest.decode(QrCodeHelper.saveQrCode(UserApp.curApp(), text, 300, 300, 12));
        assertEquals(300, saved.getWidth());
        assertEquals(text, ShareTest.scan(saved));
        // a QR code that can't be written gives no path
        File file = new File(QrCodeHelper.saveQrCode(UserApp.curApp(), text, 300, 300, 12));
        // The third save of the same text and size is expected to target the same file, so turning
        // that file into a directory makes the save fail.
        assertTrue(file.delete() && file.mkdir());
        assertEquals("", QrCodeHelper.saveQrCode(UserApp.curApp(), text, 300, 300, 12));
        file.delete();

        Bitmap logo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        Bitmap withLogo = QrCodeHelper.createQrBitmap(text, 300, 300, logo, Color.BLACK, Color.WHITE);
        // (150, 150) is the centre of the 300x300 code, where the 40x40 logo should sit.
        assertEquals(Color.RED, withLogo.getPixel(150, 150));
        assertEquals(text, ShareTest.scan(withLogo));
    }

}
