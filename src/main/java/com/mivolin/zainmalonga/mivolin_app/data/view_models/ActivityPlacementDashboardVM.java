/*
 * Drives the placement dashboard by loading its page data and sending three actions through
 * BaseApiService: a new placement, a dividend withdrawal and a cancellation. Each call reads the
 * token header when it starts and runs asynchronously. Its outcome is posted to its own LiveData
 * as an ApiDataWrapper holding either a result or an ApiException. Every request follows the same
 * pattern: a 401 or 403 status clears the stored session before the error is posted, and a
 * transport failure becomes an ApiException with code 408. getDashboardData, by contrast, returns
 * data cached in preferences without any request.
 */
package com.mivolin.zainmalonga.mivolin_app.data.view_models;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.mivolin.zainmalonga.mivolin_app.App;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.UserInfo;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.AppDashboardPageDataResponse;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.PlacementDashboardPageDataResponse;
import com.mivolin.zainmalonga.mivolin_app.services.api.ApiDataWrapper;
import com.mivolin.zainmalonga.mivolin_app.services.api.ApiException;
import com.mivolin.zainmalonga.mivolin_app.services.api.BaseApiService;
import com.mivolin.zainmalonga.mivolin_app.services.database.AppDatabaseService;
import com.mivolin.zainmalonga.mivolin_app.services.shared_pref.SharedPrefService;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityPlacementDashboardVM extends AndroidViewModel {

    /**
     * Static and initialised on class load from App, so they are shared by every instance of this
     * view model and need App to be created first.
     */
    private static SharedPrefService sharedPrefService = App.getInstance().getSharedPrefServiceInstance();
    private static AppDatabaseService appDatabaseService = App.getInstance().getAppDatabaseServiceInstance();
    private static BaseApiService baseApiService = App.getInstance().getDefaultApiServiceBuilderInstance().create(BaseApiService.class);

    /**
     * Holds the fetched page data or the error. Unlike the main sync, a successful body is not
     * saved anywhere else.
     */
    public final MutableLiveData<ApiDataWrapper<PlacementDashboardPageDataResponse>> dashboardPageDataResponse = new MutableLiveData<>();
    /**
     * The three action results carry only true on success, because the response body is ignored;
     * on error they carry the ApiException instead.
     */
    public final MutableLiveData<ApiDataWrapper<Boolean>> placementMade = new MutableLiveData<>();
    public final MutableLiveData<ApiDataWrapper<Boolean>> dividendsWithdrawn = new MutableLiveData<>();
    public final MutableLiveData<ApiDataWrapper<Boolean>> placementCancelled = new MutableLiveData<>();

    public ActivityPlacementDashboardVM(@NonNull Application application) {
        super(application);
    }

    public String getAppName() { return sharedPrefService.getAppName(); }

    public UserInfo getUserInfo() { return sharedPrefService.getUserInfo(); }

    /**
     * Returns whatever dashboard snapshot was last saved in preferences; this class never writes
     * it, so it can differ from what getPlacementDashboardPageData posts.
     */
    public AppDashboardPageDataResponse getDashboardData() { return sharedPrefService.getDashboardData(); }

    public void getPlacementDashboardPageData() {
        Call<PlacementDashboardPageDataResponse> call = baseApiService.getPlacementDashboardPageData(sharedPrefService.getApiTokenHeaderData());
        call.enqueue(new Callback<PlacementDashboardPageDataResponse>() {
            @Override
            public void onResponse(@NonNull Call<PlacementDashboardPageDataResponse> call,
                                   @NonNull Response<PlacementDashboardPageDataResponse> response) {
                if (response.isSuccessful()) {
                    dashboardPageDataResponse.setValue(new ApiDataWrapper<>(response.body()));
                } else {
                    ApiException exception = ApiException.parseApiError(response);
                    // The stored session is dropped before the error is posted, so observers react
                    // with the session already cleared.
                    if (exception.getStatusCode() == 401 || exception.getStatusCode() == 403) {
                        sharedPrefService.clearSessionData();
                    }
                    dashboardPageDataResponse.setValue(new ApiDataWrapper<>(exception));
                }
            }

            @Override
            public void onFailure(@NonNull Call<PlacementDashboardPageDataResponse> call, @NonNull Throwable t) {
                // onFailure covers network errors and failures while handling the response; both
                // are mapped to a fixed 408 code with a retry message and leave the session
                // untouched.
                ApiException exception = new ApiException(408, "Erreur de connexion, Veuillez Re-éssayer svp!");
                dashboardPageDataResponse.setValue(new ApiDataWrapper<>(exception));
            }
        });
    }

    public void makeNewUserPlacement(double placement_amount) {
    	// The amount goes to the API unchanged, with no range or sign check here, so a value such
    	// as 0 or -50.0 is sent as is and any rejection comes back as an error response.
    	Call<ResponseBody> call = baseApiService.makeNewUserPlacement(sharedPrefService.getApiTokenHeaderData(), placement_amount);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // Only success is signalled; the ResponseBody is never read.
                    placementMade.setValue(new ApiDataWrapper<>(true));
                } else {
                    ApiException exception = ApiException.parseApiError(response);
                    if (exception.getStatusCode() == 401 || exception.getStatusCode() == 403) {
                        sharedPrefService.clearSessionData();
                    }
                    placementMade.setValue(new ApiDataWrapper<>(exception));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                ApiException exception = new ApiException(408, "Erreur de connexion, Veuillez Re-éssayer svp!");
                placementMade.setValue(new ApiDataWrapper<>(exception));
            }
        });
    }

    public void withdrawPlacementDividends(double dividends_amount) {
    	// Same flow as makeNewUserPlacement, with the amount to withdraw passed unchanged and the
    	// result posted to dividendsWithdrawn.
    	Call<ResponseBody> call = baseApiService.withdrawPlacementDividends(sharedPrefService.getApiTokenHeaderData(), dividends_amount);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    dividendsWithdrawn.setValue(new ApiDataWrapper<>(true));
                } else {
                    ApiException exception = ApiException.parseApiError(response);
                    if (exception.getStatusCode() == 401 || exception.getStatusCode() == 403) {
                        sharedPrefService.clearSessionData();
                    }
                    dividendsWithdrawn.setValue(new ApiDataWrapper<>(exception));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                ApiException exception = new ApiException(408, "Erreur de connexion, Veuillez Re-éssayer svp!");
                dividendsWithdrawn.setValue(new ApiDataWrapper<>(exception));
            }
        });
    }

    public void cancelUserPlacement(long placement_id) {
    	// No local check is made on the id; any rejection arrives as an error response and goes
    	// through parseApiError.
    	Call<ResponseBody> call = baseApiService.cancelUserPlacement(sharedPrefService.getApiTokenHeaderData(), placement_id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    placementCancelled.setValue(new ApiDataWrapper<>(true));
                } else {
                    ApiException exception = ApiException.parseApiError(response);
                    // Same session rule as the other calls: 401 or 403 clears the session, and
                    // other error statuses are only reported.
                    if (exception.getStatusCode() == 401 || exception.getStatusCode() == 403) {
                        sharedPrefService.clearSessionData();
                    }
                    placementCancelled.setValue(new ApiDataWrapper<>(exception));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                ApiException exception = new ApiException(408, "Erreur de connexion, Veuillez Re-éssayer svp!");
                placementCancelled.setValue(new ApiDataWrapper<>(exception));
            }
        });
    }
}
