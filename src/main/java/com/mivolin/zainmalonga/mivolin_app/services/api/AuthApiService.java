/*
 * Declares the Retrofit calls for phone-based sign-in and sign-up. Each POST sends its arguments
 * as form fields and asks for JSON. verify and register return a PhoneVerifyResponse, while otp,
 * login and registrationOtp return a LoginResponse that the converter builds from the body.
 */
package com.mivolin.zainmalonga.mivolin_app.services.api;

import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.LoginResponse;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.PhoneVerifyResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface AuthApiService
{
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("auth/verify")
    Call<PhoneVerifyResponse> verify(@Field("phone") String phone,
                                     @Field("client_app_name") String client_app_name);

    /**
     * Sends both the SMS code and the PIN code with the phone, unlike login below, which leaves
     * out sms_code.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("auth/otp")
    Call<LoginResponse> otp(@Field("phone") String phone,
                            @Field("sms_code") String sms_code,
                            @Field("pin_code") String pin_code,
                            @Field("client_app_name") String client_app_name);

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("auth/login")
    Call<LoginResponse> login(@Field("phone") String phone,
                              @Field("pin_code") String pin_code,
                              @Field("client_app_name") String client_app_name);

    /**
     * The token string is sent verbatim as the Authorization header, so the caller must include
     * any scheme prefix. The raw ResponseBody is not converted and should be closed once read.
     */
    @GET("auth/logout")
    @Headers({"Accept: application/json"})
    Call<ResponseBody> logout(@Header("Authorization") String access_token);

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("auth/register")
    Call<PhoneVerifyResponse> register(@Field("name") String name,
                                       @Field("phone") String phone,
                                       @Field("client_app_name") String client_app_name);

    /**
     * Sends the same name and phone as register, plus both codes, all as form fields.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("auth/registration-otp")
    Call<LoginResponse> registrationOtp(@Field("name") String name,
                                        @Field("phone") String phone,
                                        @Field("sms_code") String sms_code,
                                        @Field("pin_code") String pin_code,
                                        @Field("client_app_name") String client_app_name);
}
