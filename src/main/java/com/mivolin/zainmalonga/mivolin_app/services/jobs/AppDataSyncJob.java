/*
 * Runs as a JobService that, when a session token is stored, fetches sync data from the API and
 * applies it to the local database and shared preferences. onStartJob returns true because the
 * Retrofit call completes asynchronously on its callback. Every path calls jobFinished without
 * asking for a retry: success, API error, network failure, and no token. A 401 or 403 response
 * also wipes the stored session, so later runs skip the API call until a new login stores a token.
 */
package com.mivolin.zainmalonga.mivolin_app.services.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import com.mivolin.zainmalonga.mivolin_app.App;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.AppDataSyncResponse;
import com.mivolin.zainmalonga.mivolin_app.services.api.ApiException;
import com.mivolin.zainmalonga.mivolin_app.services.api.BaseApiService;
import com.mivolin.zainmalonga.mivolin_app.services.database.AppDatabaseService;
import com.mivolin.zainmalonga.mivolin_app.services.shared_pref.SharedPrefService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppDataSyncJob extends JobService {
    private static final String TAG = "AppDataSyncJob";

    @Override
    public boolean onStartJob(JobParameters param) {
        syncData(param);
        return true; // Answers the question: "Was there more work to be done?"
    }

    private void syncData(JobParameters param) {
        SharedPrefService sharedPrefServiceInstance = App.getInstance().getSharedPrefServiceInstance();

        if (sharedPrefServiceInstance.hasApiToken()) {
            AppDatabaseService appDatabaseService = App.getInstance().getAppDatabaseServiceInstance();

            Call<AppDataSyncResponse> call = App.getInstance().getDefaultApiServiceBuilderInstance().create(BaseApiService.class)
                    .syncData(sharedPrefServiceInstance.getApiTokenHeaderData());

            call.enqueue(new Callback<AppDataSyncResponse>() {
                @Override
                public void onResponse(Call<AppDataSyncResponse> call, Response<AppDataSyncResponse> response) {
                    if (response.isSuccessful()) {
                        // syncLocalData works on its own thread, so the user info and synced flag
                        // below are saved without waiting for the local database update.
                        appDatabaseService.syncLocalData(response.body());
                        sharedPrefServiceInstance.setUserInfo(response.body().getUser_info());
                        sharedPrefServiceInstance.setAppSynced(true);
                        Log.e(TAG, "App Data Sync Job Completed Successfully!");
                    } else {
                        ApiException error = ApiException.parseApiError(response);
                        // Only an unauthorized or forbidden status clears the session; any other
                        // failure code leaves the token in place for a later run.
                        if (error.getStatusCode() == 401 || error.getStatusCode() == 403) {
                            sharedPrefServiceInstance.clearSessionData();
                        }
                        Log.e(TAG, "App Data Sync Job Failed : " + error.getMessage());
                    }
                    // Passing false means the scheduler does not retry; another sync happens only
                    // if the job is scheduled again.
                    jobFinished(param, false);
                }
                @Override
                public void onFailure(Call<AppDataSyncResponse> call, Throwable t) {
                    Log.e(TAG, "App Data Sync Job Failed : Network Failure");
                    jobFinished(param, false);
                }
            });
        } else {
            jobFinished(param, false);
        }
    }

    @Override
    public boolean onStopJob(JobParameters param) {
        // Returning true asks the scheduler to run the job again if it is stopped before
        // jobFinished; the in-flight call is not cancelled here.
        return true;
    }
}
