/*
 * Gives the settings screen the app name, the stored user info and read and write access to the
 * flag asking for a PIN code at launch. Every method delegates to SharedPrefService, so a value
 * set through setRequirePinCodeOnStart is what ActivityMainVM.requirePinCodeOnStart reads next.
 * The services are static fields taken from App when the class loads.
 */
package com.mivolin.zainmalonga.mivolin_app.data.view_models;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.mivolin.zainmalonga.mivolin_app.App;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.UserInfo;
import com.mivolin.zainmalonga.mivolin_app.services.api.BaseApiService;
import com.mivolin.zainmalonga.mivolin_app.services.database.AppDatabaseService;
import com.mivolin.zainmalonga.mivolin_app.services.shared_pref.SharedPrefService;

public class ActivitySettingsDashboardVM extends AndroidViewModel {

    private static SharedPrefService sharedPrefService = App.getInstance().getSharedPrefServiceInstance();
    private static AppDatabaseService appDatabaseService = App.getInstance().getAppDatabaseServiceInstance();
    private static BaseApiService baseApiService = App.getInstance().getDefaultApiServiceBuilderInstance().create(BaseApiService.class);

    public ActivitySettingsDashboardVM(@NonNull Application application) {
        super(application);
    }

    public String getAppName() { return sharedPrefService.getAppName(); }

    public UserInfo getUserInfo() { return sharedPrefService.getUserInfo(); }

    public boolean requirePinCodeOnStart() {
        return sharedPrefService.requirePinCodeOnStart();
    }

    /**
     * Writes the flag straight to preferences. There is no LiveData, so a screen that already read
     * the flag must read it again to see the change.
     */
    public void setRequirePinCodeOnStart(boolean require_pin_code_on_start) {
        sharedPrefService.setRequirePinCodeOnStart(require_pin_code_on_start);
    }
}
