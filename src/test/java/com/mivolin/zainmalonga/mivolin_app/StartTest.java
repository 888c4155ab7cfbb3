/*
 * Checks under Robolectric that launching MainActivity with no stored session hands over to
 * LoginActivity, and that the login screen built from that same intent shows its phone, PIN and
 * submit views.
 */
package com.mivolin.zainmalonga.mivolin_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.mivolin.zainmalonga.mivolin_app.ui.activities.LoginActivity;
import com.mivolin.zainmalonga.mivolin_app.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void withNoSessionTheLauncherEndsOnTheLoginScreen() {
        assertTrue(App.getInstance() != null);
        // setup() takes the activity through create, start and resume, so any redirect
        // MainActivity makes while starting is already recorded here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric hands back the recorded intent and removes it from the queue; a null would
        // mean MainActivity started nothing.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.etPhone).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.etPinCode).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnSubmit).getVisibility());
    }
}
