/*
 * Backs the dashboard screen by sending authenticated server requests and publishing each outcome
 * to observers through a LiveData field of its own. Every request method reads the token header
 * data from shared preferences at call time and enqueues an asynchronous Retrofit call. Its
 * callback then wraps either the response body or an ApiException in an ApiDataWrapper.
 * Unsuccessful responses with status 401 or 403 also clear the stored session before the error is
 * published, and transport failures are reported as a 408 error built on the device. The sync and
 * dashboard-data requests also write their results to storage, which the plain getters read back
 * without touching the network.
 */
package com.mivolin.zainmalonga.mivolin_app.data.view_models;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.mivolin.zainmalonga.mivolin_app.App;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.Currency;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.ScanPay;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.UserInfo;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.AppDashboardPageDataResponse;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.AppDataSyncResponse;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.SendToMivoLinQuotationResponse;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.SendToMivoLinResponse;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.SendToPhoneQuotationResponse;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.SendToPhoneResponse;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.TopUpByCardResponse;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.TopUpByPhoneResponse;
import com.mivolin.zainmalonga.mivolin_app.services.api.ApiDataWrapper;
import com.mivolin.zainmalonga.mivolin_app.services.api.ApiException;
import com.mivolin.zainmalonga.mivolin_app.services.api.BaseApiService;
import com.mivolin.zainmalonga.mivolin_app.services.database.AppDatabaseService;
import com.mivolin.zainmalonga.mivolin_app.services.shared_pref.SharedPrefService;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extends AndroidViewModel so the instance outlives configuration changes, and each LiveData keeps
 * its last published result for observers that subscribe again.
 */
public class ActivityDashboardVM extends AndroidViewModel {

    /**
     * Static, so it is resolved once when the class loads and shared by every instance;
     * App.getInstance() must already return a ready instance at that point.
     */
    private static SharedPrefService sharedPrefService = App.getInstance().getSharedPrefServiceInstance();
    private static AppDatabaseService appDatabaseService = App.getInstance().getAppDatabaseServiceInstance();
    /**
     * A single Retrofit proxy built from the app's default builder; every request below goes
     * through it and passes the current token header data as its first argument.
     */
    private static BaseApiService baseApiService = App.getInstance().getDefaultApiServiceBuilderInstance()
                                                               .create(BaseApiService.class);

    /**
     * Each request kind has its own LiveData, so results of different requests never overwrite
     * each other; LiveData replays the last value set to any observer that attaches later.
     */
    public final MutableLiveData<ApiDataWrapper<AppDataSyncResponse>> appDataSyncResponse = new MutableLiveData<>();
    public final MutableLiveData<ApiDataWrapper<AppDashboardPageDataResponse>> dashboardPageDataResponse = new MutableLiveData<>();
    public final MutableLiveData<ApiDataWrapper<List<Currency>>> currencyList = new MutableLiveData<>();
    /**
     * Carries true on success only, because the success path never reads a response body.
     */
    public final MutableLiveData<ApiDataWrapper<Boolean>> userCurrencySet = new MutableLiveData<>();
    public final MutableLiveData<ApiDataWrapper<TopUpByCardResponse>> topUpByCardResponse = new MutableLiveData<>();
    public final MutableLiveData<ApiDataWrapper<TopUpByPhoneResponse>> topUpByPhoneResponse = new MutableLiveData<>();
    public final MutableLiveData<ApiDataWrapper<SendToPhoneQuotationResponse>> sendToPhoneQuotationResponse = new MutableLiveData<>();
    public final MutableLiveData<ApiDataWrapper<SendToMivoLinQuotationResponse>> sendToMivoLinQuotationResponse = new MutableLiveData<>();
    public final MutableLiveData<ApiDataWrapper<SendToPhoneResponse>> sendToPhoneResponse = new MutableLiveData<>();
    public final MutableLiveData<ApiDataWrapper<SendToMivoLinResponse>> sendToMivoLinResponse = new MutableLiveData<>();
    /**
     * These five fields share the ScanPay type, but each is written by exactly one method, so the
     * field an observer watches tells it which step produced the ScanPay.
     */
    public final MutableLiveData<ApiDataWrapper<ScanPay>> scanToPayCreated = new MutableLiveData<>();
    public final MutableLiveData<ApiDataWrapper<ScanPay>> scanToReceiveCreated = new MutableLiveData<>();
    public final MutableLiveData<ApiDataWrapper<ScanPay>> scanPayQrForSettlement = new MutableLiveData<>();
    public final MutableLiveData<ApiDataWrapper<ScanPay>> scanPayQrVerified = new MutableLiveData<>();
    public final MutableLiveData<ApiDataWrapper<ScanPay>> scanPayPaid = new MutableLiveData<>();

