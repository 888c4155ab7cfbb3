/*
 * Unlock screen that checks a four-part PIN. Each of four fields reports changes to doTextEntered,
 * which moves focus forward when a field gets text and back when it is cleared; filling the fourth
 * field runs doCheckPinCode, which joins the four texts and asks ActivityPinCodeVM whether the PIN
 * is valid, opening DashboardActivity on success and showing a snackbar otherwise. The reset link
 * asks for confirmation, then clears the session through the view model and opens the forgot-PIN
 * screen.
 */
package com.mivolin.zainmalonga.mivolin_app.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.mivolin.zainmalonga.mivolin_app.R;
import com.mivolin.zainmalonga.mivolin_app.data.view_models.ActivityPinCodeVM;
import com.mivolin.zainmalonga.mivolin_app.helpers.SnackBarToastHelper;
import com.mivolin.zainmalonga.mivolin_app.utils.Tools;
import com.google.android.material.textfield.TextInputEditText;

public class PinCodeActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = "com.mivolin.zainmalonga.mivolin_app.ui.activities.PinCodeActivity";

    View bgLayout;
    /**
     * One field per PIN position; doCheckPinCode joins them in order 01 to 04.
     */
    TextInputEditText  etPin01, etPin02, etPin03, etPin04;
    TextView tvReset;


    // View Models

    ActivityPinCodeVM vm;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_code);

        // MARK: VIEW MODEL SETUP

        vm = new ViewModelProvider(this).get(ActivityPinCodeVM.class);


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

        if(id == R.id.tvReset)
        {
            showForgotPinConfirmDialog();
        }
    }


    private void initToolbar()
    {
        // Unlike the login and OTP screens, tints the system bar with the accent colour instead of
        // white.
        Tools.setSystemBarColor(this, R.color.colorAccent);
        Tools.setSystemBarLight(this);
    }

    private void initComponent()
    {
        bgLayout =  findViewById(R.id.bgLayout);
        etPin01 = findViewById(R.id.etPin01);
        etPin02 = findViewById(R.id.etPin02);
        etPin03 = findViewById(R.id.etPin03);
        etPin04 = findViewById(R.id.etPin04);

        // Each watcher passes its field's position and full text to doTextEntered after every
        // edit, including edits made by setText, so focus moves follow both typing and
        // programmatic clearing.
        etPin01.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void afterTextChanged(Editable editable) {
                doTextEntered(1, editable.toString());
            }
        });

        etPin02.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void afterTextChanged(Editable editable) {
                doTextEntered(2, editable.toString());
            }
        });

        etPin03.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void afterTextChanged(Editable editable) {
                doTextEntered(3, editable.toString());
            }
        });

        etPin04.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void afterTextChanged(Editable editable) {
                doTextEntered(4, editable.toString());
            }
        });

        // Delete empties the whole field rather than one character, and the emptied text reaches
        // the watcher, which moves focus to the previous field, even when the field was already
        // empty. Returning false leaves the key event to the field's normal handling. For example,
        // Delete in field 3 holding 7 clears it and focus goes to field 2.
        etPin01.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                if(keyCode == KeyEvent.KEYCODE_DEL){
                    etPin01.setText("");
                }

                return false;
            }
        });

        etPin02.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                if(keyCode == KeyEvent.KEYCODE_DEL){
                    etPin02.setText("");
                }

                return false;
            }
        });

        etPin03.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                if(keyCode == KeyEvent.KEYCODE_DEL){
                    etPin03.setText("");
                }

                return false;
            }
        });

        etPin04.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                if(keyCode == KeyEvent.KEYCODE_DEL){
                    etPin04.setText("");
                }

                return false;
            }
        });

        // Starts input at the first position so the forward focus chain begins at the right place.
        etPin01.requestFocus();

        tvReset = findViewById(R.id.tvReset);
        tvReset.setOnClickListener(this);
    }


    private void showForgotPinConfirmDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Réinitialiser le code secret?");
        builder.setMessage("Pour réinitialiser votre code secret nous devons d'abord terminer votre session en cours et procéder à la vérification de votre identité. Êtes-vous sûr de vouloir terminer votre session?");

        builder.setNegativeButton("NON", null);

        // Session data is cleared before the forgot-PIN screen opens, and this screen finishes so
        // Back cannot return to the unlock prompt; NON only closes the dialog.
        builder.setPositiveButton("OUI", (dialogInterface, i) -> {
            vm.clearSessionData();
            startActivity(new Intent(this, ForgotPinActivity.class));
            finish();
        });

        builder.show();
    }






    /**
     * Text is trimmed, so whitespace counts as empty. Field 1 going empty does nothing because
     * there is no earlier field; field 4 getting text is the only trigger for the PIN check.
     */
    public void doTextEntered(int field, String text)
    {
        switch (field)
        {
            case 1:
                if(text.trim().length() != 0)
                    etPin02.requestFocus();
                break;

            case 2:
                if(text.trim().length() != 0)
                    etPin03.requestFocus();
                else etPin01.requestFocus();
                break;


            case 3:
                if(text.trim().length() != 0)
                    etPin04.requestFocus();
                else etPin02.requestFocus();
                break;

            case 4:
                if(text.trim().length() != 0)
                    doCheckPinCode();
                else etPin03.requestFocus();
                break;
        }
    }

    /**
     * Returns silently unless all four fields have text, so typing the last digit while an earlier
     * field is empty shows no error. The texts are joined as typed: 1, 2, 3 and 4 give 1234.
     */
    public void doCheckPinCode()
    {
        String pin01 = etPin01.getText().toString();
        String pin02 = etPin02.getText().toString();
        String pin03 = etPin03.getText().toString();
        String pin04 = etPin04.getText().toString();

        if( pin01 != null && !pin01.isEmpty()
                && pin02 != null && !pin02.isEmpty()
                && pin03 != null && !pin03.isEmpty()
                && pin04 != null && !pin04.isEmpty() )
        {
            String pinCode = pin01+pin02+pin03+pin04;

            // The result comes straight back from the view model as a boolean; a wrong PIN leaves
            // the fields filled, so changing the fourth field runs the check again.
            if(vm.pinCodeIsValid(pinCode)) {
                startActivity(new Intent(this, DashboardActivity.class));
                finish();
            }
            else SnackBarToastHelper.snackBarIconError(this, bgLayout, "Code secret invalide!");
        }
    }

    public void showLoading()
    {
    }

    public void stopLoading()
    {
    }

}
