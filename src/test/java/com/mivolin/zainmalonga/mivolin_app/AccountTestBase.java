package com.mivolin.zainmalonga.mivolin_app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.LoginResponse;
import com.mivolin.zainmalonga.mivolin_app.services.api.AuthApiService;
import com.mivolin.zainmalonga.mivolin_app.services.shared_pref.SharedPrefService;

import java.util.Random;

/** Helpers for the account screens' tests: accounts made through the app's API client, typing, reading. */
abstract class AccountTestBase extends AppTestBase {

    private static final Random RANDOM = new Random();

    static String freshPhone() {
        return String.format("04%07d", RANDOM.nextInt(10_000_000));
    }

    static AuthApiService api() {
        return App.getInstance().getDefaultApiServiceBuilderInstance().create(AuthApiService.class);
    }

    /** A new account, made as the register and OTP screens make it. */
    static LoginResponse account(String phone, String pin) throws Exception {
        api().register("Awa Mabiala", phone, "ScanPAY").execute();
        return api().registrationOtp("Awa Mabiala", phone, server.lastSmsCode(phone), pin, "ScanPAY").execute().body();
    }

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
        waitFor(() -> a.findViewById(R.id.message) != null && message.equals(text(a, R.id.message)));
    }

    /** The screen this one started, once it has. */
    static Intent waitForStart(Activity a, Class<?> next) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