    /**
     * No per-instance setup: every service is static, so several instances of this class share the
     * same clients.
     */
    public ActivityDashboardVM(Application application) {
        super(application);
    }

    public String getAppName() {
        // A synchronous read from shared preferences; no request is made.
        return sharedPrefService.getAppName();
    }

    public UserInfo getUserInfo() {
        // In this class only syncData writes the user info that this returns.
        return sharedPrefService.getUserInfo();
    }

    public AppDashboardPageDataResponse getDashboardData() {
        // Synchronous read; getDashboardPageData is the method here that stores dashboard data
        // through storeDashboardData.
        return sharedPrefService.getDashboardData();
    }

    /**
     * Fetches the full app data set; on success it updates the local database and preferences
     * before notifying observers, so a handler for appDataSyncResponse already finds the new data
     * in storage.
     */
    public void syncData() {
        // The token header data is read when the request starts, so a call made after
        // clearSessionData sends whatever the preferences hold at that moment.
        baseApiService.syncData(sharedPrefService.getApiTokenHeaderData()).enqueue(new Callback<AppDataSyncResponse>() {
            // Retrofit on Android runs enqueue callbacks on the main thread, which is where
            // LiveData.setValue must be called.
            @Override
            public void onResponse(Call<AppDataSyncResponse> call, Response<AppDataSyncResponse> response) {
                // isSuccessful is true for status codes 200 through 299; any other code takes the
                // error branch.
                if(response.isSuccessful()) {
                    // The order is database, then user info, then the synced flag, then the
                    // LiveData; publishing first would let observers read storage that had not yet
                    // been updated.
                    appDatabaseService.syncLocalData(response.body());
                    sharedPrefService.setUserInfo(response.body().getUser_info());
                    sharedPrefService.setAppSynced(true);
                    appDataSyncResponse.setValue(new ApiDataWrapper<>(response.body()));
                } else {
                    // parseApiError builds the exception from the failed response, and its status
                    // code decides whether the session is cleared below.
                    ApiException apiException = ApiException.parseApiError(response);
                    // Only 401 and 403 end the session: a 500, for example, reaches this branch
                    // and is published as an error, but the stored session stays in place.
                    if(apiException.getStatusCode() == 401 || apiException.getStatusCode() == 403) {
                        // Cleared before the error is published, so observers reacting to it
                        // already see the session gone.
                        sharedPrefService.clearSessionData();
                    }
                    appDataSyncResponse.setValue(new ApiDataWrapper<>(apiException));
                }
            }

            @Override
            public void onFailure(Call<AppDataSyncResponse> call, Throwable t) {
                // Network errors, timeouts and bodies the converter cannot read all arrive here
                // and become status 408 with a fixed French message; an observer cannot tell this
                // apart from a server that itself answered 408, which comes through the error
                // branch instead.
                appDataSyncResponse.setValue(new ApiDataWrapper<>(new ApiException(408, "Erreur de connexion, Veuillez Re-éssayer svp!")));
            }
        });
    }

