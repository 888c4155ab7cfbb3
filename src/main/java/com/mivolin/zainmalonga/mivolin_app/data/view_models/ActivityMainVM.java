/*
 * Supplies the main screen with session state read from shared preferences and runs the data sync
 * call. The simple getters delegate straight to SharedPrefService. syncData sends the stored token
 * header. A successful response is written into the local database and preferences, then either
 * the body or an ApiException is posted to appDataSyncResponse. The three service fields are
 * static, so every instance shares them, and they are fetched from App when the class first loads.
 */
package com.mivolin.zainmalonga.mivolin_app.data.view_models;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.mivolin.zainmalonga.mivolin_app.App;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.UserInfo;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.AppDataSyncResponse;
import com.mivolin.zainmalonga.mivolin_app.services.api.ApiDataWrapper;
import com.mivolin.zainmalonga.mivolin_app.services.api.ApiException;
import com.mivolin.zainmalonga.mivolin_app.services.api.BaseApiService;
import com.mivolin.zainmalonga.mivolin_app.services.database.AppDatabaseService;
import com.mivolin.zainmalonga.mivolin_app.services.shared_pref.SharedPrefService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityMainVM extends AndroidViewModel {

    /**
     * Class-load initialisation calls App.getInstance(), so the App instance must exist before
     * this view model class is first touched.
     */
    private static SharedPrefService sharedPrefService = App.getInstance().getSharedPrefServiceInstance();
    private static AppDatabaseService appDatabaseService = App.getInstance().getAppDatabaseServiceInstance();
    private static BaseApiService baseApiService = App.getInstance().getDefaultApiServiceBuilderInstance().create(BaseApiService.class);

    /**
     * Receives one wrapper per finished sync attempt, holding either the response body or an
     * ApiException. It stays empty until syncData completes.
     */
    public final MutableLiveData<ApiDataWrapper<AppDataSyncResponse>> appDataSyncResponse = new MutableLiveData<>();

    public ActivityMainVM(@NonNull Application application) {
        super(application);
    }

    public String getAppName() { return sharedPrefService.getAppName(); }

    public UserInfo getUserInfo() { return sharedPrefService.getUserInfo(); }

    /**
     * Login state is judged only by whether a token is stored locally; no request is made.
     */
    public boolean isLoggedIn() { return sharedPrefService.hasApiToken(); }

    public boolean appIsSynced() {
        return sharedPrefService.appIsSynced();
    }

    public boolean requirePinCodeOnStart() {
        return sharedPrefService.requirePinCodeOnStart(); }

    public void syncData() {
        // The token header is read when the call starts, so a session cleared or replaced earlier
        // is reflected in this request.
        Call<AppDataSyncResponse> call = baseApiService.syncData(sharedPrefService.getApiTokenHeaderData());
        call.enqueue(new Callback<AppDataSyncResponse>() {
            @Override
            public void onResponse(@NonNull Call<AppDataSyncResponse> call, @NonNull Response<AppDataSyncResponse> response) {
                if (response.isSuccessful()) {
                    // The database, user info and synced flag are all updated before the LiveData
                    // is set, so an observer reacting to the result already sees appIsSynced
                    // return true.
                    appDatabaseService.syncLocalData(response.body());
                    sharedPrefService.setUserInfo(response.body().getUser_info());
                    sharedPrefService.setAppSynced(true);
                    appDataSyncResponse.setValue(new ApiDataWrapper<>(response.body()));
                } else {
                    ApiException exception = ApiException.parseApiError(response);
                    // A 401 or 403 status clears the stored session, so isLoggedIn returns false
                    // afterwards; any other error status leaves the session in place.
                    if (exception.getStatusCode() == 401 || exception.getStatusCode() == 403) {
                        sharedPrefService.clearSessionData();
                    }
                    appDataSyncResponse.setValue(new ApiDataWrapper<>(exception));
                }
            }

            @Override
            public void onFailure(@NonNull Call<AppDataSyncResponse> call, @NonNull Throwable t) {
                // A transport failure carries no response, so it is reported as an ApiException
                // with a fixed 408 code and a retry message; the session is kept.
                ApiException exception = new ApiException(408, "Erreur de connexion, Veuillez Re-éssayer svp!");
                appDataSyncResponse.setValue(new ApiDataWrapper<>(exception));
            }
        });
    }
}
