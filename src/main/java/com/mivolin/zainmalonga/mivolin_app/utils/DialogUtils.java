package com.mivolin.zainmalonga.mivolin_app.utils;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * Dialogs shared by the screens.
 */
public class DialogUtils {

    /**
     * Shows the message with an "OK" button. When finishActivity is true, OK also finishes the
     * activity and the dialog cannot be cancelled with Back; when false, OK only closes the
     * dialog and the user stays on the screen. Nothing is shown for an activity already finishing.
     */
    public static void showFailureDialog(Activity activity, String message, boolean finishActivity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setCancelable(!finishActivity);
        builder.setPositiveButton("OK", (dialog, which) -> {
            dialog.dismiss();

            if (finishActivity) {
                activity.finish();
            }
        });
        builder.show();
    }
}
