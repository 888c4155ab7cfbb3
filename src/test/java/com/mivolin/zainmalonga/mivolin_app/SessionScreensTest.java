/*
 * Covers start routing, PIN unlock, settings, About and log out for credentials the app keeps in
 * its preferences. Each test signs up a new account on the server, stores its login locally with a
 * chosen synced flag, builds screens under Robolectric and follows the activities they start.
 * Assertions check both the next screen and the stored state: token, synced flag, user info and
 * cached dashboard data. tokenLive asks the server whether a token still works. Some tests log out
 * on the server first to see how the app treats a session that only it still holds.
 */
package com.mivolin.zainmalonga.mivolin_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.mivolin.zainmalonga.mivolin_app.data.pojos.UserInfo;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.LoginResponse;
import com.mivolin.zainmalonga.mivolin_app.data.view_models.ActivityDashboardVM;
import com.mivolin.zainmalonga.mivolin_app.services.api.BaseApiService;
import com.mivolin.zainmalonga.mivolin_app.ui.activities.AboutActivity;
import com.mivolin.zainmalonga.mivolin_app.ui.activities.DashboardActivity;
import com.mivolin.zainmalonga.mivolin_app.ui.activities.ForgotPinActivity;
import com.mivolin.zainmalonga.mivolin_app.ui.activities.LoginActivity;
import com.mivolin.zainmalonga.mivolin_app.ui.activities.MainActivity;
import com.mivolin.zainmalonga.mivolin_app.ui.activities.PinCodeActivity;
import com.mivolin.zainmalonga.mivolin_app.ui.activities.RegisterActivity;
import com.mivolin.zainmalonga.mivolin_app.ui.activities.SettingsDashboardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Start routing, PIN unlock, settings, about and log out, with a session the app stored. */
public class SessionScreensTest extends AccountTestBase {

    /** A fresh account whose login the app has stored, as the login screen stores it. */
    private static LoginResponse signedIn(String pin, boolean synced) throws Exception {
        // freshPhone gives each test its own account. The name is what the sync and About
        // assertions expect.
        LoginResponse me = signUp("Awa Mabiala", freshPhone(), pin);
        prefs().createSession(me);
        // false makes MainActivity sync before it routes; true skips that step.
        prefs().setAppSynced(synced);
        return me;
    }

    private static void enterPin(Activity pinScreen, String pin) {
        // The PIN needs at least four characters, one per field in order, or substring throws.
        int[] fields = {R.id.etPin01, R.id.etPin02, R.id.etPin03, R.id.etPin04};
        for (int i = 0; i < 4; i++) {
            type(pinScreen, fields[i], pin.substring(i, i + 1));
        }
    }

    /**
     * Presses the positive button of the latest dialog. A ClassCastException follows if that
     * dialog is not an AlertDialog.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * syncData serves as a probe: a successful response means the server still accepts the token.
     */
    private static boolean tokenLive(LoginResponse me) throws Exception {
        return App.getInstance().getDefaultApiServiceBuilderInstance().create(BaseApiService.class)
                .syncData("Bearer " + me.getAccess_token()).execute().isSuccessful();
    }

