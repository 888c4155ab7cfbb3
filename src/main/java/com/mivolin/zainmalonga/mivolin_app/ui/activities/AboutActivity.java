package com.mivolin.zainmalonga.mivolin_app.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.mivolin.zainmalonga.mivolin_app.R;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.UserInfo;
import com.mivolin.zainmalonga.mivolin_app.data.view_models.ActivityAboutVM;

/**
 * About screen: the app name and, when a user is stored, their name. It is stacked on the screen
 * that opened it, and the close button goes back there.
 */
public class AboutActivity extends AppCompatActivity {

    public static final String TAG = "com.mivolin.zainmalonga.mivolin_app.ui.activities.AboutActivity";

    TextView tvAppName, tvUserName;
    View btnClose;

    ActivityAboutVM vm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        vm = new ViewModelProvider(this).get(ActivityAboutVM.class);

        tvAppName = findViewById(R.id.tvAppName);
        tvUserName = findViewById(R.id.tvUserName);
        btnClose = findViewById(R.id.btnClose);

        String appName = vm.getAppName();
        tvAppName.setText(appName != null ? appName : getString(R.string.app_name));

        // The stored user has an empty name when nobody is logged in.
        UserInfo userInfo = vm.getUserInfo();
        if (userInfo != null && userInfo.getName() != null && !userInfo.getName().isEmpty()) {
            tvUserName.setText(userInfo.getName());
            tvUserName.setVisibility(View.VISIBLE);
        } else {
            tvUserName.setVisibility(View.GONE);
        }

        btnClose.setOnClickListener(view -> finish());
    }
}
