/*
 * Renders text as a QR code bitmap with ZXing, can add a plain border and a centred logo, and can
 * save the result as a JPEG. saveQrCode calls createPaddedQrBitmap, which encodes the text, builds
 * the pixels with fillPixels, overlays any logo with overlayBitmap and then scales back to the
 * requested size with scaleBitmap. createQrBitmap is the unpadded variant, and it writes the
 * matrix straight into a bitmap of exactly the requested size. Both encoders use UTF-8, the
 * highest error-correction level and no built-in margin. Both return null for null or empty text
 * or when encoding throws.
 */
package com.weltaria.common.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.weltaria.common.UserApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 创建、保存二维码图片
 */
public class QrCodeHelper {
    /**
     * 保存二维码图片
     *
     * @param context 上下文
     * @param qrcodeString 二维码内容
     * @param widthPix 宽(px)
     * @param heightPix 高(px)
     * @return 保存位置
     */
    public static String saveQrCode(Context context, String qrcodeString, int widthPix, int heightPix) {
        // Delegates with a padding of 0, so the code fills the whole image with no added border.
        return saveQrCode(context, qrcodeString, widthPix, heightPix, 0);
    }

    /**
     * Returns an empty string, never null, when the size is not positive, the bitmap could not be
     * built or the JPEG was not fully written. The file name is fixed, so each call replaces the
     * image saved by the previous one.
     */
    public static String saveQrCode(Context context, String qrcodeString, int widthPix, int heightPix, int padding) {
        String path = "";
        if(widthPix <= 0 || heightPix <= 0){
            return path;
        }
        // The code is drawn black on white with no logo, and it is scaled to exactly widthPix by
        // heightPix after padding.
        Bitmap bitmap = createPaddedQrBitmap(qrcodeString, widthPix, heightPix, padding, null, Color.BLACK, Color.parseColor("#ffffff"));
        if (bitmap == null) {
            return path;
        }
        String cacheDir = "";
        // Uses the app's external Pictures folder when external storage is mounted or built in and
        // that folder is available. Otherwise it uses a Pictures folder beside the app's private
        // files directory.
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) || (!Environment.isExternalStorageRemovable())) {
            File fileDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (fileDir != null) {
                cacheDir = fileDir.getPath();
            }else {
                cacheDir = context.getFilesDir().getParent() + "/" + Environment.DIRECTORY_PICTURES;
            }
        } else {
            cacheDir = context.getFilesDir().getParent() + "/" + Environment.DIRECTORY_PICTURES;
        }
        File file = new File(cacheDir, "rqcode.jpg");
        // Creates any missing folders first, because FileOutputStream does not create parent
        // directories.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream fileOutputStream = null;
        try {
            // The path is returned only when the whole image was written; else it stays empty.
            fileOutputStream = new FileOutputStream(file);
            // JPEG at quality 100, which is lossy but at its finest setting; the image is opaque,
            // so no alpha is lost.
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();
            if (written) {
                path = file.getPath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The bitmap is only needed to produce the file, so it is freed here and only the path is
        // returned.
        if(!bitmap.isRecycled()){
            bitmap.recycle();
        }
        return path;
    }

    /**
     * Unlike the padded variant, this never rescales. Each matrix cell becomes one pixel in a
     * widthPix by heightPix array, and the array is then copied into the bitmap.
     */
    public static Bitmap createQrBitmap(String qrcodeString, int widthPix, int heightPix, Bitmap logoBit, int logoColor, int bgColor) {
        try {
            if (qrcodeString == null || "".equals(qrcodeString)) {
                return null;
            }
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");//字符转码格式
            // Level H is the highest correction level, so the code can still be read when part of
            // it is covered, for example by a centred logo.
            hints.put(EncodeHintType.ERROR_CORRECTION , ErrorCorrectionLevel.H);//容错级别
            // No quiet zone is added around the code; callers give it a border with padding or
            // draw it on a plain card.
            hints.put(EncodeHintType.MARGIN, 0);//二维码边距
            BitMatrix matrix = new QRCodeWriter().encode(qrcodeString, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);

            // Row-major layout: i is the row (y) and j is the column (x), so the matrix is read as
            // get(x, y) and stored at index i * widthPix + j.
            int[] pixels = new int[widthPix * heightPix];
            for (int i = 0; i < heightPix; i++) {
                for (int j = 0; j < widthPix; j++) {
                    if (matrix.get(j, i)) {
                        pixels[i * widthPix + j] = logoColor;//黑
                    } else {
                        pixels[i * widthPix + j] = bgColor;//白
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            if(logoBit != null) {
                // overlayBitmap returns a new bitmap, so from here on the method returns the
                // version with the logo.
                bitmap = overlayBitmap(bitmap, logoBit);
            }
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Encodes, adds a border of padding pixels on every side and overlays any logo. It then scales
     * the whole image to widthPix by heightPix, so the border shrinks along with the code.
     */
    public static Bitmap createPaddedQrBitmap(String qrcodeString, int widthPix, int heightPix, int padding, Bitmap logoBit, int logoColor, int bgColor) {
        try {
            UserApp.LogD("游戏调用createQRCode content：" + qrcodeString + " widthPix:" + widthPix + " padding:" + padding);
            if (qrcodeString == null || "".equals(qrcodeString)) {
                return null;
            }
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");//字符转码格式
            hints.put(EncodeHintType.ERROR_CORRECTION , ErrorCorrectionLevel.H);//容错级别
            hints.put(EncodeHintType.MARGIN, 0);//二维码边距
            QrMatrixWriter qrMatrixWriter = new QrMatrixWriter();
            // The inner size is read back from the returned matrix rather than assumed from
            // widthPix and heightPix.
            BitMatrix matrix = qrMatrixWriter.encode(qrcodeString, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);

            int innerWidth = matrix.getWidth();
            int innerHeight = matrix.getHeight();
            // Example: a 200×200 matrix with padding 10 gives a 220×220 bitmap, which is then
            // scaled down to the requested size.
            int paddingWidth = innerWidth + padding * 2;
            int paddingHeight = innerHeight + padding * 2;


            int[] pixels = fillPixels(logoColor, bgColor, matrix, paddingWidth, paddingHeight, innerWidth, innerHeight, padding);

            Bitmap bitmap = Bitmap.createBitmap(paddingWidth, paddingHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, paddingWidth, 0, 0, paddingWidth, paddingHeight);
            if(logoBit != null) {
                bitmap = overlayBitmap(bitmap, logoBit);
            }
            return scaleBitmap(bitmap, widthPix, heightPix);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a row-major colour array for the padded image. Pixels inside the border take bgColor
     * or logoColor from the matrix cell shifted back by padding.
     */
    private static int[] fillPixels(int logoColor, int bgColor, BitMatrix matrix, int paddingWidth, int paddingHeight,
                                    int innerWidth, int innerHeight, int padding) {
        int[] pixels = new int[paddingWidth * paddingHeight];
        // With padding 10 and a 200-pixel matrix, rows and columns 0–9 and 210–219 are border.
        // Pixel (15, 12) reads matrix cell (5, 2).
        for (int i = 0; i < paddingHeight; i++) {
            for (int j = 0; j < paddingWidth; j++) {
                // Handle padding area;
                if (i < padding || i >= padding+innerHeight || j < padding || j >= padding + innerWidth) {
                    pixels[i * paddingWidth + j] = bgColor;//白
                } else {
                    if (matrix.get(j-padding, i-padding)) {
                        pixels[i * paddingWidth + j] = logoColor;//黑
                    } else {
                        pixels[i * paddingWidth + j] = bgColor;//白
                    }
                }
            }
        }
        return pixels;
    }

    /**
     * Scales each axis on its own, so a target that is not square stretches the image. When a
     * scaled copy is made, the source bitmap is recycled, so callers must not use the bitmap they
     * passed in.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int widthPix, int heightPix) {
        if (bitmap == null)
            return null;
        int currHeight = bitmap.getHeight();
        int currWidth = bitmap.getWidth();
        if(currHeight == widthPix && currWidth == widthPix) {
            return bitmap;
        }
        float scaleWidth = ((float)widthPix) / currWidth;
        float scaleHeight = ((float)heightPix) / currHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, currWidth, currHeight, matrix, false);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * 给二维码嵌入logo
     * @param qrcode 二维码图片
     * @param logo logo图片
     * @return 二维码图片
     */
    private static Bitmap overlayBitmap(Bitmap qrcode,Bitmap logo){
        // A missing QR image or one with a zero size yields null, while a missing or empty logo
        // leaves the code unchanged.
        if (qrcode == null){
            return null;
        }
        if (logo == null){
            return qrcode;
        }
        //获取图片的宽高
        int qrcodeWidth = qrcode.getWidth();
        int qrcodeHeight = qrcode.getHeight();
        int logoWidth  = logo.getWidth();
        int logoHeight = logo.getHeight();

        if (qrcodeWidth==0 || qrcodeHeight==0){
            return null;
        }
        if (logoWidth==0 || logoHeight==0){
            return qrcode;
        }
        //logo大小为二维码整体大小的1/5
        float scaleFactor = qrcodeWidth * 1.0f / 5 / logoWidth;
        Bitmap bitmap = Bitmap.createBitmap(qrcodeWidth,
                qrcodeHeight, Bitmap.Config.ARGB_8888);

        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(qrcode, 0, 0, null);
            // Scaling about the centre and then drawing the logo centred at its full size keeps
            // the shrunken logo centred. In the example, the span 150–350 maps to 200–300.
            canvas.scale(scaleFactor,scaleFactor,qrcodeWidth/2,qrcodeHeight/2);
            canvas.drawBitmap(logo, (qrcodeWidth - logoWidth) / 2,
                    (qrcodeHeight  - logoHeight ) / 2, null);

            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            bitmap = null;
            e.getStackTrace();
        }
        return bitmap;
    }
}
