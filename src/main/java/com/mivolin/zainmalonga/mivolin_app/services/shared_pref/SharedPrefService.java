/*
 * Keeps the login session, PIN, sync flag, user profile and cached dashboard figures in one
 * private SharedPreferences file. createSession fills the session keys from a login response,
 * setUserInfo and storeDashboardData refresh profile and dashboard values, and clearSessionData
 * removes them all and stops push notifications. Other code checks hasApiToken to decide whether a
 * session exists. Every write uses apply, so the change is visible in memory at once and reaches
 * disk asynchronously.
 */
package com.mivolin.zainmalonga.mivolin_app.services.shared_pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivolin.zainmalonga.mivolin_app.data.pojos.UserInfo;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.AppDashboardPageDataResponse;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.LoginResponse;
import com.pusher.pushnotifications.PushNotifications;

public class SharedPrefService {
    private SharedPreferences pref;
    /**
     * Reassigned by each writer before use; it carries no state from one call to the next.
     */
    private SharedPreferences.Editor editor;

    private static final String SHARED_PREF_NAME = "appsharedpref";
    private static final String API_TOKEN = "API_TOKEN";
    private static final String PIN_CODE = "PIN_CODE";
    private static final String APP_NAME = "APP_NAME";
    private static final String APP_SYNCED = "APP_SYNCED";
    private static final String USER_ID = "USER_ID";
    private static final String USER_NAME = "USER_NAME";
    private static final String USER_PHONE = "USER_PHONE";
    private static final String USER_EMAIL = "USER_EMAIL";
    private static final String USER_CURRENCY_CODE = "USER_CURRENCY_CODE";
    private static final String DASHBOARD_CURRENCY_CODE = "DASHBOARD_CURRENCY_CODE";
    private static final String DASHBOARD_BALANCE = "DASHBOARD_BALANCE";
    private static final String DASHBOARD_PENDING_PAYMENT_COUNT = "DASHBOARD_PENDING_PAYMENT_COUNT";
    private static final String DASHBOARD_PENDING_PAYMENT_AMOUNT = "DASHBOARD_PENDING_PAYMENT_AMOUNT";
    private static final String DASHBOARD_PLACEMENT_TOTAL_AMOUNT = "DASHBOARD_PLACEMENT_TOTAL_AMOUNT";
    private static final String DASHBOARD_DIVIDENDS_TOTAL_AMOUNT = "DASHBOARD_DIVIDENDS_TOTAL_AMOUNT";
    private static final String REQUIRE_PIN_CODE_ON_START = "REQUIRE_PIN_CODE_ON_START";

