/*
 * Fetches placement account journal entries from the API and publishes either the list or an error
 * through one observable LiveData. Both fetch methods read the API token header from shared
 * preferences, enqueue an asynchronous call, and on return post an ApiDataWrapper to journalList.
 * Because the two methods write to the same LiveData, observers see whichever response arrives
 * last. A 401 or 403 answer also clears the stored session before the error is posted.
 */
package com.mivolin.zainmalonga.mivolin_app.data.view_models;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.mivolin.zainmalonga.mivolin_app.App;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.PlacementAccountJournal;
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

public class PlacementActivityAccountJournalListVM extends AndroidViewModel {

    /**
     * The services are static, so they are looked up from the App singleton once, when the class
     * is first loaded, and shared by every instance; App.getInstance() must already be usable at
     * that point.
     */
    final private static SharedPrefService sharedPrefService = App.getInstance().getSharedPrefServiceInstance();
    final private static AppDatabaseService appDatabaseService = App.getInstance().getAppDatabaseServiceInstance();
    final private static BaseApiService baseApiService =  App.getInstance().getDefaultApiServiceBuilderInstance().create(BaseApiService.class);



    /***************************VIEW MODEL DATA*******************************/
    public final MutableLiveData<ApiDataWrapper<List<PlacementAccountJournal>>> journalList = new MutableLiveData<>();




    /***********************CONSTRUCTOR*********************************/
    public PlacementActivityAccountJournalListVM(@NonNull Application application){
        super(application);
    }


    /************************GETTERS*********************************/
    public String getAppName(){
        return sharedPrefService.getAppName();
    }

    public UserInfo getUserInfo(){
        return sharedPrefService.getUserInfo();
    }

    /**
     * Loads the latest entries with no date argument; the result arrives later through
     * journalList, not as a return value.
     */
    public void getAccountJournalListLatest(){
        baseApiService.getPlacementAccountJournalListLatest(
                sharedPrefService.getApiTokenHeaderData()
        ).enqueue(new Callback<List<PlacementAccountJournal>>() {
            @Override
            public void onResponse(Call<List<PlacementAccountJournal>> call, Response<List<PlacementAccountJournal>> response){
                if(response.isSuccessful()){
                    // setValue must run on the main thread, so this relies on Retrofit delivering
                    // the callback there.
                    journalList.setValue(new ApiDataWrapper<>(response.body()));
                } else {
                    ApiException ex = ApiException.parseApiError(response);
                    // Only 401 and 403 clear the session; any other error code leaves it intact
                    // and is simply posted.
                    if(ex.getStatusCode()==401 || ex.getStatusCode()==403){
                        //UnAuthorized
                        sharedPrefService.clearSessionData();
                    }
                    journalList.setValue(new ApiDataWrapper<>(ex));
                }
            }

            @Override
            public void onFailure(Call<List<PlacementAccountJournal>> call, Throwable t){
                // Every transport failure is turned into an ApiException with status 408 and a
                // fixed message, whatever the Throwable was.
                journalList.setValue(new ApiDataWrapper<>(new ApiException(408, "Erreur de connexion!")));
            }
        });
    }

    /**
     * Same flow as getAccountJournalListLatest, with selectedDate passed unchanged to the API
     * call.
     */
    public void getAccountJournalListOnDate(long selectedDate){
        baseApiService.getPlacementAccountJournalListOnDate(
                sharedPrefService.getApiTokenHeaderData(),
                selectedDate
        ).enqueue(new Callback<List<PlacementAccountJournal>>() {
            @Override
            public void onResponse(Call<List<PlacementAccountJournal>> call, Response<List<PlacementAccountJournal>> response){
                if(response.isSuccessful()){
                    journalList.setValue(new ApiDataWrapper<>(response.body()));
                } else {
                    ApiException ex = ApiException.parseApiError(response);
                    if(ex.getStatusCode()==401 || ex.getStatusCode()==403){
                        //UnAuthorized
                        sharedPrefService.clearSessionData();
                    }
                    journalList.setValue(new ApiDataWrapper<>(ex));
                }
            }

            @Override
            public void onFailure(Call<List<PlacementAccountJournal>> call, Throwable t){
                journalList.setValue(new ApiDataWrapper<>(new ApiException(408, "Erreur de connexion!")));
            }
        });
    }


}
