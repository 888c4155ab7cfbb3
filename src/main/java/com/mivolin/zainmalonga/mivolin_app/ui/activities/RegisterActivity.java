/*
 * Collects a full name and phone number, checks that neither is empty, and sends them to the view
 * model's register call. On success it opens OTPActivity in register mode with the name and phone
 * that the response returns, then finishes itself. On failure it re-enables the submit button and
 * shows the error as a snackbar. The fields can be prefilled from incoming extras that use the
 * same keys it passes on.
 */
package com.mivolin.zainmalonga.mivolin_app.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.mivolin.zainmalonga.mivolin_app.R;
import com.mivolin.zainmalonga.mivolin_app.data.view_models.AuthVM;
import com.mivolin.zainmalonga.mivolin_app.helpers.SnackBarToastHelper;
import com.mivolin.zainmalonga.mivolin_app.utils.Tools;
import com.google.android.material.textfield.TextInputEditText;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = "com.mivolin.zainmalonga.mivolin_app.ui.activities.RegisterActivity";
    /**
     * These keys both read the prefill values from the incoming intent and carry the registered
     * values to OTPActivity.
     */
    public static final String ARG_FULL_NAME = "arg_full_name";
    public static final String ARG_PHONE = "arg_phone";

    View bgLayout;
    TextInputEditText etFullName, etPhone;
    TextView tvSignIn, tvAbout, tvTerms;
    Button btnSubmit;

    AuthVM vm;
    String mFullName, mPhone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        vm = new ViewModelProvider(this).get(AuthVM.class);
        // finish() removes this screen, so back from OTPActivity does not return to the
        // registration form.
        vm.register.observe(this, wrapper -> {
            if (!wrapper.hasException()){
                Intent intent = new Intent(this, OTPActivity.class);
                intent.putExtra(OTPActivity.ARG_IS_REGISTER, true);
                intent.putExtra(ARG_FULL_NAME, wrapper.getApiData().getFull_name());
                intent.putExtra(ARG_PHONE, wrapper.getApiData().getPhone());
                startActivity(intent);
                finish();
            }else{
                // Restores the label and enabled state that submitForm changed before sending.
                btnSubmit.setText("CONTINUER");
                btnSubmit.setEnabled(true);
                SnackBarToastHelper.snackBarIconError(this, bgLayout, wrapper.getApiException().getMessage());
            }

        });
        // Either value may be null when the starter sent no extras; initComponent only prefills
        // non-null, non-empty values.
        mFullName  = getIntent().getStringExtra(ARG_FULL_NAME);
        mPhone = getIntent().getStringExtra(ARG_PHONE);
        initToolbar();
        initComponent();
    }

    @Override
    protected void onResume() {
        super.onResume();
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
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvSignIn -> {
                startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                // Finishing here swaps the screen for login instead of stacking login on top of
                // it.
                finish();
            }
            case R.id.tvAbout -> startActivity(new Intent(RegisterActivity.this, AboutActivity.class));
            case R.id.btnSubmit -> submitForm();
        }
    }

    private void initToolbar() {
        Tools.setSystemBarColor(this, R.color.white);
        Tools.setSystemBarLight(this);
    }

    private void initComponent() {
        bgLayout = findViewById(R.id.bgLayout);
        etPhone = findViewById(R.id.etPhone);
        etFullName = findViewById(R.id.etFullName);

        tvSignIn = findViewById(R.id.tvSignIn);
        tvAbout = findViewById(R.id.tvAbout);
        tvTerms = findViewById(R.id.tvTerms);
        btnSubmit = findViewById(R.id.btnSubmit);

        if (mFullName != null && !mFullName.isEmpty())
            etFullName.setText(mFullName);
        if (mPhone != null && !mPhone.isEmpty())
            etPhone.setText(mPhone);

        tvSignIn.setOnClickListener(this);
        tvAbout.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        // LinkMovementMethod makes any links in the terms text respond to taps.
        tvTerms.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void showLoading() {
    }

    public void stopLoading() {
    }
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(etFullName.getWindowToken(), 0);
        }
    }
    /**
     * Both fields are checked before deciding, so each empty field gets its own error at once.
     * Only emptiness is tested; a value of spaces passes. The button stays disabled until the
     * register observer reports a result.
     */
    private void submitForm(){
        hideKeyboard();
        boolean sucess = true;
        mFullName = etFullName.getText().toString();
        mPhone = etPhone.getText().toString();
        if (mFullName.isEmpty()){
            etFullName.setError("Saisie invalide");
            sucess = false;
        }else etFullName.setError(null);

        if (mPhone.isEmpty()){
            etPhone.setError("Saisie invalide");
            sucess = false;
        }else etPhone.setError(null);
        if (sucess){
            btnSubmit.setText("CHARGEMENT...");
            btnSubmit.setEnabled(false);
            vm.register(mFullName, mPhone);
        }
    }
}
