/*
 * Lets a user who forgot their PIN enter a phone number and request verification before the OTP
 * screen. submitForm checks that the field is not empty, locks the button and calls the view
 * model's verify. The observer registered in onCreate then either opens OTPActivity with the
 * returned name and phone and closes this screen, or restores the button and shows the error. The
 * phone can arrive prefilled through the ARG_PHONE extra, and two links lead back to login or to
 * the about screen.
 */
package com.mivolin.zainmalonga.mivolin_app.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

public class ForgotPinActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = ForgotPinActivity.class.getCanonicalName();
    /**
     * Optional intent extra used to prefill the phone field when it is non-empty.
     */
    public static final String ARG_PHONE = "arg_phone";

    View bgLayout;
    TextInputEditText etPhone;

    Button btnSubmit;
    TextView tvCancel, tvAbout;

    /**
     * Holds the phone from the intent at start, then is replaced by the field's text on each
     * submit.
     */
    String mPhone;



    // Pour le côté reliure entre le model et la vue
    AuthVM vm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pin);

        // Récupérer le view model
        vm = new ViewModelProvider(this).get(AuthVM.class);

        // Observer la méthode verify
        vm.verify.observe(this, apiDataWrapper -> {

            // -> // Vérifier si la requête était correcte
            if (!apiDataWrapper.hasException()) {

                // -> // Ouvrir l'écran OTP
                Intent intent = new Intent(this, OTPActivity.class);
                // false selects the PIN path rather than registration.
                intent.putExtra(OTPActivity.ARG_IS_REGISTER, false);
                // Name and phone come from the verify response, not from the typed text.
                intent.putExtra(OTPActivity.ARG_FULL_NAME, apiDataWrapper.getApiData().getFull_name());
                intent.putExtra(OTPActivity.ARG_PHONE, apiDataWrapper.getApiData().getPhone());

                startActivity(intent);
                // Finishing removes this screen, so going back from the OTP screen does not return
                // here.
                finish();

            } else {
                // Only the error path undoes the lock set in submitForm; on success the screen is
                // closed instead.
                btnSubmit.setText("VERIFIER");
                btnSubmit.setEnabled(true);

                // -> // Une erreur  s'est produite
                SnackBarToastHelper.snackBarIconError(this, bgLayout, apiDataWrapper.getApiException().getMessage());
            }
        });

        // Read before initComponent, which uses it to prefill the field.
        mPhone = getIntent().getStringExtra(ARG_PHONE);

        // -> // Instancier les composants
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
    public void onClick(View view) {

        int id = view.getId();

        // Cancel opens the login screen and finishes this one, about opens on top of it, and
        // submit validates the form.
        if (id == R.id.tvCancel) {

            Intent intent = new Intent(this, LoginActivity.class);

            startActivity(intent);
            finish();

        } else if (id == R.id.tvAbout) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (id == R.id.btnSubmit) {
            submitForm();
        }
    }

    // ======== INIT ========= //
    private void initToolbar() {

        // Gives the system bar a white color and the light style from Tools.
        Tools.setSystemBarColor(this, android.R.color.white);
        Tools.setSystemBarLight(this);

    }

    private void initComponent() {

        bgLayout = findViewById(R.id.bgLayout);
        etPhone = findViewById(R.id.etPhone);

        tvCancel = findViewById(R.id.tvCancel);
        tvAbout = findViewById(R.id.tvAbout);

        btnSubmit = findViewById(R.id.btnSubmit);

        // A null or empty extra leaves the field as the layout defines it.
        if (mPhone != null && !mPhone.isEmpty()) {
            etPhone.setText(mPhone);
        }

        tvCancel.setOnClickListener(this);
        tvAbout.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

    }

    // ======== UI ========= //
    public void showLoading() {

    }

    public void stopLoading() {

    }

    private void hideKeyboard() {

            // Uses etPhone's window token, so initComponent must have run; submitForm is only
            // reached through the button set up there.
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.hideSoftInputFromWindow(etPhone.getWindowToken(), 0);
            }
    }

    // ======== PROCESSUS ========= //
    private void submitForm() {

        // -> // Fermer le clavier
        hideKeyboard();

        boolean ok = true;

        // -> // Contrôler la saisie du téléphone
        mPhone = etPhone.getText().toString();

        // Only an empty field is rejected, and any other text, including spaces, is sent as typed.
        // Example: an empty field shows "Saisie invalide" and sends nothing, while a typed number
        // clears the error and goes on.
        if (mPhone.isEmpty()) {
            etPhone.setError("Saisie invalide");
            ok = false;
        } else {
            etPhone.setError(null);
        }

        // -> // Vérifier si la saisie est valide
        if (ok) {

            // -> // Bloquer le bouton
            btnSubmit.setText("CHARGEMENT...");
            // The button stays disabled until the observer answers, so a second tap cannot send
            // another request in the meantime.
            btnSubmit.setEnabled(false);

            // -> // Lancer la vérification
            vm.verify(mPhone);
        }
    }
}
