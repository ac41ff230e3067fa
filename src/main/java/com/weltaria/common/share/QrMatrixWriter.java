package com.weltaria.common.share;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.Map;

/**
 * A QR code as whole modules: each module is the same whole number of pixels, as many as fit the
 * asked size, so the matrix is at most that size (often smaller) and never blurred or padded to
 * it. The MARGIN hint is the quiet zone in modules (4 without it).
 */
public class QrMatrixWriter {

    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
                            Map<EncodeHintType, ?> hints) throws WriterException {
        // Anything but QR_CODE with non-empty contents throws IllegalArgumentException, not
        // WriterException.
        if (contents == null || contents.isEmpty() || format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException("QR code contents are needed");
        }
        ErrorCorrectionLevel level = ErrorCorrectionLevel.L;
        int margin = 4;
        if (hints != null) {
            if (hints.get(EncodeHintType.ERROR_CORRECTION) instanceof ErrorCorrectionLevel) {
                level = (ErrorCorrectionLevel) hints.get(EncodeHintType.ERROR_CORRECTION);
            }
            if (hints.get(EncodeHintType.MARGIN) != null) {
                // Any value whose text is an integer works; any other text throws
                // NumberFormatException.
                margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            }
        }
        // The same hints also reach the encoder, so others such as the character set still apply.
        QRCode code = Encoder.encode(contents, level, hints);
        ByteMatrix modules = code.getMatrix();
        int size = modules.getWidth() + margin * 2;
        // A 21-module code plus 2 × 4 margin gives 29. Asked for 300 × 300, the scale is 10 and
        // the matrix 290 × 290. Below 29 px, the scale stays 1 and the matrix is larger than
        // asked.
        int scale = Math.max(1, Math.min(width, height) / size);
        BitMatrix matrix = new BitMatrix(size * scale, size * scale);
        for (int y = 0; y < modules.getHeight(); y++) {
            for (int x = 0; x < modules.getWidth(); x++) {
                // Only dark modules are set; the margin stays light.
                if (modules.get(x, y) == 1) {
                    matrix.setRegion((x + margin) * scale, (y + margin) * scale, scale, scale);
                }
            }
        }
        return matrix;
    }
}
