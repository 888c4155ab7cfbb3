/*
 * Exercises the dashboard's money flows (card and phone top-ups, sending to a phone or a user,
 * paying by code or by scanned QR, making a QR, and changing currency) by tapping tiles and sheet
 * options in a Robolectric DashboardActivity and answering the dialogs that follow. Each test
 * creates accounts and funds them by direct HTTP calls, then stores one of them as the signed-in
 * session before the dashboard is built. Each step waits on the main looper for the dialog or
 * balance text that the server's answer produces. Amounts on screen are compared through the
 * default NumberFormat, and balances are also read back from the server's dashboard JSON. A
 * contacts provider registered in the test answers the contact picker, and permissions are granted
 * through Dexter's activity.
 */
package com.mivolin.zainmalonga.mivolin_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.budiyev.android.codescanner.CodeScannerView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.karumi.dexter.DexterActivity;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.ScanPay;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.AppDashboardPageDataResponse;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.LoginResponse;
import com.mivolin.zainmalonga.mivolin_app.ui.activities.DashboardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Collections;

/** The dashboard's money screens, from its tiles and dialogs against the stub server. */
public class DashboardMoneyTest extends SignedInTestBase {

    /**
     * Parses the server's JSON for the balance and scanPay helpers.
     */
    private static final Gson GSON = new Gson();
    /** A phone-sized screen, where a dialog that wraps its button alone cuts its text. */
    private static final String PHONE_SCREEN = "w400dp-h780dp-xhdpi";

    // ---- dashboard ----