    /**
     * Unlike getDashboardData, this goes to the server; a successful body is cached in shared
     * preferences and then published, so later getDashboardData calls return it.
     */
    public void getDashboardPageData() {
        baseApiService.dashboardPageData(sharedPrefService.getApiTokenHeaderData()).enqueue(new Callback<AppDashboardPageDataResponse>() {
            @Override
            public void onResponse(Call<AppDashboardPageDataResponse> call, Response<AppDashboardPageDataResponse> response) {
                if(response.isSuccessful()) {
                    // Stored before setValue, so an observer that calls getDashboardData inside
                    // its handler reads the fresh copy.
                    sharedPrefService.storeDashboardData(response.body());
                    dashboardPageDataResponse.setValue(new ApiDataWrapper<>(response.body()));
                } else {
                    ApiException apiException = ApiException.parseApiError(response);
                    if(apiException.getStatusCode() == 401 || apiException.getStatusCode() == 403) {
                        sharedPrefService.clearSessionData();
                    }
                    dashboardPageDataResponse.setValue(new ApiDataWrapper<>(apiException));
                }
            }

            @Override
            public void onFailure(Call<AppDashboardPageDataResponse> call, Throwable t) {
                dashboardPageDataResponse.setValue(new ApiDataWrapper<>(new ApiException(408, "Erreur de connexion, Veuillez Re-éssayer svp!")));
            }
        });
    }

    /**
     * The list is not cached anywhere: it lives only in currencyList, so a new ViewModel instance
     * has to request it again.
     */
    public void getCurrencyList() {
        baseApiService.getCurrencyList(sharedPrefService.getApiTokenHeaderData()).enqueue(new Callback<List<Currency>>() {
            @Override
            public void onResponse(Call<List<Currency>> call, Response<List<Currency>> response) {
                if(response.isSuccessful()) {
                    // The body is published as it is; an empty list from the server arrives as an
                    // empty list, not as an error.
                    currencyList.setValue(new ApiDataWrapper<>(response.body()));
                } else {
                    ApiException apiException = ApiException.parseApiError(response);
                    if(apiException.getStatusCode() == 401 || apiException.getStatusCode() == 403) {
                        sharedPrefService.clearSessionData();
                    }
                    currencyList.setValue(new ApiDataWrapper<>(apiException));
                }
            }

            @Override
            public void onFailure(Call<List<Currency>> call, Throwable t) {
                currencyList.setValue(new ApiDataWrapper<>(new ApiException(408, "Erreur de connexion, Veuillez Re-éssayer svp!")));
            }
        });
    }

