package com.mivolin.zainmalonga.mivolin_app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.LoginResponse;
import com.mivolin.zainmalonga.mivolin_app.data.view_models.ActivityAboutVM;
import com.mivolin.zainmalonga.mivolin_app.data.view_models.ActivityDashboardVM;
import com.mivolin.zainmalonga.mivolin_app.data.view_models.ActivityMainVM;
import com.mivolin.zainmalonga.mivolin_app.data.view_models.ActivityPinCodeVM;
import com.mivolin.zainmalonga.mivolin_app.data.view_models.ActivitySettingsDashboardVM;
import com.mivolin.zainmalonga.mivolin_app.data.view_models.AuthVM;
import com.mivolin.zainmalonga.mivolin_app.services.api.AuthApiService;
import com.mivolin.zainmalonga.mivolin_app.services.shared_pref.SharedPrefService;

import org.junit.Before;

import java.lang.reflect.Field;
import java.util.Random;

/** Helpers for the account screens' tests: accounts made through the app's API client, typing, reading. */
abstract class AccountTestBase extends AppTestBase {

    private static final Random RANDOM = new Random();

    /**
     * Robolectric ends each test's App with onTerminate (a device never calls it), which drops
     * App's cached services while the view models keep those they took when their classes loaded,
     * in an earlier test. As in one device process, they all get the current App's services again.
     */
    @Before
    public void oneProcessWideService() throws ReflectiveOperationException {
        App app = App.getInstance();
        for (Class<?> vm : new Class<?>[] {AuthVM.class, ActivityMainVM.class, ActivityPinCodeVM.class,
                ActivitySettingsDashboardVM.class, ActivityAboutVM.class, ActivityDashboardVM.class}) {
            set(vm, "sharedPrefService", app.getSharedPrefServiceInstance());
            set(vm, "appDatabaseService", app.getAppDatabaseServiceInstance());
        }
    }

    private static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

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
