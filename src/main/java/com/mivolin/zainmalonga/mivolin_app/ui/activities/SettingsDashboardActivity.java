/*
 * Shows whether a PIN code is required at app start and lets the user toggle it. The switch's
 * initial state comes from the view model, and every change is written back to it immediately.
 */
package com.mivolin.zainmalonga.mivolin_app.ui.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.ViewModelProvider;

import com.mivolin.zainmalonga.mivolin_app.R;
import com.mivolin.zainmalonga.mivolin_app.data.view_models.ActivitySettingsDashboardVM;
import com.mivolin.zainmalonga.mivolin_app.utils.Tools;

public class SettingsDashboardActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = "com.mivolin.zainmalonga.mivolin_app.ui.activities.SettingsDashboardActivity";

    View bgLayout;
    SwitchCompat switchPinCode;

    ActivitySettingsDashboardVM vm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_dashboard);
        vm = new ViewModelProvider(this).get(ActivitySettingsDashboardVM.class);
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

    }

    private void initToolbar() {
        Tools.setSystemBarColor(this, R.color.colorPrimaryDark);
    }

    private void initComponent() {
        bgLayout = findViewById(R.id.bgLayout);
        switchPinCode = findViewById(R.id.switchPinCode);
        // The saved state is applied before the listener is attached, so this initial setChecked
        // does not write the value back.
        switchPinCode.setChecked(vm.requirePinCodeOnStart());
        // Every toggle is saved at once with the new checked state; there is no confirmation or
        // undo step.
        switchPinCode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            vm.setRequirePinCodeOnStart(isChecked);
        });
    }

    public void showLoading() {
    }

    public void stopLoading() {
    }
}
