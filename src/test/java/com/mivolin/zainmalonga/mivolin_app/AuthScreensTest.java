/*
 * Drives the login, register, forgot-PIN and OTP screens in Robolectric against the shared stub
 * server: text is typed into their fields, submit is clicked, and the main looper is run until the
 * next activity starts or a snackbar appears. Each test signs up its own account through the app's
 * API client with a fresh phone, so tests never share an account on the one server. The SMS code
 * the server recorded for a phone is read back and typed in the way a user would type it. The
 * checks cover the session left in shared prefs, the submit button's label and enabled state
 * around each request, and the push interests registered with PushNotifications.
 */
package com.mivolin.zainmalonga.mivolin_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.LoginResponse;
import com.mivolin.zainmalonga.mivolin_app.ui.activities.ForgotPinActivity;
import com.mivolin.zainmalonga.mivolin_app.ui.activities.LoginActivity;
import com.mivolin.zainmalonga.mivolin_app.ui.activities.MainActivity;
import com.mivolin.zainmalonga.mivolin_app.ui.activities.OTPActivity;
import com.mivolin.zainmalonga.mivolin_app.ui.activities.RegisterActivity;
import com.pusher.pushnotifications.PushNotifications;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Set;

/** Log in, register, forgot PIN, the OTP screen's rules and the push interests they register. */
public class AuthScreensTest extends AccountTestBase {

    @Test
    public void logInWithTheRightPinStoresTheSessionAndRegistersPushInterests() throws Exception {
        String phone = freshPhone();
        // The id comes from the sign-up response, so the per-user interest can be checked below as
        // "pay-user-id-" followed by that id.
        long id = signUp("Awa Mabiala", phone, "4821").getUser_info().getId();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etPhone, phone);
        type(login, R.id.etPinCode, "4821");
        login.findViewById(R.id.btnSubmit).performClick();
        // The click alone changes the label, before the looper has run, so the request is still in
        // flight at this point.
        assertEquals("CHARGEMENT...", text(login, R.id.btnSubmit));

