/*
 * Stand-in for androidmads.library.qrgenearator.QRGEncoder (QR-code generator library), which no
 * registry here serves. Written from the app's callers; only what the app uses.
 *
 * It hands on to zxing core: the data is encoded as a QR code (UTF-8, margin of one module) and
 * drawn black on white into an ARGB_8888 Bitmap of dimension x dimension pixels (larger only when
 * the code needs more pixels than that). Only QRGContents.Type.TEXT is known: the data is encoded
 * as given, and the Bundle is not read.
 */
package androidmads.library.qrgenearator;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public class QRGEncoder {

    private final String mData;
    private final int mDimension;

    public QRGEncoder(String data, Bundle bundle, String type, int dimension) {
        mData = data;
        mDimension = dimension;
    }

    /**
     * Draws the QR code. A WriterException (or an IllegalArgumentException for empty data or a
     * negative dimension) says that it cannot be built.
     */
    public Bitmap getBitmap() throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);

        BitMatrix matrix = new QRCodeWriter().encode(mData, BarcodeFormat.QR_CODE, mDimension, mDimension, hints);

        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
