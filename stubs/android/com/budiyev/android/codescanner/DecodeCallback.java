/*
 * Stand-in for com.budiyev.android.codescanner.DecodeCallback (code-scanner library), which no
 * registry here serves. Written from the app's callers; only what the app uses.
 */
package com.budiyev.android.codescanner;

import androidx.annotation.NonNull;

import com.google.zxing.Result;

/**
 * Receives the result of a frame that a {@link CodeScanner} decoded while previewing. A frame that
 * holds no code gives no call.
 */
public interface DecodeCallback {

    void onDecoded(@NonNull Result result);
}
