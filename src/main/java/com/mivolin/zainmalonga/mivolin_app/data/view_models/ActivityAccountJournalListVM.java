/*
 * Fetches account journal entries from the API, either the latest ones or those for a given date,
 * and publishes each outcome to journalList. Both requests run asynchronously through Retrofit's
 * enqueue with the token header taken from shared preferences. Both write the same LiveData, so
 * observers see whichever response arrives last. Each result is wrapped in ApiDataWrapper and
 * holds either the list or an ApiException.
 */
package com.mivolin.zainmalonga.mivolin_app.data.view_models;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.mivolin.zainmalonga.mivolin_app.App;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.AccountJournal;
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

public class ActivityAccountJournalListVM extends AndroidViewModel {

    private static SharedPrefService sharedPrefService = App.getInstance().getSharedPrefServiceInstance();
    private static AppDatabaseService appDatabaseService = App.getInstance().getAppDatabaseServiceInstance();
    private static BaseApiService baseApiService = App.getInstance().getDefaultApiServiceBuilderInstance().create(BaseApiService.class);

    /**
     * Single output for both queries; it stays empty until the first callback, and every call
     * replaces its value rather than merging lists.
     */
    public final MutableLiveData<ApiDataWrapper<List<AccountJournal>>> journalList = new MutableLiveData<>();

    public ActivityAccountJournalListVM(Application app) {
        super(app);
    }

    public String getAppName() {return sharedPrefService.getAppName();}

    public UserInfo getUserInfo() {
        return sharedPrefService.getUserInfo();
    }

    public void getAccountJournalListLatest() {

        baseApiService.getAccountJournalListLatest(
                sharedPrefService.getApiTokenHeaderData()
        ).enqueue(new Callback<List<AccountJournal>>() {

            @Override
            public void onResponse(@NonNull Call<List<AccountJournal>> call, @NonNull Response<List<AccountJournal>> response) {

                // A successful status publishes the body as it is, which can be null when the
                // server sends no content.
                if (response.isSuccessful()) {
                    // setValue needs the main thread, which is where Retrofit delivers callbacks
                    // on Android unless another executor is configured.
                    journalList.setValue(new ApiDataWrapper<>(response.body()));

                } else {

                    // parseApiError builds the exception from the error response, and its status
                    // code drives the session check below.
                    final ApiException apiException = ApiException.parseApiError(response);

                    // Unauthorized or forbidden replies clear the stored session before the error
                    // is published, so observers that react to it already see a logged-out state.
                    if (apiException.getStatusCode() == 401 || apiException.getStatusCode() == 403) {
                        sharedPrefService.clearSessionData();
                    }

                    journalList.setValue(
                            new ApiDataWrapper<>(apiException)
                    );
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<AccountJournal>> call, @NonNull Throwable t) {

                // Any transport failure is reported as status 408 with a fixed message; the
                // Throwable itself is not passed on.
                journalList.setValue(
                        new ApiDataWrapper<>(
                                new ApiException(408, "Erreur de connexion!")
                        )
                );
            }
        });
    }

    /**
     * Same flow as getAccountJournalListLatest, with date passed to the API unchanged.
     */
    public void getAccountJournalListOnDate(long date) {

        baseApiService.getAccountJournalListOnDate(
                sharedPrefService.getApiTokenHeaderData(),
                date
        ).enqueue(new Callback<List<AccountJournal>>() {

            @Override
            public void onResponse(@NonNull Call<List<AccountJournal>> call, @NonNull Response<List<AccountJournal>> response) {

                if (response.isSuccessful()) {
                    journalList.setValue(new ApiDataWrapper<>(response.body()));

                } else {

                    final ApiException apiException = ApiException.parseApiError(response);

                    if (apiException.getStatusCode() == 401 || apiException.getStatusCode() == 403) {
                        sharedPrefService.clearSessionData();
                    }

                    journalList.setValue(
                            new ApiDataWrapper<>(apiException)
                    );
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<AccountJournal>> call, @NonNull Throwable t) {

                // As in the latest-list request, a failure of any kind is published as the same
                // 408 ApiException.
                journalList.setValue(
                        new ApiDataWrapper<>(
                                new ApiException(408, "Erreur de connexion!")
                        )
                );
            }
        });
    }
}
