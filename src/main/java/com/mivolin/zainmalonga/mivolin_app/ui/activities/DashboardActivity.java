/*
 * Runs the signed-in user's dashboard. It shows balance, currency and pending payments, and starts
 * the top-up, send, QR pay, pay-code, currency, settings and logout flows. Each flow begins with a
 * click that opens a bottom sheet or dialog; that dialog checks its input, shows a blocking
 * progress dialog and calls a method on ActivityDashboardVM or AuthVM. The matching LiveData
 * observer registered in onCreate stops the progress dialog, then either reports the error or
 * opens or updates the next dialog. Dialogs that later callbacks must reach are kept in fields and
 * checked with isShowing(), and onResume reloads the page data each time the screen returns.
 */
package com.mivolin.zainmalonga.mivolin_app.ui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.mivolin.zainmalonga.mivolin_app.R;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.Currency;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.ScanPay;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.UserInfo;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.AppDashboardPageDataResponse;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.SendToMivoLinQuotationResponse;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.SendToPhoneQuotationResponse;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.TopUpByPhoneResponse;
import com.mivolin.zainmalonga.mivolin_app.data.utils.StringFormatUtil;
import com.mivolin.zainmalonga.mivolin_app.data.view_models.ActivityDashboardVM;
import com.mivolin.zainmalonga.mivolin_app.data.view_models.AuthVM;
import com.mivolin.zainmalonga.mivolin_app.helpers.SnackBarToastHelper;
import com.mivolin.zainmalonga.mivolin_app.utils.DialogUtils;
import com.mivolin.zainmalonga.mivolin_app.utils.Tools;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.Result;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

/**
 * Registers itself as the click listener for the dashboard tiles in initComponent, so onClick
 * dispatches on the clicked view's id. The pending row, sheet items and dialog buttons use lambdas
 * set where each view is built instead.
 */
