package com.mivolin.zainmalonga.mivolin_app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.LoginResponse;
import com.mivolin.zainmalonga.mivolin_app.services.api.AuthApiService;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import apistub.ApiStubServer;

/**
 * The host side of every test: one stub API server for the run, the app pointed at it, and
 * Retrofit's callbacks on the main looper as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ApiStubServer server;

    /**
     * App's cached objects, kept for the whole run as one device process keeps them: Robolectric
     * ends each test's App with onTerminate, which drops them, while the view models hold theirs.
     */
    private static final String[] PROCESS_FIELDS = {"sharedPrefService", "appDatabase", "appDatabaseService", "apiServiceBuilder"};
    private static Object[] process;
    private static int phones = 1000000;

    @Before
    public void setUpHost() throws Exception {
        if (server == null) {
            server = ApiStubServer.start(0);
        }
        // Each Robolectric environment has its own server; App reads this when it builds Retrofit.
        System.setProperty("api.base.uri", server.baseUri());
        // Retrofit picks the main thread for callbacks only when it finds the device's VM.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, getClass().getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        App app = App.getInstance();
        if (process == null) {
            app.getAppDatabaseServiceInstance();
            app.getDefaultApiServiceBuilderInstance();
            process = new Object[PROCESS_FIELDS.length];
        }
        for (int i = 0; i < PROCESS_FIELDS.length; i++) {
            Field field = App.class.getDeclaredField(PROCESS_FIELDS[i]);
            field.setAccessible(true);
            if (process[i] == null) {
                process[i] = field.get(null);
            } else {
                field.set(null, process[i]);
            }
        }
        app.getSharedPrefServiceInstance().clearAllData();
    }

    /** A phone number that no account of this run's server has. */
    protected static String freshPhone() {
        return "05" + phones++;
    }

    /** The app's own auth API client. */
    protected static AuthApiService api() {
        return App.getInstance().getDefaultApiServiceBuilderInstance().create(AuthApiService.class);
    }

    /** A new account, made through the app's own API client as the register and OTP screens make it. */
    protected static LoginResponse signUp(String name, String phone, String pin) throws IOException {
        api().register(name, phone, AppConfig.CLIENT_APP_NAME).execute();
        return api().registrationOtp(name, phone, server.lastSmsCode(phone), pin, AppConfig.CLIENT_APP_NAME).execute().body();
    }

    /** Runs the main looper until the condition holds, as the device's UI thread would. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
