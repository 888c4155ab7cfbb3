/*
 * Gives the account screens' tests shared helpers: the app's preference service, writing into and
 * reading from views by id, and waiting for a message view's text or for a started activity.
 */
package com.mivolin.zainmalonga.mivolin_app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mivolin.zainmalonga.mivolin_app.services.shared_pref.SharedPrefService;


/** Helpers for the account screens' tests: accounts made through the app's API client, typing, reading. */
abstract class AccountTestBase extends AppTestBase {

    static SharedPrefService prefs() {
        return App.getInstance().getSharedPrefServiceInstance();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void waitForSnackbar(Activity a, String message) {
        // The null check comes first because text() casts and reads the view, which would throw
        // while the view is absent.
        waitFor(() -> a.findViewById(R.id.message) != null && message.equals(text(a, R.id.message)));
    }

    /** The screen this one started, once it has. */
    static Intent waitForStart(Activity a, Class<?> next) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent that peekNextStartedActivity only looked at,
        // so a later call sees the activity started after this one.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
