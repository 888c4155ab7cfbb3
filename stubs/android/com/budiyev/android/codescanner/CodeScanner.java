/*
 * Stand-in for com.budiyev.android.codescanner.CodeScanner (code-scanner library), which no
 * registry here serves. Written from the app's callers; only what the app uses.
 *
 * The camera is a device and is not rebuilt: the frames come from
 * CodeScannerView.showFrame(Bitmap). While the scanner previews, each frame is decoded with zxing
 * core (QR codes; a frame that is the code alone is also read as a pure code) on the main thread,
 * posted after the call that brought it, and a decoded Result goes to the DecodeCallback. A frame with no code gives no call. The frame the view holds when
 * startPreview() is called is decoded then.
 */
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * Decodes the frames of a {@link CodeScannerView} while its preview runs.
 */
public class CodeScanner {

    private final CodeScannerView mScannerView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private DecodeCallback mDecodeCallback;
    private boolean mPreviewActive;

    private final Runnable mDecodeTask = new Runnable() {
        @Override
        public void run() {
            decodeFrame();
        }
    };

    public CodeScanner(@NonNull Context context, @NonNull CodeScannerView view) {
        mScannerView = view;
        mScannerView.setCodeScanner(this);
    }

    public void setDecodeCallback(@Nullable DecodeCallback decodeCallback) {
        mDecodeCallback = decodeCallback;
    }

    public void startPreview() {
        mPreviewActive = true;
        onFrame();
    }

    public void stopPreview() {
        mPreviewActive = false;
        mHandler.removeCallbacks(mDecodeTask);
    }

    /** Stops the preview for good; this stand-in holds no camera to close. */
    public void releaseResources() {
        stopPreview();
    }

    void onFrame() {
        if (mPreviewActive && mScannerView.getFrame() != null) {
            mHandler.removeCallbacks(mDecodeTask);
            mHandler.post(mDecodeTask);
        }
    }

    private void decodeFrame() {
        Bitmap frame = mScannerView.getFrame();

        if (!mPreviewActive || frame == null) {
            return;
        }

        Result result = decode(frame);
        DecodeCallback callback = mDecodeCallback;

        if (result != null && callback != null) {
            callback.onDecoded(result);
        }
    }

    @Nullable
    private static Result decode(@NonNull Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));

        try {
            return new QRCodeReader().decode(bitmap, hints);
        } catch (ReaderException e) {
            // The finder search misses a few codes that fill the frame alone, edge to edge; such
            // a frame is read again as the pure code.
            hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
            try {
                return new QRCodeReader().decode(bitmap, hints);
            } catch (ReaderException pureMiss) {
                return null;
            }
        }
    }
}
