/*
 * Second step of registration or PIN reset: the caller passes whether this is a registration, the
 * full name and the phone number as extras, and the user types the SMS code and a new PIN.
 * Submitting calls registrationOtp or otp on AuthVM, and the vm.otp observer either shows the
 * error or registers push interests and opens MainActivity. A two-minute countdown hides the
 * Resend link; once it ends, Resend calls register or verify, whose observers show the counter
 * again and restart the timer. Cancel returns to the registration or forgot-PIN screen with the
 * entered data, and Back asks for confirmation before leaving for MainActivity.
 */
package com.mivolin.zainmalonga.mivolin_app.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.mivolin.zainmalonga.mivolin_app.App;
import com.mivolin.zainmalonga.mivolin_app.AppConfig;
import com.mivolin.zainmalonga.mivolin_app.R;
import com.mivolin.zainmalonga.mivolin_app.data.view_models.AuthVM;
import com.mivolin.zainmalonga.mivolin_app.helpers.SnackBarToastHelper;
import com.mivolin.zainmalonga.mivolin_app.services.shared_pref.SharedPrefService;
import com.mivolin.zainmalonga.mivolin_app.utils.Tools;
import com.google.android.material.textfield.TextInputEditText;
import com.pusher.pushnotifications.PushNotifications;
import com.pusher.pushnotifications.PushNotificationsInstance;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class OTPActivity extends AppCompatActivity implements  View.OnClickListener {

    public static final String TAG = "com.mivolin.zainmalonga.mivolin_app.ui.activities.OTPActivity";


    /**
     * Extra keys read in onCreate; onClick also uses ARG_FULL_NAME and ARG_PHONE as the keys when
     * sending data back to the previous screens.
     */
    public static final String ARG_IS_REGISTER = "arg_is_register";
    public static final String ARG_FULL_NAME = "arg_full_name";
    public static final String ARG_PHONE = "arg_phone";


    View bgLayout, llCounter, llResend;
    TextInputEditText etSMSCode, etPinCode;
    TextView tvFullName, tvPhone, tvCancel, tvResend, tvCounter;
    Button btnSubmit;


    // View Models

    AuthVM  vm;


    boolean isRegister;

    /**
     * Only one timer is kept: startCountDownTimer cancels this one before replacing it, and
     * onDestroy cancels it.
     */
    CountDownTimer countDownTimer;

    String mFullName, mPhone, mSMSCode, mPinCode;



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        // MARK: VIEW MODEL SETUP

        vm = new ViewModelProvider(this).get(AuthVM.class);

        // On error the button gets back its idle label and is enabled, undoing submitForm's
        // loading state. On success the push setup matches the login screen: it runs only with a
        // stored API token, and its failures are logged without stopping navigation.
        vm.otp.observe(this, userLoginDataApiDataWrapper -> {
                if(userLoginDataApiDataWrapper.hasException())
                {
                    btnSubmit.setText("ENREGISTRER");
                    btnSubmit.setEnabled(true);
                    SnackBarToastHelper.snackBarIconError(OTPActivity.this, bgLayout, userLoginDataApiDataWrapper.getApiException().getMessage());
                }
                else {
                    SharedPrefService sharedPrefService = App.getInstance().getSharedPrefServiceInstance();
                    if( sharedPrefService.hasApiToken()) {
                        try {
                            PushNotificationsInstance pushNotificationsInstance = PushNotifications.start(
                                    getApplicationContext(),
                                    getString(R.string.pusher_beams_instance_id)
                            );
                            if (pushNotificationsInstance != null) {
                                long userId = sharedPrefService.getUserInfo().getId();
                                PushNotifications.addDeviceInterest(AppConfig.NOTIFICATION_PUBLIC_INTEREST_PAY_USERS);
                                PushNotifications.addDeviceInterest(AppConfig.NOTIFICATION_PRIVATE_INTEREST_PAY_USER_ID_PREFIX + userId);
                                Log.e("APP", "Notifications Interests subscribed!");
                            } else {
                                Log.e("APP", "pushNotificationsInstance is null");
                            }
                        } catch (Exception exception) {
                            Log.e("APP", String.valueOf(exception.getMessage()));
                        }
                    }
                    Intent intent = new Intent(OTPActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
        });

        // verify and register are only called from the Resend link here; success switches the
        // bottom row back to the counter and restarts the two-minute wait, while an error leaves
        // Resend visible for another try.
        vm.verify.observe(this, apiDataWrapper -> {
                if(apiDataWrapper.hasException())
                    SnackBarToastHelper.snackBarIconError(OTPActivity.this, bgLayout, apiDataWrapper.getApiException().getMessage());
                else {
                    llCounter.setVisibility(View.VISIBLE);
                    llResend.setVisibility(View.GONE);
                    startCountDownTimer();
                    SnackBarToastHelper.toastIconSuccess(OTPActivity.this, "SMS Envoyé!");
                }
        });


        vm.register.observe(this, apiDataWrapper -> {
                if(apiDataWrapper.hasException())
                    SnackBarToastHelper.snackBarIconError(OTPActivity.this, bgLayout, apiDataWrapper.getApiException().getMessage());
                else {
                    llCounter.setVisibility(View.VISIBLE);
                    llResend.setVisibility(View.GONE);
                    startCountDownTimer();
                    SnackBarToastHelper.toastIconSuccess(OTPActivity.this, "SMS Envoyé!");
                }
        });


        // Extras are read before initComponent because it writes mFullName and mPhone into the
        // header text views.
        isRegister = getIntent().getBooleanExtra(ARG_IS_REGISTER, false);
        mFullName = getIntent().getStringExtra(ARG_FULL_NAME);
        mPhone = getIntent().getStringExtra(ARG_PHONE);

        initToolbar();
        initComponent();

        // Started on arrival so the Resend link stays hidden for the first two minutes;
        // initComponent has already shown the counter row.
        startCountDownTimer();
    }


    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        // Cancelled before the views go away so no further tick or finish callback writes to them;
        // the field is set because onCreate starts a timer.
        countDownTimer.cancel();
        super.onDestroy();
    }


    @Override
    public void onBackPressed()
    {
        // Does not call super, so Back alone does not close the screen; leaving requires
        // confirming the dialog.
        showProcessCancellationConfirmDialog();
    }

    @Override
    public void onClick(View view)
    {
        final int id =  view.getId();

        if(id == R.id.tvCancel)
        {
            // Registration goes back with name and phone, PIN reset only with the phone, each
            // replacing this screen so it is not left on the stack.
            if(isRegister)
            {
                Intent intent = new Intent(this, RegisterActivity.class);
                intent.putExtra(ARG_FULL_NAME, mFullName);
                intent.putExtra(ARG_PHONE, mPhone);

                startActivity(intent);
                finish();
            }
            else{
                Intent intent = new Intent(this, ForgotPinActivity.class);
                intent.putExtra(ARG_PHONE, mPhone);
                startActivity(intent);
                finish();
            }
        }
        else if(id == R.id.tvResend)
        {
            // The Resend row stays visible until the register or verify observer reports success
            // and swaps it for the counter.
            SnackBarToastHelper.toastIconInfo(this, "Envoi en cours...");
            if(isRegister)
                vm.register(mFullName, mPhone);
            else vm.verify(mPhone);
        }
        else if( id == R.id.btnSubmit)
        {
            submitForm();
        }
    }


    private void initToolbar()
    {
        Tools.setSystemBarColor(this, android.R.color.white);
        Tools.setSystemBarLight(this);
    }

    private void initComponent()
    {
        bgLayout =  findViewById(R.id.bgLayout);
        llCounter = findViewById(R.id.llCounter);
        llResend = findViewById(R.id.llResend);

        tvFullName = findViewById(R.id.tvFullName);
        tvPhone = findViewById(R.id.tvPhone);
        tvCancel = findViewById(R.id.tvCancel);
        tvResend = findViewById(R.id.tvResend);
        tvCounter = findViewById(R.id.tvCounter);

        etSMSCode = findViewById(R.id.etSMSCode);
        etPinCode = findViewById(R.id.etPinCode);

        btnSubmit = findViewById(R.id.btnSubmit);

        tvFullName.setText(mFullName);
        tvPhone.setText(mPhone);

        tvCancel.setOnClickListener(this);
        tvResend.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        llCounter.setVisibility(View.VISIBLE);
        llResend.setVisibility(View.GONE);
    }

    private void hideKeyboard()
    {
        InputMethodManager inputManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if( inputManager != null)
            inputManager.hideSoftInputFromWindow(etPinCode.getWindowToken(), 0);
    }


    private void submitForm()
    {
        boolean ok = true;
        hideKeyboard();

        mSMSCode = etSMSCode.getText().toString();
        mPinCode = etPinCode.getText().toString();

        // Both inputs are validated before returning, so each empty one gets its own error and a
        // corrected one loses its old error.
        if( mSMSCode.isEmpty())
        {
            etSMSCode.setError("Saisie invalide");
            ok = false;
        } else etSMSCode.setError(null);

        if( mPinCode.isEmpty())
        {
            etPinCode.setError("Saisie invalide");
            ok = false;
        } else etPinCode.setError(null);


        if(ok) {

            btnSubmit.setText("CHARGEMENT...");
            btnSubmit.setEnabled(false);

            // Registration also sends the full name; the reset path identifies the user by phone
            // only.
            if(isRegister)
                vm.registrationOtp(mFullName, mPhone, mSMSCode, mPinCode);
            else vm.otp(mPhone, mSMSCode, mPinCode);
        }
    }

    private void showProcessCancellationConfirmDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Annuler la vérification?");
        builder.setMessage("Un SMS a été envoyé à votre numéro de téléphone pour vérifier votre identité. Souhaitez-vous vraiment annuler la procédure de vérification?");

        // Confirming goes to MainActivity rather than the screen that opened this one; the
        // ATTENDRE button has no listener, so it only closes the dialog and the countdown keeps
        // running.
        builder.setPositiveButton("ANNULER", (dialog, which) -> {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        });

        builder.setNegativeButton("ATTENDRE", null);

        builder.show();
    }



    private void startCountDownTimer()
    {
        // Cancelling the old timer first keeps two timers from writing the counter and stops an
        // earlier one from revealing Resend too soon.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Runs 120000 ms with a tick every 1000 ms. For 95000 ms left, toMinutes gives 1 and
        // toSeconds gives 95, and 95 % 60 is 35, so the text reads 01 : 35; the minute modulo has
        // no effect under an hour.
        countDownTimer = new CountDownTimer(120000, 1000) {
            public void onTick(long millis) {
                String counter = String.format(
                        Locale.getDefault(),
                        "%02d : %02d",
                        TimeUnit.MILLISECONDS.toMinutes(millis) % 60,
                        TimeUnit.MILLISECONDS.toSeconds(millis) % 60
                );
                tvCounter.setText(counter);
            }

            // When time is up the counter is zeroed and the Resend row replaces it; an
            // IllegalStateException from these view updates is ignored.
            public void onFinish() {
                try {
                    tvCounter.setText("00:00");
                    llCounter.setVisibility(View.GONE);
                    llResend.setVisibility(View.VISIBLE);
                }catch(IllegalStateException ignored) {

                }

            }
        }.start();
    }

    public void showLoading()
    {
    }

    public void stopLoading()
    {
    }

}
