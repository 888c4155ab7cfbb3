/*
 * Shows short status messages with an icon and a colored background, as toasts or snackbars, in
 * error, success and info variants. Each method inflates a shared layout (toast_icon_text or
 * snackbar_icon_text), sets its message and icon views, colors its parent_view and shows the
 * result immediately. The variants differ only in icon and color: ic_close on red_600, ic_done on
 * green_500, ic_error_outline on blue_500. The layouts must contain views with the ids message,
 * icon and parent_view, and for toasts parent_view must be a CardView.
 */
package com.mivolin.zainmalonga.mivolin_app.helpers;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.mivolin.zainmalonga.mivolin_app.R;
import com.google.android.material.snackbar.Snackbar;

public class SnackBarToastHelper {


    /************************TOAST****************************/
    public static void toastIconError(Activity activity, String message){

        // The toast is created on the application context, while its view is inflated through the
        // activity.
        Toast customToast = new Toast(activity.getApplicationContext());
        customToast.setDuration(Toast.LENGTH_SHORT);

        // With a null parent, the root element's layout attributes from the XML are not applied.
        View customTostView = activity.getLayoutInflater().inflate(
                R.layout.toast_icon_text,
                null
        );
        TextView textView = customTostView.findViewById(R.id.message);
        textView.setText(message);
        ImageView imageView = customTostView.findViewById(R.id.icon);
        imageView.setImageResource(R.drawable.ic_close);
        CardView parentView = customTostView.findViewById(R.id.parent_view);
        parentView.setCardBackgroundColor(activity.getResources().getColor(R.color.red_600));
        customToast.setView(customTostView);
        customToast.show();
    }


    public static void toastIconSuccess(Activity activity, String message){

        // Same steps as toastIconError; only the icon and the card color differ.
        Toast customToast = new Toast(activity.getApplicationContext());
        customToast.setDuration(Toast.LENGTH_SHORT);

        View customTostView = activity.getLayoutInflater().inflate(
                R.layout.toast_icon_text,
                null
        );
        TextView textView = customTostView.findViewById(R.id.message);
        textView.setText(message);
        ImageView imageView = customTostView.findViewById(R.id.icon);
        imageView.setImageResource(R.drawable.ic_done);
        CardView parentView = customTostView.findViewById(R.id.parent_view);
        parentView.setCardBackgroundColor(activity.getResources().getColor(R.color.green_500));
        customToast.setView(customTostView);
        customToast.show();
    }


    public static void toastIconInfo(Activity activity, String message){

        // Same steps again, with the info icon and blue card.
        Toast customToast = new Toast(activity.getApplicationContext());
        customToast.setDuration(Toast.LENGTH_SHORT);

        View customTostView = activity.getLayoutInflater().inflate(
                R.layout.toast_icon_text,
                null
        );
        TextView textView = customTostView.findViewById(R.id.message);
        textView.setText(message);
        ImageView imageView = customTostView.findViewById(R.id.icon);
        imageView.setImageResource(R.drawable.ic_error_outline);
        CardView parentView = customTostView.findViewById(R.id.parent_view);
        parentView.setCardBackgroundColor(activity.getResources().getColor(R.color.blue_500));
        customToast.setView(customTostView);
        customToast.show();
    }


    /************************SNACKBAR****************************/
    public static void snackBarIconError(Activity activity, View anchorView, String message){

        // Empty text is passed because the message is shown by the custom view added below, not by
        // the snackbar's own text.
        Snackbar snackbar = Snackbar.make(anchorView, "", Snackbar.LENGTH_LONG);
        View snackBarCustomView = activity.getLayoutInflater().inflate(
                R.layout.snackbar_icon_text,
                null
        );
        // Clearing the default background and padding lets the custom parent_view color fill the
        // snackbar instead of being framed by the default style.
        snackbar.getView().setBackgroundColor(Color.TRANSPARENT);
        // The cast relies on the snackbar's view being a SnackbarLayout.
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout)snackbar.getView();
        snackbarLayout.setPadding(0,0,0,0);
        TextView textView = snackBarCustomView.findViewById(R.id.message);
        textView.setText(message);
        ImageView imageView = snackBarCustomView.findViewById(R.id.icon);
        imageView.setImageResource(R.drawable.ic_close);
        View parentView = snackBarCustomView.findViewById(R.id.parent_view);
        parentView.setBackgroundColor(activity.getResources().getColor(R.color.red_600));
        // Index 0 puts the custom view before the snackbar's existing children, which stay in the
        // layout holding the empty text.
        snackbarLayout.addView(snackBarCustomView, 0);
        // Shown for LENGTH_LONG, set in make, whereas the toasts use LENGTH_SHORT.
        snackbar.show();

    }


    public static void snackBarIconSuccess(Activity activity, View anchorView, String message){
        // Same sequence as snackBarIconError, with the done icon on a green background.
        Snackbar snackbar = Snackbar.make(anchorView, "", Snackbar.LENGTH_LONG);
        View snackBarCustomView = activity.getLayoutInflater().inflate(
                R.layout.snackbar_icon_text,
                null
        );
        snackbar.getView().setBackgroundColor(Color.TRANSPARENT);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout)snackbar.getView();
        snackbarLayout.setPadding(0,0,0,0);
        TextView textView = snackBarCustomView.findViewById(R.id.message);
        textView.setText(message);
        ImageView imageView = snackBarCustomView.findViewById(R.id.icon);
        imageView.setImageResource(R.drawable.ic_done);
        View parentView = snackBarCustomView.findViewById(R.id.parent_view);
        parentView.setBackgroundColor(activity.getResources().getColor(R.color.green_500));
        snackbarLayout.addView(snackBarCustomView, 0);
        snackbar.show();
    }


    public static void snackBarIconInfo(Activity activity, View anchorView, String message) {

        // Same sequence as snackBarIconError, with the info icon on a blue background.
        Snackbar snackbar = Snackbar.make(anchorView, "", Snackbar.LENGTH_LONG);
        View snackBarCustomView = activity.getLayoutInflater().inflate(
                R.layout.snackbar_icon_text,
                null
        );
        snackbar.getView().setBackgroundColor(Color.TRANSPARENT);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout)snackbar.getView();
        snackbarLayout.setPadding(0,0,0,0);
        TextView textView = snackBarCustomView.findViewById(R.id.message);
        textView.setText(message);
        ImageView imageView = snackBarCustomView.findViewById(R.id.icon);
        imageView.setImageResource(R.drawable.ic_error_outline);
        View parentView = snackBarCustomView.findViewById(R.id.parent_view);
        parentView.setBackgroundColor(activity.getResources().getColor(R.color.blue_500));
        snackbarLayout.addView(snackBarCustomView, 0);
        snackbar.show();
    }
}