public class DashboardActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Log tag used when the QR bitmap cannot be generated in the two creation-success dialogs.
     */
    public static final String TAG = "com.mivolin.zainmalonga.mivolin_app.ui.activities.DashboardActivity";
    /**
     * Request code passed to startActivityForResult by every contact-picker end icon.
     * onActivityResult acts only on results that carry this code, whichever dialog launched the
     * picker.
     */
    public static final int ACTION_PICK_CONTACT = 1;

    // component layouts
    View
            bgLayout,
            viewBalance,
            viewTopUp,
            viewInvest,
            viewSend,
            viewScanToPay,
            viewPayCode,
            viewNewScanToPay,
            viewCurrency,
            viewSettings,
            viewAbout,
            viewLogout,
            llPending;

    /**
     * Header and summary labels. Both currency labels receive the same currency code from the page
     * data: one sits beside the balance and one beside the pending amount.
     */
    TextView
            tvUserName,
            tvUserPhone,
            tvBalance,
            tvCurrency1,
            tvPendingPaymentAmount,
            tvCurrency2,
            tvPendingPaymentCount;

    /**
     * Routed to the same investment screen as viewInvest in onClick.
     */
    ImageButton btnInvest;

    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Behavior of the bottomSheet view in the layout. Each modal sheet method collapses it first
     * if it is expanded.
     */
    BottomSheetBehavior mBehavior;
    View bottomSheet;
    /**
     * The modal bottom sheet now on screen. Each sheet method replaces it, and its dismiss
     * listener sets it back to null. Item clicks dismiss through this field while the sheet is
     * still open, so it is non-null at that moment.
     */
    BottomSheetDialog mBottomSheetDialog;

    // activity progress
    AlertDialog progressDialog;

    // auth
    AuthVM authVM;

    // vm
    ActivityDashboardVM vm;

    // obtained global data
    UserInfo userInfo;

    // dialogs
    Dialog
            phoneTopUpDialog,
            sendToPhoneDialog,
            sendToPhoneQuotationDialog,
            sendToMivoLinDialog,
            sendToMivoLinQuotationDialog,
            codePayDialog,
            scanPayCreationDialog,
            scanToPayCreationSuccessDialog,
            scanToReceiveCreationSuccessDialog,
            scanToPayConfirmDialog,
            scanToReceiveSuccessDialog;

    // permissions
    boolean contactPermissionGranted;
    /**
     * Both permission flags start false. Only the Dexter grant callbacks set them, and only to
     * true; nothing resets them. Once a permission is granted, later taps go straight to the
     * picker or scanner.
     */
    boolean cameraPermissionGranted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // Both view models are scoped to this activity through ViewModelProvider, so they and
        // their LiveData survive configuration changes.
        authVM = new ViewModelProvider(DashboardActivity.this).get(AuthVM.class);
        // Runs when the logout call completes. The progress dialog from the confirm button is
        // cleared first. finishAffinity then closes this activity and the ones below it in the
        // task, so back does not return to the dashboard from the login screen.
        authVM.logout.observe(this, observedPayload -> {
            stopLoading();

            // redirect back to login
            startActivity(new Intent(DashboardActivity.this, LoginActivity.class));
            finishAffinity();
        });

        vm = new ViewModelProvider(DashboardActivity.this).get(ActivityDashboardVM.class);
        // Result of an app data sync. On success the user info is re-read from the view model; a
        // failure opens a failure dialog.
        vm.appDataSyncResponse.observe(this, value -> {
            stopLoading();

            if (value.hasException()) {
                DialogUtils.showFailureDialog(DashboardActivity.this,  value.getApiException().getMessage(), false);
            } else {
                userInfo = vm.getUserInfo();
            }
        });

        // Page data arrives here after loadDashboardData or a currency change. It stops the swipe
        // indicator rather than the progress dialog, and errors go to a snackbar on bgLayout.
        // LiveData delivers only once the activity is started, so bgLayout and the labels bound
        // later in initComponent exist by then.
        vm.dashboardPageDataResponse.observe(this, value -> {
            showSwipeProgress(false);

            if (value.hasException()) {
                SnackBarToastHelper.snackBarIconError(DashboardActivity.this, bgLayout, value.getApiException().getMessage());
            } else {
                hydrateComponent(value.getApiData());
            }
        });

        // Answer to the viewCurrency click, which showed the progress dialog. The list feeds the
        // single-choice currency picker.
        vm.currencyList.observe(DashboardActivity.this, apiData -> {
            stopLoading();

            if (apiData.hasException()) {
                DialogUtils.showFailureDialog(DashboardActivity.this,  apiData.getApiException().getMessage(), false);
            } else {
                showCurrencySelectDialog(apiData.getApiData());
            }
        });

        // After the server accepts a new currency, the page data is fetched again so that
        // hydrateComponent refills the balance and currency labels.
        vm.userCurrencySet.observe(DashboardActivity.this, apiData -> {
            stopLoading();

            if (apiData.hasException()) {
                DialogUtils.showFailureDialog(DashboardActivity.this,  apiData.getApiException().getMessage(), false);
            } else {
                // This reload shows the swipe indicator, not the progress dialog; the page data
                // observer turns it off.
                showSwipeProgress(true);
                vm.getDashboardPageData();
            }
        });

        // Card top-up answers with a URL to open in the in-app browser. Only a non-empty value
        // starting with http passes, which also admits https. Anything else, including a null URL,
        // gets a failure dialog.
        vm.topUpByCardResponse.observe(DashboardActivity.this, apiData -> {
            stopLoading();

            if (apiData.hasException()) {
                DialogUtils.showFailureDialog(DashboardActivity.this,  apiData.getApiException().getMessage(), false);
            } else {
                String url = apiData.getApiData().getUrl();

                if (url != null && !url.isEmpty() && url.startsWith("http")) {
                    Tools.openInAppBrowser(DashboardActivity.this, url, false);
                } else {
                    DialogUtils.showFailureDialog(DashboardActivity.this, "URL Invalide!", false);
                }
            }
        });

        // The phone input dialog stays open until this success, so a failed request leaves the
        // typed values for another try. On success that dialog closes and the response dialog
        // replaces it.
        vm.topUpByPhoneResponse.observe(DashboardActivity.this, apiData -> {
            stopLoading();

            if (apiData.hasException()) {
                DialogUtils.showFailureDialog(DashboardActivity.this, apiData.getApiException().getMessage(), false);
            } else {
                // The isShowing check skips the dismiss when the user has already closed the input
                // dialog.
                if (phoneTopUpDialog != null && phoneTopUpDialog.isShowing()) {
                    phoneTopUpDialog.dismiss();
                }

                showTopUpByPhoneResponseDialog(apiData.getApiData());
            }
        });

        // Same pattern as phone top-up. The amount dialog closes only once a quote arrives, then
        // the quote dialog shows sender amount, fees and receiver details for confirmation.
        vm.sendToPhoneQuotationResponse.observe(DashboardActivity.this, apiData -> {
            stopLoading();

            if (apiData.hasException()) {
                DialogUtils.showFailureDialog(DashboardActivity.this, apiData.getApiException().getMessage(), false);
            } else {
                if (sendToPhoneDialog != null && sendToPhoneDialog.isShowing()) {
                    sendToPhoneDialog.dismiss();
                }

                showSendToPhoneQuotationDialog(apiData.getApiData());
            }
        });

        // Confirming the quote leaves the quote dialog open. Success hides its submit row and
        // reveals its success view in place. If the dialog is no longer showing, nothing changes
        // beyond stopping the progress dialog.
        vm.sendToPhoneResponse.observe(DashboardActivity.this, apiData -> {
            stopLoading();

            if (apiData.hasException()) {
                DialogUtils.showFailureDialog(DashboardActivity.this, apiData.getApiException().getMessage(), false);
            } else {
                if (sendToPhoneQuotationDialog != null && sendToPhoneQuotationDialog.isShowing()) {
                    sendToPhoneQuotationDialog.findViewById(R.id.llSubmit).setVisibility(View.GONE);
                    sendToPhoneQuotationDialog.findViewById(R.id.success).setVisibility(View.VISIBLE);
                }
            }
        });

        // Quote step for showSendToMivoLinAmountDialog. It mirrors the send-to-phone quote
        // observer, using its own input and quote dialogs.
        vm.sendToMivoLinQuotationResponse.observe(DashboardActivity.this, apiData -> {
            stopLoading();

            if (apiData.hasException()) {
                DialogUtils.showFailureDialog(DashboardActivity.this, apiData.getApiException().getMessage(), false);
            } else {
                if (sendToMivoLinDialog != null && sendToMivoLinDialog.isShowing()) {
                    sendToMivoLinDialog.dismiss();
                }

                showSendToMivoLinQuotationDialog(apiData.getApiData());
            }
        });

        // Confirmation result for the MivoLin send. On success it swaps the quote dialog's submit
        // row for its success view.
        vm.sendToMivoLinResponse.observe(DashboardActivity.this, apiData -> {
            stopLoading();

            if (apiData.hasException()) {
                DialogUtils.showFailureDialog(DashboardActivity.this, apiData.getApiException().getMessage(), false);
            } else {
                if (sendToMivoLinQuotationDialog != null && sendToMivoLinQuotationDialog.isShowing()) {
                    sendToMivoLinQuotationDialog.findViewById(R.id.llSubmit).setVisibility(View.GONE);
                    sendToMivoLinQuotationDialog.findViewById(R.id.success).setVisibility(View.VISIBLE);
                }
            }
        });


        // Both creation observers close the same amount dialog, because
        // showScanPayCreationAmountDialog serves both QR types. This one then opens the
        // scan-to-pay success dialog with its QR code.
        vm.scanToPayCreated.observe(DashboardActivity.this, apiData -> {
            stopLoading();

            if (apiData.hasException()) {
                DialogUtils.showFailureDialog(DashboardActivity.this, apiData.getApiException().getMessage(), false);
            } else {
                if (scanPayCreationDialog != null && scanPayCreationDialog.isShowing()) {
                    scanPayCreationDialog.dismiss();
                }

                showScanToPayCreationSuccessDialog(apiData.getApiData());
            }
        });

        // Scan-to-receive counterpart of the observer above. It opens the receive success dialog.
        vm.scanToReceiveCreated.observe(DashboardActivity.this, apiData -> {
            stopLoading();

            if (apiData.hasException()) {
                DialogUtils.showFailureDialog(DashboardActivity.this, apiData.getApiException().getMessage(), false);
            } else {
                if (scanPayCreationDialog != null && scanPayCreationDialog.isShowing()) {
                    scanPayCreationDialog.dismiss();
                }

                showScanToReceiveCreationSuccessDialog(apiData.getApiData());
            }
        });

        // Reached from a scanned QR text or a typed pay code; both go through
        // getScanPayQrForSettlement. The type comparison ignores case. Every type other than
        // scan-to-receive, including null, opens the pay confirmation with its approve button.
        vm.scanPayQrForSettlement.observe(DashboardActivity.this, apiData -> {
            stopLoading();

            if (apiData.hasException()) {
                DialogUtils.showFailureDialog(DashboardActivity.this, apiData.getApiException().getMessage(), false);
            } else {
                if (codePayDialog != null && codePayDialog.isShowing()) {
                    codePayDialog.dismiss();
                }

                if (ScanPay.TYPE_SCAN_TO_RECEIVE.equalsIgnoreCase(apiData.getApiData().getType())){
                    showScanToReceiveConfirmDialog(apiData.getApiData());
                } else {
                    showScanToPayConfirmDialog(apiData.getApiData());
                }
            }
        });

        // Approval result. The confirm dialog stays open, shows a green success status and hides
        // its approve row.
        vm.scanPayPaid.observe(DashboardActivity.this, apiData -> {
            stopLoading();

            if (apiData.hasException()) {
                DialogUtils.showFailureDialog(DashboardActivity.this, apiData.getApiException().getMessage(), false);
            } else {
                if (scanToPayConfirmDialog != null && scanToPayConfirmDialog.isShowing()) {
                    ((TextView) scanToPayConfirmDialog.findViewById(R.id.tvStatus)).setText("Transaction réussie");
                    ((TextView) scanToPayConfirmDialog.findViewById(R.id.tvStatus)).setTextColor(getResources().getColor(R.color.light_green_700));
                    scanToPayConfirmDialog.findViewById(R.id.tvStatus).setVisibility(View.VISIBLE);

                    scanToPayConfirmDialog.findViewById(R.id.llApprove).setVisibility(View.GONE);
                }
            }
        });

        // Answer to a Verify tap in either creation-success dialog. Verify shows no progress
        // dialog, and errors appear as a toast rather than a failure dialog. Each open dialog is
        // checked on its own against the same ScanPay.
        vm.scanPayQrVerified.observe(DashboardActivity.this, apiData -> {
            stopLoading();

            if (apiData.hasException()) {
                SnackBarToastHelper.toastIconError(DashboardActivity.this, apiData.getApiException().getMessage());
            } else {
                // Only dialogs still showing are updated; if the user closed one before the answer
                // arrived, the result is dropped.
                if (scanToPayCreationSuccessDialog != null && scanToPayCreationSuccessDialog.isShowing()) {
                    ScanPay pay = apiData.getApiData();

                    // A missing buyer name or phone is shown as still processing, in grey. Once
                    // both are present, the status turns green and the buyer's name and phone
                    // appear on two lines.
                    if (pay.getBuyer_name() == null || pay.getBuyer_name().isEmpty() || pay.getBuyer_phone() == null || pay.getBuyer_phone().isEmpty()){
                        ((TextView) scanToPayCreationSuccessDialog.findViewById(R.id.tvStatus)).setText("Traitement en cours...");
                        ((TextView) scanToPayCreationSuccessDialog.findViewById(R.id.tvStatus)).setTextColor(getResources().getColor(R.color.grey_40));
                        scanToPayCreationSuccessDialog.findViewById(R.id.tvStatus).setVisibility(View.VISIBLE);
                    } else {
                        ((TextView) scanToPayCreationSuccessDialog.findViewById(R.id.tvStatus)).setText("Transaction réussie");
                        ((TextView) scanToPayCreationSuccessDialog.findViewById(R.id.tvStatus)).setTextColor(getResources().getColor(R.color.light_green_700));
                        scanToPayCreationSuccessDialog.findViewById(R.id.tvStatus).setVisibility(View.VISIBLE);

                        ((TextView) scanToPayCreationSuccessDialog.findViewById(R.id.tvVerify)).setText(String.format("%s\n%s",
                                pay.getBuyer_name(), pay.getBuyer_phone()));

                        // Once settled, the QR and Verify sections are hidden, so only the result
                        // remains.
                        scanToPayCreationSuccessDialog.findViewById(R.id.llQR).setVisibility(View.GONE);
                        scanToPayCreationSuccessDialog.findViewById(R.id.llVerify).setVisibility(View.GONE);
                    }
                }

                if (scanToReceiveCreationSuccessDialog != null && scanToReceiveCreationSuccessDialog.isShowing()) {
                    ScanPay pay = apiData.getApiData();

                    // The receive dialog shows the buyer name, so here completion is judged by the
                    // seller fields. The same processing or success display follows.
                    if (pay.getSeller_name() == null || pay.getSeller_name().isEmpty() || pay.getSeller_phone() == null || pay.getSeller_phone().isEmpty()){
                        ((TextView) scanToReceiveCreationSuccessDialog.findViewById(R.id.tvStatus)).setText("Traitement en cours...");
                        ((TextView) scanToReceiveCreationSuccessDialog.findViewById(R.id.tvStatus)).setTextColor(getResources().getColor(R.color.grey_40));
                        scanToReceiveCreationSuccessDialog.findViewById(R.id.tvStatus).setVisibility(View.VISIBLE);
                    } else {
                        ((TextView) scanToReceiveCreationSuccessDialog.findViewById(R.id.tvStatus)).setText("Transaction réussie");
                        ((TextView) scanToReceiveCreationSuccessDialog.findViewById(R.id.tvStatus)).setTextColor(getResources().getColor(R.color.light_green_700));
                        scanToReceiveCreationSuccessDialog.findViewById(R.id.tvStatus).setVisibility(View.VISIBLE);

                        ((TextView) scanToReceiveCreationSuccessDialog.findViewById(R.id.tvVerify)).setText(String.format("%s\n%s",
                                pay.getSeller_name(), pay.getSeller_phone()));

                        scanToReceiveCreationSuccessDialog.findViewById(R.id.llQR).setVisibility(View.GONE);
                        scanToReceiveCreationSuccessDialog.findViewById(R.id.llVerify).setVisibility(View.GONE);
                    }
                }
            }
        });

        // Read before initComponent so that user info exists from the start. hydrateComponent then
        // overwrites it with the user info carried in the page data.
        userInfo = vm.getUserInfo();

        initToolbar();
        initComponent();
        // Fills the labels from data the view model already holds, before onResume asks the server
        // for fresh page data. This also runs the update check on that held data.
        hydrateComponent(vm.getDashboardData());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The header is refreshed from the view model on each return to the screen, and the page
        // data reload follows.
        userInfo = vm.getUserInfo();
        tvUserName.setText(userInfo.getName());
        tvUserPhone.setText(userInfo.getPhone());

        // Each reload also reruns the update check through hydrateComponent when the page observer
        // succeeds.
        loadDashboardData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.viewBalance) {
            startActivity(new Intent(DashboardActivity.this, AccountJournalListActivity.class));
        } else if (id == R.id.viewTopUp) {
            showTopUpMethodSelectBottomSheetDialog();
        } else if (id == R.id.viewInvest || id == R.id.btnInvest) {
            startActivity(new Intent(DashboardActivity.this, PlacementDashboardActivity.class));
        } else if (id == R.id.viewSend) {
            showSendMethodSelectBottomSheetDialog();
        } else if (id == R.id.viewScanToPay) {
            // checkCameraPermissions reports through a Dexter listener. The scanner sheet opens
            // here only if the flag is already true when that call returns.
            checkCameraPermissions();
            
            if (cameraPermissionGranted) {
                showScanPayScanQRBottomSheetDialog();
            }
        } else if (id == R.id.viewPayCode) {
            showCodePayDialog();
        } else if (id == R.id.viewNewScanToPay) {
            showScanPayQrTypeSelectBottomSheetDialog();
        } else if (id == R.id.viewCurrency) {
            // The progress dialog stays until the currencyList observer receives the list or an
            // error.
            showLoading();
            vm.getCurrencyList();
        } else if (id == R.id.viewSettings) {
            startActivity(new Intent(DashboardActivity.this, SettingsDashboardActivity.class));
        } else if (id == R.id.viewAbout) {
            startActivity(new Intent(DashboardActivity.this, AboutActivity.class));
        } else if (id == R.id.viewLogout) {
            showLogoutConfirmDialog();
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Picker results are handled the same way for all three phone dialogs. A pick that does
        // not return RESULT_OK is ignored.
        if (reqCode == ACTION_PICK_CONTACT) {
            if (resultCode == RESULT_OK) {
                try {
                    Uri contactData = data.getData();
                    // Cursor over the picked contact; only its first row is read.
                    Cursor c = managedQuery(contactData, null, null, null, null);

                    if (c.moveToFirst()) {
                        String id = c
                                .getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                        // HAS_PHONE_NUMBER is read as text. The phone lookup runs only when the
                        // text equals 1, compared ignoring case.
                        String hasPhone = c
                                .getString(c
                                        .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        String name = c
                                .getString(c
                                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                        // Stays empty when the contact has no phone, and the empty value is still
                        // written into the open dialog's fields below.
                        String number = "";
                        if (hasPhone.equalsIgnoreCase("1")) {
                            // Phone rows are looked up by the contact id through a bound selection
                            // argument.
                            Cursor phones = getContentResolver()
                                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                                    + " = ?", new String[]{id}, null);
                            // A null cursor leaves the number empty.
                            if (phones != null) {
                                try {
                                    // Only the first phone number is used. With no phone rows, the
                                    // read below throws CursorIndexOutOfBoundsException; the
                                    // finally block closes the cursor first, then the outer catch
                                    // turns the exception into a toast.
                                    phones.moveToFirst();
                                    number = phones.getString(phones
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                                    if (number != null && !number.isEmpty()) {
                                        // A null or empty number skips the
                                        // StringFormatUtil.removeWhitespacesFromString call and is
                                        // used as is.
                                        number = StringFormatUtil.removeWhitespacesFromString(number);
                                    }
                                } finally {
                                    phones.close();
                                }
                            }
                        }

                        // The phone field and its confirmation get the same value, so the match
                        // check on submit passes. Every phone dialog still showing is filled,
                        // whichever one launched the picker.
                        if (phoneTopUpDialog != null && phoneTopUpDialog.isShowing()) {
                            EditText etPhone = phoneTopUpDialog.findViewById(R.id.etPhone);
                            EditText etPhoneConf = phoneTopUpDialog.findViewById(R.id.etPhoneConf);
                            etPhone.setText(number);
                            etPhoneConf.setText(number);
                        }

                        if (sendToMivoLinDialog != null && sendToMivoLinDialog.isShowing()) {
                            EditText etPhone = sendToMivoLinDialog.findViewById(R.id.etPhone);
                            EditText etPhoneConf = sendToMivoLinDialog.findViewById(R.id.etPhoneConf);
                            etPhone.setText(number);
                            etPhoneConf.setText(number);
                        }

                        if (sendToPhoneDialog != null && sendToPhoneDialog.isShowing()) {
                            EditText etPhone = sendToPhoneDialog.findViewById(R.id.etPhone);
                            EditText etPhoneConf = sendToPhoneDialog.findViewById(R.id.etPhoneConf);
                            etPhone.setText(number);
                            etPhoneConf.setText(number);
                        }
                    }
                } catch (CursorIndexOutOfBoundsException e) {
                    // Shown when the picked contact yields no readable phone row.
                    SnackBarToastHelper.toastIconError(DashboardActivity.this, "Aucun numéro de téléphone trouvé!");
                }
            }
        }
    }

    private void initToolbar() {
        // Only sets the system bar colour.
        Tools.setSystemBarColor(this, R.color.orange_700);
    }

    private void initComponent() {
        bgLayout = findViewById(R.id.bgLayout);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh reuses the onResume load path; the page observer clears the indicator on
        // success and on error.
        swipeRefreshLayout.setOnRefreshListener(this::loadDashboardData);

        btnInvest = findViewById(R.id.btnInvest);
        viewBalance = findViewById(R.id.viewBalance);
        llPending = findViewById(R.id.llPending);
        viewTopUp = findViewById(R.id.viewTopUp);
        viewInvest = findViewById(R.id.viewInvest);
        viewSend = findViewById(R.id.viewSend);
        viewScanToPay = findViewById(R.id.viewScanToPay);
        viewPayCode = findViewById(R.id.viewPayCode);
        viewNewScanToPay = findViewById(R.id.viewNewScanToPay);
        viewCurrency = findViewById(R.id.viewCurrency);
        viewSettings = findViewById(R.id.viewSettings);
        viewAbout = findViewById(R.id.viewAbout);
        viewLogout = findViewById(R.id.viewLogout);

        tvUserName = findViewById(R.id.tvUserName);
        tvUserPhone = findViewById(R.id.tvUserPhone);
        tvBalance = findViewById(R.id.tvBalance);
        tvCurrency1 = findViewById(R.id.tvCurrency1);
        tvPendingPaymentAmount = findViewById(R.id.tvPendingPaymentAmount);
        tvCurrency2 = findViewById(R.id.tvCurrency2);
        tvPendingPaymentCount = findViewById(R.id.tvPendingPaymentCount);

        // Every tile shares onClick. The pending-payments row instead opens the code-pay list
        // directly through its own lambda.
        btnInvest.setOnClickListener(this);
        viewBalance.setOnClickListener(this);
        viewTopUp.setOnClickListener(this);
        viewInvest.setOnClickListener(this);
        viewSend.setOnClickListener(this);
        viewScanToPay.setOnClickListener(this);
        viewPayCode.setOnClickListener(this);
        viewNewScanToPay.setOnClickListener(this);
        viewCurrency.setOnClickListener(this);
        viewSettings.setOnClickListener(this);
        viewAbout.setOnClickListener(this);
        viewLogout.setOnClickListener(this);
        llPending.setOnClickListener(view -> startActivity(new Intent(DashboardActivity.this, CodePayListActivity.class)));

        bottomSheet = findViewById(R.id.bottomSheet);
        // Bound once here. The sheet methods read its state each time they open a modal sheet.
        mBehavior = BottomSheetBehavior.from(bottomSheet);
    }

    private void hydrateComponent(AppDashboardPageDataResponse data) {
        // Page data carries its own user info. It replaces the field that the amount dialogs read
        // for their currency label.
        userInfo = data.getUser_info();

        // Runs on every hydrate, for the held data in onCreate and for each server refresh. A
        // newer version therefore opens a new update dialog on each of these calls.
        checkForAppUpdate(data.getApk_version_code());

        // NumberFormat uses the device locale's grouping; for example, 1234567 shows as 1,234,567
        // in an English locale.
        tvBalance.setText(NumberFormat.getInstance().format(data.getBalance()));
        tvCurrency1.setText(data.getCurrency_code());

        tvPendingPaymentAmount.setText(NumberFormat.getInstance().format(data.getPending_payment_amount()));
        tvCurrency2.setText(data.getCurrency_code());
        tvPendingPaymentCount.setText(NumberFormat.getInstance().format(data.getPending_payment_count()));

        // A count of zero or less hides both the count badge and the pending row. The row's link
        // to the code-pay list can be reached only while payments are pending.
        if (data.getPending_payment_count() <= 0) {
            tvPendingPaymentCount.setVisibility(View.GONE);
            llPending.setVisibility(View.GONE);
        } else {
            tvPendingPaymentCount.setVisibility(View.VISIBLE);
            llPending.setVisibility(View.VISIBLE);
        }
    }

    private void showSwipeProgress(boolean enable) {
        // Turning the indicator off applies at once. Turning it on is posted to the view's queue,
        // so it runs after pending work such as layout.
        if (!enable) {
            swipeRefreshLayout.setRefreshing(enable);
            return;
        }
        swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(enable));
    }

    public void showLoading() {
        // Indeterminate and not cancelable by the user, so it stays until stopLoading. Each call
        // creates a new dialog and overwrites the field, so stopLoading dismisses only the latest
        // one.
        progressDialog = ProgressDialog.show(DashboardActivity.this, "Chargement en cours...",
                "Veuillez patienter svp.", true, false);
    }

    public void stopLoading() {
        // Observers call this even when no progress dialog was shown, as after Verify, so the
        // field can still be null here.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void loadDashboardData () {
        // Shared by onResume, pull-to-refresh and the close buttons of the result dialogs. The
        // answer lands in the dashboardPageDataResponse observer.
        showSwipeProgress(true);
        vm.getDashboardPageData();
    }

    private void showTopUpMethodSelectBottomSheetDialog() {
        // Collapses the inline sheet before a modal one opens over it.
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        View view = getLayoutInflater().inflate(R.layout.menu_adapter_topup_method_select, null);

        // The next dialog opens before the sheet is dismissed. The field is still set at that
        // point, because the dismiss listener clears it only afterwards.
        view.findViewById(R.id.lyt_phone).setOnClickListener(v -> {
            showPhoneTopUpAmountDialog();
            mBottomSheetDialog.dismiss();
        });

        view.findViewById(R.id.lyt_bank).setOnClickListener(v -> {
            showBankCardTopUpAmountDialog();
            mBottomSheetDialog.dismiss();
        });

        // A new sheet is built each time, with listeners bound to this freshly inflated view.
        mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(view);
        // Requests a translucent status bar for the sheet's window.
        mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mBottomSheetDialog.show();

        // Clearing the field on dismiss covers outside taps and back as well as item clicks.
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBottomSheetDialog = null;
            }
        });
    }

    private void showSendMethodSelectBottomSheetDialog() {
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        // lyt_phone leads to showSendToPhoneAmountDialog and lyt_user to
        // showSendToMivoLinAmountDialog. Both go through a quotation step before anything is sent.
        View view = getLayoutInflater().inflate(R.layout.menu_adapter_send_method_select, null);

        view.findViewById(R.id.lyt_phone).setOnClickListener(v -> {
            showSendToPhoneAmountDialog();
            mBottomSheetDialog.dismiss();
        });

        view.findViewById(R.id.lyt_user).setOnClickListener(v -> {
            showSendToMivoLinAmountDialog();
            mBottomSheetDialog.dismiss();
        });

        mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mBottomSheetDialog.show();

        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBottomSheetDialog = null;
            }
        });
    }

    private void showScanPayQrTypeSelectBottomSheetDialog() {
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        View view = getLayoutInflater().inflate(R.layout.menu_adapter_scan_pay_qr_type_select, null);

        // lyt_receive creates a TYPE_SCAN_TO_PAY code and lyt_send a TYPE_SCAN_TO_RECEIVE code.
        // The type decides which creation request is sent and which success dialog appears.
        view.findViewById(R.id.lyt_receive).setOnClickListener(v -> {
            showScanPayCreationAmountDialog(ScanPay.TYPE_SCAN_TO_PAY);
            mBottomSheetDialog.dismiss();
        });

        view.findViewById(R.id.lyt_send).setOnClickListener(v -> {
            showScanPayCreationAmountDialog(ScanPay.TYPE_SCAN_TO_RECEIVE);
            mBottomSheetDialog.dismiss();
        });

        mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mBottomSheetDialog.show();

        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBottomSheetDialog = null;
            }
        });
    }

    private void showScanPayScanQRBottomSheetDialog() {
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        View view = getLayoutInflater().inflate(R.layout.menu_adapter_scan_pay_scan_qr, null);

        CodeScannerView scannerView = view.findViewById(R.id.scanner_view);
        // A scanner is created for each sheet and tied to this sheet's scanner view; it is
        // released when the sheet is dismissed.
        CodeScanner codeScanner = new CodeScanner(this, scannerView);
        codeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull final Result result) {
                // Dialog and view model work is posted with runOnUiThread because it touches
                // views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The preview stops before the sheet closes, so no further frames are
                        // decoded while the lookup runs.
                        codeScanner.stopPreview();

                        // Dismissing runs the listener below, which releases the camera and clears
                        // the field.
                        mBottomSheetDialog.dismiss();

                        showLoading();
                        // The decoded text goes through the same settlement lookup as a pay code
                        // typed in showCodePayDialog.
                        vm.getScanPayQrForSettlement(result.getText());
                    }
                });
            }
        });

        codeScanner.startPreview();

        mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mBottomSheetDialog.show();

        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs for any dismissal, after a decode or a user cancel, so the camera is freed
                // either way.
                codeScanner.releaseResources();
                mBottomSheetDialog = null;
            }
        });
    }

    private void checkForAppUpdate(int apkVersionCode) {
        String packageName = getPackageName();

        try {
            // Compared with the installed package's versionCode. For example, a server value of 42
            // against an installed 41 shows the update dialog, while 41 or lower does nothing.
            int currentVersionCode = getPackageManager().getPackageInfo(packageName, 0).versionCode;

            if (apkVersionCode > currentVersionCode) {
                showAppUpdateDialog();
            }
        } catch (PackageManager.NameNotFoundException e) {
           // A missing own package only prints the trace; no dialog is shown.
           e.printStackTrace();
        }
    }

    private void startApkUpdate() {
        String packageName = getPackageName();

        try {
            // Tries the market scheme first. If no installed app handles it, startActivity throws
            // ActivityNotFoundException and the store's web page opens instead.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private void showAppUpdateDialog() {
        final Dialog dialog = new Dialog(DashboardActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_mivolin_update_available);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so the only way out is the download button, which dismisses it and then
        // opens the store page.
        dialog.setCancelable(false);

        FloatingActionButton downloadNowButton = dialog.findViewById(R.id.submit);

        downloadNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startApkUpdate();
            }
        });

        dialog.show();
        // Keeps the soft keyboard hidden while the dialog is up; it is set after show(), once the
        // window exists.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void showLogoutConfirmDialog () {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(DashboardActivity.this);

        builder.setTitle("Terminer votre session?");
        builder.setMessage("En terminant votre session, vous allez devoir faire re-vérifier votre identité avant " +
                "de pouvoir acceder à l'application. Souhaitez-vous vraiment terminer votre session?");
        // The progress dialog stays until the logout observer in onCreate runs and moves to the
        // login screen.
        builder.setPositiveButton("OUI, TERMINER", (dialog, which) -> {
            showLoading();
            authVM.logout();
        });
        // A null listener only dismisses, leaving the session open.
        builder.setNegativeButton("NON, GARDER", null);
        builder.show();
    }

    private void showCurrencySelectDialog(List<Currency> currencyList) {
        // An empty list shows a toast instead of an empty picker.
        if (currencyList.size() > 0) {
            // Names are stored at the same index as their currency, so the chosen index maps
            // straight back to the currency id.
            String[] items = new String[currencyList.size()];

            for(int i = 0; i < currencyList.size(); i++) {
                items[i] = currencyList.get(i).getName();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
            builder.setCancelable(true);
            builder.setTitle("Choisir une devise");
            // -1 means nothing is preselected. A tap dismisses the picker at once and sends the
            // choice; the userCurrencySet observer handles the answer.
            builder.setSingleChoiceItems(items, -1, (dialogInterface, selectIndex) -> {
                dialogInterface.dismiss();
                showLoading();
                vm.setUserCurrency(currencyList.get(selectIndex).getId());
            });
            builder.show();
        } else {
            SnackBarToastHelper.toastIconError(DashboardActivity.this, "Aucune devise disponible!");
        }
    }

    private void showBankCardTopUpAmountDialog() {
        // Kept local, unlike the phone dialogs, because no observer or contact result needs to
        // reach it. It is dismissed on submit before the request goes out.
        Dialog dialog = new Dialog(DashboardActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_top_up_amount_by_card);
        dialog.setCancelable(true);
        // Copies the window's attributes and widens them to full width; they are applied after
        // show() at the end.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        AppCompatButton btnSubmit = dialog.findViewById(R.id.bt_submit);
        TextView tvAmount = dialog.findViewById(R.id.tvAmount);
        TextView tvCurrency = dialog.findViewById(R.id.tvCurrency);
        TextInputLayout tilAmount = dialog.findViewById(R.id.tilAmount);
        EditText etAmount = dialog.findViewById(R.id.etAmount);
        etAmount.requestFocus();

        tvCurrency.setText(userInfo.getCurrency_code());
        tvAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etAmount.requestFocus();
            }
        });

        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // The preview parses with Integer.valueOf, so 1500 shows as 1,500 in an
                    // English locale. Empty text or a decimal such as 12.5 shows 0 and marks the
                    // field. Submit parses with Double.parseDouble instead, so 12.5 is still sent.
                    tvAmount.setText(NumberFormat.getInstance().format(Integer.valueOf(s.toString())));
                    etAmount.setError(null);
                } catch (Exception e) {
                    tvAmount.setText("0");
                    etAmount.setError("Saisie invalide");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The end icon resets the amount to 0, which the watcher then previews as 0.
        tilAmount.setEndIconOnClickListener(view -> {
            etAmount.setText("0");
            etAmount.requestFocus();
        });

        btnSubmit.setOnClickListener(view -> {
            String amountString = etAmount.getText().toString().trim();

            // Submit rejects empty text, text Double.parseDouble cannot read and amounts of zero
            // or less, all with the same error on the layout. For example, abc, 0 and -5 fail,
            // while 250 goes on.
            if (!amountString.isEmpty()) {
                try {
                    double amount = Double.parseDouble(amountString);

                    if (amount > 0) {
                        tilAmount.setError(null);

                        // close dialog
                        dialog.dismiss();

                        // hide keyboard
                        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                        if (im != null) {
                            im.hideSoftInputFromWindow(etAmount.getWindowToken(), 0);
                        }

                        // The topUpByCardResponse observer receives the answer and opens the
                        // returned URL.
                        showLoading();
                        vm.topUpByBankCard(amount);
                    } else {
                        tilAmount.setError("Saisie invalide!");
                    }
                } catch (Exception e) {
                    tilAmount.setError("Saisie invalide!");
                }
            } else {
                tilAmount.setError("Saisie invalide!");
            }
        });

        ImageButton btnClose = dialog.findViewById(R.id.bt_close);
        btnClose.setOnClickListener(view -> {
            dialog.dismiss();
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    private void showPhoneTopUpAmountDialog() {
        // Stored in a field so the topUpByPhone observer can dismiss it on success and
        // onActivityResult can fill its phone fields.
        phoneTopUpDialog = new Dialog(DashboardActivity.this);
        phoneTopUpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        phoneTopUpDialog.setContentView(R.layout.dialog_top_up_amount_by_phone);
        phoneTopUpDialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(phoneTopUpDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        AppCompatButton btnSubmit = phoneTopUpDialog.findViewById(R.id.bt_submit);
        TextView tvAmount = phoneTopUpDialog.findViewById(R.id.tvAmount);
        TextView tvCurrency = phoneTopUpDialog.findViewById(R.id.tvCurrency);
        TextInputLayout tilAmount = phoneTopUpDialog.findViewById(R.id.tilAmount);
        TextInputLayout tilPhone = phoneTopUpDialog.findViewById(R.id.tilPhone);
        TextInputLayout tilPhoneConf = phoneTopUpDialog.findViewById(R.id.tilPhoneConf);

        EditText etAmount = phoneTopUpDialog.findViewById(R.id.etAmount);
        EditText etPhone = phoneTopUpDialog.findViewById(R.id.etPhone);
        EditText etPhoneConf = phoneTopUpDialog.findViewById(R.id.etPhoneConf);

        tvCurrency.setText(userInfo.getCurrency_code());
        etAmount.requestFocus();
        tvAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etAmount.requestFocus();
            }
        });

        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    tvAmount.setText(NumberFormat.getInstance().format(Integer.valueOf(s.toString())));
                    etAmount.setError(null);
                } catch (Exception e) {
                    tvAmount.setText("0");
                    etAmount.setError("Saisie invalide");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tilAmount.setEndIconOnClickListener(view -> {
            etAmount.setText("0");
            etAmount.requestFocus();
        });

        // Either end icon opens the contact picker once the read-contacts flag is set. The result
        // fills both phone fields through onActivityResult.
        tilPhone.setEndIconOnClickListener(view -> {
            checkContactPermissions();

            if (contactPermissionGranted) {
                Intent contact_intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(contact_intent, ACTION_PICK_CONTACT);
            }
        });

        tilPhoneConf.setEndIconOnClickListener(view -> {
            checkContactPermissions();

            if (contactPermissionGranted) {
                Intent contact_intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(contact_intent, ACTION_PICK_CONTACT);
            }
        });

        // Checks run in this order: amount, phone, confirmation, match. The first failure marks
        // its field and returns, leaving the dialog open with the input intact.
        btnSubmit.setOnClickListener(view -> {
            String amountString = etAmount.getText().toString().trim();
            String phone = etPhone.getText().toString().trim();
            String phoneConf = etPhoneConf.getText().toString().trim();

            if (!amountString.isEmpty()) {
                try {
                    double amount = Double.parseDouble(amountString);

                    if (amount > 0) {
                        tilAmount.setError(null);

                        // Only emptiness is checked here; the phone's format is not examined.
                        if (phone.isEmpty()) {
                            tilPhone.setError("Saisie invalide!");
                            return;
                        }

                        tilPhone.setError(null);

                        if (phoneConf.isEmpty()) {
                            tilPhoneConf.setError("Saisie invalide!");
                            return;
                        }

                        tilPhoneConf.setError(null);

                        // The comparison ignores case. A mismatch marks both fields, for example
                        // 0812 against 0813.
                        if (!phone.equalsIgnoreCase(phoneConf)) {
                            tilPhone.setError("Non identiques!");
                            tilPhoneConf.setError("Non identiques!");
                            return;
                        }

                        tilPhoneConf.setError(null);
                        tilPhone.setError(null);

                        // hide keyboard
                        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                        if (im != null) {
                            im.hideSoftInputFromWindow(etAmount.getWindowToken(), 0);
                        }

                        // The dialog is not dismissed here; the observer closes it only on
                        // success.
                        showLoading();
                        vm.topUpByPhone(phone, amount);
                    } else {
                        tilAmount.setError("Saisie invalide!");
                    }
                } catch (Exception e) {
                    tilAmount.setError("Saisie invalide!");
                }
            } else {
                tilAmount.setError("Saisie invalide!");
            }
        });

        ImageButton btnClose = phoneTopUpDialog.findViewById(R.id.bt_close);

        btnClose.setOnClickListener(view -> {
            phoneTopUpDialog.dismiss();
        });

        phoneTopUpDialog.show();
        phoneTopUpDialog.getWindow().setAttributes(lp);
    }

    private void showSendToPhoneAmountDialog() {
        // Kept in a field for the same reasons as the phone top-up dialog: the quotation observer
        // dismisses it and the contact result fills it.
        sendToPhoneDialog = new Dialog(DashboardActivity.this);
        sendToPhoneDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sendToPhoneDialog.setContentView(R.layout.dialog_send_amount_to_phone);
        sendToPhoneDialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(sendToPhoneDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        AppCompatButton btnSubmit = sendToPhoneDialog.findViewById(R.id.bt_submit);
        TextView tvAmount = sendToPhoneDialog.findViewById(R.id.tvAmount);
        TextView tvCurrency = sendToPhoneDialog.findViewById(R.id.tvCurrency);
        TextInputLayout tilAmount = sendToPhoneDialog.findViewById(R.id.tilAmount);
        TextInputLayout tilPhone = sendToPhoneDialog.findViewById(R.id.tilPhone);
        TextInputLayout tilPhoneConf = sendToPhoneDialog.findViewById(R.id.tilPhoneConf);

        EditText etAmount = sendToPhoneDialog.findViewById(R.id.etAmount);
        EditText etPhone = sendToPhoneDialog.findViewById(R.id.etPhone);
        EditText etPhoneConf = sendToPhoneDialog.findViewById(R.id.etPhoneConf);

        tvCurrency.setText(userInfo.getCurrency_code());
        etAmount.requestFocus();
        tvAmount.setOnClickListener(view -> {
            etAmount.requestFocus();
        });

        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    tvAmount.setText(NumberFormat.getInstance().format(Integer.valueOf(s.toString())));
                    etAmount.setError(null);
                } catch (Exception e) {
                    tvAmount.setText("0");
                    etAmount.setError("Saisie invalide");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tilAmount.setEndIconOnClickListener(view -> {
            etAmount.setText("0");
            etAmount.requestFocus();
        });

        tilPhone.setEndIconOnClickListener(view -> {
            checkContactPermissions();

            if (contactPermissionGranted) {
                Intent contact_intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(contact_intent, ACTION_PICK_CONTACT);
             }
        });

        tilPhoneConf.setEndIconOnClickListener(view -> {
            checkContactPermissions();

            if (contactPermissionGranted) {
                Intent contact_intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(contact_intent, ACTION_PICK_CONTACT);
            }
        });

        btnSubmit.setOnClickListener(view -> {
            String amountString = etAmount.getText().toString().trim();
            String phone = etPhone.getText().toString().trim();
            String phoneConf = etPhoneConf.getText().toString().trim();

            if (!amountString.isEmpty()) {
                try {
                    double amount = Double.parseDouble(amountString);

                    if (amount > 0) {
                        tilAmount.setError(null);

                        if (phone.isEmpty()) {
                            tilPhone.setError("Saisie invalide!");
                            return;
                        }

                        tilPhone.setError(null);

                        if (phoneConf.isEmpty()) {
                            tilPhoneConf.setError("Saisie invalide!");
                            return;
                        }

                        tilPhoneConf.setError(null);

                        if (!phone.equalsIgnoreCase(phoneConf)) {
                            tilPhone.setError("Non identiques!");
                            tilPhoneConf.setError("Non identiques!");
                            return;
                        }

                        tilPhoneConf.setError(null);
                        tilPhone.setError(null);

                        // hide keyboard
                        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                        if (im != null) {
                            im.hideSoftInputFromWindow(etAmount.getWindowToken(), 0);
                        }

                        showLoading();
                        // Asks only for a quote. The send itself is requested by the quote
                        // dialog's confirm button.
                        vm.sendToPhoneGetQuotation(phone, amount);
                    } else {
                        tilAmount.setError("Saisie invalide!");
                    }
                } catch (Exception e) {
                    tilAmount.setError("Saisie invalide!");
                }
            } else {
                tilAmount.setError("Saisie invalide!");
            }
        });

        ImageButton btnClose = sendToPhoneDialog.findViewById(R.id.bt_close);
        btnClose.setOnClickListener(view -> {
            sendToPhoneDialog.dismiss();
        });

        sendToPhoneDialog.show();
        sendToPhoneDialog.getWindow().setAttributes(lp);
    }

    private void showSendToMivoLinAmountDialog() {
        // Same flow as showSendToPhoneAmountDialog, but it calls sendToMivoLinGetQuotation and the
        // quote goes to showSendToMivoLinQuotationDialog.
        sendToMivoLinDialog = new Dialog(DashboardActivity.this);
        sendToMivoLinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sendToMivoLinDialog.setContentView(R.layout.dialog_send_amount_to_mivolin);
        sendToMivoLinDialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(sendToMivoLinDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        AppCompatButton btnSubmit = sendToMivoLinDialog.findViewById(R.id.bt_submit);
        TextView tvAmount = sendToMivoLinDialog.findViewById(R.id.tvAmount);
        TextView tvCurrency = sendToMivoLinDialog.findViewById(R.id.tvCurrency);
        TextInputLayout tilAmount = sendToMivoLinDialog.findViewById(R.id.tilAmount);
        TextInputLayout tilPhone = sendToMivoLinDialog.findViewById(R.id.tilPhone);
        TextInputLayout tilPhoneConf = sendToMivoLinDialog.findViewById(R.id.tilPhoneConf);

        EditText etAmount = sendToMivoLinDialog.findViewById(R.id.etAmount);
        EditText etPhone = sendToMivoLinDialog.findViewById(R.id.etPhone);
        EditText etPhoneConf = sendToMivoLinDialog.findViewById(R.id.etPhoneConf);

        tvCurrency.setText(userInfo.getCurrency_code());
        etAmount.requestFocus();
        tvAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etAmount.requestFocus();
            }
        });

        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    tvAmount.setText(NumberFormat.getInstance().format(Integer.valueOf(s.toString())));
                    etAmount.setError(null);
                } catch (Exception e) {
                    tvAmount.setText("0");
                    etAmount.setError("Saisie invalide");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tilAmount.setEndIconOnClickListener(view -> {
            etAmount.setText("0");
            etAmount.requestFocus();
        });

        tilPhone.setEndIconOnClickListener(view -> {
            checkContactPermissions();

            if (contactPermissionGranted) {
                Intent contact_intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(contact_intent, ACTION_PICK_CONTACT);
            }
        });

        tilPhoneConf.setEndIconOnClickListener(view -> {
            checkContactPermissions();

            if (contactPermissionGranted) {
                Intent contact_intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(contact_intent, ACTION_PICK_CONTACT);
            }
        });

        btnSubmit.setOnClickListener(view -> {
            String amountString = etAmount.getText().toString().trim();
            String phone = etPhone.getText().toString().trim();
            String phoneConf = etPhoneConf.getText().toString().trim();

            if (!amountString.isEmpty()) {
                try {
                    double amount = Double.parseDouble(amountString);

                    if (amount > 0) {
                        tilAmount.setError(null);

                        if (phone.isEmpty()) {
                            tilPhone.setError("Saisie invalide!");
                            return;
                        }

                        tilPhone.setError(null);

                        if (phoneConf.isEmpty()) {
                            tilPhoneConf.setError("Saisie invalide!");
                            return;
                        }

                        tilPhoneConf.setError(null);

                        if (!phone.equalsIgnoreCase(phoneConf)) {
                            tilPhone.setError("Non identiques!");
                            tilPhoneConf.setError("Non identiques!");
                            return;
                        }

                        tilPhoneConf.setError(null);
                        tilPhone.setError(null);

                        // hide keyboard
                        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                        if (im != null) {
                            im.hideSoftInputFromWindow(etAmount.getWindowToken(), 0);
                        }

                        showLoading();
                        vm.sendToMivoLinGetQuotation(phone, amount);
                    } else {
                        tilAmount.setError("Saisie invalide!");
                    }
                } catch (Exception e) {
                    tilAmount.setError("Saisie invalide!");
                }
            } else {
                tilAmount.setError("Saisie invalide!");
            }
        });

        ImageButton btnClose = sendToMivoLinDialog.findViewById(R.id.bt_close);
        btnClose.setOnClickListener(view -> {
            sendToMivoLinDialog.dismiss();
        });

        sendToMivoLinDialog.show();
        sendToMivoLinDialog.getWindow().setAttributes(lp);
    }

    private void showTopUpByPhoneResponseDialog(@NonNull TopUpByPhoneResponse resp) {
        Dialog dialog = new Dialog(DashboardActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_phone_top_up_response);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable. Only the OK button closes it, and that button also reloads the
        // dashboard.
        dialog.setCancelable(false);

        // Date and time come from the device clock when the dialog opens, formatted in the default
        // locale.
        Date trxDate = new Date();
        ((TextView) dialog.findViewById(R.id.date)).setText(DateFormat.getDateInstance().format(trxDate));
        ((TextView) dialog.findViewById(R.id.time)).setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(trxDate));

        View viewUssd = dialog.findViewById(R.id.viewUSSD);
        View viewMessage = dialog.findViewById(R.id.viewMessage);
        TextView message = dialog.findViewById(R.id.message);
        TextView ussdCode = dialog.findViewById(R.id.ussdCode);

        // A USSD code takes precedence over a message. If both are null or empty, neither view's
        // visibility changes and the layout defaults apply.
        if (resp.getUssd() != null && !resp.getUssd().isEmpty()) {
            ussdCode.setText(resp.getUssd());
            viewMessage.setVisibility(View.GONE);
            viewUssd.setVisibility(View.VISIBLE);
        } else if (resp.getMessage() != null && !resp.getMessage().isEmpty()) {
            message.setText(resp.getMessage());
            viewUssd.setVisibility(View.GONE);
            viewMessage.setVisibility(View.VISIBLE);
        }

        FloatingActionButton okButton = dialog.findViewById(R.id.bt_cancel);
        okButton.setOnClickListener(view -> {
            dialog.dismiss();
            loadDashboardData();
        });

        dialog.show();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void showSendToPhoneQuotationDialog(@NonNull SendToPhoneQuotationResponse resp) {
        // Kept in a field so the sendToPhoneResponse observer can switch it to its success view.
        sendToPhoneQuotationDialog = new Dialog(DashboardActivity.this);
        sendToPhoneQuotationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sendToPhoneQuotationDialog.setContentView(R.layout.dialog_send_to_phone_quotation);
        sendToPhoneQuotationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable. Cancel dismisses it and reloads the dashboard, while confirm leaves it
        // open for the response.
        sendToPhoneQuotationDialog.setCancelable(false);

        ((TextView) sendToPhoneQuotationDialog.findViewById(R.id.senderAmount)).setText(NumberFormat.getInstance().format(resp.getSender_amount()));
        ((TextView) sendToPhoneQuotationDialog.findViewById(R.id.senderCurrency)).setText(resp.getSender_currency());
        ((TextView) sendToPhoneQuotationDialog.findViewById(R.id.senderFees)).setText(NumberFormat.getInstance().format(resp.getSender_fees()));
        ((TextView) sendToPhoneQuotationDialog.findViewById(R.id.receiverName)).setText(resp.getReceiver_name());
        ((TextView) sendToPhoneQuotationDialog.findViewById(R.id.receiverPhone)).setText(resp.getReceiver_phone());
        ((TextView) sendToPhoneQuotationDialog.findViewById(R.id.receiverAmount)).setText(NumberFormat.getInstance().format(resp.getReceiver_amount()));
        ((TextView) sendToPhoneQuotationDialog.findViewById(R.id.receiverCurrency)).setText(resp.getReceiver_currency());
        ((TextView) sendToPhoneQuotationDialog.findViewById(R.id.totalAmount)).setText(NumberFormat.getInstance().format(resp.getTotal_amount()));
        ((TextView) sendToPhoneQuotationDialog.findViewById(R.id.totalAmountCurrency)).setText(resp.getSender_currency());

        FloatingActionButton cancelButton = sendToPhoneQuotationDialog.findViewById(R.id.bt_cancel);
        FloatingActionButton okButton = sendToPhoneQuotationDialog.findViewById(R.id.bt_submit);
        cancelButton.setOnClickListener(view -> {
            sendToPhoneQuotationDialog.dismiss();
            loadDashboardData();
        });

        // Confirm keeps this dialog open and waits on sendToPhoneResponse. A failure shows a
        // failure dialog above it and leaves confirm available for another try.
        okButton.setOnClickListener(view -> {
            showLoading();
            // The send uses the quoted receiver phone and sender amount, not the typed values.
            vm.sendToPhone(resp.getReceiver_phone(), resp.getSender_amount());
        });

        sendToPhoneQuotationDialog.show();
        sendToPhoneQuotationDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void showSendToMivoLinQuotationDialog(@NonNull SendToMivoLinQuotationResponse resp) {
        // Kept in a field so the sendToMivoLinResponse observer can reach it.
        sendToMivoLinQuotationDialog = new Dialog(DashboardActivity.this);
        sendToMivoLinQuotationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sendToMivoLinQuotationDialog.setContentView(R.layout.dialog_send_to_mivolin_quotation);
        sendToMivoLinQuotationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable. Confirm keeps it open until sendToMivoLinResponse shows the success
        // view.
        sendToMivoLinQuotationDialog.setCancelable(false);

        ((TextView) sendToMivoLinQuotationDialog.findViewById(R.id.senderAmount)).setText(NumberFormat.getInstance().format(resp.getSender_amount()));
        ((TextView) sendToMivoLinQuotationDialog.findViewById(R.id.senderCurrency)).setText(resp.getSender_currency());
        ((TextView) sendToMivoLinQuotationDialog.findViewById(R.id.senderFees)).setText(NumberFormat.getInstance().format(resp.getSender_fees()));
        ((TextView) sendToMivoLinQuotationDialog.findViewById(R.id.receiverName)).setText(resp.getReceiver_name());
        ((TextView) sendToMivoLinQuotationDialog.findViewById(R.id.receiverPhone)).setText(resp.getReceiver_phone());
        ((TextView) sendToMivoLinQuotationDialog.findViewById(R.id.receiverAmount)).setText(NumberFormat.getInstance().format(resp.getReceiver_amount()));
        ((TextView) sendToMivoLinQuotationDialog.findViewById(R.id.receiverCurrency)).setText(resp.getReceiver_currency());
        ((TextView) sendToMivoLinQuotationDialog.findViewById(R.id.totalAmount)).setText(NumberFormat.getInstance().format(resp.getTotal_amount()));
        ((TextView) sendToMivoLinQuotationDialog.findViewById(R.id.totalAmountCurrency)).setText(resp.getSender_currency());

        FloatingActionButton cancelButton = sendToMivoLinQuotationDialog.findViewById(R.id.bt_cancel);
        FloatingActionButton okButton = sendToMivoLinQuotationDialog.findViewById(R.id.bt_submit);
        // Cancel reloads the dashboard, as the other result dialogs do.
        cancelButton.setOnClickListener(view -> {
            sendToMivoLinQuotationDialog.dismiss();
            loadDashboardData();
        });

        // The progress dialog stays until sendToMivoLinResponse. On failure the quote dialog
        // remains for another try or a cancel.
        okButton.setOnClickListener(view -> {
            showLoading();
            // The quoted receiver phone and sender amount are sent.
            vm.sendToMivoLin(resp.getReceiver_phone(), resp.getSender_amount());
        });

        sendToMivoLinQuotationDialog.show();
        sendToMivoLinQuotationDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void showCodePayDialog() {
        // Kept in a field so the settlement observer can dismiss it once the code resolves.
        codePayDialog = new Dialog(DashboardActivity.this);
        codePayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        codePayDialog.setContentView(R.layout.dialog_code_pay_code);
        codePayDialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(codePayDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        AppCompatButton btnSubmit = codePayDialog.findViewById(R.id.bt_submit);
        TextView tvAmount = codePayDialog.findViewById(R.id.tvAmount);
        TextInputLayout tilAmount = codePayDialog.findViewById(R.id.tilAmount);
        TextView tvTitle = codePayDialog.findViewById(R.id.title);

        EditText etAmount = codePayDialog.findViewById(R.id.etAmount);
        etAmount.requestFocus();
        tvAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etAmount.requestFocus();
            }
        });

        // The preview shows the typed code through formatCodeForDisplay with a group size of 3.
        // Unlike the amount dialogs, nothing is parsed or flagged here.
        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvAmount.setText(StringFormatUtil.formatCodeForDisplay(s.toString(), 3));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Only empty input is rejected, and the trimmed code is sent as typed. A code that fails
        // comes back as a failure dialog from the settlement observer, while this dialog stays
        // open.
        btnSubmit.setOnClickListener(view -> {
            String pay_code = etAmount.getText().toString().trim();

            if (!pay_code.isEmpty()) {
                tilAmount.setError(null);

                // hide keyboard
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                if (im != null) {
                    im.hideSoftInputFromWindow(etAmount.getWindowToken(), 0);
                }

                showLoading();
                // Resolves through the same settlement observer used by the scanner sheet.
                vm.getScanPayQrForSettlement(pay_code);
            } else {
                tilAmount.setError("Saisie invalide!");
            }
        });

        ImageButton btnClose = codePayDialog.findViewById(R.id.bt_close);
        btnClose.setOnClickListener(view -> {
            codePayDialog.dismiss();
        });

        codePayDialog.show();
        codePayDialog.getWindow().setAttributes(lp);
    }

    private void showScanPayCreationAmountDialog(String type) {
        // One dialog serves both QR types, so both creation observers dismiss this same field.
        scanPayCreationDialog = new Dialog(DashboardActivity.this);
        scanPayCreationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        scanPayCreationDialog.setContentView(R.layout.dialog_scan_pay_creation_amount);
        scanPayCreationDialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(scanPayCreationDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        AppCompatButton btnSubmit = scanPayCreationDialog.findViewById(R.id.bt_submit);
        TextView tvAmount = scanPayCreationDialog.findViewById(R.id.tvAmount);
        TextView tvCurrency = scanPayCreationDialog.findViewById(R.id.tvCurrency);
        TextInputLayout tilAmount = scanPayCreationDialog.findViewById(R.id.tilAmount);
        TextView tvTitle = scanPayCreationDialog.findViewById(R.id.title);

        // A type that matches neither constant keeps the layout's default title.
        if (ScanPay.TYPE_SCAN_TO_PAY.equalsIgnoreCase(type)) {
            tvTitle.setText("QR ScanPAY");
        } else if (ScanPay.TYPE_SCAN_TO_RECEIVE.equalsIgnoreCase(type)) {
            tvTitle.setText("QR ScanPAY Envoi");
        }

        EditText etAmount = scanPayCreationDialog.findViewById(R.id.etAmount);
        etAmount.requestFocus();

        tvCurrency.setText(userInfo.getCurrency_code());
        tvAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etAmount.requestFocus();
            }
        });

        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    tvAmount.setText(NumberFormat.getInstance().format(Integer.valueOf(s.toString())));
                    etAmount.setError(null);
                } catch (Exception e) {
                    tvAmount.setText("0");
                    etAmount.setError("Saisie invalide");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tilAmount.setEndIconOnClickListener(view -> {
            etAmount.setText("0");
            etAmount.requestFocus();
        });

        btnSubmit.setOnClickListener(view -> {
            String amountString = etAmount.getText().toString().trim();

            if (!amountString.isEmpty()) {
                try {
                    double amount = Double.parseDouble(amountString);

                    if (amount > 0) {
                        tilAmount.setError(null);

                        // hide keyboard
                        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                        if (im != null) {
                            im.hideSoftInputFromWindow(etAmount.getWindowToken(), 0);
                        }

                        // The type picks the creation call. A type that matches neither sends
                        // nothing and shows no progress after the checks pass.
                        if (ScanPay.TYPE_SCAN_TO_PAY.equalsIgnoreCase(type)) {
                            showLoading();
                            vm.createNewScanToPay(amount);
                        } else if (ScanPay.TYPE_SCAN_TO_RECEIVE.equalsIgnoreCase(type)) {
                            showLoading();
                            vm.createNewScanToReceive(amount);
                        }
                    } else {
                        tilAmount.setError("Saisie invalide!");
                    }
                } catch (Exception e) {
                    tilAmount.setError("Saisie invalide!");
                }
            } else {
                tilAmount.setError("Saisie invalide!");
            }
        });

        ImageButton btnClose = scanPayCreationDialog.findViewById(R.id.bt_close);
        btnClose.setOnClickListener(view -> {
            scanPayCreationDialog.dismiss();
        });

        scanPayCreationDialog.show();
        scanPayCreationDialog.getWindow().setAttributes(lp);
    }

    public void showScanToPayCreationSuccessDialog(@NonNull final ScanPay pay) {
        // Shown to the creator of a scan-to-pay code. It shows the seller name, the amount, a fee
        // fixed at 0, the pay code grouped by 3 and a QR code. Not cancelable: close reloads the
        // dashboard, and Verify asks the server for the code's status.
        scanToPayCreationSuccessDialog = new Dialog(this);
        scanToPayCreationSuccessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        scanToPayCreationSuccessDialog.setContentView(R.layout.dialog_scan_to_pay_creation_success);
        scanToPayCreationSuccessDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        scanToPayCreationSuccessDialog.setCancelable(false);

        ((TextView) scanToPayCreationSuccessDialog.findViewById(R.id.name)).setText(pay.getSeller_name());
        ((TextView) scanToPayCreationSuccessDialog.findViewById(R.id.amount)).setText(NumberFormat.getInstance().format(pay.getAmount()));
        ((TextView) scanToPayCreationSuccessDialog.findViewById(R.id.fee)).setText(NumberFormat.getInstance().format(0));
        ((TextView) scanToPayCreationSuccessDialog.findViewById(R.id.currency)).setText(pay.getCurrency_code());
        ((TextView) scanToPayCreationSuccessDialog.findViewById(R.id.currency2)).setText(pay.getCurrency_code());

        ((TextView) scanToPayCreationSuccessDialog.findViewById(R.id.tvPayCode)).setText(StringFormatUtil.formatCodeForDisplay(pay.getPay_code(),3));

        // The QR carries the pay UUID as plain text, rendered at 500 pixels. Scanning it sends
        // this text to getScanPayQrForSettlement.
        QRGEncoder qrgEncoder = new QRGEncoder(pay.getPay_uuid(), null, QRGContents.Type.TEXT, 500);

        // A failed render is only logged. The image view stays empty, while the pay code text
        // shown above can still be typed elsewhere.
        try {
            // Getting QR-Code as Bitmap
            Bitmap bitmap = qrgEncoder.getBitmap();

            // Setting Bitmap to ImageView
            ((ImageView) scanToPayCreationSuccessDialog.findViewById(R.id.imgQRCode)).setImageBitmap(bitmap);
        } catch (Exception e) {
            Log.v(TAG, e.toString());
        }

        scanToPayCreationSuccessDialog.findViewById(R.id.bt_cancel).setOnClickListener(view -> {
            scanToPayCreationSuccessDialog.dismiss();
            loadDashboardData();
        });

        // Verify hides the old status and shows no progress dialog. scanPayQrVerified updates this
        // dialog if it is still showing.
        scanToPayCreationSuccessDialog.findViewById(R.id.bt_verify).setOnClickListener(view -> {
            scanToPayCreationSuccessDialog.findViewById(R.id.tvStatus).setVisibility(View.GONE);
            // The pay UUID identifies the code, the same value encoded in the QR.
            vm.verifyScanPayQr(pay.getPay_uuid());
        });

        scanToPayCreationSuccessDialog.show();
        scanToPayCreationSuccessDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void showScanToReceiveCreationSuccessDialog(@NonNull final ScanPay pay) {
        // Receive counterpart of the dialog above. It shows the buyer name and the fee from the
        // ScanPay, with the same QR, close and Verify behavior.
        scanToReceiveCreationSuccessDialog = new Dialog(this);
        scanToReceiveCreationSuccessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        scanToReceiveCreationSuccessDialog.setContentView(R.layout.dialog_scan_to_receive_creation_success);
        scanToReceiveCreationSuccessDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        scanToReceiveCreationSuccessDialog.setCancelable(false);

        ((TextView) scanToReceiveCreationSuccessDialog.findViewById(R.id.name)).setText(pay.getBuyer_name());
        ((TextView) scanToReceiveCreationSuccessDialog.findViewById(R.id.amount)).setText(NumberFormat.getInstance().format(pay.getAmount()));
        ((TextView) scanToReceiveCreationSuccessDialog.findViewById(R.id.fee)).setText(NumberFormat.getInstance().format(pay.getFee()));
        ((TextView) scanToReceiveCreationSuccessDialog.findViewById(R.id.currency)).setText(pay.getCurrency_code());
        ((TextView) scanToReceiveCreationSuccessDialog.findViewById(R.id.currency2)).setText(pay.getCurrency_code());

        ((TextView) scanToReceiveCreationSuccessDialog.findViewById(R.id.tvPayCode)).setText(StringFormatUtil.formatCodeForDisplay(pay.getPay_code(), 3));

        QRGEncoder qrgEncoder = new QRGEncoder(pay.getPay_uuid(), null, QRGContents.Type.TEXT, 500);

        try {
            // Getting QR-Code as Bitmap
            Bitmap bitmap = qrgEncoder.getBitmap();

            // Setting Bitmap to ImageView
            ((ImageView) scanToReceiveCreationSuccessDialog.findViewById(R.id.imgQRCode)).setImageBitmap(bitmap);
        } catch (Exception e) {
            Log.v(TAG, e.toString());
        }

        scanToReceiveCreationSuccessDialog.findViewById(R.id.bt_cancel).setOnClickListener(view -> {
            scanToReceiveCreationSuccessDialog.dismiss();
            loadDashboardData();
        });

        scanToReceiveCreationSuccessDialog.findViewById(R.id.bt_verify).setOnClickListener(view -> {
            scanToReceiveCreationSuccessDialog.findViewById(R.id.tvStatus).setVisibility(View.GONE);
            vm.verifyScanPayQr(pay.getPay_uuid());
        });

        scanToReceiveCreationSuccessDialog.show();
        scanToReceiveCreationSuccessDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void showScanToPayConfirmDialog(@NonNull final ScanPay pay) {
        // Payer-side confirmation after a scan or typed code, showing seller, fee and amount.
        // Approve keeps the dialog open; scanPayPaid then shows the result and hides the approve
        // row.
        scanToPayConfirmDialog = new Dialog(this);
        scanToPayConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        scanToPayConfirmDialog.setContentView(R.layout.dialog_scan_to_pay_confirm);
        scanToPayConfirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        scanToPayConfirmDialog.setCancelable(false);

        ((TextView) scanToPayConfirmDialog.findViewById(R.id.name)).setText(pay.getSeller_name());
        ((TextView) scanToPayConfirmDialog.findViewById(R.id.fee)).setText(NumberFormat.getInstance().format(pay.getFee()));
        ((TextView) scanToPayConfirmDialog.findViewById(R.id.amount)).setText(NumberFormat.getInstance().format(pay.getAmount()));
        ((TextView) scanToPayConfirmDialog.findViewById(R.id.currency)).setText(pay.getCurrency_code());
        ((TextView) scanToPayConfirmDialog.findViewById(R.id.currency2)).setText(pay.getCurrency_code());

        scanToPayConfirmDialog.findViewById(R.id.bt_cancel).setOnClickListener(view -> {
            // Closing without approving sends nothing and only reloads the dashboard.
            scanToPayConfirmDialog.dismiss();
            loadDashboardData();
        });

        scanToPayConfirmDialog.findViewById(R.id.bt_approve).setOnClickListener(view -> {
            showLoading();
            vm.payScanPayQr(pay.getPay_uuid());
        });

        scanToPayConfirmDialog.show();
        scanToPayConfirmDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void showScanToReceiveConfirmDialog(@NonNull final ScanPay pay) {
        // Opened when the resolved code is a scan-to-receive one, and stored in
        // scanToReceiveSuccessDialog. It shows the buyer name, a fee fixed at 0 and the amount. It
        // has only a close button and sends no further request.
        scanToReceiveSuccessDialog = new Dialog(this);
        scanToReceiveSuccessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        scanToReceiveSuccessDialog.setContentView(R.layout.dialog_scan_to_receive_success);
        scanToReceiveSuccessDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        scanToReceiveSuccessDialog.setCancelable(false);

        ((TextView) scanToReceiveSuccessDialog.findViewById(R.id.name)).setText(pay.getBuyer_name());
        ((TextView) scanToReceiveSuccessDialog.findViewById(R.id.fee)).setText(NumberFormat.getInstance().format(0));
        ((TextView) scanToReceiveSuccessDialog.findViewById(R.id.amount)).setText(NumberFormat.getInstance().format(pay.getAmount()));
        ((TextView) scanToReceiveSuccessDialog.findViewById(R.id.currency)).setText(pay.getCurrency_code());
        ((TextView) scanToReceiveSuccessDialog.findViewById(R.id.currency2)).setText(pay.getCurrency_code());

        scanToReceiveSuccessDialog.findViewById(R.id.bt_cancel).setOnClickListener(view -> {
            scanToReceiveSuccessDialog.dismiss();
            loadDashboardData();
        });

        scanToReceiveSuccessDialog.show();
        scanToReceiveSuccessDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void checkContactPermissions() {
        // Dexter reports the outcome through the listener; only onPermissionGranted changes the
        // flag.
        Dexter.withContext(DashboardActivity.this)
                .withPermission(Manifest.permission.READ_CONTACTS)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        contactPermissionGranted = true;
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        // navigate user to app settings
                        Intent intent = new Intent();
                        // Opens this app's details page in system settings, where the permission
                        // can be granted.
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), "");
                        intent.setData(uri);
                        startActivity(intent);

                        SnackBarToastHelper.toastIconError(DashboardActivity.this, "Permission requise.");
                        // Denial also finishes the dashboard once settings has been opened and the
                        // toast shown.
                        finish();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // Continues the request without showing an explanation first.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    private void checkCameraPermissions() {
        // Same handling as checkContactPermissions, but for the camera: a grant sets
        // cameraPermissionGranted, and a denial opens settings and finishes the dashboard.
        Dexter.withContext(DashboardActivity.this)
                .withPermission(Manifest.permission.CAMERA)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        cameraPermissionGranted = true;
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        // redirect to settings
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), "");
                        intent.setData(uri);
                        startActivity(intent);

                        SnackBarToastHelper.toastIconError(DashboardActivity.this, "Permission requise.");
                        finish();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

}