    @Test
    public void dashboardShowsTheCachedFiguresThenTheServersAndRefreshesOnPull() throws Exception {
        LoginResponse seller = signUp("Vendeur Attente");
        LoginResponse me = loggedIn("Dora Tableau", 4000);
        // One pending CodePAY of 1200 gives the pending row a count of "1" and makes it visible.
        codePay(seller, me, 1200);

        DashboardActivity first = dashboard(4000);
        assertEquals("Dora Tableau", text(first, R.id.tvUserName));
        assertEquals(me.getUser_info().getPhone(), text(first, R.id.tvUserPhone));
        assertEquals("XAF", text(first, R.id.tvCurrency1));
        assertEquals("1", text(first, R.id.tvPendingPaymentCount));
        assertEquals(fmt(1200), text(first, R.id.tvPendingPaymentAmount));
        assertEquals(View.VISIBLE, first.findViewById(R.id.llPending).getVisibility());

        topUp(me, 500);
        org.robolectric.android.controller.ActivityController<DashboardActivity> again =
                Robolectric.buildActivity(DashboardActivity.class).create();
        // Right after create, the new dashboard shows the 4000 cached by the first one; the
        // server's 4500 appears only after start and resume.
        assertEquals(fmt(4000), text(again.get(), R.id.tvBalance));
        again.start().resume().visible();
        waitFor(() -> text(again.get(), R.id.tvBalance).equals(fmt(4500)));

        topUp(me, 500);
        // A pull refresh fetches the balance again, which is 5000 after the second top-up.
        pull(again.get());
        waitFor(() -> text(again.get(), R.id.tvBalance).equals(fmt(5000)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = PHONE_SCREEN)
    public void updateDialogComesOnlyForAServerVersionAboveTheApps() throws Exception {
        LoginResponse me = loggedIn("Version Test", 0);
        // A server version code of 2 makes the update dialog show, and the finally block puts it
        // back to 1 so later tests on the shared server do not get the dialog.
        server.setApkVersionCode(2);
        try {
            DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
            Dialog update = dialogWith(R.id.submit);
            // With native graphics and a phone-sized screen the dialog is really laid out, so
            // clipped text would fail this check.
            assertShownWhole(update.getWindow().getDecorView());
            update.findViewById(R.id.submit).performClick();
            Intent store = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=" + a.getPackageName(), store.getDataString());

            server.setApkVersionCode(1);
            topUp(me, 100);
            pull(a);
            // Waiting for the refreshed balance proves the refresh has finished before the dialog
            // is checked.
            waitFor(() -> text(a, R.id.tvBalance).equals(fmt(100)));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server.setApkVersionCode(1);
        }
    }

    // ---- top up by card ----

    @Test
    public void cardTopUpOpensThePaymentPageInTheBrowser() throws Exception {
        loggedIn("Carte Bleue", 0);
        DashboardActivity a = dashboard(0);
        Dialog d = sheetOption(a, R.id.viewTopUp, R.id.lyt_bank);
        type(d, R.id.etAmount, "2500");
        click(d, R.id.bt_submit);

        // The browser intent is started only after the server answers, so this waits until one is
        // queued.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String url = browser.getDataString();
        assertTrue(url, url.startsWith(server.baseUri() + "card-payment/"));

        // POSTing an empty body to the payment page settles the payment on the stub server, and
        // the next pull then shows 2500.
        assertTrue(http("POST", url, null, "").contains("Paiement accepté"));
        pull(a);
        waitFor(() -> text(a, R.id.tvBalance).equals(fmt(2500)));
    }

    @Test
    public void cardTopUpRefusesAnEmptyZeroOrUnreadableAmount() throws Exception {
        loggedIn("Carte Refus", 0);
        DashboardActivity a = dashboard(0);
        Dialog d = sheetOption(a, R.id.viewTopUp, R.id.lyt_bank);
        TextInputLayout til = d.findViewById(R.id.tilAmount);
        // The three inputs are empty, zero and a comma decimal, and each one must set "Saisie
        // invalide!".
        for (String amount : new String[] {"", "0", "12,5"}) {
            // The error is cleared first, so each pass checks the error that its own input
            // produced.
            til.setError(null);
            type(d, R.id.etAmount, amount);
            click(d, R.id.bt_submit);
            assertEquals(amount, "Saisie invalide!", String.valueOf(til.getError()));
        }
        // The form is still the latest dialog and still showing, and no browser was started.
        assertSame(d, ShadowDialog.getLatestDialog());
        assertTrue(d.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // ---- top up by phone ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = PHONE_SCREEN)
    public void phoneTopUpShowsTheUssdCodeAndCreditsTheWallet() throws Exception {
        loggedIn("Recharge Mobile", 0);
        DashboardActivity a = dashboard(0);
        Dialog d = sheetOption(a, R.id.viewTopUp, R.id.lyt_phone);
        type(d, R.id.etAmount, "3000");
        type(d, R.id.etPhone, "06 612 3456");
        type(d, R.id.etPhoneConf, "06 612 3456");
        click(d, R.id.bt_submit);

        // The result dialog replaces the form, which is dismissed.
        Dialog r = dialogWith(R.id.ussdCode);
        assertShownWhole(r.getWindow().getDecorView());
        assertFalse(d.isShowing());
        assertEquals(View.VISIBLE, r.findViewById(R.id.viewUSSD).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.viewMessage).getVisibility());
        // The USSD code embeds the amount: 3000 gives "*105*3000#". The wallet shows 3000 once the
        // dialog is closed.
        assertEquals("*105*3000#", text(r, R.id.ussdCode));
        click(r, R.id.bt_cancel);
        waitFor(() -> text(a, R.id.tvBalance).equals(fmt(3000)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = PHONE_SCREEN)
    public void phoneTopUpTakesTheNumberOfAPickedContact() throws Exception {
        // Registers Contacts under the contacts authority, so the picker's result is resolved
        // through it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        loggedIn("Contact Picker", 0);
        DashboardActivity a = dashboard(0);
        Dialog d = sheetOption(a, R.id.viewTopUp, R.id.lyt_phone);
        View icon = d.findViewById(R.id.tilPhone).findViewById(com.google.android.material.R.id.text_input_end_icon);

        // The first tap, made without READ_CONTACTS, goes through Dexter; after the grant, the
        // second tap starts ACTION_PICK for a result.
        icon.performClick();
        grantThroughDexter(a, Manifest.permission.READ_CONTACTS);
        icon.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The result points at contact 7, whose number "05 55 12 34 56" fills both fields with its
        // spaces removed.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("0555123456", text(d, R.id.etPhone));
        assertEquals("0555123456", text(d, R.id.etPhoneConf));

        type(d, R.id.etAmount, "1500");
        click(d, R.id.bt_submit);
        Dialog r = dialogWith(R.id.ussdCode);
        assertShownWhole(r.getWindow().getDecorView());
        // Unlike the 06 number in the previous test, this 05 number gets the message view naming
        // the number, not the USSD view.
        assertEquals(View.VISIBLE, r.findViewById(R.id.viewMessage).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.viewUSSD).getVisibility());
        assertTrue(text(r, R.id.message), text(r, R.id.message).contains("0555123456"));
    }

    // ---- send ----

    @Test
    public void sendToPhoneQuotesThenSendsAndTheBalanceDrops() throws Exception {
        loggedIn("Envoi Mobile", 10000);
        DashboardActivity a = dashboard(10000);
        Dialog d = sheetOption(a, R.id.viewSend, R.id.lyt_phone);
        // The quote for 1000 carries a fee of 10 (1%) and a total of 1010, so the balance falls
        // from 10000 to 8990.
        fill(d, "1000", "057770001", "057770001");
        click(d, R.id.bt_submit);

        Dialog q = dialogWith(R.id.senderAmount);
        assertEquals(fmt(1000), text(q, R.id.senderAmount));
        assertEquals(fmt(10), text(q, R.id.senderFees));
        assertEquals(fmt(1010), text(q, R.id.totalAmount));
        assertEquals("057770001", text(q, R.id.receiverPhone));
        click(q, R.id.bt_submit);
        waitFor(() -> q.findViewById(R.id.success).getVisibility() == View.VISIBLE);
        // On success the success view replaces the submit row.
        assertEquals(View.GONE, q.findViewById(R.id.llSubmit).getVisibility());
        click(q, R.id.bt_cancel);
        waitFor(() -> text(a, R.id.tvBalance).equals(fmt(8990)));
    }

    @Test
    public void sendInEurosSendsTheQuotedCents() throws Exception {
        LoginResponse me = loggedIn("Envoi Euro", 6559.57);
        // 6559.57 XAF shows as 10 once currency 2 is set, which is why the dashboard waits for 10.
        http("GET", SP + "set-user-currency/2", me.getAccess_token(), null);
        DashboardActivity a = dashboard(10);
        Dialog d = sheetOption(a, R.id.viewSend, R.id.lyt_phone);
        fill(d, "4.2", "057770003", "057770003");
        click(d, R.id.bt_submit);

        Dialog q = dialogWith(R.id.senderAmount);
        assertEquals(fmt(4.2), text(q, R.id.senderAmount));
        click(q, R.id.bt_submit);
        waitFor(() -> q.findViewById(R.id.success).getVisibility() == View.VISIBLE);
        // 4.2 plus a 1% fee of 0.042 is 4.242, so the server balance should be 10 - 4.242 = 5.758,
        // checked within 0.01.
        assertEquals(10 - 4.242, balance(me), 0.01);
    }

    @Test
    public void sendFormChecksBothPhonesBeforeAskingForAQuotation() throws Exception {
        loggedIn("Saisie Phone", 0);
        DashboardActivity a = dashboard(0);
        Dialog d = sheetOption(a, R.id.viewSend, R.id.lyt_phone);
        TextInputLayout phone = d.findViewById(R.id.tilPhone);
        TextInputLayout conf = d.findViewById(R.id.tilPhoneConf);

        // The checks run in order: an empty phone, then an empty confirmation, then two different
        // numbers, which flag both fields "Non identiques!".
        fill(d, "100", "", "057770001");
        click(d, R.id.bt_submit);
        assertEquals("Saisie invalide!", String.valueOf(phone.getError()));
        fill(d, "100", "057770001", "");
        click(d, R.id.bt_submit);
        assertEquals("Saisie invalide!", String.valueOf(conf.getError()));
        fill(d, "100", "057770001", "057770002");
        click(d, R.id.bt_submit);
        assertEquals("Non identiques!", String.valueOf(phone.getError()));
        assertEquals("Non identiques!", String.valueOf(conf.getError()));
        // The form is still the latest dialog, so no quotation dialog was opened.
        assertSame(d, ShadowDialog.getLatestDialog());
    }

    @Test
    public void sendToUserMovesTheMoneyToTheOtherWallet() throws Exception {
        LoginResponse bea = signUp("Bea Receveuse");
        loggedIn("Alain Envoyeur", 10000);
        DashboardActivity a = dashboard(10000);
        Dialog d = sheetOption(a, R.id.viewSend, R.id.lyt_user);
        String phone = bea.getUser_info().getPhone();
        fill(d, "2000", phone, phone);
        click(d, R.id.bt_submit);

        Dialog q = dialogWith(R.id.receiverName);
        assertEquals("Bea Receveuse", text(q, R.id.receiverName));
        assertEquals(fmt(2000), text(q, R.id.receiverAmount));
        // The receiver gets the whole 2000 while the sender pays 2020, leaving 10000 - 2020 =
        // 7980.
        assertEquals(fmt(2020), text(q, R.id.totalAmount));
        click(q, R.id.bt_submit);
        waitFor(() -> q.findViewById(R.id.success).getVisibility() == View.VISIBLE);
        assertEquals(2000, balance(bea), 0.001);
        click(q, R.id.bt_cancel);
        waitFor(() -> text(a, R.id.tvBalance).equals(fmt(7980)));
    }

    @Test
    public void sendToAnUnknownUserIsRefusedAndTheFormStaysOpen() throws Exception {
        loggedIn("Envoi Inconnu", 10000);
        DashboardActivity a = dashboard(10000);
        Dialog d = sheetOption(a, R.id.viewSend, R.id.lyt_user);
        fill(d, "500", "059990000", "059990000");
        click(d, R.id.bt_submit);
        // An unknown phone raises an alert, and the send form stays open behind it.
        assertEquals("Aucun utilisateur n'est inscrit avec ce numéro!", failureMessage());
        assertTrue(d.isShowing());
    }

    // ---- pay a code ----

    @Test
    public void payByCodeSettlesThePendingCodePay() throws Exception {
        LoginResponse seller = signUp("Boutique Kali");
        LoginResponse me = loggedIn("Client Code", 5000);
        String code = codePay(seller, me, 1500);
        DashboardActivity a = dashboard(5000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.llPending).getVisibility());

        a.findViewById(R.id.viewPayCode).performClick();
        Dialog d = dialogWith(R.id.etAmount);
        type(d, R.id.etAmount, code);
        click(d, R.id.bt_submit);
        Dialog c = dialogWith(R.id.bt_approve);
        assertEquals("Boutique Kali", text(c, R.id.name));
        assertEquals(fmt(1500), text(c, R.id.amount));
        // The fee of 15 is 1% of 1500. The seller is credited 1500, and the buyer goes from 5000
        // to 3485 after paying 1515.
        assertEquals(fmt(15), text(c, R.id.fee));
        click(c, R.id.bt_approve);
        waitFor(() -> c.findViewById(R.id.llApprove).getVisibility() == View.GONE);
        assertEquals("Transaction réussie", text(c, R.id.tvStatus));
        assertEquals(1500, balance(seller), 0.001);

        click(c, R.id.bt_cancel);
        waitFor(() -> text(a, R.id.tvBalance).equals(fmt(3485)));
        // With its only code paid, the pending row is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.llPending).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = PHONE_SCREEN)
    public void unknownCodeIsRefusedAndAScanToReceiveCodeOpensTheReceiveDialog() throws Exception {
        LoginResponse payer = signUp("Payeur Envoi");
        topUp(payer, 5000);
        ScanPay code = scanPay(payer, "create-new-scan-to-receive/1000");
        loggedIn("Receveur Code", 0);
        DashboardActivity a = dashboard(0);

        a.findViewById(R.id.viewPayCode).performClick();
        Dialog d = dialogWith(R.id.etAmount);
        // No code with these twelve digits exists on the server.
        type(d, R.id.etAmount, "111111111111");
        click(d, R.id.bt_submit);
        assertEquals("Code de paiement introuvable!", failureMessage());
        // Dismissing the alert leaves the code dialog open for another try.
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(d.isShowing());

        type(d, R.id.etAmount, code.getPay_code());
        click(d, R.id.bt_submit);
        Dialog r = dialogWith(R.id.name);
        assertShownWhole(r.getWindow().getDecorView());
        // A scan-to-receive code opens a dialog with no approve button, and the receiver's balance
        // shows the payer's 1000 once it is closed.
        assertNull(r.findViewById(R.id.bt_approve));
        assertEquals("Payeur Envoi", text(r, R.id.name));
        assertEquals(fmt(1000), text(r, R.id.amount));
        click(r, R.id.bt_cancel);
        waitFor(() -> text(a, R.id.tvBalance).equals(fmt(1000)));
    }

    @Test
    public void scannedQrIsPaidAfterTheCameraPermission() throws Exception {
        LoginResponse seller = signUp("Marchand QR");
        ScanPay code = scanPay(seller, "create-new-scan-to-pay/2000");
        loggedIn("Client QR", 5000);
        DashboardActivity a = dashboard(5000);
        View tile = a.findViewById(R.id.viewScanToPay);

        tile.performClick();
        // The camera permission follows the same Dexter pattern as the contacts permission: tap,
        // grant, tap again.
        grantThroughDexter(a, Manifest.permission.CAMERA);
        tile.performClick();
        Dialog sheet = dialogWith(R.id.scanner_view);
        // QRGEncoder renders the pay_uuid as a 400-pixel QR bitmap, and showFrame feeds that
        // bitmap to the scanner view.
        Bitmap frame = new QRGEncoder(code.getPay_uuid(), null, QRGContents.Type.TEXT, 400).getBitmap();
        ((CodeScannerView) sheet.findViewById(R.id.scanner_view)).showFrame(frame);

        Dialog c = dialogWith(R.id.bt_approve);
        // Decoding the frame closes the scan sheet and opens the confirm dialog for the seller's
        // code.
        assertFalse(sheet.isShowing());
        assertEquals("Marchand QR", text(c, R.id.name));
        click(c, R.id.bt_approve);
        waitFor(() -> "Transaction réussie".equals(text(c, R.id.tvStatus)));
        assertEquals(2000, balance(seller), 0.001);
    }

    @Test
    public void aScanSheetClosedUnusedDecodesNoLaterFrame() throws Exception {
        ScanPay code = scanPay(signUp("Marchand Parti"), "create-new-scan-to-pay/2000");
        loggedIn("Client Parti", 5000);
        DashboardActivity a = dashboard(5000);
        // Granting the permission directly makes the first tap open the sheet without going
        // through Dexter.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.findViewById(R.id.viewScanToPay).performClick();
        Dialog sheet = dialogWith(R.id.scanner_view);
        sheet.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap frame = new QRGEncoder(code.getPay_uuid(), null, QRGContents.Type.TEXT, 400).getBitmap();
        ((CodeScannerView) sheet.findViewById(R.id.scanner_view)).showFrame(frame);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(sheet, ShadowDialog.getLatestDialog());
    }

    // ---- make a ScanPAY QR ----

    @Test
    public void madeQrCarriesThePayUuidAndVerifyTurnsFromPendingToSettled() throws Exception {
        loggedIn("Vendeur QR", 0);
        DashboardActivity a = dashboard(0);
        Dialog d = sheetOption(a, R.id.viewNewScanToPay, R.id.lyt_receive);
        assertEquals("QR ScanPAY", text(d, R.id.title));
        type(d, R.id.etAmount, "2500");
        click(d, R.id.bt_submit);

        Dialog s = dialogWith(R.id.imgQRCode);
        // The pay code is shown as four groups of three digits, each group preceded by a space,
        // such as " 123 456 789 012".
        assertTrue(text(s, R.id.tvPayCode).matches("( \\d{3}){4}"));
        Bitmap qr = ((BitmapDrawable) ((ImageView) s.findViewById(R.id.imgQRCode)).getDrawable()).getBitmap();
        int w = qr.getWidth();
        int h = qr.getHeight();
        int[] pixels = new int[w * h];
        qr.getPixels(pixels, 0, w, 0, 0, w, h);
        // ZXing decodes the displayed bitmap's pixels; PURE_BARCODE applies because the image
        // contains only the code.
        String uuid = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();

        // Before anyone pays, verify reports that the payment is still being processed.
        verify(s, "Traitement en cours...");
        LoginResponse buyer = signUp("Acheteur QR");
        topUp(buyer, 5000);
        ScanPay paid = scanPay(buyer, "pay-scan-pay-qr/" + uuid);
        assertEquals(uuid, paid.getPay_uuid());
        // The shown code with its spaces removed equals the server's pay_code for the uuid the
        // buyer paid.
        assertEquals(text(s, R.id.tvPayCode).replace(" ", ""), paid.getPay_code());

        verify(s, "Transaction réussie");
        // After payment, verify shows the buyer's name and phone on two lines and hides the QR.
        assertEquals("Acheteur QR\n" + buyer.getUser_info().getPhone(), text(s, R.id.tvVerify));
        assertEquals(View.GONE, s.findViewById(R.id.llQR).getVisibility());
    }

    @Test
    public void scanToReceiveQrIsSettledWhenTheSellerLooksItUp() throws Exception {
        loggedIn("Acheteur Envoi", 5000);
        DashboardActivity a = dashboard(5000);
        Dialog d = sheetOption(a, R.id.viewNewScanToPay, R.id.lyt_send);
        assertEquals("QR ScanPAY Envoi", text(d, R.id.title));
        type(d, R.id.etAmount, "1000");
        click(d, R.id.bt_submit);

        Dialog s = dialogWith(R.id.imgQRCode);
        // The fee of 10 is 1% of 1000.
        assertEquals(fmt(10), text(s, R.id.fee));
        verify(s, "Traitement en cours...");
        LoginResponse seller = signUp("Vendeur Lecteur");
        // The seller looking the code up settles it, which takes 1010 from the buyer's 5000 and
        // leaves 3990.
        scanPay(seller, "get-scan-pay-qr-for-settlement/" + text(s, R.id.tvPayCode).replace(" ", ""));

        verify(s, "Transaction réussie");
        assertEquals("Vendeur Lecteur\n" + seller.getUser_info().getPhone(), text(s, R.id.tvVerify));
        click(s, R.id.bt_cancel);
        waitFor(() -> text(a, R.id.tvBalance).equals(fmt(3990)));
    }

    // ---- currency ----

    @Test
    public void pickedCurrencyReloadsTheDashboardInIt() throws Exception {
        loggedIn("Devise Euro", 6559.57);
        DashboardActivity a = dashboard(6559.57);
        a.findViewById(R.id.viewCurrency).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the list must be EUR; picking it reloads the dashboard, where 6559.57 XAF
        // shows as 10.
        assertEquals("EUR - Euro", shadowOf(list).getItems()[1].toString());
        shadowOf(list).clickOnItem(1);
        waitFor(() -> text(a, R.id.tvCurrency1).equals("EUR"));
        waitFor(() -> text(a, R.id.tvBalance).equals(fmt(10)));
    }

    // ---- helpers ----

    /** The contacts provider of the device: contact 7 has one number, written with spaces. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // URIs under /contacts/ get one row whose _ID is the URI's last segment and which has
            // one phone number. Every other query is a phone lookup that yields a number only for
            // Phone.CONTENT_URI with "7" as the first argument, and an empty cursor otherwise.
            if (uri.getPath().startsWith("/contacts/")) {
                MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.DISPLAY_NAME});
                c.addRow(new Object[] {uri.getLastPathSegment(), "1", "Maman"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[] {Phone.NUMBER});
            if (uri.equals(Phone.CONTENT_URI) && "7".equals(args[0])) {
                c.addRow(new Object[] {"05 55 12 34 56"});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Dexter has asked through its activity: the user grants, and the host starts that activity. */
    private static void grantThroughDexter(Activity a, String permission) {
        // The next started activity must be Dexter's. The permission is granted before that
        // activity is set up, so Dexter finds it granted when it runs.
        Intent ask = shadowOf(a).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), ask.getComponent().getClassName());
        shadowOf(a.getApplication()).grantPermissions(permission);
        Robolectric.buildActivity(DexterActivity.class, ask).setup();
    }

    /** Each text shown in the view is whole: all its lines fit the height it was laid out with. */
    private static void assertShownWhole(View view) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The walk is depth-first through every child of every ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            assertShownWhole(((ViewGroup) view).getChildAt(i));
        }
        // Only text views that have a layout are checked. For example, text laid out 80 px high in
        // a 60 px inner box fails.
        if (view instanceof TextView && ((TextView) view).getLayout() != null) {
            TextView t = (TextView) view;
            assertTrue(t.getText().toString(), t.getLayout().getHeight()
                    <= t.getHeight() - t.getTotalPaddingTop() - t.getTotalPaddingBottom());
        }
    }