        // MainActivity starts only once the login callback has run on the main looper, and the
        // login screen finishes itself after starting it.
        waitForStart(login, MainActivity.class);
        assertTrue(login.isFinishing());
        assertTrue(prefs().hasApiToken());
        assertEquals("Awa Mabiala", prefs().getUserInfo().getName());
        // Two interests are expected: one shared by every Android user and one keyed by this
        // user's id.
        Set<String> interests = PushNotifications.getDeviceInterests();
        assertTrue(interests.contains("scan-pay-user-android"));
        assertTrue(interests.contains("pay-user-id-" + id));
    }

    @Test
    public void appStartWithAStoredSessionRegistersPushInterests() throws Exception {
        LoginResponse session = signUp("Awa Mabiala", freshPhone(), "1357");
        // The session is put into prefs before start-up runs again, so App finds a stored session
        // without any screen being used.
        prefs().createSession(session);

        // Calling onCreate again on the live App replays start-up, and it must register the same
        // interests that a fresh login registers.
        App.getInstance().onCreate();

        Set<String> interests = PushNotifications.getDeviceInterests();
        assertTrue(interests.contains("scan-pay-user-android"));
        assertTrue(interests.contains("pay-user-id-" + session.getUser_info().getId()));
    }

    @Test
    public void logInRefusesEmptyFieldsAndShowsTheServersWordsForAWrongPin() throws Exception {
        String phone = freshPhone();
        signUp("Awa Mabiala", phone, "4821");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // With both fields empty, the click sets an error on each field and sends nothing, so the
        // label stays "CONNEXION".
        login.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Saisie invalide", ((EditText) login.findViewById(R.id.etPhone)).getError().toString());
        assertEquals("Saisie invalide", ((EditText) login.findViewById(R.id.etPinCode)).getError().toString());
        assertEquals("CONNEXION", text(login, R.id.btnSubmit));

        type(login, R.id.etPhone, phone);
        // "0000" is not the account's "4821", so the server refuses the login.
        type(login, R.id.etPinCode, "0000");
        login.findViewById(R.id.btnSubmit).performClick();
        waitForSnackbar(login, "Numéro de téléphone ou code secret incorrect!");
        // After the failed request the button is restored and enabled, no token is stored and no
        // activity is started.
        assertEquals("CONNEXION", text(login, R.id.btnSubmit));
        assertTrue(login.findViewById(R.id.btnSubmit).isEnabled());
        assertFalse(prefs().hasApiToken());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerSendsNameAndPhoneThenCodeAndPinCreateTheSession() throws Exception {
        String phone = freshPhone();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.etFullName, "Jean Nkounkou");
        type(register, R.id.etPhone, phone);
        register.findViewById(R.id.btnSubmit).performClick();

        // The intent that register started is reused to build the OTP screen, so the name and
        // phone it carries must appear on that screen.
        Intent toOtp = waitForStart(register, OTPActivity.class);
        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class, toOtp).setup().get();
        assertEquals("Jean Nkounkou", text(otp, R.id.tvFullName));
        assertEquals(phone, text(otp, R.id.tvPhone));
        // The code is the one the stub server recorded for this phone when register asked for an
        // SMS.
        type(otp, R.id.etSMSCode, server.lastSmsCode(phone));
        type(otp, R.id.etPinCode, "2468");
        otp.findViewById(R.id.btnSubmit).performClick();

        waitForStart(otp, MainActivity.class);
        assertEquals("Jean Nkounkou", prefs().getUserInfo().getName());
        // The PIN chosen on the OTP screen is checked twice: locally through pinCodeIsValid, and
        // by the server, which accepts a login with it below.
        assertTrue(prefs().pinCodeIsValid("2468"));
        assertTrue(PushNotifications.getDeviceInterests().contains("pay-user-id-" + prefs().getUserInfo().getId()));
        assertTrue(api()
                .login(phone, "2468", "ScanPAY").execute().isSuccessful());
    }

    @Test
    public void registerRefusesAKnownPhoneAndOtpRefusesAWrongCode() throws Exception {
        String phone = freshPhone();
        signUp("Awa Mabiala", phone, "4821");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.etFullName, "Jean Nkounkou");
        type(register, R.id.etPhone, phone);
        register.findViewById(R.id.btnSubmit).performClick();
        // The phone was already signed up above, so register fails with this snackbar and its
        // button returns to "CONTINUER".
        waitForSnackbar(register, "Un compte existe déjà pour ce numéro de téléphone!");
        assertEquals("CONTINUER", text(register, R.id.btnSubmit));

        // This intent carries only the phone, with no ARG_IS_REGISTER and no name.
        Intent intent = new Intent().putExtra(OTPActivity.ARG_PHONE, phone);
        // verify makes the server record a fresh code for the phone, which gives a known right
        // code to avoid.
        api().verify(phone, "ScanPAY").execute();
        String code = server.lastSmsCode(phone);
        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class, intent).setup().get();
        // The typed code always differs from the real one: "1111" when the real code happens to be
        // "0000", and "0000" otherwise.
        type(otp, R.id.etSMSCode, code.equals("0000") ? "1111" : "0000");
        type(otp, R.id.etPinCode, "9753");
        otp.findViewById(R.id.btnSubmit).performClick();
        waitForSnackbar(otp, "Code SMS invalide!");
        assertEquals("ENREGISTRER", text(otp, R.id.btnSubmit));
        assertTrue(otp.findViewById(R.id.btnSubmit).isEnabled());
        assertFalse(prefs().hasApiToken());
    }

    @Test
    public void forgotPinVerifiesThePhoneThenCodeAndNewPinResetAndLogIn() throws Exception {
        String phone = freshPhone();
        signUp("Awa Mabiala", phone, "4821");
        ForgotPinActivity forgot = Robolectric.buildActivity(ForgotPinActivity.class).setup().get();
        type(forgot, R.id.etPhone, phone);
        forgot.findViewById(R.id.btnSubmit).performClick();

        // The forgot screen typed only the phone, yet the OTP screen it opens shows the account's
        // name.
        Intent toOtp = waitForStart(forgot, OTPActivity.class);
        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class, toOtp).setup().get();
        assertEquals("Awa Mabiala", text(otp, R.id.tvFullName));
        type(otp, R.id.etSMSCode, server.lastSmsCode(phone));
        type(otp, R.id.etPinCode, "8642");
        otp.findViewById(R.id.btnSubmit).performClick();

        waitForStart(otp, MainActivity.class);
        assertTrue(prefs().hasApiToken());
        assertTrue(prefs().pinCodeIsValid("8642"));
        // After the reset the server accepts the new PIN "8642" and refuses the old "4821".
        assertTrue(api().login(phone, "8642", "ScanPAY").execute().isSuccessful());
        assertFalse(api().login(phone, "4821", "ScanPAY").execute().isSuccessful());
    }

    @Test
    public void forgotPinShowsTheServersWordsForAnUnknownPhone() {
        ForgotPinActivity forgot = Robolectric.buildActivity(ForgotPinActivity.class).setup().get();
        type(forgot, R.id.etPhone, freshPhone());
        forgot.findViewById(R.id.btnSubmit).performClick();
        // A fresh phone has no account, so this snackbar appears and the button returns to
        // "VERIFIER".
        waitForSnackbar(forgot, "Aucun compte n'est associé à ce numéro de téléphone!");
        assertEquals("VERIFIER", text(forgot, R.id.btnSubmit));
    }

    @Test
    public void otpScreenCountsDownThenResendsAndCancelOrBackLeaveIt() throws Exception {
        String phone = freshPhone();
        Intent intent = new Intent().putExtra(OTPActivity.ARG_IS_REGISTER, true)
                .putExtra(OTPActivity.ARG_FULL_NAME, "Jean Nkounkou").putExtra(OTPActivity.ARG_PHONE, phone);
        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class, intent).setup().get();
        // The resend row stays hidden while the countdown runs.
        assertEquals(View.GONE, otp.findViewById(R.id.llResend).getVisibility());

        // Advancing the main looper's clock by 121 seconds runs the countdown out, so it swaps the
        // counter row for the resend row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals(View.GONE, otp.findViewById(R.id.llCounter).getVisibility());
        assertEquals(View.VISIBLE, otp.findViewById(R.id.llResend).getVisibility());

        otp.findViewById(R.id.tvResend).performClick();
        // Resend sends a request, and the counter comes back only when its callback runs, so this
        // waits instead of checking at once.
        waitFor(() -> otp.findViewById(R.id.llCounter).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, otp.findViewById(R.id.llResend).getVisibility());
        // The toast uses its own view, so its text is read from R.id.message inside that view.
        assertEquals("SMS Envoyé!", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText());
        assertNotNull(server.lastSmsCode(phone));

        // Cancel on a register OTP screen goes back to RegisterActivity, and its fields are filled
        // from the name and phone the OTP screen was given.
        otp.findViewById(R.id.tvCancel).performClick();
        Intent back = waitForStart(otp, RegisterActivity.class);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, back).setup().get();
        assertEquals("Jean Nkounkou", text(register, R.id.etFullName));
        assertEquals(phone, text(register, R.id.etPhone));

        // A second screen built from the same intent covers the back button: it asks first, the
        // activity does not finish until the positive button is pressed, and that press starts
        // MainActivity.
        OTPActivity other = Robolectric.buildActivity(OTPActivity.class, intent).setup().get();
        other.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(other.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForStart(other, MainActivity.class);
        assertTrue(other.isFinishing());
    }
}
