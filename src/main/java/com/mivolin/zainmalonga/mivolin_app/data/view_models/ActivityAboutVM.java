/*
 * Gives the about screen the app name and the current user info, both read from the shared
 * preferences service.
 */
package com.mivolin.zainmalonga.mivolin_app.data.view_models;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.mivolin.zainmalonga.mivolin_app.App;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.UserInfo;
import com.mivolin.zainmalonga.mivolin_app.services.api.BaseApiService;
import com.mivolin.zainmalonga.mivolin_app.services.database.AppDatabaseService;
import com.mivolin.zainmalonga.mivolin_app.services.shared_pref.SharedPrefService;

public class ActivityAboutVM extends AndroidViewModel {

    /**
     * These services are static, so they are fetched from the App singleton once, when the class
     * loads, and every instance shares them; App.getInstance must already return the application
     * by then.
     */
    private static SharedPrefService sharedPrefService = App.getInstance().getSharedPrefServiceInstance();
    private static AppDatabaseService appDatabaseService = App.getInstance().getAppDatabaseServiceInstance();
    private static BaseApiService baseApiService = App.getInstance().getDefaultApiServiceBuilderInstance().create(BaseApiService.class);

    public ActivityAboutVM(Application app) {
        super(app);
    }

    public String getAppName() {return sharedPrefService.getAppName();}

    public UserInfo getUserInfo() {
        return sharedPrefService.getUserInfo();
    }
}