    /**
     * Sends the chosen currency id only; it does not write user info, so getUserInfo keeps
     * returning the stored value until syncData refreshes it.
     */
    public void setUserCurrency(long currencyId) {
        baseApiService.setUserCurrency(sharedPrefService.getApiTokenHeaderData(), currencyId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()) {
                    // Any 2xx status, including 204 with no content, publishes true because the
                    // body is ignored.
                    userCurrencySet.setValue(new ApiDataWrapper<>(true));
                } else {
                    ApiException apiException = ApiException.parseApiError(response);
                    if(apiException.getStatusCode() == 401 || apiException.getStatusCode() == 403) {
                        sharedPrefService.clearSessionData();
                    }
                    userCurrencySet.setValue(new ApiDataWrapper<>(apiException));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                userCurrencySet.setValue(new ApiDataWrapper<>(new ApiException(408, "Erreur de connexion, Veuillez Re-éssayer svp!")));
            }
        });
    }

    /**
     * The amount is sent exactly as given; nothing here checks its range, so zero or negative
     * values reach the server unchanged.
     */
    public void topUpByBankCard(double amount) {
        baseApiService.topUpByBankCard(sharedPrefService.getApiTokenHeaderData(), amount).enqueue(new Callback<TopUpByCardResponse>() {
            @Override
            public void onResponse(Call<TopUpByCardResponse> call, Response<TopUpByCardResponse> response) {
                if(response.isSuccessful()) {
                    topUpByCardResponse.setValue(new ApiDataWrapper<>(response.body()));
                } else {
                    ApiException apiException = ApiException.parseApiError(response);
                    if(apiException.getStatusCode() == 401 || apiException.getStatusCode() == 403) {
                        sharedPrefService.clearSessionData();
                    }
                    topUpByCardResponse.setValue(new ApiDataWrapper<>(apiException));
                }
            }

            @Override
            public void onFailure(Call<TopUpByCardResponse> call, Throwable t) {
                topUpByCardResponse.setValue(new ApiDataWrapper<>(new ApiException(408, "Erreur de connexion, Veuillez Re-éssayer svp!")));
            }
        });
    }

    /**
     * Phone and amount are forwarded untouched; no formatting or validation of the number happens
     * in this method.
     */
    public void topUpByPhone(String phone, double amount) {
        baseApiService.topUpByPhone(sharedPrefService.getApiTokenHeaderData(), phone, amount).enqueue(new Callback<TopUpByPhoneResponse>() {
            @Override
            public void onResponse(Call<TopUpByPhoneResponse> call, Response<TopUpByPhoneResponse> response) {
                if(response.isSuccessful()) {
                    topUpByPhoneResponse.setValue(new ApiDataWrapper<>(response.body()));
                } else {
                    ApiException apiException = ApiException.parseApiError(response);
                    if(apiException.getStatusCode() == 401 || apiException.getStatusCode() == 403) {
                        sharedPrefService.clearSessionData();
                    }
                    topUpByPhoneResponse.setValue(new ApiDataWrapper<>(apiException));
                }
            }

            @Override
            public void onFailure(Call<TopUpByPhoneResponse> call, Throwable t) {
                topUpByPhoneResponse.setValue(new ApiDataWrapper<>(new ApiException(408, "Erreur de connexion, Veuillez Re-éssayer svp!")));
            }
        });
    }

    /**
     * Only asks for a quotation; its result goes to sendToPhoneQuotationResponse, kept apart from
     * sendToPhone's field so a quote and the transfer are observed independently.
     */
    public void sendToPhoneGetQuotation(String phone, double amount) {
        baseApiService.sendToPhoneGetQuotation(sharedPrefService.getApiTokenHeaderData(), phone, amount).enqueue(new Callback<SendToPhoneQuotationResponse>() {
            @Override
            public void onResponse(Call<SendToPhoneQuotationResponse> call, Response<SendToPhoneQuotationResponse> response) {
                if(response.isSuccessful()) {
                    sendToPhoneQuotationResponse.setValue(new ApiDataWrapper<>(response.body()));
                } else {
                    ApiException apiException = ApiException.parseApiError(response);
                    if(apiException.getStatusCode() == 401 || apiException.getStatusCode() == 403) {
                        sharedPrefService.clearSessionData();
                    }
                    sendToPhoneQuotationResponse.setValue(new ApiDataWrapper<>(apiException));
                }
            }

            @Override
            public void onFailure(Call<SendToPhoneQuotationResponse> call, Throwable t) {
                sendToPhoneQuotationResponse.setValue(new ApiDataWrapper<>(new ApiException(408, "Erreur de connexion, Veuillez Re-éssayer svp!")));
            }
        });
    }

    /**
     * Independent of the quotation call: nothing here checks that sendToPhoneGetQuotation ran
     * first or that the phone and amount match the quoted ones.
     */
    public void sendToPhone(String phone, double amount) {
        baseApiService.sendToPhone(sharedPrefService.getApiTokenHeaderData(), phone, amount).enqueue(new Callback<SendToPhoneResponse>() {
            @Override
            public void onResponse(Call<SendToPhoneResponse> call, Response<SendToPhoneResponse> response) {
                if(response.isSuccessful()) {
                    sendToPhoneResponse.setValue(new ApiDataWrapper<>(response.body()));
                } else {
                    ApiException apiException = ApiException.parseApiError(response);
                    if(apiException.getStatusCode() == 401 || apiException.getStatusCode() == 403) {
                        sharedPrefService.clearSessionData();
                    }
                    sendToPhoneResponse.setValue(new ApiDataWrapper<>(apiException));
                }
            }

            @Override
            public void onFailure(Call<SendToPhoneResponse> call, Throwable t) {
                sendToPhoneResponse.setValue(new ApiDataWrapper<>(new ApiException(408, "Erreur de connexion, Veuillez Re-éssayer svp!")));
            }
        });
    }

    /**
     * Quotation for a transfer to a MivoLin id. The result is reported separately from
     * sendToMivoLin.
     */
    public void sendToMivoLinGetQuotation(String mivoLinId, double amount) {
        // Uses the same 401/403 handling as every other request, so an expired token found while
        // quoting also clears the stored session.
        baseApiService.sendToMivoLinGetQuotation(sharedPrefService.getApiTokenHeaderData(), mivoLinId, amount).enqueue(new Callback<SendToMivoLinQuotationResponse>() {
            @Override
            public void onResponse(Call<SendToMivoLinQuotationResponse> call, Response<SendToMivoLinQuotationResponse> response) {
                if(response.isSuccessful()) {
                    sendToMivoLinQuotationResponse.setValue(new ApiDataWrapper<>(response.body()));
                } else {
                    ApiException apiException = ApiException.parseApiError(response);
                    if(apiException.getStatusCode() == 401 || apiException.getStatusCode() == 403) {
                        sharedPrefService.clearSessionData();
                    }
                    sendToMivoLinQuotationResponse.setValue(new ApiDataWrapper<>(apiException));
                }
            }

            @Override
            public void onFailure(Call<SendToMivoLinQuotationResponse> call, Throwable t) {
                sendToMivoLinQuotationResponse.setValue(new ApiDataWrapper<>(new ApiException(408, "Erreur de connexion, Veuillez Re-éssayer svp!")));
            }
        });
    }

    /**
     * Performs the transfer to a MivoLin id, with the id and amount forwarded as given.
     */
    public void sendToMivoLin(String mivoLinId, double amount) {
        // Nothing ties this call to an earlier quotation, so calling it twice with the same id and
        // amount sends two separate transfer requests.
        baseApiService.sendToMivoLin(sharedPrefService.getApiTokenHeaderData(), mivoLinId, amount).enqueue(new Callback<SendToMivoLinResponse>() {
            @Override
            public void onResponse(Call<SendToMivoLinResponse> call, Response<SendToMivoLinResponse> response) {
                if(response.isSuccessful()) {
                    sendToMivoLinResponse.setValue(new ApiDataWrapper<>(response.body()));
                } else {
                    ApiException apiException = ApiException.parseApiError(response);
                    if(apiException.getStatusCode() == 401 || apiException.getStatusCode() == 403) {
                        sharedPrefService.clearSessionData();
                    }
                    sendToMivoLinResponse.setValue(new ApiDataWrapper<>(apiException));
                }
            }

            @Override
            public void onFailure(Call<SendToMivoLinResponse> call, Throwable t) {
                sendToMivoLinResponse.setValue(new ApiDataWrapper<>(new ApiException(408, "Erreur de connexion, Veuillez Re-éssayer svp!")));
            }
        });
    }

    /**
     * The ScanPay returned by the server is the only record of the new entry that this class
     * keeps, and it is held only in scanToPayCreated.
     */
    public void createNewScanToPay(double amount) {
        baseApiService.createNewScanToPay(sharedPrefService.getApiTokenHeaderData(), amount).enqueue(new Callback<ScanPay>() {
            @Override
            public void onResponse(Call<ScanPay> call, Response<ScanPay> response) {
                if(response.isSuccessful()) {
                    scanToPayCreated.setValue(new ApiDataWrapper<>(response.body()));
                } else {
                    ApiException apiException = ApiException.parseApiError(response);
                    if(apiException.getStatusCode() == 401 || apiException.getStatusCode() == 403) {
                        sharedPrefService.clearSessionData();
                    }
                    scanToPayCreated.setValue(new ApiDataWrapper<>(apiException));
                }
            }

            @Override
            public void onFailure(Call<ScanPay> call, Throwable t) {
                scanToPayCreated.setValue(new ApiDataWrapper<>(new ApiException(408, "Erreur de connexion, Veuillez Re-éssayer svp!")));
            }
        });
    }

    /**
     * Same request shape as createNewScanToPay, but a different endpoint and a different target
     * field.
     */
    public void createNewScanToReceive(double amount) {
        baseApiService.createNewScanToReceive(sharedPrefService.getApiTokenHeaderData(), amount).enqueue(new Callback<ScanPay>() {
            @Override
            public void onResponse(Call<ScanPay> call, Response<ScanPay> response) {
                if(response.isSuccessful()) {
                    scanToReceiveCreated.setValue(new ApiDataWrapper<>(response.body()));
                } else {
                    ApiException apiException = ApiException.parseApiError(response);
                    if(apiException.getStatusCode() == 401 || apiException.getStatusCode() == 403) {
                        sharedPrefService.clearSessionData();
                    }
                    scanToReceiveCreated.setValue(new ApiDataWrapper<>(apiException));
                }
            }

            @Override
            public void onFailure(Call<ScanPay> call, Throwable t) {
                scanToReceiveCreated.setValue(new ApiDataWrapper<>(new ApiException(408, "Erreur de connexion, Veuillez Re-éssayer svp!")));
            }
        });
    }

    /**
     * The three qrCode methods pass the scanned string unchanged; they differ only in the endpoint
     * they call and the field they publish to.
     */
    public void getScanPayQrForSettlement(String qrCode) {
        baseApiService.getScanPayQrForSettlement(sharedPrefService.getApiTokenHeaderData(), qrCode).enqueue(new Callback<ScanPay>() {
            @Override
            public void onResponse(Call<ScanPay> call, Response<ScanPay> response) {
                if(response.isSuccessful()) {
                    scanPayQrForSettlement.setValue(new ApiDataWrapper<>(response.body()));
                } else {
                    ApiException apiException = ApiException.parseApiError(response);
                    if(apiException.getStatusCode() == 401 || apiException.getStatusCode() == 403) {
                        sharedPrefService.clearSessionData();
                    }
                    scanPayQrForSettlement.setValue(new ApiDataWrapper<>(apiException));
                }
            }

            @Override
            public void onFailure(Call<ScanPay> call, Throwable t) {
                scanPayQrForSettlement.setValue(new ApiDataWrapper<>(new ApiException(408, "Erreur de connexion, Veuillez Re-éssayer svp!")));
            }
        });
    }

    /**
     * Publishes to scanPayQrVerified; this class does not require getScanPayQrForSettlement to
     * have run first.
     */
    public void verifyScanPayQr(String qrCode) {
        baseApiService.verifyScanPayQr(sharedPrefService.getApiTokenHeaderData(), qrCode).enqueue(new Callback<ScanPay>() {
            @Override
            public void onResponse(Call<ScanPay> call, Response<ScanPay> response) {
                if(response.isSuccessful()) {
                    scanPayQrVerified.setValue(new ApiDataWrapper<>(response.body()));
                } else {
                    ApiException apiException = ApiException.parseApiError(response);
                    if(apiException.getStatusCode() == 401 || apiException.getStatusCode() == 403) {
                        sharedPrefService.clearSessionData();
                    }
                    scanPayQrVerified.setValue(new ApiDataWrapper<>(apiException));
                }
            }

            @Override
            public void onFailure(Call<ScanPay> call, Throwable t) {
                scanPayQrVerified.setValue(new ApiDataWrapper<>(new ApiException(408, "Erreur de connexion, Veuillez Re-éssayer svp!")));
            }
        });
    }

    /**
     * Each call enqueues a fresh request: two taps before the first reply send two requests, and
     * scanPayPaid ends up holding whichever reply arrives last.
     */
    public void payScanPayQr(String qrCode) {
        baseApiService.payScanPayQr(sharedPrefService.getApiTokenHeaderData(), qrCode).enqueue(new Callback<ScanPay>() {
            @Override
            public void onResponse(Call<ScanPay> call, Response<ScanPay> response) {
                if(response.isSuccessful()) {
                    scanPayPaid.setValue(new ApiDataWrapper<>(response.body()));
                } else {
                    ApiException apiException = ApiException.parseApiError(response);
                    if(apiException.getStatusCode() == 401 || apiException.getStatusCode() == 403) {
                        sharedPrefService.clearSessionData();
                    }
                    scanPayPaid.setValue(new ApiDataWrapper<>(apiException));
                }
            }

            @Override
            public void onFailure(Call<ScanPay> call, Throwable t) {
                // The same 408 mapping as every other request, so the pay screen shows the same
                // connection message for any transport failure.
                scanPayPaid.setValue(new ApiDataWrapper<>(new ApiException(408, "Erreur de connexion, Veuillez Re-éssayer svp!")));
            }
        });
    }
}
