/*
 * Holds the dashboard response. Gson, which App registers as Retrofit's converter, maps the JSON
 * keys to these snake_case field names. That is why the accessors keep the underscores.
 */
package com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses;

import com.mivolin.zainmalonga.mivolin_app.data.pojos.UserInfo;

public class AppDashboardPageDataResponse {
    public UserInfo getUser_info() {
        return user_info;
    }
    public void setUser_info(UserInfo user_info) {
        this.user_info = user_info;
    }
    public String getCurrency_code() {
        return currency_code;
    }
    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }
    public double getBalance() {
        return balance;
    }
    public void setBalance(double balance) {
        this.balance = balance;
    }
    public int getPending_payment_count() {
        return pending_payment_count;
    }
    public void setPending_payment_count(int pending_payment_count) {
        this.pending_payment_count = pending_payment_count;
    }
    public double getPending_payment_amount() {
        return pending_payment_amount;
    }
    public void setPending_payment_amount(double pending_payment_amount) {
        this.pending_payment_amount = pending_payment_amount;
    }
    public double getPlacement_balance() {
        return placement_balance;
    }
    public void setPlacement_balance(double placement_balance) {
        this.placement_balance = placement_balance;
    }
    public double getDividend_balance() {
        return dividend_balance;
    }
    public void setDividend_balance(double dividend_balance) {
        this.dividend_balance = dividend_balance;
    }
    public int getApk_version_code() {
        return apk_version_code;
    }

    public void setApk_version_code(int apk_version_code) {
        this.apk_version_code = apk_version_code;
    }

    /**
     * A missing "user_info" key leaves this null.
     */
    private UserInfo user_info;
    /**
     * Compared elsewhere against the installed build. A missing key reads as 0.
     */
    private int apk_version_code;
    private String currency_code;
    /**
     * The balances are doubles, so a missing key reads as 0.0, not as an error. The same holds for
     * the pending count and amount.
     */
    private double balance;
    private int pending_payment_count;
    private double pending_payment_amount;
    private double placement_balance;
    private double dividend_balance;
}
