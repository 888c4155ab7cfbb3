/*
 * Backs the PIN code screen with values kept in SharedPrefService: the app name, the stored user
 * info, a PIN check and a way to drop the session. No network call is made; every method is a
 * direct delegate, and the static service fields are shared by all instances and taken from App
 * when the class loads.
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

public class ActivityPinCodeVM extends AndroidViewModel {

    private static SharedPrefService sharedPrefService = App.getInstance().getSharedPrefServiceInstance();
    private static AppDatabaseService appDatabaseService = App.getInstance().getAppDatabaseServiceInstance();
    private static BaseApiService baseApiService = App.getInstance().getDefaultApiServiceBuilderInstance().create(BaseApiService.class);

    public ActivityPinCodeVM(@NonNull Application application) {
        super(application);
    }

    public String getAppName() { return sharedPrefService.getAppName(); }

    public UserInfo getUserInfo() { return sharedPrefService.getUserInfo(); }

    /**
     * The check is delegated wholly to SharedPrefService; nothing is sent to the server here.
     */
    public boolean pinCodeIsValid(String pinCode) { return sharedPrefService.pinCodeIsValid(pinCode); }

    public void clearSessionData() {
        sharedPrefService.clearSessionData();
    }
}