    private static void verify(Dialog s, String status) {
        // Taps verify, waits until the status row appears, then compares its text.
        click(s, R.id.bt_verify);
        waitFor(() -> s.findViewById(R.id.tvStatus).getVisibility() == View.VISIBLE);
        assertEquals(status, text(s, R.id.tvStatus));
    }

    private static LoginResponse loggedIn(String name, double balance) throws IOException {
        LoginResponse user = signUp(name);
        // An account with a zero balance is not topped up. storeSession then makes this user the
        // app's session before any dashboard is built.
        if (balance > 0) {
            topUp(user, balance);
        }
        storeSession(user);
        return user;
    }

    private static void topUp(LoginResponse user, double amount) throws IOException {
        // The amount goes into the form body through Java's double formatting, so 500 is sent as
        // "amount=500.0".
        http("POST", SP + "top-up-by-phone", user.getAccess_token(), "phone=051234567&amount=" + amount);
    }

    private static double balance(LoginResponse user) throws IOException {
        // Reads the balance from the server's dashboard JSON instead of from the screen.
        return GSON.fromJson(http("GET", SP + "dashboard", user.getAccess_token(), null),
                AppDashboardPageDataResponse.class).getBalance();
    }

    private static ScanPay scanPay(LoginResponse user, String path) throws IOException {
        return GSON.fromJson(http("GET", SP + path, user.getAccess_token(), null), ScanPay.class);
    }

