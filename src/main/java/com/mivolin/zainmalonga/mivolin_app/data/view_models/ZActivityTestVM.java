/*
 * View model exposing only the app name and the stored user info, both read from shared
 * preferences on each call rather than cached.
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

public class ZActivityTestVM extends AndroidViewModel {

    /**
     * The services are static and taken from the App singleton when the class loads, so every
     * instance shares them, and the App instance must exist before this class is first used.
     */
    final private static SharedPrefService sharedPrefService = App.getInstance().getSharedPrefServiceInstance();
    final private static AppDatabaseService appDatabaseService = App.getInstance().getAppDatabaseServiceInstance();
    final private static BaseApiService baseApiService =  App.getInstance().getDefaultApiServiceBuilderInstance().create(BaseApiService.class);




    /***********************CONSTRUCTOR*********************************/
    public ZActivityTestVM(@NonNull Application application){
        super(application);
    }


    /************************GETTERS*********************************/
    public String getAppName(){
        return sharedPrefService.getAppName();
    }

    public UserInfo getUserInfo(){
        return sharedPrefService.getUserInfo();
    }



}
