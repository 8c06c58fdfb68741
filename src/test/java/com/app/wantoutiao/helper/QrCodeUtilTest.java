/*
 * Creates QR bitmaps with QrCodeUtil and reads them back with ZXing's QR reader. This proves that
 * the encoded text survives a size cap and a logo in the middle, and that empty content gives no
 * bitmap.
 */
package com.app.wantoutiao.helper;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeUtilTest {

    /**
     * Copies the bitmap's ARGB pixels into a luminance source, binarizes it and decodes it. ZXing
     * throws if it finds no readable code, and that failure fails the test.
     */
    private static String read(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
                .getText();
    }

    @Test
    public void qrCodeReadsBackAndIsCappedAt800() throws Exception {
        String link = "http://127.0.0.1/invite?code=AB12";
        Bitmap qr = QrCodeUtil.createQrBitmap(link, 300, 300, null, "");
        assertEquals(link, read(qr));

        Bitmap big = QrCodeUtil.createQrBitmap(link, 1000, 1000, null, "");
        // Asked for 1000×1000, the bitmap comes back 800 wide, and it still reads.
        assertEquals(800, big.getWidth());
        assertEquals(link, read(big));
    }

    @Test
    public void logoInTheMiddleStillReads() throws Exception {
        Bitmap logo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        // A solid opaque colour over a 60×60 square in the middle of a 400 code. The code must
        // still decode despite the covered modules.
        logo.eraseColor(0xffe55d5d);
        String link = "http://127.0.0.1/share/1";
        assertEquals(link, read(QrCodeUtil.createQrBitmap(link, 400, 400, logo, "")));
    }

    @Test
    public void emptyContentGivesNoBitmap() {
        // Empty content gives null rather than a blank bitmap.
        assertNull(QrCodeUtil.createQrBitmap("", 300, 300, null, ""));
    }
}