    @Test
    public void aSessionNotYetSyncedIsSyncedThenGoesToThePinScreen() throws Exception {
        signedIn("4821", false);
        // Blanking the stored user info means the name checked below can only come from the sync.
        prefs().setUserInfo(new UserInfo());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForStart(main, PinCodeActivity.class);
        // MainActivity finishes after routing, so going back does not return to it.
        assertTrue(main.isFinishing());
        assertTrue(prefs().appIsSynced());
        assertEquals("Awa Mabiala", prefs().getUserInfo().getName());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsIsClearedAndGoesToLogin() throws Exception {
        LoginResponse me = signedIn("4821", false);
        // After this call the app holds a token the server no longer knows.
        api().logout("Bearer " + me.getAccess_token()).execute();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForStart(main, LoginActivity.class);
        // Both the token and the synced flag are cleared, so the next start goes to login.
        assertFalse(prefs().hasApiToken());
        assertFalse(prefs().appIsSynced());
    }

    @Test
    public void theRightPinOpensTheDashboard() throws Exception {
        signedIn("4821", true);
        PinCodeActivity pin = Robolectric.buildActivity(PinCodeActivity.class).setup().get();
        enterPin(pin, "4821");
        waitForStart(pin, DashboardActivity.class);
        assertTrue(pin.isFinishing());
    }

    @Test
    public void aWrongPinIsRefusedAndResetEndsTheSessionForForgotPin() throws Exception {
        signedIn("4821", true);
        PinCodeActivity pin = Robolectric.buildActivity(PinCodeActivity.class).setup().get();
        // "4812" swaps the last two digits of the stored "4821". The app shows a snackbar and
        // starts no screen.
        enterPin(pin, "4812");
        waitForSnackbar(pin, "Code secret invalide!");
        assertNull(shadowOf(pin).getNextStartedActivity());

        // Reset needs a confirmation, after which the local session ends and the forgot-PIN screen
        // opens.
        pin.findViewById(R.id.tvReset).performClick();
        confirm();
        waitForStart(pin, ForgotPinActivity.class);
        assertFalse(prefs().hasApiToken());
    }

    @Test
    public void turningOffThePinOnStartIsSavedAndStartGoesStraightToTheDashboard() throws Exception {
        signedIn("4821", true);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.viewSettings).performClick();
        // waitForStart returns the intent the dashboard started, and settings is built from it as
        // the app would build it.
        SettingsDashboardActivity settings = Robolectric.buildActivity(SettingsDashboardActivity.class,
                waitForStart(dashboard, SettingsDashboardActivity.class)).setup().get();
        CompoundButton pinOnStart = settings.findViewById(R.id.switchPinCode);
        // The PIN-on-start setting is on for a newly stored session.
        assertTrue(pinOnStart.isChecked());

        pinOnStart.performClick();
        // The toggle is saved at once, so the next start goes straight past the PIN screen.
        assertFalse(prefs().requirePinCodeOnStart());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForStart(main, DashboardActivity.class);
    }

    @Test
    public void aboutFromTheAccountScreensShowsTheAppName() throws Exception {
        // The three account screens open About with no session stored.
        for (Class<? extends Activity> screen : java.util.List.of(LoginActivity.class, RegisterActivity.class, ForgotPinActivity.class)) {
            Activity a = Robolectric.buildActivity(screen).setup().get();
            a.findViewById(R.id.tvAbout).performClick();
            waitForStart(a, AboutActivity.class);
        }
        signedIn("4821", true);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.viewAbout).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                waitForStart(dashboard, AboutActivity.class)).setup().get();
        // About shows the app name and the stored user's name.
        assertEquals("ScanPAY", text(about, R.id.tvAppName));
        assertEquals("Awa Mabiala", text(about, R.id.tvUserName));
        about.findViewById(R.id.btnClose).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void logOutTellsTheServerClearsTheSessionAndGoesToLogin() throws Exception {
        LoginResponse me = signedIn("4821", true);
        // A 3,000 top-up makes the cached dashboard balance nonzero, so the 0 after logout proves
        // the cache was cleared.
        App.getInstance().getDefaultApiServiceBuilderInstance().create(BaseApiService.class)
                .topUpByPhone("Bearer " + me.getAccess_token(), "055000000", 3000).execute();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Logs out only after the dashboard has fetched and cached its data.
        waitFor(() -> prefs().getDashboardData().getBalance() == 3000);
        dashboard.findViewById(R.id.viewLogout).performClick();
        confirm();
        waitForStart(dashboard, LoginActivity.class);
        assertTrue(dashboard.isFinishing());
        assertFalse(prefs().hasApiToken());
        // The server has revoked the token, not just the app.
        assertFalse(tokenLive(me));
        assertEquals(0, prefs().getDashboardData().getBalance(), 0);
    }

    @Test
    public void logOutClearsTheSessionEvenWhenTheServerRefuses() throws Exception {
        LoginResponse me = signedIn("4821", true);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Gets the ViewModel from the dashboard's own provider, so it is the instance whose first
        // load is observed.
        ActivityDashboardVM vm = new ViewModelProvider(dashboard).get(ActivityDashboardVM.class);
        // Waiting for the first load keeps that load from running against the token revoked next.
        waitFor(() -> vm.dashboardPageDataResponse.getValue() != null);
        api().logout("Bearer " + me.getAccess_token()).execute();
        // The token is still stored locally, so the app's own logout request will be refused by
        // the server.
        assertTrue(prefs().hasApiToken());
        dashboard.findViewById(R.id.viewLogout).performClick();
        confirm();
        waitForStart(dashboard, LoginActivity.class);
        assertFalse(prefs().hasApiToken());
    }
}