    public SharedPrefService(Context ctx) {
        pref = ctx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getAppName() {
        // Falls back to "ScanPAY" when no name was stored or after the session is cleared.
        return pref.getString(APP_NAME, "ScanPAY");
    }

    public void setAppName(String appName) {
        editor = pref.edit();
        editor.putString(APP_NAME, appName);
        editor.apply();
    }

    public boolean hasAppName() {
        return pref.contains(APP_NAME);
    }

    public void clearAppName() {
        editor = pref.edit();
        editor.remove(APP_NAME);
        editor.apply();
    }

    private String getPinCode() {
        return pref.getString(PIN_CODE, null);
    }

    public void setPinCode(String pinCode) {
        editor = pref.edit();
        editor.putString(PIN_CODE, pinCode);
        editor.apply();
    }

    public boolean hasPinCode() {
        return getPinCode() != null;
    }

    public void clearPinCode() {
        editor = pref.edit();
        editor.remove(PIN_CODE);
        editor.apply();
    }

    /**
     * Compares ignoring case; with no stored PIN it returns false, and a null argument throws
     * NullPointerException.
     */
    public boolean pinCodeIsValid(String pinCode) {
        return pinCode.equalsIgnoreCase(getPinCode());
    }

    private String getApiToken() {
        return pref.getString(API_TOKEN, null);
    }

    public void setApiToken(String token) {
        editor = pref.edit();
        editor.putString(API_TOKEN, token);
        editor.apply();
    }

    public boolean hasApiToken() {
        return getApiToken() != null;
    }

    public void clearApiToken() {
        editor = pref.edit();
        editor.remove(API_TOKEN);
        editor.apply();
    }

    public String getApiTokenHeaderData() {
        // Without a token the header is just "Bearer " with nothing after it.
        return hasApiToken() ? "Bearer " + getApiToken() : "Bearer ";
    }

    public boolean appIsSynced() {
        return pref.getBoolean(APP_SYNCED, false);
    }

    public void setAppSynced(boolean appSynced) {
        editor = pref.edit();
        editor.putBoolean(APP_SYNCED, appSynced);
        editor.apply();
    }

    public boolean requirePinCodeOnStart() {
        // Defaults to true, so after clearSessionData removes the key the PIN prompt is required
        // again.
        return pref.getBoolean(REQUIRE_PIN_CODE_ON_START, true);
    }

    public void setRequirePinCodeOnStart(boolean requirePinCodeOnStart) {
        editor = pref.edit();
        editor.putBoolean(REQUIRE_PIN_CODE_ON_START, requirePinCodeOnStart);
        editor.apply();
    }

    /**
     * Name, PIN and token go in one batch and user info in a second, so the token is already
     * committed when setUserInfo runs.
     */
    public void createSession(LoginResponse loginResponse) {
        editor = pref.edit();
        editor.putString(APP_NAME, loginResponse.getApp_name());
        editor.putString(PIN_CODE, loginResponse.getPin_code());
        editor.putString(API_TOKEN, loginResponse.getAccess_token());
        editor.apply();
        setUserInfo(loginResponse.getUser_info());
    }

    /**
     * Removes every key this class declares, so the getters fall back to their defaults; unlike
     * clearAllData it also stops push notifications.
     */
    public void clearSessionData() {
        editor = pref.edit();
        editor.remove(APP_NAME);
        editor.remove(PIN_CODE);
        editor.remove(API_TOKEN);
        editor.remove(USER_ID);
        editor.remove(USER_NAME);
        editor.remove(USER_PHONE);
        editor.remove(USER_EMAIL);
        editor.remove(USER_CURRENCY_CODE);
        editor.remove(APP_SYNCED);
        editor.remove(REQUIRE_PIN_CODE_ON_START);
        editor.remove(DASHBOARD_CURRENCY_CODE);
        editor.remove(DASHBOARD_BALANCE);
        editor.remove(DASHBOARD_PENDING_PAYMENT_COUNT);
        editor.remove(DASHBOARD_PENDING_PAYMENT_AMOUNT);
        editor.remove(DASHBOARD_PLACEMENT_TOTAL_AMOUNT);
        editor.remove(DASHBOARD_DIVIDENDS_TOTAL_AMOUNT);
        editor.apply();

        // Stop processing Pusher Notifications
        try {
            // Any failure while stopping push is ignored, so the session is still cleared.
            PushNotifications.stop();
        } catch (Exception e) {
        }
    }

    public void clearAllData() {
        editor = pref.edit();
        // Empties the whole preferences file, including keys not declared here, but leaves push
        // notifications running.
        editor.clear();
        editor.apply();
    }

    public void setUserInfo(UserInfo userInfo) {
        editor = pref.edit();
        // A null userInfo throws here before anything is applied.
        editor.putLong(USER_ID, userInfo.getId());
        editor.putString(USER_NAME, userInfo.getName());
        editor.putString(USER_PHONE, userInfo.getPhone());
        editor.putString(USER_EMAIL, userInfo.getEmail());
        editor.putString(USER_CURRENCY_CODE, userInfo.getCurrency_code());
        editor.apply();
    }

    public UserInfo getUserInfo() {
        UserInfo userInfo = new UserInfo();
        // Missing keys give id 0 and empty strings, never null, so a logged-out state reads as a
        // blank user.
        userInfo.setId(pref.getLong(USER_ID, 0));
        userInfo.setName(pref.getString(USER_NAME, ""));
        userInfo.setPhone(pref.getString(USER_PHONE, ""));
        userInfo.setEmail(pref.getString(USER_EMAIL, ""));
        userInfo.setCurrency_code(pref.getString(USER_CURRENCY_CODE, ""));

        return userInfo;
    }

    public void storeDashboardData(AppDashboardPageDataResponse data) {
        setUserInfo(data.getUser_info());

        editor = pref.edit();
        editor.putString(DASHBOARD_CURRENCY_CODE, data.getCurrency_code());
        // Doubles are narrowed to float, which keeps about seven significant digits; for example
        // 123456789.12 is read back as 123456792.0.
        editor.putFloat(DASHBOARD_BALANCE, (float) data.getBalance());
        editor.putInt(DASHBOARD_PENDING_PAYMENT_COUNT, data.getPending_payment_count());
        editor.putFloat(DASHBOARD_PENDING_PAYMENT_AMOUNT, (float) data.getPending_payment_amount());
        editor.putFloat(DASHBOARD_PLACEMENT_TOTAL_AMOUNT, (float) data.getPlacement_balance());
        editor.putFloat(DASHBOARD_DIVIDENDS_TOTAL_AMOUNT, (float) data.getDividend_balance());
        editor.apply();
    }

    public AppDashboardPageDataResponse getDashboardData() {
        AppDashboardPageDataResponse dashboardPageData = new AppDashboardPageDataResponse();
        // Falls back from the dashboard currency to the user's currency and then to "XAF"; e.g.
        // with only USER_CURRENCY_CODE stored as "EUR", the result is "EUR".
        dashboardPageData.setCurrency_code(pref.getString(DASHBOARD_CURRENCY_CODE, pref.getString(USER_CURRENCY_CODE, "XAF")));
        // Amounts and the count default to 0 when no dashboard data has been stored.
        dashboardPageData.setBalance(pref.getFloat(DASHBOARD_BALANCE, 0));
        dashboardPageData.setPending_payment_count(pref.getInt(DASHBOARD_PENDING_PAYMENT_COUNT, 0));
        dashboardPageData.setPending_payment_amount(pref.getFloat(DASHBOARD_PENDING_PAYMENT_AMOUNT, 0));
        dashboardPageData.setPlacement_balance(pref.getFloat(DASHBOARD_PLACEMENT_TOTAL_AMOUNT, 0));
        dashboardPageData.setDividend_balance(pref.getFloat(DASHBOARD_DIVIDENDS_TOTAL_AMOUNT, 0));

        return dashboardPageData;
    }
}
