package com.mivolin.zainmalonga.mivolin_app.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.mivolin.zainmalonga.mivolin_app.helpers.SnackBarToastHelper;

/**
 * Window and browser helpers shared by the screens.
 */
public class Tools {

    /**
     * Colours the status bar with the given colour resource. Does nothing below API 21, where the
     * status bar colour cannot be set.
     */
    public static void setSystemBarColor(Activity act, int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = act.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(act, colorRes));
        }
    }

    /**
     * Switches the status bar icons to dark, for a light status bar colour. Does nothing below
     * API 23, where light status bars do not exist.
     */
    public static void setSystemBarLight(Activity act) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View view = act.getWindow().getDecorView();
            int flags = view.getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            view.setSystemUiVisibility(flags);
        }
    }

    /**
     * Opens the url with an ACTION_VIEW intent (the custom tabs library is not part of the build,
     * so the device's browser takes its place). When finishActivity is true the calling activity
     * is finished after the browser is started; when false the user comes back to it. A device
     * with no browser gets an error toast instead.
     */
    public static void openInAppBrowser(Activity activity, String url, boolean finishActivity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            SnackBarToastHelper.toastIconError(activity, "Aucun navigateur disponible!");
            return;
        }

        if (finishActivity) {
            activity.finish();
        }
    }
}
