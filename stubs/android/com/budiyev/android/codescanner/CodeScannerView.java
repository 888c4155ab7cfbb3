/*
 * Stand-in for com.budiyev.android.codescanner.CodeScannerView (code-scanner library), which no
 * registry here serves. Written from the app's callers; only what the app uses, plus one method
 * that takes the camera's place.
 *
 * The camera is a device and is not rebuilt. The "camera" of this view is a frame image given to
 * it with showFrame(Bitmap). The frame is shown in the view, and a CodeScanner that previews on
 * this view decodes it (see CodeScanner). A frame shown before the preview starts is decoded when
 * it starts.
 */
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The scanner's preview area. It shows the last frame given to it.
 */
public class CodeScannerView extends FrameLayout {

    private ImageView mFrameView;
    private Bitmap mFrame;
    private CodeScanner mScanner;

    public CodeScannerView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public CodeScannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(@NonNull Context context) {
        mFrameView = new ImageView(context);
        mFrameView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mFrameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Gives the view a camera frame. It replaces the previous frame, and the scanner that previews
     * on this view (if any) decodes it.
     */
    public void showFrame(@Nullable Bitmap frame) {
        mFrame = frame;
        mFrameView.setImageBitmap(frame);

        if (mScanner != null) {
            mScanner.onFrame();
        }
    }

    @Nullable
    Bitmap getFrame() {
        return mFrame;
    }

    void setCodeScanner(@Nullable CodeScanner scanner) {
        mScanner = scanner;
    }
}
