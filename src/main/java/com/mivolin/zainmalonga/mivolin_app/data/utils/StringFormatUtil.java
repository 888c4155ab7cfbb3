/*
 * Static helpers for strings: stripping whitespace, splitting a code into space-separated groups,
 * and turning Base64 text into a Bitmap.
 */
package com.mivolin.zainmalonga.mivolin_app.data.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

public class StringFormatUtil {

    public static String removeWhitespacesFromString(String str) {

        return str.replaceAll("\\s+", "");
    }

    public static String formatCodeForDisplay(String code, int limit) {

        StringBuilder formattedCode = new StringBuilder();
        int len = code.length();

        for (int x = 0; x < len; x++) {
            // Starts a chunk at each multiple of limit, with a space before it. For example,
            // "ABCDEFGHIJ" with limit 4 gives " ABCD EFGH IJ", and the short tail comes from the
            // else branch. A limit of 0 throws from the modulo once code is non-empty.
            if (x % limit == 0 && x + limit <= len) {

                formattedCode.append(" ").append(code.substring(x, x + limit));
            } else if (x % limit == 0) {
                formattedCode.append(" ").append(code.substring(x, len));
            }
        }

        return formattedCode.toString();
    }

    public static Bitmap getBitmapFromBase64EncodedImage(String encodedImage) {

        try {
            byte[] decodedBytes = Base64.decode(encodedImage, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        } catch (Exception e) {

            // Malformed Base64 lands here; String.valueOf keeps a null message from breaking the
            // log call, and the method then returns null.
            Log.e("Base64EncodedImage", String.valueOf(e.getMessage()));
        }

        return null;
    }
}
