package com.mivolin.zainmalonga.mivolin_app.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.mivolin.zainmalonga.mivolin_app.AppConfig;
import com.mivolin.zainmalonga.mivolin_app.R;
import com.mivolin.zainmalonga.mivolin_app.data.view_models.ActivityMainVM;
import com.mivolin.zainmalonga.mivolin_app.services.jobs.JobSchedulerUtil;
import com.mivolin.zainmalonga.mivolin_app.utils.DialogUtils;

/**
 * Launcher. It shows a progress bar while it decides where the user goes: no session leads to
 * the login screen; a session not yet synced is synced first; a synced session goes to the PIN
 * screen, or straight to the dashboard when the PIN is not required on start. It finishes once
 * the next screen is started.
 */
public class MainActivity extends AppCompatActivity {

    public static final String TAG = "com.mivolin.zainmalonga.mivolin_app.ui.activities.MainActivity";

    ActivityMainVM vm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        vm = new ViewModelProvider(this).get(ActivityMainVM.class);

        // The view model has already stored the user info and the synced flag before this fires.
        // A 401 or 403 has already cleared the session, so the user is sent to log in again; any
        // other error is shown, and OK closes this screen.
        vm.appDataSyncResponse.observe(this, apiDataWrapper -> {
            if (!apiDataWrapper.hasException()) {
                openNextScreen();
            } else if (!vm.isLoggedIn()) {
                openLogin();
            } else {
                DialogUtils.showFailureDialog(MainActivity.this, apiDataWrapper.getApiException().getMessage(), true);
            }
        });

        if (AppConfig.ENABLE_BACKGROUND_DATA_SYNC) {
            JobSchedulerUtil.scheduleAppDataSyncJob(this);
        }

        if (!vm.isLoggedIn()) {
            openLogin();
        } else if (!vm.appIsSynced()) {
            vm.syncData();
        } else {
            openNextScreen();
        }
    }

    private void openLogin() {
        startActivity(new Intent(MainActivity.this, LoginActivity.class));
        finish();
    }

    private void openNextScreen() {
        if (vm.requirePinCodeOnStart()) {
            startActivity(new Intent(MainActivity.this, PinCodeActivity.class));
        } else {
            startActivity(new Intent(MainActivity.this, DashboardActivity.class));
        }
        finish();
    }
}
