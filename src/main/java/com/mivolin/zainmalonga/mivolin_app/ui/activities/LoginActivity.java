/*
 * Login screen: reads a phone number and PIN, checks that neither is empty, then locks the submit
 * button and asks AuthVM to log in. The observer attached to vm.login in onCreate handles the
 * answer. On an exception it unlocks the button and shows the error in a snackbar. Otherwise, when
 * shared preferences now hold an API token, it subscribes the device to a public and a per-user
 * push-notification interest, and in every success case opens MainActivity and closes this screen.
 * The text links open the forgot-PIN, sign-up or about screens.
 */
package com.mivolin.zainmalonga.mivolin_app.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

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

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = "com.mivolin.zainmalonga.mivolin_app.ui.activities.LoginActivity";

    View bgLayout;

    TextInputEditText etPhone, etPinCode;
    TextView tvForgotPin, tvSignUp, tvAbout;
    Button btnSubmit;

    String mPhone, mPinCode;


    // View Models

    AuthVM  vm;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // MARK: VIEW MODEL SETUP

        vm = new ViewModelProvider(this).get(AuthVM.class);

        // Registered before initComponent assigns the views it touches; LiveData only delivers to
        // observers whose owner is at least started, so by the first delivery onCreate has
        // finished and btnSubmit and bgLayout are set.
        vm.login.observe(this, apiDataWrapper -> {
                if(apiDataWrapper.hasException())
                {
                    // Undoes the loading state set by submitForm so the user can try again; the
                    // success branch needs no reset because the activity finishes.
                    btnSubmit.setText("CONNEXION");
                    btnSubmit.setEnabled(true);
                    SnackBarToastHelper.snackBarIconError(LoginActivity.this, bgLayout, apiDataWrapper.getApiException().getMessage());
                }
                else
                {
                    SharedPrefService sharedPrefService = App.getInstance().getSharedPrefServiceInstance();
                    // Push registration is attempted only when a token was saved; any exception
                    // from it is logged and swallowed, so a notification failure does not block
                    // navigation to MainActivity.
                    if( sharedPrefService.hasApiToken()) {
                        try {
                            PushNotificationsInstance pushNotificationsInstance = PushNotifications.start(
                                    getApplicationContext(),
                                    getString(R.string.pusher_beams_instance_id)
                            );
                            if (pushNotificationsInstance != null) {
                                long userId = sharedPrefService.getUserInfo().getId();
                                PushNotifications.addDeviceInterest(AppConfig.NOTIFICATION_PUBLIC_INTEREST_PAY_USERS);
                                // The private interest is the configured prefix with the numeric
                                // user id appended, so user 42 gets the prefix followed by 42.
                                PushNotifications.addDeviceInterest(AppConfig.NOTIFICATION_PRIVATE_INTEREST_PAY_USER_ID_PREFIX + userId);
                                Log.e("APP", "Notifications Interests subscribed!");
                            } else {
                                Log.e("APP", "pushNotificationsInstance is null");
                            }
                        } catch (Exception exception) {
                            Log.e("APP", String.valueOf(exception.getMessage()));
                        }
                    }
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
        });

        initToolbar();
        initComponent();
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
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        final int id =  view.getId();

        // Forgot PIN and sign-up finish this activity, so Back from those screens does not return
        // here; About leaves it on the stack, so Back comes back to the form.
        if( id == R.id.tvForgotPin)
        {
            startActivity(new Intent(this, ForgotPinActivity.class));
            finish();
        }
        else if( id == R.id.tvSignUp)
        {
            startActivity(new Intent(this, RegisterActivity.class));
            finish();
        }
        else if( id == R.id.tvAbout)
        {
            startActivity(new Intent(this, AboutActivity.class));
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
        etPhone = findViewById(R.id.etPhone);
        etPinCode = findViewById(R.id.etPinCode);
        tvForgotPin = findViewById(R.id.tvForgotPin);
        tvSignUp = findViewById(R.id.tvSignUp);
        tvAbout = findViewById(R.id.tvAbout);
        btnSubmit = findViewById(R.id.btnSubmit);

        tvForgotPin.setOnClickListener( this);
        tvSignUp.setOnClickListener( this);
        tvAbout.setOnClickListener( this);
        btnSubmit.setOnClickListener( this);
    }

    private void hideKeyboard()
    {
        // Uses the PIN field's window token, which identifies the whole window, so the keyboard
        // closes whichever field has focus; a null service is skipped.
        InputMethodManager inputManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if( inputManager != null)
            inputManager.hideSoftInputFromWindow(etPinCode.getWindowToken(), 0);
    }


    private void submitForm()
    {
        boolean ok = true;
        hideKeyboard();

        mPhone = etPhone.getText().toString();
        mPinCode = etPinCode.getText().toString();

        // Both fields are checked before deciding, so both errors can show at once; clearing the
        // error on a valid field removes a message left by an earlier attempt.
        if( mPhone.isEmpty())
        {
            etPhone.setError("Saisie invalide");
            ok = false;
        } else etPhone.setError(null);

        if( mPinCode.isEmpty())
        {
            etPinCode.setError("Saisie invalide");
            ok = false;
        } else etPinCode.setError(null);


        if(ok) {

            // Disabling the button keeps a second tap from starting another login while one is
            // pending; only the error branch of the observer turns it back on.
            btnSubmit.setText("CHARGEMENT...");
            btnSubmit.setEnabled(false);
            vm.login(mPhone, mPinCode);
        }
    }


    public void showLoading()
    {
    }

    public void stopLoading()
    {
    }

}
