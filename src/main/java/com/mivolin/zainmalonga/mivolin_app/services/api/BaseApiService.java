/*
 * Declares the Retrofit calls for wallet features: syncing and dashboard data, currency and
 * journal lists, QR scan-pay, transfers with quotations, top-ups, placements and code-pay. Every
 * call except createNewCodePay sends the caller's token verbatim as the Authorization header, and
 * all of them ask for JSON. The configured converter builds the typed return values from the body,
 * while the ResponseBody calls hand back the raw body. Path arguments are turned into text in
 * their toString form and URL-encoded before they are inserted.
 */
package com.mivolin.zainmalonga.mivolin_app.services.api;

import com.mivolin.zainmalonga.mivolin_app.data.pojos.AccountJournal;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.CodePay;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.Currency;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.PlacementAccountJournal;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.ScanPay;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.AppDashboardPageDataResponse;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.AppDataSyncResponse;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.PlacementDashboardPageDataResponse;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.SendToMivoLinQuotationResponse;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.SendToMivoLinResponse;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.SendToPhoneQuotationResponse;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.SendToPhoneResponse;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.TestDataResponse;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.TopUpByCardResponse;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.TopUpByPhoneResponse;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface BaseApiService
{
    /**
     * The sync and dashboard calls send nothing but the token header, and each reply body is
     * converted into its own response type.
     */
    @GET("mobile-api/scan-pay/sync-data")
    @Headers({"Accept: application/json"})
    Call<AppDataSyncResponse> syncData(@Header("Authorization") String auth_token);

    @GET("mobile-api/scan-pay/dashboard")
    @Headers({"Accept: application/json"})
    Call<AppDashboardPageDataResponse> dashboardPageData(@Header("Authorization") String auth_token);

    @GET("mobile-api/scan-pay/placement-dashboard")
    @Headers({"Accept: application/json"})
    Call<PlacementDashboardPageDataResponse> getPlacementDashboardPageData(@Header("Authorization") String auth_token);

    /**
     * The list calls rely on the converter to build a List from a JSON array body.
     */
    @GET("mobile-api/scan-pay/get-currency-list")
    @Headers({"Accept: application/json"})
    Call<List<Currency>> getCurrencyList(@Header("Authorization") String auth_token);

    @GET("mobile-api/scan-pay/account-journal-list-latest")
    @Headers({"Accept: application/json"})
    Call<List<AccountJournal>> getAccountJournalListLatest(@Header("Authorization") String auth_token);

    /**
     * The long timestamp goes into the path as plain decimal digits, so 12345 yields
     * account-journal-list-on-date/12345.
     */
    @GET("mobile-api/scan-pay/account-journal-list-on-date/{timestamp}")
    @Headers({"Accept: application/json"})
    Call<List<AccountJournal>> getAccountJournalListOnDate(@Header("Authorization") String auth_token, @Path("timestamp") long timestamp);

    @GET("mobile-api/scan-pay/placement-account-journal-list-latest")
    @Headers({"Accept: application/json"})
    Call<List<PlacementAccountJournal>> getPlacementAccountJournalListLatest(@Header("Authorization") String auth_token);

    /**
     * Uses the same path scheme as getAccountJournalListOnDate but returns placement journal
     * entries.
     */
    @GET("mobile-api/scan-pay/placement-account-journal-list-on-date/{timestamp}")
    @Headers({"Accept: application/json"})
    Call<List<PlacementAccountJournal>> getPlacementAccountJournalListOnDate(@Header("Authorization") String auth_token, @Path("timestamp") long timestamp);

    /**
     * The three QR calls share one shape: the QR code's uuid is URL-encoded into the path and the
     * reply is converted to a ScanPay. They differ only in the endpoint they hit.
     */
    @GET("mobile-api/scan-pay/verify-scan-pay-qr/{uuid}")
    @Headers({"Accept: application/json"})
    Call<ScanPay> verifyScanPayQr(@Header("Authorization") String auth_token, @Path("uuid") String qr_code_uuid);

    @GET("mobile-api/scan-pay/get-scan-pay-qr-for-settlement/{uuid}")
    @Headers({"Accept: application/json"})
    Call<ScanPay> getScanPayQrForSettlement(@Header("Authorization") String auth_token, @Path("uuid") String qr_code_uuid);

    @GET("mobile-api/scan-pay/pay-scan-pay-qr/{uuid}")
    @Headers({"Accept: application/json"})
    Call<ScanPay> payScanPayQr(@Header("Authorization") String auth_token, @Path("uuid") String qr_code_uuid);

    /**
     * Posts the same phone and amount fields as sendToPhone but returns a quotation response. A
     * double field is written with Double.toString, so 2.5 is sent as 2.5 and 10000000 as 1.0E7.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("mobile-api/scan-pay/send-to-phone-get-quotation")
    Call<SendToPhoneQuotationResponse> sendToPhoneGetQuotation(@Header("Authorization") String auth_token,
                                                               @Field("phone") String phone,
                                                               @Field("amount") double amount);

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("mobile-api/scan-pay/send-to-phone")
    Call<SendToPhoneResponse> sendToPhone(@Header("Authorization") String auth_token,
                                          @Field("phone") String phone,
                                          @Field("amount") double amount);

    /**
     * Follows the send-to-phone pair for the send-to-mivolin endpoints, with the same phone and
     * amount form fields.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("mobile-api/scan-pay/send-to-mivolin-get-quotation")
    Call<SendToMivoLinQuotationResponse> sendToMivoLinGetQuotation(@Header("Authorization") String auth_token,
                                                                     @Field("phone") String phone,
                                                                     @Field("amount") double amount);

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("mobile-api/scan-pay/send-to-mivolin")
    Call<SendToMivoLinResponse> sendToMivoLin(@Header("Authorization") String auth_token,
                                                @Field("phone") String phone,
                                                @Field("amount") double amount);

    /**
     * A double in the path also goes through Double.toString, so an amount of 50 appears as
     * top-up-by-bank-card/50.0.
     */
    @GET("mobile-api/scan-pay/top-up-by-bank-card/{amount}")
    @Headers({"Accept: application/json"})
    Call<TopUpByCardResponse> topUpByBankCard(@Header("Authorization") String auth_token, @Path("amount") double amount);

    /**
     * Unlike the card top-up, this sends the amount and a phone number as form fields in a POST
     * body.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("mobile-api/scan-pay/top-up-by-phone")
    Call<TopUpByPhoneResponse> topUpByPhone(@Header("Authorization") String auth_token,
                                            @Field("phone") String phone,
                                            @Field("amount") double amount);

    /**
     * Both create calls put the amount in the path and return the ScanPay from the reply. They
     * differ only in the endpoint they hit.
     */
    @GET("mobile-api/scan-pay/create-new-scan-to-receive/{amount}")
    @Headers({"Accept: application/json"})
    Call<ScanPay> createNewScanToReceive(@Header("Authorization") String auth_token, @Path("amount") double amount);

    @GET("mobile-api/scan-pay/create-new-scan-to-pay/{amount}")
    @Headers({"Accept: application/json"})
    Call<ScanPay> createNewScanToPay(@Header("Authorization") String auth_token, @Path("amount") double amount);

    /**
     * The placement calls return a raw ResponseBody, which is not converted and must be closed by
     * the caller once read.
     */
    @GET("mobile-api/scan-pay/make-new-user-placement/{amount}")
    @Headers({"Accept: application/json"})
    Call<ResponseBody> makeNewUserPlacement(@Header("Authorization") String auth_token, @Path("amount") double amount);

    /**
     * Identifies the placement by its long id in the path rather than by an amount.
     */
    @GET("mobile-api/scan-pay/cancel-user-placement/{placement_id}")
    @Headers({"Accept: application/json"})
    Call<ResponseBody> cancelUserPlacement(@Header("Authorization") String auth_token, @Path("placement_id") long placement_id);

    @GET("mobile-api/scan-pay/withdraw-placement-dividends/{amount}")
    @Headers({"Accept: application/json"})
    Call<ResponseBody> withdrawPlacementDividends(@Header("Authorization") String auth_token, @Path("amount") double amount);

    /**
     * The currency_id goes into the path as decimal digits, and the raw ResponseBody is returned
     * unconverted.
     */
    @GET("mobile-api/scan-pay/set-user-currency/{currency_id}")
    @Headers({"Accept: application/json"})
    Call<ResponseBody> setUserCurrency(@Header("Authorization") String auth_token, @Path("currency_id") long currency_id);

    /**
     * Posts amount, phone, pass_code and pass_code_confirmation as form fields, sending the two
     * pass code values separately as given, and converts the reply to a CodePay.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("mobile-api/scan-pay/create-new-code-pay")
    Call<CodePay> createNewCodePay(@Header("merchant_id") String merchant_id,
                                   @Header("merchant_secret") String merchant_secret,
                                   @Field("amount") double amount,
                                   @Field("phone") String phone,
                                   @Field("pass_code") String pass_code,
                                   @Field("pass_code_confirmation") String pass_code_confirmation);

    /**
     * Returns the user-code-pay-list reply converted to a List of CodePay, with the user
     * identified only by the Authorization token.
     */
    @GET("mobile-api/scan-pay/user-code-pay-list")
    @Headers({"Accept: application/json"})
    Call<List<CodePay>> getUserCodePayList(@Header("Authorization") String auth_token);

    /**
     * Calls the test endpoint with the token and converts the reply to a TestDataResponse.
     */
    @GET("mobile-api/scan-pay/test")
    @Headers({"Accept: application/json"})
    Call<TestDataResponse> test(@Header("Authorization") String auth_token);
}
