/*
 * Loads the user's CodePay list from the API and publishes the outcome to codePayList, alongside
 * the app name and user info read from shared preferences. The request is enqueued asynchronously
 * with the stored token header. Its callback wraps either the body or an ApiException in
 * ApiDataWrapper.
 */
package com.mivolin.zainmalonga.mivolin_app.data.view_models;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.mivolin.zainmalonga.mivolin_app.App;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.CodePay;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.UserInfo;
import com.mivolin.zainmalonga.mivolin_app.services.api.ApiDataWrapper;
import com.mivolin.zainmalonga.mivolin_app.services.api.ApiException;
import com.mivolin.zainmalonga.mivolin_app.services.api.BaseApiService;
import com.mivolin.zainmalonga.mivolin_app.services.database.AppDatabaseService;
import com.mivolin.zainmalonga.mivolin_app.services.shared_pref.SharedPrefService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityCodePayListVM extends AndroidViewModel {

    private static SharedPrefService sharedPrefService = App.getInstance().getSharedPrefServiceInstance();
    private static AppDatabaseService appDatabaseService = App.getInstance().getAppDatabaseServiceInstance();
    private static BaseApiService baseApiService = App.getInstance().getDefaultApiServiceBuilderInstance().create(BaseApiService.class);

    /**
     * Stays empty until the first response; each getCodePayList call overwrites it, so observers
     * see only the outcome that arrives last.
     */
    public final MutableLiveData<ApiDataWrapper<List<CodePay>>> codePayList = new MutableLiveData<>();

    public ActivityCodePayListVM(Application app) {
        super(app);
    }

    public String getAppName() {return sharedPrefService.getAppName();}

    public UserInfo getUserInfo() {
        return sharedPrefService.getUserInfo();
    }

    public void getCodePayList() {

        baseApiService.getUserCodePayList(
                sharedPrefService.getApiTokenHeaderData()
        ).enqueue(new Callback<List<CodePay>>() {

            @Override
            public void onResponse(@NonNull Call<List<CodePay>> call, @NonNull Response<List<CodePay>> response) {

                if (response.isSuccessful()) {
                    // An empty success body yields a wrapper around null.
                    codePayList.setValue(new ApiDataWrapper<>(response.body()));

                } else {

                    final ApiException apiException = ApiException.parseApiError(response);

                    // On 401 or 403 the session data is cleared before the error reaches
                    // observers, so a screen that reacts to it finds no stored session.
                    if (apiException.getStatusCode() == 401 || apiException.getStatusCode() == 403) {
                        sharedPrefService.clearSessionData();
                    }

                    codePayList.setValue(
                            new ApiDataWrapper<>(apiException)
                    );
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<CodePay>> call, @NonNull Throwable t) {

                // Network and conversion failures all map to status 408 with a fixed message, and
                // the Throwable is dropped.
                codePayList.setValue(
                        new ApiDataWrapper<>(
                                new ApiException(408, "Erreur de connexion!")
                        )
                );
            }
        });
    }
}