    /** The dashboard once the server's balance is shown. */
    private static DashboardActivity dashboard(double balance) {
        // Returns only after the server's balance, formatted by fmt, is on screen.
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitFor(() -> text(a, R.id.tvBalance).equals(fmt(balance)));
        return a;
    }

    private static void pull(DashboardActivity a) {
        SwipeRefreshLayout s = a.findViewById(R.id.swipeRefreshLayout);
        // Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh, as a
        // pull gesture would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(s, "mListener").onRefresh();
    }

    /** Taps a tile, then an option of the sheet it opens; answers the dialog the option opens. */
    private static Dialog sheetOption(DashboardActivity a, int tile, int option) {
        // The sheet must close once its option is tapped, and the option's form is found by its
        // bt_submit.
        a.findViewById(tile).performClick();
        Dialog sheet = dialogWith(option);
        click(sheet, option);
        assertFalse(sheet.isShowing());
        return dialogWith(R.id.bt_submit);
    }

    private static Dialog dialogWith(int id) {
        // Matches only a showing dialog that already contains the id, so a dialog still being
        // built, or one already closed, is not taken.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(id) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    private static String failureMessage() {
        // Failures appear as an appcompat AlertDialog, and its text is read from
        // android.R.id.message.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return text(ShadowDialog.getLatestDialog(), android.R.id.message);
    }

    private static void fill(Dialog d, String amount, String phone, String phoneConf) {
        type(d, R.id.etAmount, amount);
        type(d, R.id.etPhone, phone);
        type(d, R.id.etPhoneConf, phoneConf);
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Uses the default locale's format, so 4500 becomes "4,500" and 4.2 becomes "4.2" in an
     * English locale.
     */
    private static String fmt(double value) {
        return NumberFormat.getInstance().format(value);
    }
}
