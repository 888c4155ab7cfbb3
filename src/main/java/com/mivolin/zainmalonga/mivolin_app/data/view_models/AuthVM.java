/*
 * Handles authentication through AuthApiService: login with phone and password, phone
 * verification, registration, OTP confirmation for both flows, and logout. Each call runs
 * asynchronously and posts its outcome as an ApiDataWrapper to the LiveData of the same name,
 * except registrationOtp, which shares otp. Successful login, otp and registrationOtp store the
 * returned LoginResponse through createSession before posting, so observers find a session already
 * saved. Unlike the dashboard view models, error responses never clear the session here. Transport
 * failures map to code 408 with a shorter message.
 */
package com.mivolin.zainmalonga.mivolin_app.data.view_models;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.mivolin.zainmalonga.mivolin_app.App;
import com.mivolin.zainmalonga.mivolin_app.AppConfig;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.UserInfo;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.LoginResponse;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.PhoneVerifyResponse;
import com.mivolin.zainmalonga.mivolin_app.services.api.ApiDataWrapper;
import com.mivolin.zainmalonga.mivolin_app.services.api.ApiException;
import com.mivolin.zainmalonga.mivolin_app.services.api.AuthApiService;
import com.mivolin.zainmalonga.mivolin_app.services.database.AppDatabaseService;
import com.mivolin.zainmalonga.mivolin_app.services.shared_pref.SharedPrefService;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthVM extends AndroidViewModel {

    /**
     * Static and initialised from App when the class loads, so every AuthVM instance shares them,
     * and App must exist by then.
     */
    private static SharedPrefService sharedPrefService = App.getInstance().getSharedPrefServiceInstance();
    private static AppDatabaseService appDatabaseService = App.getInstance().getAppDatabaseServiceInstance();
    private static AuthApiService authApiService = App.getInstance().getDefaultApiServiceBuilderInstance().create(AuthApiService.class);

    /**
     * login and otp receive a LoginResponse, register and verify receive a PhoneVerifyResponse,
     * and logout only ever carries true.
     */
    public final MutableLiveData<ApiDataWrapper<LoginResponse>> login = new MutableLiveData<>();
    public final MutableLiveData<ApiDataWrapper<PhoneVerifyResponse>> register = new MutableLiveData<>();
    public final MutableLiveData<ApiDataWrapper<PhoneVerifyResponse>> verify = new MutableLiveData<>();
    /**
     * Shared by otp and registrationOtp, so an observer cannot tell from this LiveData alone which
     * flow produced a result.
     */
    public final MutableLiveData<ApiDataWrapper<LoginResponse>> otp = new MutableLiveData<>();
    public final MutableLiveData<ApiDataWrapper<Boolean>> logout = new MutableLiveData<>();

    public AuthVM(@NonNull Application application) {
        super(application);
    }

    public String getAppName() { return sharedPrefService.getAppName(); }

    public UserInfo getUserInfo() { return sharedPrefService.getUserInfo(); }

    public void login(String phone, String password) {
        // Every auth call sends AppConfig.CLIENT_APP_NAME as its last argument.
        Call<LoginResponse> call = authApiService.login(phone, password, AppConfig.CLIENT_APP_NAME);
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(@NonNull Call<LoginResponse> call,
                                   @NonNull Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    LoginResponse login_response = response.body();
                    // The session is stored before the result is posted, so an observer reacting
                    // to success finds it already saved.
                    sharedPrefService.createSession(login_response); // Create session
                    login.setValue(new ApiDataWrapper<>(login_response));
                } else {
                    // Error responses leave any existing session untouched, even for a 401 or 403
                    // status.
                    login.setValue(new ApiDataWrapper<>(ApiException.parseApiError(response)));
                }
            }

            @Override
            public void onFailure(@NonNull Call<LoginResponse> call, @NonNull Throwable t) {
                // onFailure covers network errors and failures while handling the response; both
                // become a 408 ApiException.
                ApiException exception = new ApiException(408, "Erreur de connexion!");
                login.setValue(new ApiDataWrapper<>(exception));
            }
        });
    }

    public void verify(String phone) {
        // Only the phone and app name are sent, and no token header. The PhoneVerifyResponse body
        // is posted as it is, and nothing is stored.
        Call<PhoneVerifyResponse> call = authApiService.verify(phone, AppConfig.CLIENT_APP_NAME);
        call.enqueue(new Callback<PhoneVerifyResponse>() {
            @Override
            public void onResponse(@NonNull Call<PhoneVerifyResponse> call,
                                   @NonNull Response<PhoneVerifyResponse> response) {
                if (response.isSuccessful()) {
                    verify.setValue(new ApiDataWrapper<>(response.body()));
                } else {
                    verify.setValue(new ApiDataWrapper<>(ApiException.parseApiError(response)));
                }
            }

            @Override
            public void onFailure(@NonNull Call<PhoneVerifyResponse> call, @NonNull Throwable t) {
                ApiException exception = new ApiException(408, "Erreur de connexion!");
                verify.setValue(new ApiDataWrapper<>(exception));
            }
        });
    }

    public void otp(String phone, String otp_code, String password) {
        // Sends the phone, the received code and a password. On success a session is created just
        // as in login.
        Call<LoginResponse> call = authApiService.otp(phone, otp_code, password, AppConfig.CLIENT_APP_NAME);
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(@NonNull Call<LoginResponse> call,
                                   @NonNull Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    LoginResponse login_response = response.body();
                    sharedPrefService.createSession(login_response); // Create session
                    otp.setValue(new ApiDataWrapper<>(login_response));
                } else {
                    otp.setValue(new ApiDataWrapper<>(ApiException.parseApiError(response)));
                }
            }

            @Override
            public void onFailure(@NonNull Call<LoginResponse> call, @NonNull Throwable t) {
                ApiException exception = new ApiException(408, "Erreur de connexion!");
                otp.setValue(new ApiDataWrapper<>(exception));
            }
        });
    }

    public void logout() {
        // The token header must be read here, at call time, because both callbacks clear the
        // session data afterwards.
        Call<ResponseBody> call = authApiService.logout(sharedPrefService.getApiTokenHeaderData());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call,
                                   @NonNull Response<ResponseBody> response) {
                // The local session is cleared and true is posted whatever the status, so an error
                // response never blocks a local logout.
                sharedPrefService.clearSessionData(); // Clear session data whatsoever
                logout.setValue(new ApiDataWrapper<>(true));
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // Even with no response the user is logged out locally, and logout still reports
                // true, never an exception.
                sharedPrefService.clearSessionData(); // Clear session data whatsoever
                logout.setValue(new ApiDataWrapper<>(true));
            }
        });
    }

    public void register(String name, String phone) {
        // Starts registration with a name and phone. Success posts the PhoneVerifyResponse and
        // stores nothing, leaving the session to be created by registrationOtp.
        Call<PhoneVerifyResponse> call = authApiService.register(name, phone, AppConfig.CLIENT_APP_NAME);
        call.enqueue(new Callback<PhoneVerifyResponse>() {
            @Override
            public void onResponse(@NonNull Call<PhoneVerifyResponse> call,
                                   @NonNull Response<PhoneVerifyResponse> response) {
                if (response.isSuccessful()) {
                    register.setValue(new ApiDataWrapper<>(response.body()));
                } else {
                    register.setValue(new ApiDataWrapper<>(ApiException.parseApiError(response)));
                }
            }

            @Override
            public void onFailure(@NonNull Call<PhoneVerifyResponse> call, @NonNull Throwable t) {
                ApiException exception = new ApiException(408, "Erreur de connexion!");
                register.setValue(new ApiDataWrapper<>(exception));
            }
        });
    }

    /**
     * The result goes to otp, not to register.
     */
    public void registrationOtp(String name, String phone, String otp_code, String password) {
        // Sends the name and phone again together with the code and password; on success it
        // creates a session exactly as login does.
        Call<LoginResponse> call = authApiService.registrationOtp(name, phone, otp_code, password, AppConfig.CLIENT_APP_NAME);
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(@NonNull Call<LoginResponse> call,
                                   @NonNull Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    LoginResponse otp_response = response.body();
                    sharedPrefService.createSession(otp_response); // Create session
                    otp.setValue(new ApiDataWrapper<>(otp_response));
                } else {
                    otp.setValue(new ApiDataWrapper<>(ApiException.parseApiError(response)));
                }
            }

            @Override
            public void onFailure(@NonNull Call<LoginResponse> call, @NonNull Throwable t) {
                ApiException exception = new ApiException(408, "Erreur de connexion!");
                otp.setValue(new ApiDataWrapper<>(exception));
            }
        });
    }

}
